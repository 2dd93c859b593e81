package com.jalbero.ads;

import android.content.Context;

public class LYAdManagerFactory {

    public static LYAdManager instance;

    public static synchronized LYAdManager getInstance(Context context, String appId, boolean debugLog) {
        instance = new LYAdManager(context.getApplicationContext(), appId, debugLog);
        return instance;
    }

    public static LYAdManager getLYAdManager() {
        return instance;
    }
}
