// Stand-in for StartApp's adsCommon.Ad (not served here): what every StartApp ad shares.
package com.startapp.android.publish.adsCommon;

public abstract class Ad {
    private String errorMessage;

    /** Why the last load failed; null after a load succeeded. */
    public String getErrorMessage() {
        return errorMessage;
    }

    protected void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
