/*
 * Shows the user's coin balance and its cash value, offers up to six withdrawal amounts in a grid,
 * and submits a withdrawal once local eligibility checks pass. loadWithdrawalData builds the
 * amount list from user info and resource arrays, and WithdrawalAmountAdapter renders it.
 * updateTipsText then derives both the tip text and the withdraw button's label from the selected
 * item, and onClick branches on that label. When no WeChat account is bound, loginWechat sends a
 * WeChat auth request, and wxTokenReceiver passes the returned code to a WechatTokenListener. The
 * static helpers take the activity as an argument to dismiss the shared progressDialog, re-enable
 * the button or reload the data.
 */
package com.jalbero.tasks.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbero.base.utils.LYAesUtils;
import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.base.utils.LYFormatUtils;
import com.jalbero.base.utils.LYLog;
import com.jalbero.base.utils.LYMd5;
import com.jalbero.base.utils.LYPackageUtils;
import com.jalbero.base.utils.LYRxJavaUtil;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.R;
import com.jalbero.tasks.base.LYBaseFragmentActivity;
import com.jalbero.tasks.model.LYAmountInfo;
import com.jalbero.tasks.model.LYUserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import calmevex.dialog.CoinExplainDialog;
import calmevex.dialog.LoginTimesTipsDialog;
import calmevex.util.AppUtils;
import calmevex.withdraw.WechatTokenListener;
import calmevex.withdraw.WithdrawListListener;
import calmevex.withdraw.WithdrawResultListener;
import calmevex.withdrawal.WithdrawalsListRequest;
import calmevex.withdrawal.WithdrawalsRequest;

public class LYWithdrawalsActivity extends LYBaseFragmentActivity implements View.OnClickListener {
    public TextView currentCoinView;
    public TextView currentMoneyView;
    public TextView exchangeView;
    public TextView wechatNameView;
    public TextView wechatStatusView;
    public GridView amountGrid;
    public TextView tipsTitleView;
    public TextView tipsDescView;
    public TextView withdrawButton;

    public IWXAPI wxApi;
    public String wxUnionId;
    public String wxAvatarUrl;
    public String wxOpenId;

    public ProgressDialog progressDialog;

    public WithdrawalAmountAdapter amountAdapter;
    public LYUserInfo userInfo;
    /**
     * Position of the chosen amount in amountAdapter.amounts. It is kept across calls to
     * loadWithdrawalData, which marks the same position as selected in the rebuilt list, so it
     * must stay below that list's size.
     */
    public int selectedIndex = 0;

    public static String getLogTag(LYWithdrawalsActivity activity) {
        return activity.className;
    }

    /**
     * Static route into loadWithdrawalData, which rebuilds the balance, the account row and the
     * grid from the current user info and requests the list again.
     */
    public static void reloadWithdrawalData(LYWithdrawalsActivity activity) {
        activity.loadWithdrawalData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_activity_withdrawals);
        AppUtils.showTitle(activity, "");
        this.setStatusBarColor(context.getResources().getColor(R.color.red));
        this.setNavBarColor(context.getResources().getColor(R.color.white));
    }

    /**
     * Binds the views and handlers first and loads data last, because loadWithdrawalData writes
     * into these views and its final updateTipsText call reads withdrawButton.
     */
    @Override
    public void initViewAndEvent() {
        currentCoinView = findViewById(R.id.tv_current_coin);
        currentMoneyView = findViewById(R.id.tv_current_money);
        exchangeView = findViewById(R.id.tv_coin_exchange);
        exchangeView.setOnClickListener(this);
        findViewById(R.id.tv_coin_detail).setOnClickListener(this);
        findViewById(R.id.tv_withdrawals_record).setOnClickListener(this);

        wechatNameView = findViewById(R.id.tv_wechat);
        wechatStatusView = findViewById(R.id.tv_wechat_status);

        tipsTitleView = findViewById(R.id.tv_withdrawals_tips_title);
        tipsDescView = findViewById(R.id.tv_withdrawals_tips_desc);

        amountGrid = findViewById(R.id.gv_withdrawals_acount);
        amountGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every flag before setting the tapped one, so exactly one item is marked
                // selected when the grid redraws.
                Iterator<LYAmountInfo> iterator = amountAdapter.amounts.iterator();
                while (iterator.hasNext()) {
                    iterator.next().selected = false;
                }
                amountAdapter.amounts.get(position).selected = true;
                amountAdapter.notifyDataSetChanged();

                // selectedIndex must be updated before updateTipsText, which reads the item at
                // that position.
                selectedIndex = position;
                updateTipsText();
            }
        });

        withdrawButton = findViewById(R.id.btn_withdrawals);
        withdrawButton.setOnClickListener(this);

        loadWithdrawalData();
    }

    /**
     * Reads user info from LYTaskManager on every call, so a reload picks up a changed balance,
     * binding or withdrawal state, then replaces the adapter with a freshly built list.
     */
    public final void loadWithdrawalData() {
        userInfo = LYTaskManager.instance.getUserInfo();
        currentCoinView.setText(String.valueOf(userInfo.coin));
        float coin = LYTaskManager.instance.getUserInfo().coin;
        // The cash value is coins divided by the rate; for example, 5000 coins at a rate of 10000
        // gives 0.5 before formatting.
        float money = coin / LYTaskManager.instance.getUserInfo().coinRate;
        String moneyString = LYFormatUtils.formatFloatRound(money) + "";
        currentMoneyView.setText(String.format("", moneyString));
        exchangeView.setText(String.format("", LYTaskManager.instance.getUserInfo().coinRate));
        // With an openid bound, the account row shows the user name and is disabled; otherwise it
        // gets the red arrow and this activity as its click handler, which leads to loginWechat.
        if (!TextUtils.isEmpty(userInfo.openid)) {
            wechatNameView.setText(userInfo.user_name);
            wechatStatusView.setText("");
            wechatStatusView.setTextColor(context.getResources().getColor(R.color.secondary_textcolor));
            wechatStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            wechatStatusView.setEnabled(false);
        } else {
            wechatNameView.setText("");
            wechatStatusView.setTextColor(context.getResources().getColor(R.color.red));
            wechatStatusView.setText("");
            wechatStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_next_red, 0);
            wechatStatusView.setEnabled(true);
            wechatStatusView.setOnClickListener(this);
        }

        boolean isWithdrawals = LYTaskManager.instance.getUserInfo().isWithdrawals;
        Resources resources = getResources();
        String[] amountOfMoney = resources.getStringArray(R.array.amount_of_money);
        int[] amountOfDay = resources.getIntArray(R.array.amount_of_day);
        int[] amountOfPrice = resources.getIntArray(R.array.amount_of_price);
        int[] amountOfTaskCoin = resources.getIntArray(R.array.amount_of_task_coin);
        int[] amountOfId = resources.getIntArray(R.array.amount_of_id);
        List<LYAmountInfo> amounts = new ArrayList<LYAmountInfo>();
        // A user who has never withdrawn gets an extra new-user item at position 0, worth 3000
        // coins with no sign-in or daily-coin requirement, which also needs the unlock task.
        if (!isWithdrawals) {
            LYAmountInfo amountInfo = new LYAmountInfo();
            amountInfo.money = "0.3";
            amountInfo.coin = 3000;
            amountInfo.signDay = 0;
            amountInfo.todayCoin = 0;
            amountInfo.isNew = true;
            amountInfo.withdrawals_id = 1;
            amountInfo.needUnLock = true;
            amounts.add(amountInfo);
        }
        // Walks the resource arrays by index, so the price, day, task-coin and id arrays must be
        // at least as long as amount_of_money.
        for (int i = 0; i < amountOfMoney.length; i++) {
            LYAmountInfo amountInfo = new LYAmountInfo();
            amountInfo.money = amountOfMoney[i];
            amountInfo.coin = amountOfPrice[i];
            amountInfo.signDay = amountOfDay[i];
            amountInfo.todayCoin = amountOfTaskCoin[i];
            amountInfo.withdrawals_id = amountOfId[i];
            // For a user who has never withdrawn, the first array entry is also locked. Otherwise,
            // entries needing one sign-in day are locked once the user has any withdrawals on
            // record.
            if (!isWithdrawals && i == 0) {
                amountInfo.needUnLock = true;
            } else if (amountInfo.signDay == 1) {
                if (LYTaskManager.instance.getUserInfo().withdrawals_count > 0) {
                    amountInfo.needUnLock = true;
                }
            }
            amounts.add(amountInfo);
            // Caps the grid at six items. With the new-user item present, this leaves room for
            // only five array entries.
            if (amounts.size() == 6) {
                break;
            }
        }
        amounts.get(selectedIndex).selected = true;

        amountAdapter = new WithdrawalAmountAdapter(activity, amounts);
        amountGrid.setAdapter(amountAdapter);

        // Requests the withdrawal list with the user's token; the result goes to a
        // WithdrawListListener holding this activity.
        WithdrawalsListRequest.Default builder = new WithdrawalsListRequest.Default(context);
        builder.token = LYTaskManager.instance.getUserInfo().token;
        new WithdrawalsListRequest(builder.context, builder).request(new WithdrawListListener(this));

        updateTipsText();
    }

    public String wxNickname = "";

    /**
     * Needs the WeChat app installed; otherwise it only shows a toast. The API object is created
     * and registered once and reused on later attempts.
     */
    public final void loginWechat() {
        if (LYPackageUtils.isInstall(context, "com.tencent.mm")) {
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(context, LYTaskManager.instance.wxAppId, true);
                wxApi.registerApp(LYTaskManager.instance.wxAppId);
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("WX_ACCESS_TOKEN");
            // On API 33 and above, registration passes RECEIVER_NOT_EXPORTED, so broadcasts from
            // other apps cannot reach wxTokenReceiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(wxTokenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(wxTokenReceiver, filter);
            }
            // Asks WeChat for user-info scope. The fixed state string goes out with the request,
            // and the code comes back as a WX_ACCESS_TOKEN broadcast.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "ybkd_wechat_login";
            wxApi.sendReq(req);
        } else {
            AppUtils.showToast(context, "");
        }
    }

    /**
     * Takes the auth code from the broadcast, shows a cancelable progress dialog, and runs
     * WechatTokenListener with the code. It then unregisters itself on every broadcast, so each
     * loginWechat call registers it anew.
     */
    public BroadcastReceiver wxTokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("WX_ACCESS_TOKEN".equals(intent.getAction())) {
                String code = intent.getStringExtra("code");
                LYLog.d(className, "getWechatUserInfo code: " + code);
                progressDialog = ProgressDialog.show(LYWithdrawalsActivity.this.context, "", "", true, true);
                LYRxJavaUtil.run(new WechatTokenListener(LYWithdrawalsActivity.this, code));
            }
            // The receiver may already be unregistered, for example by onDestroy, so the resulting
            // exception is caught and logged.
            try {
                unregisterReceiver(wxTokenReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the withdraw button, the WeChat status row, the coin detail link,
        // the withdrawal record link and the exchange rate text.
        int id = v.getId();
        if (id == R.id.btn_withdrawals) {
            // Without a unionid, no withdrawal is attempted; the tap shows a toast and starts
            // WeChat login instead.
            if (TextUtils.isEmpty(LYTaskManager.instance.getUserInfo().unionid)) {
                AppUtils.showToast(context, "");
                loginWechat();
                return;
            }
            // The label compared here is the one updateTipsText sets for a locked item, so the tap
            // opens the unlock task. Request code 1000 routes its result to onActivityResult.
            if (withdrawButton.getText().equals("\u5b8c\u6210\u4efb\u52a1\u89e3\u9501")) {
                Intent intent = new Intent(context, LYCpdTaskActivity.class);
                intent.putExtra("unlockTask", true);
                activity.startActivityForResult(intent, 1000);
                return;
            } else if (withdrawButton.getText().equals("")) {
                // Checks run in a fixed order: frozen account, bound openid, today's coins against
                // the item's daily requirement, and balance against the item's price. Then come
                // the first-withdrawal rule, which allows only the new-user item before any
                // withdrawal, and finally sign-in days. The first check that fails shows a toast
                // and stops.
                if (LYTaskManager.instance.getUserInfo().status == LYUserInfo.user_status_freeze) {
                    AppUtils.showToast(context, "");
                    return;
                }
                if (TextUtils.isEmpty(userInfo.openid)) {
                    AppUtils.showToast(context, "");
                    return;
                }
                List<LYAmountInfo> amounts = amountAdapter.amounts;
                if (LYTaskManager.instance.getUserInfo().todayCoin < amounts.get(selectedIndex).todayCoin) {
                    AppUtils.showToast(context, "" + amounts.get(selectedIndex).todayCoin + "");
                    return;
                }
                String amount = amounts.get(selectedIndex).money;
                if (amounts.get(selectedIndex).coin > userInfo.coin) {
                    AppUtils.showToast(context, "");
                    return;
                }
                if (!LYTaskManager.instance.getUserInfo().isWithdrawals && !amounts.get(selectedIndex).isNew) {
                    AppUtils.showToast(context, "");
                    return;
                }
                // Enough consecutive sign-in days sends the withdrawal by the item's
                // withdrawals_id. The button stays disabled until resetWithdrawButton re-enables
                // it.
                if (LYTaskManager.instance.getUserInfo().signDay >= amounts.get(selectedIndex).signDay) {
                    int withdrawalsId = amounts.get(selectedIndex).withdrawals_id;
                    withdrawButton.setEnabled(false);
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("");
                    progressDialog.show();
                    WithdrawalsRequest.Default builder = new WithdrawalsRequest.Default(context);
                    builder.token = userInfo.token;
                    builder.withdrawalsId = withdrawalsId;
                    new WithdrawalsRequest(builder.context, builder).request(new WithdrawResultListener(this, amount));
                } else {
                    LoginTimesTipsDialog loginTimesTipsDialog = new LoginTimesTipsDialog(context);
                    // The dialog text states how many more days are needed; for example, an item
                    // needing 7 days with 3 signed gives deltaDay 4, and the first "4" in the text
                    // is highlighted in red.
                    int deltaDay = amounts.get(selectedIndex).signDay - LYTaskManager.instance.getUserInfo().signDay;
                    String tipsText = "" + deltaDay + "\u5929\uff0c\u5373\u53ef\u63d0\u73b0" + amount + "";
                    SpannableString highlight = AppUtils.highlightFirstMatch(
                            loginTimesTipsDialog.context.getResources().getColor(R.color.red), tipsText, "" + deltaDay);
                    loginTimesTipsDialog.contentText.setText(highlight);
                    loginTimesTipsDialog.show();
                }
            }
        } else if (id == R.id.tv_wechat_status) {
            if (TextUtils.isEmpty(userInfo.openid)) {
                loginWechat();
            }
        } else if (id == R.id.tv_coin_detail) {
            Intent intent = new Intent(context, LYIncomeExpensesActivity.class);
            startActivity(intent);
        } else if (id == R.id.tv_withdrawals_record) {
            Intent intent = new Intent(context, LYWithdrawalsDetailActivity.class);
            startActivity(intent);
        } else if (id == R.id.tv_coin_exchange) {
            CoinExplainDialog dialog = new CoinExplainDialog(context);
            dialog.show();
        }
    }

    /**
     * Grid adapter over the list built in loadWithdrawalData. The activity's click handlers share
     * the same amounts list through this field and toggle its selected flags.
     */
    public static class WithdrawalAmountAdapter extends BaseAdapter {
        public List<LYAmountInfo> amounts;
        public LayoutInflater inflater;

        public WithdrawalAmountAdapter(Context context, List<LYAmountInfo> amounts) {
            this.amounts = amounts;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list is treated as empty rather than failing.
            return amounts != null ? amounts.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return amounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AmountItemHolder holder;
            LYAmountInfo data = amounts.get(position);
            // Inflates a cell only when no recycled view is available and caches its child views
            // in a holder stored as the view's tag.
            if (convertView == null) {
                holder = new AmountItemHolder();
                convertView = inflater.inflate(R.layout.ly_item_withdrawals_amount, null);
                holder.rootView = convertView.findViewById(R.id.ll_withdrawals_amount);
                holder.moneyText = convertView.findViewById(R.id.tv_withdrawals_amount);
                holder.flagImage = convertView.findViewById(R.id.iv_flag);
                convertView.setTag(holder);
            } else {
                holder = (AmountItemHolder) convertView.getTag();
            }
            holder.moneyText.setText(data.money + "");
            holder.moneyText.setSelected(data.selected);
            holder.rootView.setSelected(data.selected);
            // The flag shows one of three states: the new-user tag; for one-day items, the task
            // tag while the item is locked and the extra withdrawal is unused, or else the day
            // tag; and no tag for everything else. It is set to GONE explicitly because recycled
            // cells may still show a previous flag.
            if (data.isNew) {
                holder.flagImage.setImageResource(R.drawable.withdraw_new_tag);
                holder.flagImage.setVisibility(View.VISIBLE);
            } else if (data.signDay == 1) {
                if (data.needUnLock && !LYTaskManager.instance.getUserInfo().extra_withdrawals_used) {
                    holder.flagImage.setImageResource(R.drawable.withdraw_task_tag);
                } else {
                    holder.flagImage.setImageResource(R.drawable.withdraw_day_tag);
                }
                holder.flagImage.setVisibility(View.VISIBLE);
            } else {
                holder.flagImage.setVisibility(View.GONE);
            }

            return convertView;
        }

        public static class AmountItemHolder {
            public View rootView;
            public TextView moneyText;
            public ImageView flagImage;
        }
    }

    /**
     * Reads the item at selectedIndex, so amountAdapter must already be set. Both the tip text and
     * the button label are written on every call, and onClick later relies on that label.
     */
    public final void updateTipsText() {
        int userSignDay = userInfo.signDay;
        LYAmountInfo item = (LYAmountInfo) amountAdapter.getItem(selectedIndex);
        tipsTitleView.setText(item.money + "\u5143\u63d0\u73b0\u5151\u6362\u8bf4\u660e\uff1a");
        String tipsText = "";
        // For regular items, the tip lists days, coins and daily coins when days are required,
        // plus the days still missing. For example, an item needing 7 days with the user at 3
        // appends 4.
        if (item.isNew) {
            tipsText += item.coin + "\u91d1\u5e01\u5373\u53ef\u63d0\u73b0";
        } else {
            if (item.signDay > 0) {
                tipsText = String.format("\u8fde\u7eed\u7b7e\u5230%d\u5929\u6ee1%d\u91d1\u5e01\uff0c\u5f53\u5929\u83b7\u53d6%d\u91d1\u5e01\u5373\u53ef\u63d0\u73b0\uff0c\u63d0\u73b0\u540e\u91cd\u65b0\u8ba1\u7b97\u8fde\u7eed\u7b7e\u5230\u5929\u6570\u3002",
                        item.signDay, item.coin, item.todayCoin);
            }
            if (userSignDay < item.signDay) {
                tipsText += String.format("\uff08\u8fd8\u9700\u8fde\u7eed\u7b7e\u5230%d\u5929\uff09", item.signDay - userSignDay);
            }
        }
        if (item.isNew) {
            // The first withdrawal stays locked until the unlock task has been completed
            String encrypt = LYAesUtils.encrypt("unlock");
            // The per-user key is the MD5 of "first_unlock_" plus the user id. The item counts as
            // unlocked only when the stored value equals the AES encryption of "unlock".
            String string = LYConfigUtils.getString(context, LYMd5.md5("first_unlock_" + LYTaskManager.instance.getUserInfo().user_id), "");
            if (encrypt.equals(string)) {
                withdrawButton.setText("");
            } else {
                tipsText += "\n\n\u5b8c\u6210\u89e3\u9501\u4efb\u52a1\u5373\u53ef\u63d0\u73b0";
                withdrawButton.setText("\u5b8c\u6210\u4efb\u52a1\u89e3\u9501");
            }
        } else {
            // A locked regular item gets a withdrawable label if the user has extra withdrawals,
            // with the label depending on whether one is used. Otherwise the item gets the
            // unlock-task label and tip.
            if (item.needUnLock) {
                if (LYTaskManager.instance.getUserInfo().extra_withdrawals > 0) {
                    if (LYTaskManager.instance.getUserInfo().extra_withdrawals_used) {
                        withdrawButton.setText("");
                    } else {
                        withdrawButton.setText("");
                    }
                } else {
                    tipsText += "\n\n\u5b8c\u6210\u89e3\u9501\u4efb\u52a1\u5373\u53ef\u63d0\u73b0";
                    withdrawButton.setText("\u5b8c\u6210\u4efb\u52a1\u89e3\u9501");
                }
            } else {
                withdrawButton.setText("");
            }
        }

        tipsDescView.setText(tipsText);
    }

    /**
     * Dismisses and clears the progress dialog, then shows the given message, or a fixed toast
     * when the message is null or empty.
     */
    public static void showWithdrawResult(LYWithdrawalsActivity activity, String msg) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        if (!TextUtils.isEmpty(msg)) {
            AppUtils.showToast(activity.context, msg);
        } else {
            AppUtils.showToast(activity.context, "");
        }
    }

    /**
     * Re-enables the withdraw button disabled in onClick and dismisses any progress dialog still
     * open.
     */
    public static void resetWithdrawButton(LYWithdrawalsActivity activity) {
        activity.withdrawButton.setEnabled(true);
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
    }

    /**
     * The receiver is registered only after a login attempt and unregisters itself after a
     * broadcast, so it may not be registered here; the exception is caught.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(wxTokenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 is the unlock task started from onClick. On success, the tips and
        // label are rebuilt so the stored unlock flag is read again.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            updateTipsText();
        }
    }
}
