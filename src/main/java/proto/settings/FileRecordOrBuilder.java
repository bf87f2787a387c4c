package proto.settings;

import d.f.d.o;

/**
 * Common type for FileRecord and its Builder. It adds no members of its own.
 */
public interface FileRecordOrBuilder extends
        o {


}
