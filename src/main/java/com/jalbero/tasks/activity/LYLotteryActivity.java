/*
 * Enables the start button only after a successful fetch of the used and allowed spin counts. Each
 * click asks the server to record a spin. On success it resets the panel, starts WheelSpinner on
 * its own thread, and commits the luck-draw task for the coins of a randomly chosen slot. The
 * commit callbacks steer the running spin only through panelView's public fields (stopIndex,
 * accelerating, spinning), which the UI thread and the spinner thread share. A failure ends the
 * spin and enables the button again.
 */
package com.jalbero.tasks.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalbero.base.utils.LYMd5;
import com.jalbero.base.web.request.LYBaseRequest;
import com.jalbero.base.web.response.LYBaseResponse;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.R;
import com.jalbero.tasks.base.LYBaseFragmentActivity;
import com.jalbero.tasks.luck.LuckyMonkeyPanelView;
import com.jalbero.tasks.model.LYTaskInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import calmevex.lucky.PrizeItem;
import calmevex.lucky.WheelSpinner;
import calmevex.response.CountMaxResponse;
import calmevex.task.TaskCommitter;
import calmevex.util.AppUtils;
import calmevex.withdraw.LuckySpinListener;
import calmevex.withdrawal.AddLotteryCountRequest;
import calmevex.withdrawal.LotteryCountRequest;

/**
 * The lottery wheel: shows the spins left today (lottery-count), and on start records the spin
 * (lottery-count-add), spins, pays the prize as task 2 and stops on the prize's slot.
 */
public class LYLotteryActivity extends LYBaseFragmentActivity implements View.OnClickListener {
    public LuckyMonkeyPanelView panelView;
    public TextView startButton;
    public TextView countText;
    public List<PrizeItem> prizes = new ArrayList<>();
    /**
     * count is the number of spins used today and max is the daily limit, both as reported by the
     * server. The number left is max minus count.
     */
    public int count;
    public int max;
    /**
     * The coins paid for the latest spin, as reported by onReward.
     */
    public int reward;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_activity_lottery);
    }

    @Override
    public void initViewAndEvent() {
        panelView = findViewById(R.id.lucky_panel);
        countText = findViewById(R.id.tv_lucky_count);
        startButton = findViewById(R.id.btn_lucky_start);
        startButton.setOnClickListener(this);
        // The button stays disabled until the count request succeeds, so no spin can start before
        // count and max are known. After an error or a failed reply it stays disabled.
        startButton.setEnabled(false);

        // Creates one prize per entry of the coin array, in order, and a prize's index in prizes
        // is its slot on the panel.
        for (int coin : getResources().getIntArray(R.array.lucky_prize_coins)) {
            PrizeItem item = new PrizeItem();
            item.coin = coin;
            item.text = getString(R.string.lucky_prize, coin);
            item.imageRes = R.drawable.coin;
            prizes.add(item);
        }
        panelView.setLuckItems(prizes);
        panelView.setGameListener(new LuckySpinListener(this));

        LotteryCountRequest.LotteryCountRequestImpl builder = new LotteryCountRequest.LotteryCountRequestImpl(context);
        // Needs a logged-in user, because getUserInfo() is dereferenced right away.
        builder.token = LYTaskManager.instance.getUserInfo().token;
        new LotteryCountRequest(builder.context, builder).request(new LYBaseRequest.RequestListener() {
            @Override
            public void onResponse(LYBaseResponse response) {
                if (response.isSuccess()) {
                    // The cast assumes LotteryCountRequest produces a CountMaxResponse.
                    count = ((CountMaxResponse) response).count;
                    max = ((CountMaxResponse) response).max;
                    showCount();
                    startButton.setEnabled(true);
                } else {
                    AppUtils.showToast(context, response.getMsg());
                }
            }

            @Override
            public void onError(Exception e) {
                AppUtils.showToast(context, "网络异常,请重试");
            }

            @Override
            public void onPretreatment(LYBaseResponse response) {
            }
        });
    }

    public void showCount() {
        // Clamped at zero, so with max 5 and count 7 the text shows 0 rather than -2.
        countText.setText(getString(R.string.lucky_count, Math.max(max - count, 0)));
    }

    @Override
    public void onClick(View v) {
        // Uses the last known values from the server, so no request is made once the limit is
        // reached.
        if (count >= max) {
            AppUtils.showToast(context, "今日次数已用完，明日继续");
            return;
        }
        // The button is disabled before the request so that repeated taps cannot record several
        // spins. Every failure path enables it again.
        startButton.setEnabled(false);
        AddLotteryCountRequest.AddLotteryCountRequestImpl builder = new AddLotteryCountRequest.AddLotteryCountRequestImpl(context);
        builder.token = LYTaskManager.instance.getUserInfo().token;
        new AddLotteryCountRequest(builder.context, builder).request(new LYBaseRequest.RequestListener() {
            @Override
            public void onResponse(LYBaseResponse response) {
                if (response.isSuccess()) {
                    // The reply's data carries the server's new used count as an Integer. It
                    // replaces the local count instead of adding 1 to it.
                    count = (Integer) response.getData();
                    showCount();
                    startSpin();
                } else {
                    startButton.setEnabled(true);
                    AppUtils.showToast(context, response.getMsg());
                }
            }

            @Override
            public void onError(Exception e) {
                startButton.setEnabled(true);
                AppUtils.showToast(context, "网络异常,请重试");
            }

            @Override
            public void onPretreatment(LYBaseResponse response) {
            }
        });
    }

    // Spins until the prize is paid, then stops on the slot of the coins paid (WheelSpinner shows the result).
    public void startSpin() {
        // The random slot only decides how many coins to ask for. The wheel's final stop follows
        // the amount actually paid.
        final int slot = new Random().nextInt(prizes.size());
        // Resets the panel's spin state before the spinner thread starts, so values from an
        // earlier spin do not carry over.
        panelView.frameCount = 0;
        panelView.interruptTime = 200;
        panelView.accelerating = false;
        panelView.spinning = true;
        new Thread(new WheelSpinner(panelView)).start();

        // Builds a 32-character hex id from the current milliseconds and the user id, so each spin
        // a user makes has its own id.
        String clickId = LYMd5.md5("lottery_" + System.currentTimeMillis() + LYTaskManager.instance.getUserInfo().user_id);
        new TaskCommitter(context).commitTask(LYTaskInfo.task_luck_draw, clickId, prizes.get(slot).coin, new TaskCommitter.CommitCallback() {
            @Override
            public void onReward(int taskType, int coin) {
                reward = coin;
                // Starts from the random slot, then moves to the last slot whose coins equal the
                // amount paid. If 50 is paid and slots 2 and 6 both hold 50, the wheel stops on 6.
                // If no slot matches, it keeps the random slot.
                panelView.stopIndex = slot;
                for (int i = 0; i < prizes.size(); i++) {
                    if (prizes.get(i).coin == coin) panelView.stopIndex = i;
                }
                // Set after stopIndex, so the stop slot is already in place when this flag
                // changes.
                panelView.accelerating = true;
            }

            @Override
            public void onFailure(int taskType, String message) {
                // Ends the spin without a prize. count already includes the spin the server
                // recorded, so the shown number left does not go back up.
                panelView.spinning = false;
                startButton.setEnabled(true);
                AppUtils.showToast(context, message);
            }
        });
    }
}
