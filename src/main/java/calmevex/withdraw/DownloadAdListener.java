/*
 * Connects the download ad view to LYCpdTaskActivity. Load results become messages on the
 * activity's messageHandler. A tap acts on whatever cpdInfo the activity holds at that moment:
 * status 4 launches the installed package, and any other status starts a download. Download events
 * from that download go to a DownloadBroadcaster.
 */
package calmevex.withdraw;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.dalriria.dowanload.AppDownloadUtils;
import com.dalriria.dowanload.DownloadBroadcaster;
import com.dalriria.model.DalriRiaCpdInfo;
import com.jalbero.ads.view.DownloadAdView;
import com.jalbero.base.utils.LYLog;
import com.jalbero.tasks.activity.LYCpdTaskActivity;

import java.util.List;

/**
 * The app-download page's ad: a loaded app is posted to the page (message 2), none closes it (message 1).
 * A tap on the ad downloads and installs the app, or runs it once installed.
 */
public class DownloadAdListener implements DownloadAdView.OnAdLoadListener {
    public final LYCpdTaskActivity activity;

    public DownloadAdListener(LYCpdTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoadSucceed(List<DalriRiaCpdInfo> list) {
        // A null list is handled like an empty one, so the page gets the same message as a failed
        // load.
        if (list == null || list.isEmpty()) {
            activity.messageHandler.sendEmptyMessage(1);
            return;
        }
        // obtainMessage takes a pooled Message with what 2 and the first ad as obj; any further
        // ads in the list are dropped.
        Message message = activity.messageHandler.obtainMessage(2, list.get(0));
        activity.messageHandler.sendMessage(message);
    }

    @Override
    public void onAdLoadFail(String error) {
        activity.messageHandler.sendEmptyMessage(1);
    }

    @Override
    public void onClick() {
        // This reads the activity's cpdInfo, not the ad that was posted, so a tap before the page
        // has stored an ad does nothing.
        DalriRiaCpdInfo info = activity.cpdInfo;
        if (info == null) return;
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // the tap is then ignored.
        if (info.status == 4) {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(info.packageName);
            if (intent != null) activity.startActivity(intent);
        } else if (!TextUtils.isEmpty(info.adMetaInfo.getDownLoadUrl()) && !AppDownloadUtils.isDownloading(info.adMetaInfo.getDownLoadUrl())) {
            // Reached only when the download URL is non-empty and AppDownloadUtils reports no
            // running download for it, so repeated taps don't start the same download twice.
            AppDownloadUtils downloader = new AppDownloadUtils(activity);
            downloader.setAdMetaInfo(info.adMetaInfo, null);
            downloader.setDownloadListener(new DownloadBroadcaster(activity));
            downloader.createNotify();
            downloader.startDownloadApp();
        }
    }

    @Override
    public void onGDTEventStatusChanged(int event) {
        LYLog.d(activity.className, "onGDTEventStatusChanged: " + event);
    }
}
