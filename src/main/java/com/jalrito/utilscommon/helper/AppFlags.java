package com.jalrito.utilscommon.helper;

/**
 * banned is a boxed Boolean, so callers must handle null.
 */
public class AppFlags {

    private Boolean banned;

    private String bannedAppId;

    public Boolean getBanned() {
        return banned;
    }

    public String getAppId() {
        return bannedAppId;
    }

}
