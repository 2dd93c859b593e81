// Stand-in for the Baidu content-union SDK's NativeCPUManager: a load answers on the main thread with
// a page of ten plain news articles for the channel; each opens its page (a VIEW intent) on click.
package com.baidu.mobads.nativecpu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NativeCPUManager {
    public CPUAdListener listener;

    public NativeCPUManager(Context context, String appId, CPUAdListener listener) {
        this.listener = listener;
    }

    /**
     * These setters do nothing in this stub; the SDK applies them to its pages and requests.
     */
    public void setLpFontSize(CpuLpFontSize size) {
    }

    public void setLpDarkMode(boolean dark) {
    }

    public void setRequestParameter(CPUAdRequest request) {
    }

    public void setRequestTimeoutMillis(int millis) {
    }

    /**
     * Always ten articles, showAd is ignored and onAdError is never called; the SDK loads from its
     * server and can fail.
     */
    public void loadAd(int pageIndex, int channelId, boolean showAd) {
        List<IBasicCPUData> page = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            page.add(new Article("Article " + channelId + "-" + pageIndex + "-" + i));
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(page));
    }

    public interface CPUAdListener {
        void onAdLoaded(List<IBasicCPUData> list);

        void onAdError(String msg, int code);
    }

    public static class Article implements IBasicCPUData {
        public final String title;

        public Article(String title) {
            this.title = title;
        }

        public String getType() { return "news"; }
        public String getTitle() { return title; }
        public List<String> getImageUrls() { return Collections.emptyList(); }
        public List<String> getSmallImageUrls() { return Collections.emptyList(); }
        public String getThumbUrl() { return ""; }
        public String getBrandName() { return ""; }
        public boolean isDownloadApp() { return false; }
        public String getAppVersion() { return ""; }
        public String getAppPublisher() { return ""; }
        public String getAuthor() { return "Stand-in"; }
        public String getUpdateTime() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()); }
        public int getPlayCounts() { return 0; }
        public String getAppPermissionUrl() { return ""; }
        public String getAppPrivacyUrl() { return ""; }

        public void handleClick(View view) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cpu.baidu.com/article/" + Uri.encode(title)));
            view.getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
