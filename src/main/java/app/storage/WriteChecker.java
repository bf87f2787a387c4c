package app.storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

/**
 * Checks that a folder can be written before files are moved into or out of it. When it cannot,
 * the storage-access picker is opened with request code 3, whose result goes to handleResult.
 */
public class WriteChecker {

    private final Activity activity;

    public WriteChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * 1 when dir can be written, 2 when the storage-access picker was opened instead, 0 when
     * neither.
     */
    public int checkWriteAccess(File dir, Context context) {
        if (dir != null && dir.canWrite())
            return 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 3);
            return 2;
        }
        return 0;
    }

    // Keeps the access granted in the picker (request code 3, RESULT_OK).
    public void handleResult(Intent data) {
        Uri treeUri = data.getData();
        if (treeUri != null)
            activity.getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
}
