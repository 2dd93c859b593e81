/*
 * Runs a timing game in which holding the charge button fills a power bar and releasing it must
 * land the fill inside a random target range. Pressing starts a handler loop that raises the bar's
 * top edge. Releasing stops the loop, turns the bar's height into a percentage and, on a hit, puts
 * a reward into one of three coin slots. Tapping a slot moves its value into the total coin count.
 * Hearts, coins and the values in the slots are read from and written back to the shared global
 * object.
 */
package com.fenbebex.supercharge.fragment;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbebex.supercharge.R;
import com.fenbebex.supercharge.dialog.TipsDialog;

public class Fragment3 extends BaseFragment implements View.OnTouchListener {

	ImageView imgCharge;
	ImageView imgPower;
	Button btnCharge;
	TextView tvTotalCoin;
	TextView tvHeart;
	TextView tvRule;
	TextView tvDest,tvResult, tvTips;
	Button[] btnCoin = new Button[3];

	int powerTop;
	int powerBottom;
	int powerCurrent;
	/**
	 * Target range in percent, picked again by resetChargeDest on every reload and after every
	 * attempt.
	 */
	int minDst, maxDst;

	Handler handler = new Handler();
	boolean charging = false;

	int heart = 0;
	int totalCoin = 0;
	int coinReward = 100; //完成充电后的金币奖励

	public Fragment3(Context context, int layoutId) {
		super(context, layoutId);
	}

	@Override
	protected void reloadData() {
		// reloadData can run before initView has bound the views, so it returns without doing
		// anything until tvTotalCoin exists.
		if(global==null||tvTotalCoin==null) return;
		totalCoin = global.getTotalCoin();
		tvTotalCoin.setText(String.valueOf(totalCoin));
		resetChargeDest();
	}

	private void resetChargeDest(){
		// minDst falls in 5..74. For minDst 40, maxDst is 50 plus 0..59, giving 50..109, which is
		// clamped to 100.
		minDst = 5 + (int)(Math.random() * 70);
		maxDst = minDst + 10 + (int)(Math.random() * (100-minDst));
		if(maxDst>100) maxDst = 100;
		tvDest.setText(String.format("%d-%d",minDst,maxDst));
	}

	@Override
	protected void initView(View view) {
		imgCharge = view.findViewById(R.id.imgCharge);
		imgPower = view.findViewById(R.id.imgPower);
		tvTotalCoin = view.findViewById(R.id.tvTotalCoin);
		tvHeart = view.findViewById(R.id.tvHeart);
		tvRule = view.findViewById(R.id.tvRule);
		tvDest = view.findViewById(R.id.tvDest);
		tvResult = view.findViewById(R.id.tvResult);
		tvTips = view.findViewById(R.id.tvGameTips);

		btnCoin[0] = view.findViewById(R.id.coin1);
		btnCoin[1] = view.findViewById(R.id.coin2);
		btnCoin[2] = view.findViewById(R.id.coin3);
		for(Button b : btnCoin){
			b.setOnClickListener(coinClick);
		}

		btnCharge = view.findViewById(R.id.btnCharge);
		if (btnCharge != null) {
			btnCharge.setOnTouchListener(this);
		}

		// The bar is collapsed by moving its top edge down to the bottom; beginCharge raises it
		// again. Posted, so that the bar has been laid out when its geometry is read.
		imgPower.post(new Runnable() {
			@Override
			public void run() {
				powerTop = imgPower.getTop();
				powerBottom = powerTop + imgPower.getHeight();
				imgPower.setTop(powerBottom);
			}
		});

		heart = global.getHeart();
		tvHeart.setText(String.valueOf(heart));

		// Coins are stored as comma-separated slot texts. Each value fills the first invisible
		// slot, and a value is dropped when no slot is free.
		String coins = global.getGameCoins();
		if(!TextUtils.isEmpty(coins)){
			String[] parts = coins.split(",");
			if(parts!=null && parts.length>0){
				for(String val : parts){
					showCoin(val);
				}
			}
		}

		tvRule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TipsDialog dlg = new TipsDialog(getActivity());
				dlg.setCharSequenceText(getContext().getText(R.string.game_rule), null);
				dlg.setTitle("游戏规则");
				dlg.setShowTips(false);
				dlg.setShowCancel(false);
				dlg.setOnConfirmClick(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
				dlg.show();
			}
		});

		tvTips.setText(String.format("完成充电目标奖励%d金币",coinReward));
	}

	/**
	 * Hides the slot before saveCoins runs, so the claimed value is left out of the stored list.
	 * parseInt expects the numeric text that showCoin set.
	 */
	View.OnClickListener coinClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Button b = (Button)view;
			view.setVisibility(View.INVISIBLE);
			int coin = Integer.parseInt((String) b.getText());
			totalCoin += coin;
			tvTotalCoin.setText(String.valueOf(totalCoin));
			saveCoins();
		}
	};

	private void saveCoins(){
		StringBuilder sb = new StringBuilder();
		// Joins the texts of the visible slots in slot order. For example, slots 0 and 2 showing
		// "100" give "100,100".
		for(int i=0;i<3;i++){
			if(btnCoin[i].getVisibility()==View.VISIBLE){
				if(sb.length()>0) sb.append(',');
				sb.append(btnCoin[i].getText());
			}
		}
		global.setTotalCoin(totalCoin);
		global.setGameCoins(sb.toString());
	}

	void showCoin(String coin){
		Button slot = null;
		for(int i=0;i<3;i++){
			if(btnCoin[i].getVisibility()==View.INVISIBLE){
				slot = btnCoin[i];
				break;
			}
		}
		if(slot!=null){
			slot.setText(coin);
			slot.setVisibility(View.VISIBLE);
		}

		// Saves even when no slot was free, so the stored list always matches what the slots show.
		saveCoins();
	}

	boolean hasHiddenCoin(){
		return btnCoin[0].getVisibility()==View.INVISIBLE
				|| btnCoin[1].getVisibility()==View.INVISIBLE
				|| btnCoin[2].getVisibility()==View.INVISIBLE;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// 获取用户按下的动作
		switch (motionEvent.getAction()) {
			// 当按下按钮时
			case MotionEvent.ACTION_DOWN:
				if(heart > 0){
					// A charge starts only while a slot is free, so a successful result always has
					// a slot to fill.
					if(hasHiddenCoin()){
						beginCharge();
					} else {
						Toast.makeText(getContext(), "请领取奖励后再继续赚钱", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getContext(), "今日体力已耗尽，请明日再试", Toast.LENGTH_SHORT).show();
					return false;
				}
				break;
			// 当抬起按钮时
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// One heart is spent on each release or cancel that ends a charge.
				if(heart > 0 && charging){
					--heart;
					tvHeart.setText(String.valueOf(heart));
					global.setHeart(heart);
					// The heart is spent before the result is scored, whether the charge hits or
					// misses.
					stopCharge();
				}
				break;
		}
		return false;
	}

	private void stopCharge(){
		if(!charging) return;

		charging = false;

		// Percentage filled minus 5. With powerTop 0, powerBottom 200 and powerCurrent 80, this is
		// 120*100/200-5 = 55. Results below 1 are raised to 1.
		int dst = (powerBottom - powerCurrent) * 100 / (powerBottom-powerTop) - 5;
		if(dst<1) dst = 1;
		if(dst >= minDst && dst <= maxDst){
			tvResult.setText(String.format("成功\n%d",dst));
			showCoin(String.valueOf(coinReward));
		} else {
			// Disables the bar after a miss. beginCharge enables it again.
			imgPower.setEnabled(false);
			tvResult.setText(String.format("失败\n%d",dst));
		}
		tvResult.setVisibility(View.VISIBLE);
		resetChargeDest();
	}

	private void beginCharge(){
		charging = true;
		// The top edge moves down to the bottom, so the bar starts empty.
		powerCurrent = powerBottom;
		imgPower.setTop(powerCurrent);
		imgPower.setEnabled(true);
		tvResult.setVisibility(View.INVISIBLE);
		// Clears any loop still queued from an earlier charge, so only one loop moves the bar.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(charging){
					// After a 100 ms delay, the top edge rises 5 px every 10 ms and jumps back to
					// the bottom once it reaches powerTop, so the fill keeps cycling. The loop
					// stops at the first tick after charging becomes false.
					powerCurrent -= 5;
					if(powerCurrent <= powerTop)
						powerCurrent = powerBottom;
					imgPower.setTop(powerCurrent);
					handler.postDelayed(this, 10);
				}
			}
		},100);
	}

}
