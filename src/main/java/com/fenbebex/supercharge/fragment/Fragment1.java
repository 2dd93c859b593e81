/*
 * Runs the charging screen. A battery broadcast receiver switches between idle and charging. While
 * charging, a one-second loop adds one reward coin until the count reaches 200, then asks the user
 * to collect it into the total. A button starts a simulated charge that no plug change ends; once
 * the cap is reached, the same button collects the reward. Three coin buttons hide one by one at
 * 10, 15 and 20 seconds, and a tap adds the number in the tapped coin's caption to the total. Both
 * counts are saved to GlobalData and reread in reloadData.
 */
package com.fenbebex.supercharge.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbero.tasks.activity.LYLotteryActivity;
import com.jalbero.tasks.clean.activity.CpuCoolerActivity;
import com.jalbero.tasks.clean.activity.JunkCleanActivity;
import com.jalbero.tasks.clean.activity.MemoryBoostActivity;
import com.fenbebex.supercharge.R;
import com.fenbebex.supercharge.activity.MainActivity;

public class Fragment1 extends BaseFragment implements View.OnClickListener {

    ImageView imgBattery;
    TextView tvPower, tvPowerLabel;
    TextView tvStatus, tvTotalCoin, tvTips, tvRewardMsg;
    Button[] btnCoin = new Button[3];
    Button btnEmuCharge;
    ImageView imgGameEntry, imgClean, imgBoost, imgCpuCooler, imgLottery;

    int chargeMode = 0; //0-空闲，1-充电，2-模拟充电
    // Counts the tick loops started, so that only the latest one ticks.
    int chargeRun = 0;
    int totalCoin = 0;
    int rewardCoin = 0;
    /**
     * Once reached, rewardCoin stops growing until the user collects it.
     */
    final int rewardLimit = 200;
    /**
     * True while a capped reward waits to be collected. Ticks then add nothing, and btnEmuCharge
     * collects instead of simulating.
     */
    boolean needFetchReward;

    Handler handler = new Handler();
    /**
     * Each run hides only the first coin that is still visible, so the three posts hide the coins
     * in turn and skip coins already tapped.
     */
    Runnable hideCoin = new Runnable() {
        @Override
        public void run() {
            for (Button btn : btnCoin) {
                if (btn.getVisibility() == View.VISIBLE) {
                    btn.setVisibility(View.INVISIBLE);
                    break;
                }
            }
        }
    };
    /**
     * The caption must parse as an integer, or parseInt throws. For example, caption "5" with a
     * total of 120 stores 125. The coin is hidden first, so it cannot be tapped again.
     */
    View.OnClickListener coinClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Button btn = (Button) view;
            view.setVisibility(View.INVISIBLE);

            int gain = Integer.parseInt((String) btn.getText());
            totalCoin += gain;
            tvTotalCoin.setText(String.valueOf(totalCoin));
            global.setTotalCoin(totalCoin);
        }
    };

    public Fragment1(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    protected void initView(View view) {
        tvTotalCoin = view.findViewById(R.id.tvTotalCoin);
        tvStatus = view.findViewById(R.id.tvStatus);
        tvTips = view.findViewById(R.id.tvTips);
        tvRewardMsg = view.findViewById(R.id.tvRewardMsg);
        tvPowerLabel = view.findViewById(R.id.tvPower0);
        tvPower = view.findViewById(R.id.tvPower);
        imgBattery = view.findViewById(R.id.imgBattery);

        imgGameEntry = view.findViewById(R.id.imgGameEntry);
        imgGameEntry.setOnClickListener(this);

        imgClean = view.findViewById(R.id.imgClean);
        imgClean.setOnClickListener(this);

        imgBoost = view.findViewById(R.id.imgBoost);
        imgBoost.setOnClickListener(this);

        imgCpuCooler = view.findViewById(R.id.imgCpuCooler);
        imgCpuCooler.setOnClickListener(this);

        imgLottery = view.findViewById(R.id.imgLottery);
        imgLottery.setOnClickListener(this);

        btnEmuCharge = view.findViewById(R.id.btnEmuCharge);
        btnEmuCharge.setOnClickListener(this);

        btnCoin[0] = view.findViewById(R.id.imgCoin1);
        btnCoin[1] = view.findViewById(R.id.imgCoin2);
        btnCoin[2] = view.findViewById(R.id.imgCoin3);

        for (Button btn : btnCoin) {
            btn.setOnClickListener(coinClick);
        }
        handler.postDelayed(hideCoin, 10000L);
        handler.postDelayed(hideCoin, 15000L);
        handler.postDelayed(hideCoin, 20000L);


        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so the current plug state arrives right after
        // registration and sets the mode without waiting for a change.
        getContext().registerReceiver(batteryReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getContext().unregisterReceiver(batteryReceiver);
        // Cancels the coin timers and any running tick loop.
        handler.removeCallbacksAndMessages(null);
    }

    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                logDebug("plugged=" + plugged);
                // Any other nonzero plug value leaves the charging state unchanged and only
                // refreshes the level text.
                if (plugged == BatteryManager.BATTERY_PLUGGED_AC ||
                        plugged == BatteryManager.BATTERY_PLUGGED_USB ||
                        plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                    //正在充电
                    beginCharge(1);
                } else if (plugged == 0) {
                    //未充电
                    stopCharge();
                }

                tvPower.setText(getBatteryLevel() + "%");
            }
        }
    };

    /**
     * Ignored when already in the requested mode, and always during a simulated charge, so a real
     * plug-in cannot replace a simulation. A real charge can still switch to simulated through the
     * button. Each accepted call starts a new loop with its first tick 100ms later.
     */
    private void beginCharge(int mode) {
        if (chargeMode == mode || chargeMode == 2) {
            return;
        }
        chargeMode = mode;

        tvStatus.setText(mode == 2 ? "模拟充电中" : "充电中");
        imgBattery.setEnabled(false);
        tvStatus.setVisibility(View.VISIBLE);
        tvPower.setVisibility(View.INVISIBLE);
        tvPowerLabel.setVisibility(View.INVISIBLE);

        // For example, real charging runs as loop 1; starting a simulation makes chargeRun 2, so
        // loop 1 returns at its next tick.
        final int run = ++chargeRun;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The loop ends itself at the first tick after stopCharge, or once a newer loop started.
                if (chargeMode == 0 || run != chargeRun) {
                    return;
                }

                // At the 200th tick the count is stored (200 is a multiple of 10), the message is
                // set, and then the collect prompt replaces it. While collection is pending, the
                // loop keeps rescheduling but adds nothing.
                if (!needFetchReward) {
                    rewardCoin++;
                    if (rewardCoin % 10 == 0) {
                        global.setRewardCoin(rewardCoin);
                    }
                    String text = String.format("充电赚钱中+%d金币", rewardCoin);
                    tvRewardMsg.setText(text);
                    // Checked after the message, so that the fetch prompt is what stays shown.
                    if (rewardCoin >= rewardLimit) {
                        setNeedFetchReward(true);
                    }
                }

                handler.postDelayed(this, 1000L);
            }
        }, 100L);
    }

    /**
     * On Lollipop and later, the level comes straight from BatteryManager as a percentage. Earlier
     * versions read the sticky intent by registering a null receiver and scale it: level 45 of
     * scale 50 gives 4500 / 50 = 90.
     */
    private String getBatteryLevel() {
        int level;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) getContext().getSystemService(Context.BATTERY_SERVICE);
            level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            Intent intent = new ContextWrapper(getContext().getApplicationContext()).
                    registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            level = (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100) / intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }
        return String.valueOf(level);
    }

    /**
     * Clearing the flag only resets the button caption; the reward message is left for the caller
     * to set.
     */
    private void setNeedFetchReward(boolean fetch) {
        needFetchReward = fetch;
        String text;
        if (needFetchReward) {
            text = String.format("请先提取%d金币", rewardCoin);
            tvRewardMsg.setText(text);

            btnEmuCharge.setText("提取充电奖励");
        } else {
            btnEmuCharge.setText("点击模拟充电");
        }
    }

    void logDebug(String text) {
        Log.d("wxf", text);
    }

    /**
     * Does nothing during a simulated charge. Setting the mode to 0 ends the loop at its next
     * tick. rewardCoin is kept, so the next charge counts on from it, and its exact value is saved
     * here.
     */
    private void stopCharge() {
        if (chargeMode == 2) {
            return;
        }
        logDebug("stopCharge");
        chargeMode = 0;
        imgBattery.setEnabled(true);
        tvStatus.setVisibility(View.INVISIBLE);
        tvRewardMsg.setText("充电可自动赚金币");
        tvPower.setVisibility(View.VISIBLE);
        tvPowerLabel.setVisibility(View.VISIBLE);

        global.setRewardCoin(rewardCoin);
    }

    @Override
    protected void reloadData() {
        // Returns until initView has bound the views.
        if (global == null || tvTotalCoin == null) {
            return;
        }
        // While charging, the in-memory count is ahead of the stored one (saved every 10 coins).
        if (chargeMode == 0) rewardCoin = global.getRewardCoin();
        // Restores the collect prompt when the stored count has already reached the cap, for
        // example after the view is recreated.
        if (rewardCoin >= rewardLimit) {
            setNeedFetchReward(true);
        }
        totalCoin = global.getTotalCoin();
        tvTotalCoin.setText(String.valueOf(totalCoin));
    }

    @Override
    public void onClick(View view) {
        if (view == imgGameEntry) {
            // The host activity is cast to MainActivity, so this fragment works only inside it.
            MainActivity activity = (MainActivity) getActivity();
            activity.gotoGame();
        } else if (view == btnEmuCharge) {
            // Moves the whole reward into the total: a reward of 200 and a total of 350 become 0
            // and 550. Both are saved, and the flag is cleared so counting resumes if charging
            // continues.
            if (needFetchReward) {
                totalCoin += rewardCoin;
                rewardCoin = 0;
                tvTotalCoin.setText(String.valueOf(totalCoin));
                tvRewardMsg.setText("充电可自动赚金币");
                global.setTotalCoin(totalCoin);
                global.setRewardCoin(rewardCoin);
                setNeedFetchReward(false);
            } else {
                beginCharge(2);
            }
        } else if (view == imgClean) {
            Intent intent = new Intent(getContext(), JunkCleanActivity.class);
            getContext().startActivity(intent);
        } else if (view == imgBoost) {
            Intent intent = new Intent(getContext(), MemoryBoostActivity.class);
            getContext().startActivity(intent);
        } else if (view == imgCpuCooler) {
            Intent intent = new Intent(getContext(), CpuCoolerActivity.class);
            getContext().startActivity(intent);
        } else if (view == imgLottery) {
            Intent intent = new Intent(getContext(), LYLotteryActivity.class);
            getContext().startActivity(intent);
        }
    }
}
