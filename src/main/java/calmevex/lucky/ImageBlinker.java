/*
 * Makes the panel's two background views blink by swapping their visibility every 250 ms, for as
 * long as view.attached stays true. It runs off the UI thread and posts each swap to the view,
 * because views may only be changed on their UI thread.
 */
package calmevex.lucky;

import android.view.View;

import com.jalbero.tasks.luck.LuckyMonkeyPanelView;

/**
 * 执行图片闪烁动画的线程类
 */
public class ImageBlinker implements Runnable {
    public final LuckyMonkeyPanelView view;

    public ImageBlinker(LuckyMonkeyPanelView view) {
        this.view = view;
    }

    public void run() {
        // The flag is reread each pass, so the loop ends at the first check after it turns false.
        while (view.attached) {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            view.post(new Runnable() {
                @Override
                public void run() {
                    // The swap happens only when both backgrounds exist, and it leaves exactly one
                    // of them visible.
                    if (view.bg1 != null && view.bg2 != null) {
                        if (view.bg1.getVisibility() == View.VISIBLE) {
                            view.bg1.setVisibility(View.GONE);
                            view.bg2.setVisibility(View.VISIBLE);
                        } else {
                            view.bg1.setVisibility(View.VISIBLE);
                            view.bg2.setVisibility(View.GONE);
                        }
                    }
                }
            });

        }
    }
}
