package proto.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class FileRecordTest {

  /** A TextMessage encoded by hand: field 1, length-delimited. */
  private static byte[] item(String value) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    CodedOutputStream out = CodedOutputStream.newInstance(bytes);
    out.writeString(1, value);
    out.flush();
    return bytes.toByteArray();
  }

  /**
   * A FileRecord with fields 1-12 in field order, then two TextMessage items in field 13. Every
   * value differs from its default, so a canonical writer must reproduce exactly these bytes.
   */
  private static byte[] record(String firstItem, String secondItem) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    CodedOutputStream out = CodedOutputStream.newInstance(bytes);
    out.writeString(1, "clip.mp4");
    out.writeString(2, "/storage/emulated/0/DCIM");
    out.writeInt64(3, 5_000_000_000L);
    out.writeString(4, "video/mp4");
    out.writeInt64(5, 1_600_000_000_000L);
    out.writeInt64(6, -1L);
    out.writeString(7, "thumb.jpg");
    out.writeString(8, "d41d8cd9");
    out.writeString(9, "owner");
    out.writeString(10, "group");
    out.writeString(11, "rw-r--r--");
    out.writeInt32(12, 7);
    for (String value : new String[] {firstItem, secondItem}) {
      byte[] item = item(value);
      out.writeTag(13, WireFormat.WIRETYPE_LENGTH_DELIMITED);
      out.writeUInt32NoTag(item.length);
      out.writeRawBytes(item);
    }
    out.flush();
    return bytes.toByteArray();
  }

  @Test
  public void parsesHandBuiltBytes() throws IOException {
    byte[] bytes = record("first", "second");

    FileRecord record = FileRecord.parseFrom(bytes);

    assertEquals("clip.mp4", record.getName());
    assertEquals("/storage/emulated/0/DCIM", record.getParentPath());
    assertEquals(5_000_000_000L, record.getLength());
    assertEquals("video/mp4", record.getMimeType());
    assertEquals(1_600_000_000_000L, record.getModifiedTime());
    assertEquals(-1L, record.getCreatedTime());
    // Fields 7-12 and the items have no getters: writing the message back out must give the very
    // same bytes, which only happens if every field, and both items in order, were read.
    assertArrayEquals(bytes, record.toByteArray());
    assertEquals(bytes.length, record.getSerializedSize());
  }

  @Test
  public void skipsUnknownFieldsAndKeepsLastValueOfRepeatedScalar() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    CodedOutputStream out = CodedOutputStream.newInstance(bytes);
    out.writeString(1, "old");
    out.writeInt64(20, 99L);
    out.writeString(21, "unknown");
    out.writeString(1, "new");
    out.flush();

    FileRecord record = FileRecord.parseFrom(bytes.toByteArray());

    assertEquals("new", record.getName());
    assertArrayEquals(new byte[] {10, 3, 'n', 'e', 'w'}, record.toByteArray());
  }

  @Test
  public void writeAndReparseGivesEqualMessage() throws IOException {
    FileRecord original = FileRecord.parseFrom(record("first", "second"));

    FileRecord reparsed = FileRecord.parseFrom(original.toByteArray());

    // equals compares every field, including the item lists, through the VISIT method.
    assertEquals(original, reparsed);
    assertEquals(original.hashCode(), reparsed.hashCode());
    assertNotEquals(original, FileRecord.parseFrom(record("first", "other")));
    assertNotEquals(original, FileRecord.parseFrom(record("second", "first")));

    FileRecord empty = FileRecord.parseFrom(new byte[0]);
    assertEquals(0, empty.toByteArray().length);
    assertEquals(empty, FileRecord.parseFrom(empty.toByteArray()));
  }

  @Test
  public void malformedBytesThrowInvalidProtocolBufferException() throws IOException {
    byte[] valid = record("first", "second");
    byte[][] malformed = {
        // cut off in the middle of the last item
        Arrays.copyOf(valid, valid.length - 2),
        // name says 5 bytes follow, only 2 do
        {10, 5, 'a', 'b'},
        // length varint never ends
        {18, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 1},
        // field 1 with wire type 7, which does not exist
        {15, 0},
        // tag for field number 0
        {2, 0},
        // name that is not valid UTF-8
        {10, 2, (byte) 0xC3, (byte) 0x28},
        // item whose inner string overruns the item's own length
        {106, 2, 10, 5, 'a', 'b', 'c', 'd', 'e'},
    };

    for (byte[] bytes : malformed) {
      assertThrows(Arrays.toString(bytes), InvalidProtocolBufferException.class,
          () -> FileRecord.parseFrom(bytes));
    }
  }
}
