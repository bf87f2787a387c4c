// Stand-in for Answers' ContentViewEvent (not served here).
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContentViewEvent {
    /**
     * Values are stored unchecked here, while Answers validates and truncates attributes.
     */
    final Map<String, String> attributes = new LinkedHashMap<>();

    public ContentViewEvent putContentName(String name) {
        attributes.put("contentName", name);
        return this;
    }

    public ContentViewEvent putContentType(String type) {
        attributes.put("contentType", type);
        return this;
    }

    public ContentViewEvent putContentId(String id) {
        attributes.put("contentId", id);
        return this;
    }
}
