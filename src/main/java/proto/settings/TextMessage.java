/*
 * Implements a protobuf-lite message holding a single string, value, as field 1; FileRecord keeps
 * a repeated list of these. It follows FileRecord's pattern: serialization skips an empty value,
 * dynamicMethod serves the lite runtime, and a frozen defaultInstance backs the Builder and the
 * lazily created parser.
 */
package proto.settings;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class TextMessage extends
        GeneratedMessageLite<TextMessage, TextMessage.Builder> implements TextMessageOrBuilder {

  /**
   * Nothing to set here: value_ gets "" from its initializer.
   */
  private TextMessage() {}

  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws IOException {
    // An empty value writes nothing, so a default TextMessage serializes to zero bytes. Inside a
    // FileRecord it still appears as a field 13 tag followed by length 0.
    if (!value_.isEmpty()) {
      output.writeString(1, value_);
    }
  }

  public int getSerializedSize() {
    // Memoized like FileRecord's size, with -1 meaning not yet computed.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (!value_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(1, value_);
    }
    memoizedSerializedSize = size;
    return size;
  }

  public static final class Builder extends
          GeneratedMessageLite.Builder<TextMessage, Builder>
          implements TextMessageOrBuilder {
    private Builder() {
      super(defaultInstance);
    }
  }
  @Override
  protected final Object dynamicMethod(
          GeneratedMessageLite.MethodToInvoke method,
          Object arg0,
          Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new TextMessage();
      }
      case IS_INITIALIZED: {
        return defaultInstance;
      }
      case MAKE_IMMUTABLE: {
        // The only field is an immutable String, so there is nothing to freeze.
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
        TextMessage other = (TextMessage) arg1;
        // Presence means a non-empty string, so an empty value on either side counts as unset.
        value_ = visitor.visitString(!value_.isEmpty(), value_,
                !other.value_.isEmpty(), other.value_);
        GeneratedMessageLite.MergeFromVisitor unused =
                GeneratedMessageLite.MergeFromVisitor.INSTANCE;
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
            int tag = input.readTag();
            // As in FileRecord, tags other than the one below are skipped and discarded, and tag 0
            // ends the loop.
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
              // 10 = (1 << 3) | 2: field 1, length-delimited.
              case 10: {
                String s = input.readStringRequireUtf8();

                value_ = s;
                break;
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Wrapped because dynamicMethod cannot throw checked exceptions; the partly read
            // message rides along.
            e.setUnfinishedMessage(this);
            throw new RuntimeException(e);
          } catch (IOException e) {
            com.google.protobuf.InvalidProtocolBufferException wrapped =
                    new com.google.protobuf.InvalidProtocolBufferException(e.getMessage());
            wrapped.setUnfinishedMessage(this);
            throw new RuntimeException(wrapped);
          }
        }
      }
      // MERGE_FROM_STREAM falls through to here after its loop and returns defaultInstance.
      case GET_DEFAULT_INSTANCE: {
        return defaultInstance;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile field creates the parser once.
        if (parser == null) {
          synchronized (TextMessage.class) {
            if (parser == null) {
              parser = new DefaultInstanceBasedParser<TextMessage>(defaultInstance);
            }
          }
        }
        return parser;
      }
    }
    throw new UnsupportedOperationException();
  }


  private static final TextMessage defaultInstance;
  static {
    defaultInstance = new TextMessage();
    defaultInstance.makeImmutable();
  }

  private static volatile Parser<TextMessage> parser;
  /**
   * FileRecord reads its field 13 items through this parser.
   */
  public static Parser<TextMessage> getParser() {
    return defaultInstance.getParserForType();
  }

  /**
   * Starts as "" so the isEmpty checks in the serializers never see null.
   */
  private String value_ = "";

}
