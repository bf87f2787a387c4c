/*
 * Marker interface for FileRecord and its Builder, declaring no members.
 */
package proto.settings;

import com.google.protobuf.MessageLiteOrBuilder;

public interface FileRecordOrBuilder extends
        MessageLiteOrBuilder {


}
