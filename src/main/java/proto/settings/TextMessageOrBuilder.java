/*
 * Marker interface for TextMessage and its Builder, declaring no members.
 */
package proto.settings;

import com.google.protobuf.MessageLiteOrBuilder;

public interface TextMessageOrBuilder extends
        MessageLiteOrBuilder {
}
