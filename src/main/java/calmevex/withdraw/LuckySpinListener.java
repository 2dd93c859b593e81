/*
 * Keeps the LYLotteryActivity as host so that ShowResultRunnable can reach its activity, reward
 * and startButton once the wheel stops.
 */
package calmevex.withdraw;

import com.jalbero.tasks.activity.LYLotteryActivity;
import com.jalbero.tasks.luck.LuckyMonkeyPanelView;

/** The wheel's listener: WheelSpinner hands it to ShowResultRunnable when the wheel stops. */
public class LuckySpinListener implements LuckyMonkeyPanelView.GameListener {
    public final LYLotteryActivity host;

    public LuckySpinListener(LYLotteryActivity host) {
        this.host = host;
    }
}
