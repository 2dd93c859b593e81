/*
 * Counts watched seconds on the short-video page. start posts this runnable on the main looper,
 * each run adds one to the stored progress and reposts while playing, and pause removes the
 * pending post. Progress is kept in LYConfigUtils rather than in the object, so it carries across
 * helpers and page visits. claim is reached only on the tick that moves progress onto MAX.
 */
package calmevex.withdraw;

import android.os.Handler;
import android.os.Looper;

import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.tasks.activity.LYShortVideoActivity;

import calmevex.dialog.VideoRewardDialog;

/**
 * Watch timer of the short-video page: each second of play adds one to "video_progress"; when it
 * reaches MAX the reward dialog is offered.
 */
public class ShortVideoHelper implements Runnable {
    public static final int MAX = 30;
    public final LYShortVideoActivity activity;
    /**
     * Bound to the main looper, so run and the progressView update happen on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean playing;

    public ShortVideoHelper(LYShortVideoActivity activity) {
        this.activity = activity;
    }

    public static int getProgress(LYShortVideoActivity activity) {
        return LYConfigUtils.getInt(activity, "video_progress", 0);
    }

    public void start() {
        // The playing guard keeps a second start from queueing a second runnable, which would
        // count two seconds per second.
        if (!playing) {
            playing = true;
            handler.postDelayed(this, 1000);
        }
    }

    public void pause() {
        playing = false;
        // This drops the pending tick; a tick already running sees playing false and doesn't
        // repost.
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        int progress = getProgress(activity);
        // For example, progress 29 becomes 30, is saved and animated over 300 ms, and equals MAX,
        // so the dialog is offered; at 30 later ticks write nothing.
        if (progress < MAX) {
            LYConfigUtils.setInt(activity, "video_progress", ++progress);
            activity.progressView.setValueAnimated(progress, 300);
            if (progress == MAX) {
                claim();
            }
        }
        // Ticks go on after MAX while playing but change nothing.
        if (playing) {
            handler.postDelayed(this, 1000);
        }
    }

    public void claim() {
        VideoRewardDialog.showRewardAd(activity, new VideoRewardListener(this));
    }

    public static class VideoRewardListener implements VideoRewardDialog.RewardCallback {
        public final ShortVideoHelper helper;

        public VideoRewardListener(ShortVideoHelper helper) {
            this.helper = helper;
        }
    }
}
