/*
 * Describes a POST request that submits a completed task, typed to CoinRewardResponse. The caller
 * sets token, taskId, taskType and optionally coin. fillParams puts these into the map, including
 * coin only when positive, and signs all non-empty entries with MD5 in sorted key order plus the
 * sign key. channel and app_id are then added unsigned and the map goes to LYBaseRequest.
 */
package calmevex.withdrawal;

import android.content.Context;
import android.text.TextUtils;

import com.jalbero.base.utils.LYLog;
import com.jalbero.base.utils.LYMd5;
import com.jalbero.base.web.request.LYBaseRequest;
import com.jalbero.tasks.LYTaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import calmevex.response.CoinRewardResponse;

public class SubmitTaskRequest extends LYBaseRequest<CoinRewardResponse> {

    public SubmitTaskRequest(final Context context) {
        TAG = "SubmitTaskRequest";
        this.context = context;
    }

    /**
     * Copies taskId, taskType, coin and token from the given request; context comes from the
     * argument.
     */
    public SubmitTaskRequest(final Context context, final SubmitTaskRequest request) {
        TAG = "SubmitTaskRequest";
        this.context = context;
        this.taskId = request.taskId;
        this.taskType = request.taskType;
        this.coin = request.coin;
        this.token = request.token;
    }

    public Context context;
    public String taskId;
    public int taskType;
    public int coin;
    public String token;

    @Override
    public void fillParams(final HashMap<String, String> params) {
		params.put("token", token);
        params.put("task_id", taskId);
        // task_type is always a non-empty string, so it is signed even at 0.
        params.put("task_type", String.valueOf(taskType));
        // A coin of 0 or below leaves the key out entirely, so it is neither sent nor signed by
        // this method.
        if (coin > 0) {
            params.put("coin", String.valueOf(coin));
        }

        // 签名计算
        Set<String> set = params.keySet();
        // Keys sort as coin, task_id, task_type, token, because task_id precedes task_type on 'i'
        // versus 't'. Coin 5, taskId "t1", type 2 and token "k" give
        // "coin=5&task_id=t1&task_type=2&token=k".
        ArrayList<String> keyList = new ArrayList<>(set);
        Collections.sort(keyList);
        String dataStr = "";
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            LYLog.d(TAG, "key: " + key);
            String value = params.get(key);
            // A null taskId or token is skipped from the signed text but still put in params.
            if (TextUtils.isEmpty(value)) continue;
            if (dataStr.length() == 0) {
                dataStr = dataStr + key + "=" + value;
            } else {
                dataStr = dataStr + "&" + key + "=" + value;
            }
        }
        LYLog.v(TAG, "params: " + dataStr);
        // The key suffix comes after logging, so the logged text lacks it; the MD5 of the result
        // becomes sign.
        dataStr = dataStr + "&key=" + getSignKey();

        String sign = LYMd5.md5(dataStr);
        params.put("sign", sign);

        // Added after the digest, so these values are not signed.
        params.put("channel", LYTaskManager.instance.getChannel());
        params.put("app_id", LYTaskManager.instance.getAppId());

        super.fillParams(params);
	}

    @Override
    public String getUrl() {
        return "http://api.tasks.example:808/ad-sdk/submit-task";
    }

    @Override
    public int getMethod() {
        return METHOD_POST;
    }

    @Override
    public Class<CoinRewardResponse> getResponseType() {
        return CoinRewardResponse.class;
    }

    /**
     * Plain subclass with only a one-argument constructor.
     */
    public static class SubmitTaskRequestImpl extends SubmitTaskRequest {
        public SubmitTaskRequestImpl(Context context) {
            super(context);
            this.context = context;
        }
    }

}
