/*
 * Checks the first volume that StorageUtils.loadVolumes reports once the shadow storage is mounted
 * with registered sizes.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

    @Test
    public void writableDefaultStorageIsWritableAndNotLabeledReadOnly() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        StorageUtils.StorageInfo volume = StorageUtils.loadVolumes(context).get(0);
        // The default external storage directory comes first in the list.
        assertEquals(Environment.getExternalStorageDirectory().getPath(), volume.path);
        assertTrue(volume.writable);
        // The default volume is labelled "Internal storage", not read-only, because it is
        // writable.
        assertEquals("Internal storage", volume.getDisplayName(context));
    }
}
