/*
 * Read-only holder of a nullable ban flag, a banned app id, a status string and a success flag.
 */
package com.jalrito.utilscommon.helper;

public class AppFlags {

    private Boolean banned;

    private String bannedAppId;

    private String status;

    private boolean success;

    public Boolean getBanned() {
        return banned;
    }

    public String getAppId() {
        return bannedAppId;
    }

    public String getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return success;
    }

}
