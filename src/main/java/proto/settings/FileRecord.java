/*
 * Implements a protobuf-lite message describing a file as twelve single-value fields plus a
 * repeated list of TextMessage items as field 13. The single-value fields are name, parent path,
 * length, MIME type, modified and created times, thumbnail, checksum, owner, group, permissions
 * and flags. writeTo and getSerializedSize walk the fields in the same order and skip any at its
 * default (empty string or zero), so the two must stay in step. dynamicMethod answers the lite
 * runtime's requests for new instances and builders, freezing, visitor merges, stream parsing and
 * a lazily created parser. A frozen defaultInstance backs the Builder, the parser and parseFrom.
 */
package proto.settings;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class FileRecord extends
        GeneratedMessageLite<FileRecord, FileRecord.Builder> implements FileRecordOrBuilder {



  /**
   * Strings start as "" and the list as an empty protobuf list, so the isEmpty and size checks in
   * the serializers never see null; numeric fields default to 0.
   */
  private FileRecord() {
    name_ = "";
    parentPath_ = "";
    mimeType_ = "";
    items_ = emptyProtobufList();
    thumbnail_ = "";
    checksum_ = "";
    owner_ = "";
    group_ = "";
    permissions_ = "";
  }

  /**
   * Only touched by the VISIT branch, where a merge ORs the other message's bits into it.
   */
  private int bitField;

  private String name_;
  public String getName() {
    return name_;
  }


  private String parentPath_;
  public String getParentPath() {
    return parentPath_;
  }

  private long length_;
  public long getLength() {
    return length_;
  }


  private String mimeType_;
  public String getMimeType() {
    return mimeType_;
  }

  private long modifiedTime_;
  public long getModifiedTime() {
    return modifiedTime_;
  }


  private long createdTime_;
  public long getCreatedTime() {
    return createdTime_;
  }


  private String thumbnail_;

  private String checksum_;

  private String owner_;

  private String group_;

  private String permissions_;

  private int flags_;

  /**
   * Repeated field 13. After makeImmutable this list is frozen, so parsing copies it before
   * appending.
   */
  private com.google.protobuf.Internal.ProtobufList<TextMessage> items_;

  /**
   * Fields go out in ascending field-number order. A string or number at its default writes
   * nothing, so a record with every field empty or zero serializes to zero bytes. Each TextMessage
   * item is written as its own field 13 entry.
   */
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws IOException {
    if (!name_.isEmpty()) {
      output.writeString(1, name_);
    }
    if (!parentPath_.isEmpty()) {
      output.writeString(2, parentPath_);
    }
    if (length_ != 0L) {
      output.writeInt64(3, length_);
    }
    if (!mimeType_.isEmpty()) {
      output.writeString(4, mimeType_);
    }
    if (modifiedTime_ != 0L) {
      output.writeInt64(5, modifiedTime_);
    }
    if (createdTime_ != 0L) {
      output.writeInt64(6, createdTime_);
    }
    if (!thumbnail_.isEmpty()) {
      output.writeString(7, thumbnail_);
    }
    if (!checksum_.isEmpty()) {
      output.writeString(8, checksum_);
    }
    if (!owner_.isEmpty()) {
      output.writeString(9, owner_);
    }
    if (!group_.isEmpty()) {
      output.writeString(10, group_);
    }
    if (!permissions_.isEmpty()) {
      output.writeString(11, permissions_);
    }
    if (flags_ != 0) {
      output.writeInt32(12, flags_);
    }
    for (int i = 0; i < items_.size(); i++) {
      output.writeMessage(13, items_.get(i));
    }
  }

  /**
   * Cached in memoizedSerializedSize, where -1 means not yet computed. The sum must cover exactly
   * what writeTo emits, field by field, or the reported size will not match the bytes written.
   */
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (!name_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(1, name_);
    }
    if (!parentPath_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(2, parentPath_);
    }
    if (length_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(3, length_);
    }
    if (!mimeType_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(4, mimeType_);
    }
    if (modifiedTime_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(5, modifiedTime_);
    }
    if (createdTime_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(6, createdTime_);
    }
    if (!thumbnail_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(7, thumbnail_);
    }
    if (!checksum_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(8, checksum_);
    }
    if (!owner_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(9, owner_);
    }
    if (!group_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(10, group_);
    }
    if (!permissions_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(11, permissions_);
    }
    if (flags_ != 0) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt32Size(12, flags_);
    }
    for (int i = 0; i < items_.size(); i++) {
      // Each item adds its tag, its length prefix and its own serialized size.
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(13, items_.get(i));
    }
    memoizedSerializedSize = size;
    return size;
  }

  public static final class Builder extends
          GeneratedMessageLite.Builder<FileRecord, Builder> implements FileRecordOrBuilder {
    /**
     * Seeded with the frozen defaultInstance through the lite base class.
     */
    private Builder() {
      super(defaultInstance);
    }

  }
  @Override
  protected final Object dynamicMethod(
          GeneratedMessageLite.MethodToInvoke method,
          Object arg0,
          Object arg1) {
    // Dispatches the operations the lite runtime asks for; any method not handled here ends in
    // UnsupportedOperationException.
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new FileRecord();
      }
      case IS_INITIALIZED: {
        return defaultInstance;
      }
      case MAKE_IMMUTABLE: {
        // Strings and numbers are already immutable, so only the repeated list needs freezing.
        items_.makeImmutable();

        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
        FileRecord other = (FileRecord) arg1;
        // Presence flags passed to the visitor are computed as "not the default", so an empty
        // string or 0 on either side counts as unset.
        name_ = visitor.visitString(!name_.isEmpty(), name_,
                !other.name_.isEmpty(), other.name_);
        parentPath_ = visitor.visitString(!parentPath_.isEmpty(), parentPath_,
                !other.parentPath_.isEmpty(), other.parentPath_);
        length_ = visitor.visitLong(length_ != 0L, length_,
                other.length_ != 0L, other.length_);
        mimeType_ = visitor.visitString(!mimeType_.isEmpty(), mimeType_,
                !other.mimeType_.isEmpty(), other.mimeType_);
        modifiedTime_ = visitor.visitLong(modifiedTime_ != 0L, modifiedTime_,
                other.modifiedTime_ != 0L, other.modifiedTime_);
        createdTime_ = visitor.visitLong(createdTime_ != 0L, createdTime_,
                other.createdTime_ != 0L, other.createdTime_);
        thumbnail_ = visitor.visitString(!thumbnail_.isEmpty(), thumbnail_,
                !other.thumbnail_.isEmpty(), other.thumbnail_);
        checksum_ = visitor.visitString(!checksum_.isEmpty(), checksum_,
                !other.checksum_.isEmpty(), other.checksum_);
        owner_ = visitor.visitString(!owner_.isEmpty(), owner_,
                !other.owner_.isEmpty(), other.owner_);
        group_ = visitor.visitString(!group_.isEmpty(), group_,
                !other.group_.isEmpty(), other.group_);
        permissions_ = visitor.visitString(!permissions_.isEmpty(), permissions_,
                !other.permissions_.isEmpty(), other.permissions_);
        flags_ = visitor.visitInt(flags_ != 0, flags_,
                other.flags_ != 0, other.flags_);
        items_= visitor.visitList(items_, other.items_);
        // bitField is combined only when the visitor is the merge visitor, not for any other
        // visit.
        if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          bitField |= other.bitField;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        com.google.protobuf.CodedInputStream input =
                (com.google.protobuf.CodedInputStream) arg0;
        com.google.protobuf.ExtensionRegistryLite extensionRegistry =
                (com.google.protobuf.ExtensionRegistryLite) arg1;
        boolean done = false;
        // each tag is (field number << 3) | wire type; 0 marks the end of input
        while (!done) {
          try {
            // readTag returns 0 at the end of the input.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                // Tags not listed below are read past and discarded, so field numbers not handled
                // here are lost if the record is written out again. skipField returns false on an
                // end-group tag, which also ends the loop.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
              // 10 = (1 << 3) | 2: field 1, length-delimited.
              case 10: {
                // Invalid UTF-8 makes readStringRequireUtf8 throw InvalidProtocolBufferException.
                String s = input.readStringRequireUtf8();
                name_ = s;
                break;
              }
              case 18: {
                String s = input.readStringRequireUtf8();
                parentPath_ = s;
                break;
              }
              // 24 = (3 << 3) | 0: field 3 as a varint.
              case 24: {
                length_ = input.readInt64();
                break;
              }
              case 34: {
                String s = input.readStringRequireUtf8();
                mimeType_ = s;
                break;
              }
              case 40: {
                modifiedTime_ = input.readInt64();
                break;
              }
              case 48: {
                createdTime_ = input.readInt64();
                break;
              }
              case 58: {
                String s = input.readStringRequireUtf8();
                thumbnail_ = s;
                break;
              }
              case 66: {
                String s = input.readStringRequireUtf8();
                checksum_ = s;
                break;
              }
              case 74: {
                String s = input.readStringRequireUtf8();
                owner_ = s;
                break;
              }
              case 82: {
                String s = input.readStringRequireUtf8();
                group_ = s;
                break;
              }
              case 90: {
                String s = input.readStringRequireUtf8();
                permissions_ = s;
                break;
              }
              case 96: {
                // 96 = (12 << 3) | 0, the varint tag for flags.
                flags_ = input.readInt32();
                break;
              }
              case 106: {
                // The list is replaced by mutableCopy(items_) before appending whenever
                // items_.isModifiable() is false.
                if (!items_.isModifiable()) {
                  // Needed because the starting list may be the frozen one left by makeImmutable;
                  // adding to it would throw.
                  items_ = mutableCopy(items_);
                }
                // 106 = (13 << 3) | 2; each occurrence appends one item, so items keep their order
                // in the stream.
                items_.add(
                        input.readMessage(TextMessage.getParser(), extensionRegistry));
                break;
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // dynamicMethod cannot throw checked exceptions, so the parse error travels wrapped in
            // a RuntimeException with the partly filled message attached.
            e.setUnfinishedMessage(this);
            throw new RuntimeException(e);
          } catch (IOException e) {
            // Other I/O failures are recast as InvalidProtocolBufferException carrying the same
            // message, so callers unwrapping the RuntimeException see one exception type.
            com.google.protobuf.InvalidProtocolBufferException wrapped =
                    new com.google.protobuf.InvalidProtocolBufferException(e.getMessage());
            wrapped.setUnfinishedMessage(this);
            throw new RuntimeException(wrapped);
          }
        }
      }
      // MERGE_FROM_STREAM has no return, so once its loop ends it falls through to this case and
      // returns defaultInstance.
      case GET_DEFAULT_INSTANCE: {
        return defaultInstance;
      }
      case GET_PARSER: {
        // Double-checked locking: the volatile field lets the unlocked read see a fully built
        // parser, and the lock ensures only one is created.
        if (parser == null) {
          synchronized (FileRecord.class) {
            if (parser == null) {
              parser = new DefaultInstanceBasedParser<FileRecord>(defaultInstance);
            }
          }
        }
        return parser;
      }
    }
    throw new UnsupportedOperationException();
  }


  private static final FileRecord defaultInstance;
  static {
    // Built with all-default fields and frozen when the class loads; the Builder, the parser and
    // parseFrom all start from it.
    defaultInstance = new FileRecord();
    defaultInstance.makeImmutable();
  }
  private static volatile Parser<FileRecord> parser;
  /**
   * Malformed data surfaces as the declared InvalidProtocolBufferException.
   */
  public static FileRecord parseFrom(byte[] data)
          throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(defaultInstance, data);
  }

}
