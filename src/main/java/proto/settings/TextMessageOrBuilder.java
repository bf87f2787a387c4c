package proto.settings;

import d.f.d.o;

/**
 * Common type for TextMessage and its Builder. It declares no members of its own.
 */
public interface TextMessageOrBuilder extends
        o {
}
