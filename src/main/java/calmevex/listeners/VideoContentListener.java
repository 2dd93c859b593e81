/*
 * Connects the video content SDK to the short-video fragment. The loaded page fragment is placed
 * into the video container, and playback events start or pause the host activity's
 * ShortVideoHelper. Video start, video resume and page resume map to start, while video pause and
 * page pause map to pause. When the host is not an LYShortVideoActivity there is no helper, so
 * these events do nothing.
 */
package calmevex.listeners;

import androidx.fragment.app.Fragment;

import com.dalriria.ads.VideoContentAd;
import com.jalbero.base.utils.LYLog;
import com.jalbero.tasks.R;
import com.jalbero.tasks.activity.LYShortVideoActivity;
import com.jalbero.tasks.fragment.LYKSShortVideoFragment;

import calmevex.withdraw.ShortVideoHelper;

/**
 * Puts the loaded video page into the fragment and runs the watch timer while a video plays.
 */
public class VideoContentListener implements VideoContentAd.VideoContentADListener {
    public final LYKSShortVideoFragment fragment;

    public VideoContentListener(LYKSShortVideoFragment fragment) {
        this.fragment = fragment;
    }

    public ShortVideoHelper helper() {
        // Returns null for any other host activity; play checks for that.
        return fragment.activity instanceof LYShortVideoActivity ? ((LYShortVideoActivity) fragment.activity).helper : null;
    }

    public void play(boolean playing) {
        ShortVideoHelper helper = helper();
        if (helper != null && playing) {
            helper.start();
        } else if (helper != null) {
            helper.pause();
        }
    }

    @Override
    public void onAdLoad(Fragment videoFragment) {
        // A fragment that is no longer added cannot provide a child fragment manager, so a load
        // that arrives late is dropped.
        if (!fragment.isAdded()) {
            return;
        }
        // commitAllowingStateLoss lets the swap go through even after the host has saved its
        // state, where commit would throw.
        fragment.getChildFragmentManager().beginTransaction().replace(R.id.fl_video_content, videoFragment).commitAllowingStateLoss();
        // Marked as loaded only after the transaction has been queued.
        LYKSShortVideoFragment.setAdLoaded(fragment, true);
    }

    @Override
    public void onNoAD(int errCode, String errMsg) {
        LYLog.d(fragment.logTag, "onNoAD: " + errCode + " " + errMsg);
    }

    @Override
    public void onVideoStart() {
        play(true);
    }

    @Override
    public void onVideoPause() {
        play(false);
    }

    @Override
    public void onVideoResume() {
        play(true);
    }

    @Override
    public void onPagePause() {
        play(false);
    }

    @Override
    public void onPageResume() {
        play(true);
    }
}
