/*
 * Stores and queries LocalFile rows through the application's greenDAO session, with bulk insert,
 * full delete and lookups by type.
 */
package app.gallery.files;

import android.content.Context;

import com.jalrito.secret.gallery.db.LocalFile;
import com.jalrito.secret.gallery.db.LocalFileDao;
import com.jalrito.utilscommon.MainApplication;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class LocalFileRepository {
    private static LocalFileDao getLocalFileDao(Context context) {
        return ((MainApplication) context.getApplicationContext()).getDaoSession().getLocalFileDao();
    }

    /**
     * insertInTx writes the whole list in one transaction.
     */
    public static void insertLocalFiles(Context context, List<LocalFile> files) {
        getLocalFileDao(context).insertInTx(files);
    }

    /**
     * Removes every LocalFile row, whatever its type.
     */
    public static void deleteAllLocalFiles(Context context) {
        getLocalFileDao(context).deleteAll();
    }

    /**
     * Video and photo lookups differ only in the type string passed here.
     */
    private static List<LocalFile> findLocalFilesByType(Context context, String type) {
        QueryBuilder<LocalFile> queryBuilder = getLocalFileDao(context).queryBuilder();
        queryBuilder.where(LocalFileDao.Properties.Type.eq(type));
        return queryBuilder.list();
    }

    public static List<LocalFile> loadVideoFiles(Context context) {
        return findLocalFilesByType(context, FileTypes.typeVideo);
    }

    public static List<LocalFile> loadPhotoFiles(Context context) {
        return findLocalFilesByType(context, FileTypes.typePhoto);
    }
}
