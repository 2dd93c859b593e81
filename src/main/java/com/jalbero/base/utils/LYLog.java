/*
 * Forwards debug, verbose and info messages to Logcat only while the static EnableLog switch is
 * on. The switch starts off, so nothing is logged until a caller sets it.
 */
package com.jalbero.base.utils;

import android.util.Log;

public class LYLog {
    public static boolean EnableLog = false;

    public static void d(String tag, String msg) {
        if (EnableLog) Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (EnableLog) Log.v(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (EnableLog) Log.i(tag, msg);
    }
}
