/*
 * Reads and writes typed values in the private "ly_config" preferences file, looking the file up
 * by name on every call. Writes use apply, which updates the in-memory copy at once and saves to
 * disk in the background, so a read right after a write already sees the new value. A missing key
 * gives "", 0, 0f or the default that was passed in.
 */
package com.jalbero.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own settings, kept apart from the host app's "profile" preferences. */
public class LYConfigUtils {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ly_config", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Reading a key that was stored with another type, for example written by setString and read
     * here, throws ClassCastException from SharedPreferences.
     */
    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static float getFloat(Context context, String key) {
        return prefs(context).getFloat(key, 0f);
    }

    public static void setFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }
}
