/*
 * Checks WriteChecker's two outcomes. A writable folder gives 1. A missing one gives 2 and starts
 * the document-tree picker for a result. Passing the picker's result to handleResult persists a
 * permission for the returned tree.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WriteCheckerTest {

    @Test
    public void writableFolderPassesOtherwiseTheAccessPickerIsOpenedAndItsGrantKept() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        WriteChecker checker = new WriteChecker(activity);
        // The app's own files folder is writable, so no picker is started.
        assertEquals(1, checker.checkWriteAccess(activity.getFilesDir(), activity));

        // A path that does not exist cannot be written, so the checker asks for access instead.
        assertEquals(2, checker.checkWriteAccess(new File("/no/such/card"), activity));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        // The picker is started with request code 3, which the result must match.
        assertEquals(3, request.requestCode);

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        checker.handleResult(new Intent().setData(tree));
        // The granted tree URI must appear among the persisted URI permissions.
        assertEquals(tree, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
    }
}
