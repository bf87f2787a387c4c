package proto.settings;

import d.f.d.i_2;
import d.f.d.q;

import java.io.IOException;

/**
 * File metadata message with twelve single-valued fields (1 to 12) and a repeated list of
 * TextMessage items in field 13.
 */
public final class FileRecord extends
        i_2<FileRecord, FileRecord.Builder> implements FileRecordOrBuilder {



  /**
   * Strings start empty rather than null, which the isEmpty checks in VISIT depend on.
   */
  private FileRecord() {
    name_ = "";
    parentPath_ = "";
    mimeType_ = "";
    items_ = i_2.g();
    thumbnail_ = "";
    checksum_ = "";
    owner_ = "";
    group_ = "";
    permissions_ = "";
  }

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

  private d.f.d.j_2.a_2<TextMessage> items_;

  public static final class Builder extends
          i_2.b_2<FileRecord, Builder> implements FileRecordOrBuilder {
    private Builder() {
      super(defaultInstance);
    }

  }
  @Override
  protected final Object a(
          i_2.j_2 method,
          Object arg0,
          Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new FileRecord();
      }
      case IS_INITIALIZED: {
        return defaultInstance;
      }
      case MAKE_IMMUTABLE: {
        // Only the items list needs freezing here. Every other field is a String or a primitive.
        items_.N();

        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        i_2.k_2 visitor = (i_2.k_2) arg0;
        FileRecord other = (FileRecord) arg1;
        name_ = visitor.a(!name_.isEmpty(), name_,
                !other.name_.isEmpty(), other.name_);
        parentPath_ = visitor.a(!parentPath_.isEmpty(), parentPath_,
                !other.parentPath_.isEmpty(), other.parentPath_);
        length_ = visitor.a(length_ != 0L, length_,
                other.length_ != 0L, other.length_);
        mimeType_ = visitor.a(!mimeType_.isEmpty(), mimeType_,
                !other.mimeType_.isEmpty(), other.mimeType_);
        modifiedTime_ = visitor.a(modifiedTime_ != 0L, modifiedTime_,
                other.modifiedTime_ != 0L, other.modifiedTime_);
        createdTime_ = visitor.a(createdTime_ != 0L, createdTime_,
                other.createdTime_ != 0L, other.createdTime_);
        thumbnail_ = visitor.a(!thumbnail_.isEmpty(), thumbnail_,
                !other.thumbnail_.isEmpty(), other.thumbnail_);
        checksum_ = visitor.a(!checksum_.isEmpty(), checksum_,
                !other.checksum_.isEmpty(), other.checksum_);
        owner_ = visitor.a(!owner_.isEmpty(), owner_,
                !other.owner_.isEmpty(), other.owner_);
        group_ = visitor.a(!group_.isEmpty(), group_,
                !other.group_.isEmpty(), other.group_);
        permissions_ = visitor.a(!permissions_.isEmpty(), permissions_,
                !other.permissions_.isEmpty(), other.permissions_);
        flags_ = visitor.a(flags_ != 0, flags_,
                other.flags_ != 0, other.flags_);
        items_= visitor.a(items_, other.items_);
        if (visitor == i_2.i_3.a) {
          bitField |= other.bitField;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        d.f.d.e_2 input = (d.f.d.e_2) arg0;
        d.f.d.g_2 extensionRegistry = (d.f.d.g_2) arg1;
        boolean done = false;
        // each tag is (field number << 3) | wire type; 0 marks the end of input
        while (!done) {
          try {
            int tag = input.q();
            // Each tag is the field number times 8 plus the wire type. For example, 24 = 3 << 3 |
            // 0 (length, varint), 34 = 4 << 3 | 2 (mimeType, string), and 106 = 13 << 3 | 2 (one
            // TextMessage item). Single-valued fields keep the last value read.
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                if (!input.d(tag)) {
                  done = true;
                }
                break;
              }
              case 10: {
                String s = input.p();
                name_ = s;
                break;
              }
              case 18: {
                String s = input.p();
                parentPath_ = s;
                break;
              }
              case 24: {
                length_ = input.h();
                break;
              }
              case 34: {
                String s = input.p();
                mimeType_ = s;
                break;
              }
              case 40: {
                modifiedTime_ = input.h();
                break;
              }
              case 48: {
                createdTime_ = input.h();
                break;
              }
              case 58: {
                String s = input.p();
                thumbnail_ = s;
                break;
              }
              case 66: {
                String s = input.p();
                checksum_ = s;
                break;
              }
              case 74: {
                String s = input.p();
                owner_ = s;
                break;
              }
              case 82: {
                String s = input.p();
                group_ = s;
                break;
              }
              case 90: {
                String s = input.p();
                permissions_ = s;
                break;
              }
              // 96 is field 12 as a varint, stored in the 32-bit flags field.
              case 96: {
                flags_ = input.d();
                break;
              }
              case 106: {
                // The list is replaced by i_2.a(items_) before appending whenever items_.R() is
                // false.
                if (!items_.R()) {
                  items_ = i_2.a(items_);
                }
                // Each occurrence of field 13 appends one parsed TextMessage, so items accumulate
                // in stream order.
                items_.add(
                        input.a(TextMessage.getParser(), extensionRegistry));
                break;
              }
            }
          } catch (d.f.d.k_2 e) {
            e.a(this);
            throw new RuntimeException(e);
          } catch (IOException e) {
            d.f.d.k_2 wrapped = new d.f.d.k_2(e.getMessage());
            wrapped.a(this);
            throw new RuntimeException(wrapped);
          }
        }
      }
      // Reached by fall-through once the merge loop ends.
      case GET_DEFAULT_INSTANCE: {
        return defaultInstance;
      }
      case GET_PARSER: {
        if (parser == null) {
          synchronized (FileRecord.class) {
            if (parser == null) {
              parser = new i_2.c_2<FileRecord>(defaultInstance);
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
    defaultInstance = new FileRecord();
    defaultInstance.e();
  }
  /**
   * volatile lets the double-checked creation in GET_PARSER publish a fully built parser to other
   * threads.
   */
  private static volatile q<FileRecord> parser;
  /**
   * Malformed data surfaces as the declared d.f.d.k_2.
   */
  public static FileRecord parseFrom(byte[] data)
          throws d.f.d.k_2 {
    return i_2.a(defaultInstance, data);
  }

}
