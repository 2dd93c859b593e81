/*
 * Holds the most recent LYAdManager. Every getInstance call builds a new one on the application
 * context and replaces instance. getLYAdManager returns null before the first call.
 */
package com.jalbero.ads;

import android.content.Context;

public class LYAdManagerFactory {

    public static LYAdManager instance;

    /** 日志开关由 LYLog.EnableLog 决定 */
    public static synchronized LYAdManager getInstance(Context context, String appId, boolean debugLog) {
        instance = new LYAdManager(context.getApplicationContext(), appId);
        return instance;
    }

    public static LYAdManager getLYAdManager() {
        return instance;
    }
}
