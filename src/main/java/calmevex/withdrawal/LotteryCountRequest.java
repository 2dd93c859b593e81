/*
 * Describes a POST request that reads the lottery count, typed to CountMaxResponse. The caller
 * sets token. fillParams puts it in the map and signs all non-empty entries with MD5 in sorted key
 * order plus the sign key. It then adds channel and app_id unsigned and forwards the map to
 * LYBaseRequest.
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

import calmevex.response.CountMaxResponse;

public class LotteryCountRequest extends LYBaseRequest<CountMaxResponse> {

    public LotteryCountRequest(final Context context) {
        TAG = "LotteryCountRequest";
        this.context = context;
    }

    /**
     * Copies only token from the given request; context comes from the argument.
     */
    public LotteryCountRequest(final Context context, final LotteryCountRequest request) {
        TAG = "LotteryCountRequest";
        this.context = context;
        this.token = request.token;
    }

    public Context context;
    public String token;

    @Override
    public void fillParams(final HashMap<String, String> params) {
		params.put("token", token);

        // 签名计算
        Set<String> set = params.keySet();
        // Sorting keeps the signed order independent of HashMap iteration; entries already in
        // params when this runs are sorted and signed too.
        ArrayList<String> keyList = new ArrayList<>(set);
        Collections.sort(keyList);
        String dataStr = "";
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            LYLog.d(TAG, "key: " + key);
            String value = params.get(key);
            // Null or empty values are skipped, so a null token leaves dataStr empty.
            if (TextUtils.isEmpty(value)) continue;
            if (dataStr.length() == 0) {
                dataStr = dataStr + key + "=" + value;
            } else {
                dataStr = dataStr + "&" + key + "=" + value;
            }
        }
        LYLog.v(TAG, "params: " + dataStr);
        // The sign key is added after the log call and never appears in the logged text. Token
        // "abc" alone hashes "token=abc&key=" plus getSignKey(). With no non-empty values, the
        // text begins "&key=".
        dataStr = dataStr + "&key=" + getSignKey();

        String sign = LYMd5.md5(dataStr);
        params.put("sign", sign);

        // Added once sign is already computed, so the signature does not cover them.
        params.put("channel", LYTaskManager.instance.getChannel());
        params.put("app_id", LYTaskManager.instance.getAppId());

        super.fillParams(params);
	}

    @Override
    public String getUrl() {
        return "http://api.tasks.example:808/ad-sdk/lottery-count";
    }

    @Override
    public int getMethod() {
        return METHOD_POST;
    }

    @Override
    public Class<CountMaxResponse> getResponseType() {
        return CountMaxResponse.class;
    }

    /**
     * Plain subclass with only a one-argument constructor.
     */
    public static class LotteryCountRequestImpl extends LotteryCountRequest {
        public LotteryCountRequestImpl(Context context) {
            super(context);
            this.context = context;
        }
    }

}
