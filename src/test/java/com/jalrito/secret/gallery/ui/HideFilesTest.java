package com.jalrito.secret.gallery.ui;

import static com.jalrito.secret.gallery.ui.MediaTestSupport.*;

import android.content.Intent;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.jalrito.secret.gallery.R;
import com.jalrito.utilscommon.prefs.AppSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import app.storage.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class HideFilesTest {
    @Test
    public void dbg() throws Exception {
        File root = storage();
        for (StorageUtils.StorageInfo v : StorageUtils.getVolumes(RuntimeEnvironment.getApplication())) System.out.println("VOL " + v.path + " " + v.internal);
        file(new File(root, "DCIM/Camera"), "a.jpg", 10, 1000);
        FolderPhotoActivity s = Robolectric.buildActivity(FolderPhotoActivity.class).setup().get();
        for (int i = 0; i < 50; i++) { idle(); Thread.sleep(100); }
        RecyclerView l = s.findViewById(R.id.recycler);
        System.out.println("COUNT " + l.getAdapter().getItemCount() + " children " + l.getChildCount() + " texts " + texts(l, R.id.text));
        System.out.println("ROWS " + app.gallery.files.ActiveFileStore.getImageFiles(s).size());
        Toolbar t = s.findViewById(R.id.toolbar);
        System.out.println("MENU " + t.getMenu().size());
    }
}
