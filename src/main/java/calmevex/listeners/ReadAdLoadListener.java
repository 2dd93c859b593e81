/*
 * Turns one page of content from the ad SDK into a message for the read fragment's handler,
 * wrapping each item as an article of type 0 that keeps its title and the SDK data. An error is
 * logged and sent with no articles. The fragment's page index moves on only for a page that held
 * items.
 */
package calmevex.listeners;

import android.os.Message;

import com.baidu.mobads.nativecpu.IBasicCPUData;
import com.baidu.mobads.nativecpu.NativeCPUManager;
import com.jalbero.base.utils.LYLog;
import com.jalbero.tasks.fragment.LYBaiDuReadFragment;
import com.jalbero.tasks.model.LYArticleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a loaded page to the read fragment's handler: 2 with the articles, 1 when empty, 0 on
 * error; arg1 is 1 for a refresh and 2 for load-more.
 */
public class ReadAdLoadListener implements NativeCPUManager.CPUAdListener {
    public final LYBaiDuReadFragment fragment;

    public ReadAdLoadListener(LYBaiDuReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded(List<IBasicCPUData> list) {
        // The message starts as the empty case. arg1 reads loadMore when the callback arrives, so
        // it reflects the load most recently started.
        Message msg = fragment.messageHandler.obtainMessage(1, fragment.loadMore ? 2 : 1, 0);
        if (list != null && list.size() > 0) {
            List<LYArticleInfo> articles = new ArrayList<>();
            for (IBasicCPUData data : list) {
                LYArticleInfo info = new LYArticleInfo();
                info.type = 0;
                info.title = data.getTitle();
                info.iBasicCPUData = data;
                articles.add(info);
            }
            msg.what = 2;
            msg.obj = articles;
            // Counted only for a non-empty page, so an empty page asks for the same page index
            // next time.
            fragment.pageIndex++;
        }
        msg.sendToTarget();
    }

    @Override
    public void onAdError(String message, int code) {
        LYLog.d(LYBaiDuReadFragment.getLogTag(fragment), "onAdError: " + code + " " + message);
        // What 0 marks the error, and no list is attached.
        fragment.messageHandler.obtainMessage(0, fragment.loadMore ? 2 : 1, 0).sendToTarget();
    }
}
