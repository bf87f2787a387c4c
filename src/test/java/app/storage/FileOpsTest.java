/*
 * Checks that the stream from FileOps.openOutputStream puts written bytes into the file at once,
 * before close.
 */
package app.storage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileOpsTest {

    @Test
    public void outputStreamWritesThroughBeforeClose() throws Exception {
        // ExecuteService deletes the source right after copying, so nothing may wait in a buffer.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.bin");
        OutputStream out = FileOps.openOutputStream(file, RuntimeEnvironment.getApplication());
        out.write(new byte[100]);
        // All 100 bytes must be on disk while the stream is still open.
        assertEquals(100, file.length());
        out.close();
    }
}
