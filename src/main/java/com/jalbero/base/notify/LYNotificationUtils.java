/*
 * Creates, once per process, the notification manager and the low-importance channel the SDK posts
 * on, and hands out builders bound to that channel. The first call to getInstance fixes
 * everything: its context is reduced to the application context, and any context passed in later
 * is ignored. getInstance must run before a builder is used, so that the channel exists on Android
 * 8 and later.
 */
package com.jalbero.base.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.jalbero.tasks.R;

public class LYNotificationUtils {
    private static final String CHANNEL_ID = "ly_download";
    private static LYNotificationUtils instance;
    private final Context context;
    private final NotificationManager manager;

    private LYNotificationUtils(Context context) {
        // The application context is kept because the singleton lives longer than the activity
        // that first asked for it.
        this.context = context.getApplicationContext();
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 (O). On older versions notifications post without a
        // channel, and the builder's channel id has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    this.context.getString(R.string.ly_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public static synchronized LYNotificationUtils getInstance(Context context) {
        // Because the method is synchronized, two threads calling it at the same time still get
        // one instance.
        if (instance == null) instance = new LYNotificationUtils(context);
        return instance;
    }

    public NotificationManager getNotificationManager() {
        return manager;
    }

    /** A fresh builder on the SDK's channel, one per notification. */
    public NotificationCompat.Builder getNotificationBuilder() {
        return new NotificationCompat.Builder(context, CHANNEL_ID);
    }
}
