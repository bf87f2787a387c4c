/*
 * Checks dp-to-pixel conversion against the display density.
 */
package app.storage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    @Config(qualifiers = "hdpi")
    public void dpToPxScalesByOneAndAHalfOnHdpi() {
        // The hdpi density is 1.5, so 400 dp gives 600 px.
        assertEquals(600, FileUtils.dpToPx(400, RuntimeEnvironment.getApplication()));
    }
}
