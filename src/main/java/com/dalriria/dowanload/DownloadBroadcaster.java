/*
 * Turns AppDownloadUtils events into broadcasts to this app, each with packageName and progress
 * extras. Download start, progress, finish and failure each map straight to one send. Install
 * start also registers this object for PACKAGE_ADDED and remembers the package. When the system
 * announces that package, the receiver unregisters itself and sends the success broadcast. All
 * calls use the application context, so the registration isn't tied to the activity that created
 * the object.
 */
package com.dalriria.dowanload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tencent.qqpim.discovery.AdDisplayModel;

/**
 * Sends each step of an app download as an APP_DOWNLOAD_* / APP_INSTALL_* broadcast to this app, with the
 * ad's "packageName"; the installer's PACKAGE_ADDED for that package becomes APP_INSTALL_SUCCEED.
 */
public class DownloadBroadcaster extends BroadcastReceiver implements AppDownloadUtils.DownloadListener {
    public final Context context;
    public String installingPackage;

    public DownloadBroadcaster(Context context) {
        this.context = context.getApplicationContext();
    }

    public void send(String action, String packageName, int progress) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("packageName", packageName);
        // progress is always included: 0 where it has no meaning, and 100 on a finished download.
        intent.putExtra("progress", progress);
        context.sendBroadcast(intent);
    }

    @Override
    public void onDownloadStart(AdMetaInfo adMetaInfo, AdDisplayModel adDisplayModel) {
        send("APP_DOWNLOAD_START", adMetaInfo.getPackageName(), 0);
    }

    @Override
    public void onDownloadProgress(AdMetaInfo adMetaInfo, AdDisplayModel adDisplayModel, int progress) {
        send("APP_DOWNLOAD_PROGRESS", adMetaInfo.getPackageName(), progress);
    }

    @Override
    public void onInstallStart(AdMetaInfo adMetaInfo, AdDisplayModel adDisplayModel) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // PACKAGE_ADDED carries a package: URI, so without this scheme the filter matches nothing.
        filter.addDataScheme("package");
        // From Android 13 (TIRAMISU), a runtime receiver must declare whether it is exported;
        // NOT_EXPORTED still gets broadcasts sent by the system, such as PACKAGE_ADDED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        // This is the name onReceive compares against.
        installingPackage = adMetaInfo.getPackageName();
        send("APP_INSTALL_START", installingPackage, 0);
    }

    @Override
    public void onDownloaded(AdMetaInfo adMetaInfo, AdDisplayModel adDisplayModel, String filePath) {
        send("APP_DOWNLOAD_SUCCEED", adMetaInfo.getPackageName(), 100);
    }

    @Override
    public void onDownloadFail(AdMetaInfo adMetaInfo, AdDisplayModel adDisplayModel) {
        send("APP_DOWNLOAD_FAIL", adMetaInfo.getPackageName(), 0);
    }

    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        // For a package: URI, getSchemeSpecificPart is the package name; other packages added
        // meanwhile are ignored and the receiver stays registered.
        if (intent.getData() != null && intent.getData().getSchemeSpecificPart().equals(installingPackage)) {
            // Unregistering on the match pairs one install start with one success broadcast.
            context.unregisterReceiver(this);
            send("APP_INSTALL_SUCCEED", installingPackage, 0);
        }
    }
}
