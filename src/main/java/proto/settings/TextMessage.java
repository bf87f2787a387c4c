package proto.settings;

import d.f.d.i_2;
import d.f.d.q;

import java.io.IOException;

/**
 * Message with a single string field, number 1, that defaults to empty.
 */
public final class TextMessage extends
        i_2<TextMessage, TextMessage.Builder> implements TextMessageOrBuilder {

  private TextMessage() {}

  public static final class Builder extends
          i_2.b_2<TextMessage, Builder>
          implements TextMessageOrBuilder {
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
        return new TextMessage();
      }
      case IS_INITIALIZED: {
        return defaultInstance;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        i_2.k_2 visitor = (i_2.k_2) arg0;
        TextMessage other = (TextMessage) arg1;
        value_ = visitor.a(!value_.isEmpty(), value_,
                !other.value_.isEmpty(), other.value_);
        i_2.i_3 unused = i_2.i_3.a;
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
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                // Unknown tags are skipped. A false result ends the loop.
                if (!input.d(tag)) {
                  done = true;
                }
                break;
              }
              // Tag 10 is field 1 with wire type 2 (1 << 3 | 2), a length-delimited string. If the
              // field appears more than once, the last value wins.
              case 10: {
                String s = input.p();

                value_ = s;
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
      // Once the merge loop ends, control falls through to here and returns the default instance.
      case GET_DEFAULT_INSTANCE: {
        return defaultInstance;
      }
      case GET_PARSER: {
        if (parser == null) {
          synchronized (TextMessage.class) {
            if (parser == null) {
              parser = new i_2.c_2<TextMessage>(defaultInstance);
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
    defaultInstance.e();
  }

  /**
   * volatile lets the double-checked creation in GET_PARSER publish a fully built parser to other
   * threads.
   */
  private static volatile q<TextMessage> parser;
  public static q<TextMessage> getParser() {
    return defaultInstance.c();
  }

  private String value_ = "";

}
