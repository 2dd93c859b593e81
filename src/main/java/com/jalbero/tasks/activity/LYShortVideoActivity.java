/*
 * Hosts the short video fragment below a circular progress view whose value is ShortVideoHelper's
 * stored progress out of ShortVideoHelper.MAX. Tapping the circle claims through the helper only
 * once that progress has reached MAX. onVideoRewarded animates the circle back to zero.
 */
package com.jalbero.tasks.activity;

import android.os.Bundle;
import android.view.View;

import com.jalbero.tasks.R;
import com.jalbero.tasks.base.LYBaseFragmentActivity;
import com.jalbero.tasks.fragment.LYKSShortVideoFragment;
import com.jalbero.tasks.third.circleprogress.CircleProgressView;

import calmevex.withdraw.ShortVideoHelper;

/**
 * 短视频: the Kuaishou video page with the watch progress; a tap on the full progress offers the
 * reward again.
 */
public class LYShortVideoActivity extends LYBaseFragmentActivity implements View.OnClickListener {
    public ShortVideoHelper helper;
    public CircleProgressView progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_activity_short_video);
    }

    @Override
    public void initViewAndEvent() {
        helper = new ShortVideoHelper(this);
        progressView = findViewById(R.id.circle_progress);
        progressView.setMaxValue(ShortVideoHelper.MAX);
        // When the page opens, the circle animates from its current value to the stored progress.
        progressView.setValueAnimated(ShortVideoHelper.getProgress(this));
        progressView.setOnClickListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, new LYKSShortVideoFragment()).commit();
    }

    @Override
    public void onClick(View v) {
        // Reads the stored progress at the moment of the tap, not the value the circle is showing.
        if (ShortVideoHelper.getProgress(this) >= ShortVideoHelper.MAX) {
            helper.claim();
        }
    }

    public static void onVideoRewarded(LYShortVideoActivity activity) {
        // Animates the circle to 0 over 300 ms and leaves the stored progress untouched. It needs
        // initViewAndEvent to have run first, so that progressView is set.
        activity.progressView.setValueAnimated(0, 300);
    }
}
