package com.jalrito.utilscommon.kts.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of related apps, read with Gson from the Remote Config value relate_app_json.
 */
public class RelateApp {
    private ArrayList<String> apps;

    public List<String> getApps() {
        return apps;
    }
}
