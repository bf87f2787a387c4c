package app.storage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HexConverterTest {

    @Test
    public void nameEncodesToHexAndDecodesBack() {
        assertEquals("612e6a7067", HexConverter.encodeHex("a.jpg"));
        assertEquals("a.jpg", HexConverter.decodeHex("612e6a7067"));
    }

    @Test
    public void longNameKeepsHeadAndTailAroundAnEllipsis() {
        String name = "head-" + repeat('m', 150) + "-tail.jpg";
        String hex = HexConverter.encodeHex(name);
        // 252 hex characters, so "<hex>.hf" fits a 255-byte file name.
        assertEquals(252, hex.length());
        // The marker is the UTF-8 bytes of "\u2026", read back with the platform charset.
        String ellipsis = new String(new byte[]{(byte) 0xe2, (byte) 0x80, (byte) 0xa6});
        assertEquals(name.substring(0, 61) + ellipsis + name.substring(name.length() - 62),
                HexConverter.decodeHex(hex));
        // Shortening starts at 248 hex characters (124 bytes): 123 bytes stay whole.
        assertEquals(246, HexConverter.encodeHex(repeat('a', 123)).length());
        assertEquals(252, HexConverter.encodeHex(repeat('a', 124)).length());
    }

    private static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(c);
        return sb.toString();
    }
}
