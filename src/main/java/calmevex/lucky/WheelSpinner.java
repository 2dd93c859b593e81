package calmevex.lucky;

import com.jalbero.base.utils.LYLog;
import com.jalbero.tasks.luck.LuckyMonkeyPanelView;

import calmevex.withdraw.LuckySpinListener;
import calmevex.withdraw.ShowResultRunnable;

/**
 * 旋转老虎机转轮的线程类
 */
public class WheelSpinner implements Runnable {
    public final LuckyMonkeyPanelView view;

    public WheelSpinner(LuckyMonkeyPanelView view) {
        this.view = view;
    }

    /**
     * Moves focus one slot per sleep while view.spinning is true, wrapping from the last slot back
     * to 0.
     */
    public void run() {
        while (view.spinning) {
            try {
                Thread.sleep(LuckyMonkeyPanelView.nextInterruptTime(view));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The old index is captured before advancing so the posted runnable clears the slot
            // that held focus.
            final int index = view.lastIndex;
            view.lastIndex++;
            if (view.lastIndex >= view.itemSlots.length) {
                view.lastIndex = 0;
            }
            // The new index is captured too, so a runnable run late still focuses its own slot.
            final int next = view.lastIndex;
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.itemSlots[index].setFocus(false);
                    view.itemSlots[next].setFocus(true);
                }
            });

            // Stops only while accelerating, once interruptTime is 200 and the new index equals
            // stopIndex, so the wheel halts on that slot. The result is then shown on the UI
            // thread.
            if (view.accelerating && view.interruptTime == 200) {
                if (view.stopIndex == view.lastIndex) {
                    LYLog.d("tryToStop_", view.lastIndex + "");
                    LuckyMonkeyPanelView.setSpinning(view, false);
                    LuckySpinListener spinListener = (LuckySpinListener) view.gameListener;
                    if (spinListener != null) {
                        spinListener.host.activity.runOnUiThread(new ShowResultRunnable(spinListener));
                    }
                }

            }

        }
    }
}
