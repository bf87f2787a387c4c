/*
 * Holds one recommendation as parsed by Gson. There are no setters, so the values come only from
 * deserialization.
 */
package com.jalrito.utilscommon.kts.model;

/**
 * One app to promote, read with Gson from the Remote Config value recommend_app_json.
 */
public class RecommendApp {
    private String id;
    private String title;
    private String description;
    private String urlIcon;
    private String urlBanner;
    /**
     * Boxed types stay null when the JSON omits the key, so callers must check for null before
     * unboxing.
     */
    private Boolean bannedApp;
    private Integer appPriority;
    private Boolean newApp;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public String getUrlBanner() {
        return urlBanner;
    }

    public Boolean getBannedApp() {
        return bannedApp;
    }

    public Integer getAppPriority() {
        return appPriority;
    }

    public Boolean getNewApp() {
        return newApp;
    }
}
