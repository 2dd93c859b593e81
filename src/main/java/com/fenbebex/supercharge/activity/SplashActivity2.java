/*
 * Shows a splash ad and closes itself once the ad is done or a minimum time has passed. The ad
 * listener and a background timer thread share the adShow and noAd flags. Both close the screen by
 * sending message 1 to mHandler, which calls finish on the main thread. The timer waits 1.5 s if
 * the ad has already failed and 3 s otherwise, counted from when loading started, and closes the
 * screen only if no ad has loaded or shown by then.
 */
package com.fenbebex.supercharge.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.jalbero.ads.view.LYSplashView;
import com.jalbero.tasks.utils.LYAdConfigUtils;
import com.fenbebex.supercharge.R;

/**
 * splash activity
 */
public class SplashActivity2 extends Activity {

    private ViewGroup container;
    /**
     * Set by onAdLoaded or onAdShow. Once it is true, the timer leaves closing to onAdDismissed or
     * to the countdown reaching zero.
     */
    private boolean adShow;
    /**
     * Set by onAdFailed. The timer reads it once, when its thread starts, so a failure reported
     * later does not shorten the wait.
     */
    private boolean noAd;
    /**
     * Message 1 is the only message handled. It finishes the activity on the thread that created
     * this Handler.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:     // close the splash screen
                    finish();
                    break;
            }
        }
    };
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash2);
        container = this.findViewById(R.id.splash_container);

        showAd();

        new Thread(new Runnable() {
            @Override
            public void run() {
                openHome();
            }
        }).start();

    }

    private void showAd() {
        // startTime is set before loading begins, so ad load time counts toward the minimum delay.
        startTime = System.currentTimeMillis();

        loadSplashAd();
    }

    private void openHome() {
        int delayMills;
        if (noAd)
            delayMills = 1500;
        else
            delayMills = 3000;

        // Example: with an ad and 400 ms already spent loading, sleepTime is 3000 − 400 = 2600 ms.
        // If loading took 3000 ms or more, there is no sleep.
        long loadTime = System.currentTimeMillis() - startTime;
        long sleepTime = delayMills - loadTime;
        if (loadTime < delayMills) {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!adShow) {
            mHandler.sendEmptyMessage(1);
        }
    }

    private void loadSplashAd() {
        LYSplashView splashView = new LYSplashView(this, LYAdConfigUtils.getAdId(this, LYAdConfigUtils.splash),
                new LYSplashView.OnSplashListener() {
                    @Override
                    public void onAdClick() {
                    }

                    @Override
                    public void onAdDismissed() {
                        // Pending close messages are removed first, so this path leaves at most
                        // one close queued.
                        mHandler.removeMessages(1);
                        mHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onAdFailed(String msg) {
                        noAd = true;
                    }

                    @Override
                    public void onAdLoaded() {
                        // on ad loaded
                        adShow = true;
                    }

                    @Override
                    public void onAdShow() {
                        adShow = true;
                    }

                    @Override
                    public void onAdTick(long millisUntilFinished) {
                        if (millisUntilFinished == 0) {
                            //reach timeout
                            mHandler.removeMessages(1);
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                });
        splashView.loadAd(container);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes only the initial back-key event with repeat count 0, so back cannot leave the
        // splash. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //back operation do nothing .
            //back key only
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
