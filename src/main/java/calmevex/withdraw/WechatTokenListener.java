/*
 * Exchanges a WeChat authorization code for a user profile and, when that yields an open id, sends
 * the bind request. doInBackground trades the code for an access token using the app id and secret
 * held on LYTaskManager, then fetches the profile. It writes open id, union id, nickname and
 * avatar URL onto the activity, and returns 200 on success or 0 otherwise. onFinish either shows a
 * progress dialog and sends BindWechatRequest with WechatBindListener, or dismisses the dialog and
 * shows a toast. Those activity fields are the shared state that WechatBindListener later reads.
 */
package calmevex.withdraw;

import android.app.ProgressDialog;
import android.text.TextUtils;

import com.jalbero.base.http.LYHttpUtils;
import com.jalbero.base.utils.LYLog;
import com.jalbero.base.utils.LYRxJavaUtil;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.activity.LYWithdrawalsActivity;

import org.json.JSONException;
import org.json.JSONObject;

import calmevex.util.AppUtils;
import calmevex.withdrawal.BindWechatRequest;

/**
 * 微信Token监听器
 */
public class WechatTokenListener implements LYRxJavaUtil.OnRxAndroidListener {
    public final LYWithdrawalsActivity activity;
    public final String authCode;

    public WechatTokenListener(LYWithdrawalsActivity activity, String authCode) {
        this.activity = activity;
        this.authCode = authCode;
    }

    @Override
    public Object doInBackground() {
        // Only JSONException is caught here; any other exception thrown by the HTTP calls leaves
        // doInBackground.
        try {
            // 获取微信access token
            String url = String.format(
                    "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%1$s&secret=%2$s&code=%3$s" +
                            "&grant_type=authorization_code",
                    LYTaskManager.instance.wxAppId,
                    LYTaskManager.instance.wxAppSecret, authCode
            );
            // A null or empty reply skips everything and ends at the final return of 0.
            String tokenResponse = LYHttpUtils.okHttpGet(url);

            if (!TextUtils.isEmpty(tokenResponse)) {
                LYLog.d(LYWithdrawalsActivity.getLogTag(activity), "access_token_response received");
                JSONObject tokenObj = new JSONObject(tokenResponse);
                final String accessToken = tokenObj.optString("access_token");
                // The ids are stored even when the token is missing. The profile reply overwrites
                // them later.
                activity.wxOpenId = tokenObj.optString("openid");
                activity.wxUnionId = tokenObj.optString("unionid");
                // Without an access token the result is 0, which sends onFinish to the failure
                // path.
                if (TextUtils.isEmpty(accessToken)) return 0;

                // 获取微信用户信息
                String userInfoUrl = String.format(
                        "https://api.weixin.qq.com/sns/userinfo?access_token=%1$s&openid=%2$s",
                        accessToken, activity.wxOpenId
                );
                String userinfoResponse = LYHttpUtils.okHttpGet(userInfoUrl);

                if (!TextUtils.isEmpty(userinfoResponse)) {
                    LYLog.d(activity.className, "userinfo_response: " + userinfoResponse);

                    JSONObject userinfoObj = new JSONObject(userinfoResponse);
                    // The profile reply replaces the ids from the token reply; the result is 200
                    // only if it carries an open id.
                    activity.wxOpenId = userinfoObj.optString("openid");
                    activity.wxUnionId = userinfoObj.optString("unionid");
                    activity.wxNickname = userinfoObj.optString("nickname");
                    activity.wxAvatarUrl = userinfoObj.optString("headimgurl");

                    return TextUtils.isEmpty(activity.wxOpenId) ? 0 : 200;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public void onFinish(Object result) {
        // The result is cast to int, so doInBackground must return an Integer; 200 marks a fetched
        // profile.
        if (200 == (int) result) {
            // 绑定微信账号
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
            }
            // The dialog is indeterminate and cancelable, so the user can back out while the bind
            // request runs.
            activity.progressDialog = ProgressDialog.show(activity.context, "", "", true, true);
            // The impl object carries the bind fields. A BindWechatRequest is then built from that
            // object and its context, and sent with WechatBindListener as callback.
            BindWechatRequest request = new BindWechatRequest.BindWechatRequestImpl(activity.context);
            request.token = LYTaskManager.instance.getUserInfo().token;
            request.avatar = activity.wxAvatarUrl;
            request.openId = activity.wxOpenId;
            request.unionId = activity.wxUnionId;
            request.userName = activity.wxNickname;
            new BindWechatRequest(request.context, request).request(
                    new WechatBindListener(activity)
            );
        } else {
            // On failure the dialog is closed before the toast, so no spinner is left on screen.
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
            }

            AppUtils.showToast(activity.context, "");
        }
    }

    @Override
    public void onError(Throwable e) {
        // Errors thrown during the exchange take the same cleanup as a failed result.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }

        AppUtils.showToast(activity.context, "");
    }
}
