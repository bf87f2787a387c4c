/*
 * Static wrappers over the greenDAO HideFileDao that read and write hidden-file rows, queried by
 * type, folder path or file path.
 */
package app.gallery.files;

import android.content.Context;

import com.jalrito.secret.gallery.db.HideFile;
import com.jalrito.secret.gallery.db.HideFileDao;
import com.jalrito.utilscommon.MainApplication;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class HideFileRepository {
    /**
     * Looks up the DAO through the application's DaoSession on every call; the cast throws unless
     * the application context is a MainApplication.
     */
    private static HideFileDao getHideFileDao(Context context) {
        return ((MainApplication) context.getApplicationContext()).getDaoSession().getHideFileDao();
    }

    public static List<HideFile> findByType(Context context, String type) {
        QueryBuilder<HideFile> queryBuilder = getHideFileDao(context).queryBuilder();
        queryBuilder.where(HideFileDao.Properties.Type.eq(type));
        return queryBuilder.list();
    }

    /**
     * Loads the row by id first and passes the loaded entity to delete.
     */
    public static void deleteHideFile(Context context, long id) {
        getHideFileDao(context).delete(loadHideFile(context, id));
    }

    public static HideFile loadHideFile(Context context, long id) {
        return getHideFileDao(context).load(id);
    }

    public static void insertHideFile(Context context, HideFile hideFile) {
        getHideFileDao(context).insert(hideFile);
    }

    public static void updateHideFile(Context context, HideFile hideFile) {
        getHideFileDao(context).update(hideFile);
    }

    public static List<HideFile> findPhotosInFolder(Context context, String folderPath) {
        return findByFolderAndType(context, folderPath, FileTypes.typePhoto);
    }

    public static List<HideFile> findVideosInFolder(Context context, String folderPath) {
        return findByFolderAndType(context, folderPath, FileTypes.typeVideo);
    }

    /**
     * The two conditions are ANDed. folderPath must equal a row's folderDirect exactly, as set by
     * HideFileManager.fillHideFileInfo.
     */
    public static List<HideFile> findByFolderAndType(Context context, String folderPath, String type) {
        QueryBuilder<HideFile> queryBuilder = getHideFileDao(context).queryBuilder();
        queryBuilder.where(HideFileDao.Properties.FolderDirect.eq(folderPath), HideFileDao.Properties.Type.eq(type));
        return queryBuilder.list();
    }

    public static List<HideFile> findByPath(Context context, String filePath) {
        QueryBuilder<HideFile> queryBuilder = getHideFileDao(context).queryBuilder();
        queryBuilder.where(HideFileDao.Properties.FilePath.eq(filePath));
        return queryBuilder.list();
    }

    /**
     * Same query as findByPath, with the path taken from the record.
     */
    public static List<HideFile> findByFile(Context context, HideFile hideFile) {
        QueryBuilder<HideFile> queryBuilder = getHideFileDao(context).queryBuilder();
        queryBuilder.where(HideFileDao.Properties.FilePath.eq(hideFile.getFilePath()));
        return queryBuilder.list();
    }
}
