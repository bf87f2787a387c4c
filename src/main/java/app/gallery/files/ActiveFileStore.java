/*
 * Reads and writes ActiveFile rows through the greenDAO ActiveFileDao held by the application's
 * DAO session, and groups query results into FolderModel lists for the gallery screens. Every
 * method fetches the DAO again from the given Context, so callers share only the database itself.
 * The photo and video variants differ only in the type constant they pass to the common
 * type-filtered queries.
 */
package app.gallery.files;

import android.content.Context;

import com.jalrito.secret.gallery.db.ActiveFile;
import com.jalrito.secret.gallery.db.ActiveFileDao;
import com.jalrito.secret.gallery.model.FolderModel;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.helper.Logger;

import org.greenrobot.greendao.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class ActiveFileStore {

    public static void insertFile(Context context, ActiveFile file) {
        getDao(context).insert(file);
    }
    public static void updateFile(Context context, ActiveFile file) {
        getDao(context).update(file);
    }

    public static ArrayList<FolderModel> getVideoFolders(Context context) {
        return buildFolderModels(context, FileTypes.typeVideo);
    }
    public static List<ActiveFile> getImageFilesInFolder(Context context, String folderDirect){
        return findFilesByFolderAndType(context, folderDirect, FileTypes.typePhoto);
    }
    public static List<ActiveFile> getVideoFilesInFolder(Context context, String folderDirect){
        return findFilesByFolderAndType(context, folderDirect, FileTypes.typeVideo);
    }

    public static List<ActiveFile> findFilesByPath(Context context, String filePath) {
        QueryBuilder<ActiveFile> queryBuilder = getDao(context).queryBuilder();
        queryBuilder.where(ActiveFileDao.Properties.FilePath.eq(filePath));
        return queryBuilder.list();
    }
    public static void saveFiles(Context context, List<ActiveFile> scannedFiles){
        // Writes the whole list in one transaction; a row whose key already exists is replaced
        // rather than duplicated.
        getDao(context).insertOrReplaceInTx(scannedFiles);
    }
    /**
     * Groups all files of one type by their folderDirect value, with one FolderModel per distinct
     * folder, kept in the order each folder is first met. The TreeSet records folders already seen
     * and the map finds the model to append to. Example: files in /sd/DCIM, /sd/Pics and /sd/DCIM
     * give two models, DCIM with two files and Pics with one. An empty query result gives an empty
     * list, and a null folderDirect makes the TreeSet throw.
     */
    public static ArrayList<FolderModel> buildFolderModels(Context context, String fileType){
        List<ActiveFile> files = getFilesByType(context, fileType);
        if (files == null) return null;
        int size = files.size();
        Logger.debug("com.jalrito.secret.gallery", "size" + size);
        TreeSet<String> paths = new TreeSet<String>();
        ArrayList<FolderModel> subFileModels = new ArrayList<FolderModel>();
        HashMap<String, FolderModel> dataMap = new HashMap<String, FolderModel>();
        for (int i = 0; i < size; i++) {
            ActiveFile mediaFile = files.get(i);
            String folderDirect = mediaFile.getFolderDirect();
            if (paths.add(folderDirect)) {
                FolderModel folderModel = new FolderModel();
                // The name is the text after the last separator; a folder string without any
                // separator keeps its whole value as the name.
                folderModel.setName(folderDirect.substring(folderDirect.lastIndexOf(File.separator) + 1));
                folderModel.setPath(folderDirect);
                folderModel.getFiles().add(mediaFile);
                subFileModels.add(folderModel);
                dataMap.put(folderDirect, folderModel);
            } else {
                // Reached only for a folder already added above, so the map lookup finds its
                // model.
                if (paths.contains(folderDirect)) {
                    FolderModel folderModel = dataMap.get(folderDirect);
                    folderModel.getFiles().add(mediaFile);
                }
            }
        }
        return subFileModels;
    }

    public static List<ActiveFile> getImageFiles(Context context){
        return getFilesByType(context, FileTypes.typePhoto);
    }
    public static List<ActiveFile> getVideoFiles(Context context){
        return getFilesByType(context, FileTypes.typeVideo);
    }
    public static List<ActiveFile> findFilesByFolderAndType(Context context, String folderDirect, String type) {
        QueryBuilder<ActiveFile> queryBuilder = getDao(context).queryBuilder();
            // Both conditions must hold; the folder match is exact, so files in subfolders are not
            // returned.
            queryBuilder.where(ActiveFileDao.Properties.FolderDirect.eq(folderDirect)
                    , ActiveFileDao.Properties.Type.eq(type));
        return queryBuilder.list();
    }
    public static ActiveFile getFileById(Context context, long id){
        return getDao(context).load(id);
    }
    public static void deleteFileById(Context context, long id){
        // Loads the row first because the DAO's delete takes the entity, not the key.
        getDao(context).delete(getFileById(context, id));
    }
    private static List<ActiveFile> getFilesByType(Context context, String type){
        QueryBuilder<ActiveFile> queryBuilder = getDao(context).queryBuilder();
        queryBuilder.where(ActiveFileDao.Properties.Type.eq(type));
        return queryBuilder.list();
    }

    public static void deleteFiles(Context context, List<ActiveFile> deletedActiveFiles) {
        getDao(context).deleteInTx(deletedActiveFiles);
    }

    public static ArrayList<FolderModel> getImageFolders(Context context) {
        return buildFolderModels(context, FileTypes.typePhoto);
    }
    private static ActiveFileDao getDao(Context context){
        // The application context must be the MainApplication instance, otherwise the cast throws
        // ClassCastException.
        return ((MainApplication) context.getApplicationContext()).getDaoSession().getActiveFileDao();

    }
}
