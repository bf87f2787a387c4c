package com.jalrito.secret.gallery.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalrito.secret.gallery.db.ActiveFile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.gallery.files.ActiveFileStore;
import app.gallery.files.FileTypes;
import app.storage.StorageUtils;

/** Files on the test device, stored rows and the views the media screens show. */
final class MediaTestSupport {

    private MediaTestSupport() {
    }

    /** The test's external storage, the one volume; the volume list is read anew for it. */
    static File storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(root, 1000, 500, 500);
        StorageUtils.refreshVolumes(RuntimeEnvironment.getApplication());
        return root;
    }

    /** A file of the given size, modified at the given time (seconds). */
    static File file(File dir, String name, int size, long modifiedSeconds) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        f.setLastModified(modifiedSeconds * 1000);
        return f;
    }

    /** Stores f as a file on the device, as a scan does. */
    static ActiveFile stored(File f, String type) {
        ActiveFile a = new ActiveFile();
        a.setFilePath(f.getAbsolutePath());
        a.setTitle(f.getName());
        a.setSize(f.length());
        a.setLastModified(f.lastModified());
        a.setType(type);
        a.setFolderDirect(f.getParent());
        List<ActiveFile> list = new ArrayList<>();
        list.add(a);
        ActiveFileStore.saveFiles(RuntimeEnvironment.getApplication(), list);
        return a;
    }

    static ActiveFile storedPhoto(File f) {
        return stored(f, FileTypes.typePhoto);
    }

    /** Runs the main looper until the condition holds; background threads get time too. */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays out a list that is not on screen (a dialog's) so its rows exist. */
    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    /** The texts of one row view with the given id, row by row in list order (ads skipped). */
    static List<String> texts(RecyclerView list, int id) {
        layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /** The row of a list whose view with the given id shows text. */
    static View row(RecyclerView list, int id, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The child views of a row group with the given id (for grids whose rows show no text). */
    static List<View> children(ViewGroup group) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) out.add(group.getChildAt(i));
        return out;
    }
}
