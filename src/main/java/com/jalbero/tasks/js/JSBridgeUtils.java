/*
 * Receives JSON commands posted by a WebView page, acts on them natively, and replies by calling a
 * named JavaScript function in the same WebView through callJS. parseJson dispatches on the
 * "method" field: it shows a tips dialog, loads and plays a reward video, or updates the coin
 * totals held by LYTaskManager. The reward video flow keeps its view and a completion flag in
 * static fields, so only one video flow is tracked at a time.
 */
package com.jalbero.tasks.js;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.jalbero.ads.view.LYRewardVideoView;
import com.jalbero.base.utils.LYLog;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.utils.LYAdConfigUtils;

import calmevex.dialog.RewardGranter;
import calmevex.dialog.TipsDialog2;

import org.json.JSONException;
import org.json.JSONObject;

public final class JSBridgeUtils {

    public static final String TAG = "JSBridgeUtils";

    /**
     * Holds the latest reward video view. The listener reads this field rather than a local, so a
     * newer showRewardVideo call replaces the view that an older listener would show.
     */
    public static LYRewardVideoView lyRewardVideoView;
    /**
     * Cleared when an ad shows and set when the video finishes, so at close it tells whether the
     * video was watched to the end.
     */
    public static boolean complete;

    public static void callJS(final WebView webView, String method, String args) {
        // Passes args as one single-quoted string: method "cb" with args "x" gives
        // javascript:cb('x'), and null or empty args give cb('').
        String url = "javascript:" + method + "('" + (TextUtils.isEmpty(args) ? "" : args) + "')";
        // evaluateJavascript exists from KitKat on and only logs the returned value; older
        // versions load the URL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(url, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LYLog.d(TAG, "onReceiveValue value=" + value);
                }
            });
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Unknown methods are ignored, and malformed JSON only prints a stack trace; every known
     * branch reads an "args" object, and only JSONException is caught.
     */
    public static void parseJson(final Activity activity, final WebView webView, String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            String method = jsonObject.optString("method");
            if ("tips".equals(method)) { //弹窗提示
                JSONObject jsonArgs = jsonObject.optJSONObject("args");
                String title = jsonArgs.optString("title");
                String msg = jsonArgs.optString("msg");
                String callBack = jsonArgs.optString("callBack");

                TipsDialog2 tipsDialog = new TipsDialog2(activity, new TipsDialogListener(webView, callBack));
                // An empty title or msg leaves the dialog's own text in place.
                if (!TextUtils.isEmpty(title)) {
                    tipsDialog.titleText.setText(title);
                }

                if (!TextUtils.isEmpty(msg)) {
                    tipsDialog.messageText.setText(msg);
                }

                tipsDialog.show();
            } else if ("showRewardVideo".equals(method)) { //看视频
                JSONObject jsonArgs = jsonObject.optJSONObject("args");
                final String callBack = jsonArgs.optString("callBack");

                // The ad id comes from the "reward_video" ad config entry. The video is shown as
                // soon as loading succeeds, and a load failure sends nothing back to the page.
                lyRewardVideoView = new LYRewardVideoView(activity, LYAdConfigUtils.getAdId(activity, "reward_video"), new LYRewardVideoView.OnRewardVideoListener() {
                    @Override
                    public void onAdLoadSucceed() {
                        lyRewardVideoView.showVideo();
                    }

                    @Override
                    public void onAdLoadFail(String message) {
                    }

                    @Override
                    public void onAdShow() {
                        complete = false;
                    }

                    @Override
                    public void onVideoComplete() {
                        complete = true;
                    }

                    @Override
                    public void onAdClose() {
                        // With callback "done" and a finished video, this runs
                        // javascript:done('{"complete":true}'); an empty callback name means no
                        // reply.
                        if (!TextUtils.isEmpty(callBack)) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("complete", complete);
                                callJS(webView, callBack, jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onAdClick() {

                    }
                });
                lyRewardVideoView.loadRewardVideoAd(true, false);
            } else if ("updateCoin".equals(method)) {
                JSONObject jsonArgs = jsonObject.optJSONObject("args");
                // Only keys present in args are applied, so one total can be updated alone; the
                // broadcast is sent either way.
                if (jsonArgs.has("coin")) {
                    LYTaskManager.instance.getUserInfo().coin = jsonArgs.optInt("coin");
                }
                if (jsonArgs.has("todayCoin")) {
                    LYTaskManager.instance.getUserInfo().todayCoin = jsonArgs.optInt("todayCoin");
                }
                activity.sendBroadcast(new Intent("UPDATE_COIN"));
            } else if ("addCoin".equals(method)) {
                JSONObject jsonArgs = jsonObject.optJSONObject("args");
                int coin = jsonArgs.optInt("coin");
                int reward = jsonArgs.optInt("reward");
                // coin replaces the total while reward is added to today's sum: coin 500, reward
                // 20 and todayCoin 100 leave 500 and 120. A missing key reads as 0.
                LYTaskManager.instance.getUserInfo().coin = coin;
                LYTaskManager.instance.getUserInfo().todayCoin += reward;
                activity.sendBroadcast(new Intent("UPDATE_COIN"));

                RewardGranter.grantReward(activity, reward);

                String callBack = jsonArgs.optString("callBack");
                if (!TextUtils.isEmpty(callBack)) {
                    // The page always receives this fixed text, not the new totals.
                    callJS(webView, callBack, "金币已增加");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The tips dialog's right button calls the page's callback on this WebView.
     */
    public static class TipsDialogListener implements TipsDialog2.TipsCallback {
        public WebView webView;
        public String callbackName;

        public TipsDialogListener(WebView webView, String callbackName) {
            this.webView = webView;
            this.callbackName = callbackName;
        }
    }
}
