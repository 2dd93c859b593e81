/*
 * Builds the lucky draw board from a layout with two background images and eight prize cells,
 * ordered in itemSlots so that focus can step from index 0 to 7. Spin state lives in public
 * fields: the spinning and accelerating flags, a frame counter and the current step delay, which
 * getInterruptTime updates on every step. Each attach starts an ImageBlinker on a new thread, and
 * detaching clears the attached, spinning and accelerating flags.
 */
package com.jalbero.tasks.luck;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalbero.tasks.R;

import java.util.List;

import calmevex.lucky.FocusTarget;
import calmevex.lucky.ImageBlinker;
import calmevex.lucky.PrizeItem;

public class LuckyMonkeyPanelView extends FrameLayout {
    public ImageView bg1;
    public ImageView bg2;
    public LuckyMonkeyPanelItemView prizeItem1;
    public LuckyMonkeyPanelItemView prizeItem2;
    public LuckyMonkeyPanelItemView prizeItem3;
    public LuckyMonkeyPanelItemView prizeItem4;
    public LuckyMonkeyPanelItemView prizeItem6;
    public LuckyMonkeyPanelItemView prizeItem7;
    public LuckyMonkeyPanelItemView prizeItem8;
    public LuckyMonkeyPanelItemView prizeItem9;

    /**
     * Eight slots in step order: indices 0 to 3 hold item1 to item4 and indices 4 to 7 hold item6
     * to item9, because item5 is never bound.
     */
    public FocusTarget[] itemSlots = new FocusTarget[8];
    public GameListener gameListener;
    public int lastIndex = 0;
    public int frameCount = 0;
    public int stopIndex = 0;
    public boolean attached = false;
    public boolean spinning = false;
    public boolean accelerating = false;
    /**
     * Current step delay, kept between 80 and 200 by getInterruptTime.
     */
    public int interruptTime = 200;

    public interface GameListener {
    }

    public LuckyMonkeyPanelView(Context context) {
        this(context, null);
    }

    public LuckyMonkeyPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckyMonkeyPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.ly_view_lucky_mokey_panel, this);
        bindViews();
    }

    public final void bindViews() {
        bg1 = findViewById(R.id.bg_1);
        bg2 = findViewById(R.id.bg_2);

        prizeItem1 = findViewById(R.id.item1);
        prizeItem2 = findViewById(R.id.item2);
        prizeItem3 = findViewById(R.id.item3);
        prizeItem4 = findViewById(R.id.item4);

        prizeItem6 = findViewById(R.id.item6);
        prizeItem7 = findViewById(R.id.item7);
        prizeItem8 = findViewById(R.id.item8);
        prizeItem9 = findViewById(R.id.item9);

        itemSlots[0] = prizeItem1;
        itemSlots[1] = prizeItem2;
        itemSlots[2] = prizeItem3;
        itemSlots[3] = prizeItem4;
        itemSlots[4] = prizeItem6;
        itemSlots[5] = prizeItem7;
        itemSlots[6] = prizeItem8;
        itemSlots[7] = prizeItem9;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // A new blinker thread is started on every attach.
        ImageBlinker blinker = new ImageBlinker(this);
        new Thread(blinker).start();
    }

    @Override
    public void onDetachedFromWindow() {
        // Clearing these flags on detach means a later attach starts with no spin in progress.
        attached = false;
        spinning = false;
        accelerating = false;
        super.onDetachedFromWindow();
    }

    private long getInterruptTime() {
        // frameCount is never reset here, so after the first lap of eight steps the speed-up
        // applies on every later step.
        frameCount ++;
        if (accelerating) {
            // In this mode each step adds 20 to the delay, capped at 200; starting from 80 it
            // takes six steps to reach 200.
            interruptTime += 20;
            if (interruptTime > 200) {
                interruptTime = 200;
            }
        } else {
            // Starting from 200, steps 1 to 7 return 200 and step 8 returns 100; step 9 would drop
            // to 0 but is clamped to 80.
            if (frameCount / itemSlots.length > 0) { // 全跑完一圈了，速度加快。
                interruptTime -= 100;
            }
            if (interruptTime < 80) {
                interruptTime = 80;
            }
        }
        return interruptTime;
    }

    // Sets the spinning flag of the given panel and returns the new value.
    public static boolean setSpinning(LuckyMonkeyPanelView view, boolean spinning) {
        view.spinning = spinning;
        return spinning;
    }

    // Advances the given panel's frame counter and returns the next delay.
    public static long nextInterruptTime(LuckyMonkeyPanelView view) {
        return view.getInterruptTime();
    }

    public void setGameListener(GameListener listener) {
        gameListener = listener;
    }

    public void setLuckItems(List<PrizeItem> luckItems) {
        // Item i goes to slot i, so the list may hold at most eight items; slots past the end of
        // the list keep their old content.
        for (int i = 0; i < luckItems.size(); i++) {
            ((LuckyMonkeyPanelItemView)itemSlots[i]).setResource(luckItems.get(i));
        }
    }
}
