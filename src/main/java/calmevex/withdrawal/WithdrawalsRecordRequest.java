/*
 * Describes a signed POST to the withdrawals-record endpoint, whose reply parses as
 * WithdrawalsListResponse. Callers set page, size and token, then fillParams writes them into the
 * map, signs every non-empty value in sorted key order, adds channel and app_id, and passes the
 * map to the base class.
 */
package calmevex.withdrawal;

import android.content.Context;
import android.text.TextUtils;

import com.jalbero.base.utils.LYLog;
import com.jalbero.base.utils.LYMd5;
import com.jalbero.base.web.request.LYBaseRequest;
import com.jalbero.tasks.LYTaskManager;
import calmevex.response.WithdrawalsListResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class WithdrawalsRecordRequest extends LYBaseRequest<WithdrawalsListResponse> {

    public Context context;

    public int page;
    public int size;
    public String token;

    public WithdrawalsRecordRequest(Context context) {
        this.context = context;
        this.TAG = "WithdrawalsRecordRequest";
    }

    /**
     * Copies page, size and token from other but takes the context from the argument.
     */
    public WithdrawalsRecordRequest(Context context, WithdrawalsRecordRequest other) {
        this.TAG = "WithdrawalsRecordRequest";
        this.context = context;
        this.page = other.page;
        this.size = other.size;
        this.token = other.token;
    }

    public static class Default extends WithdrawalsRecordRequest {

        public Default(Context context) {
            super(context);
            this.context = context;
        }
    }

    @Override
    public String getUrl() {
        String url = "http://api.tasksdk.example:808/ad-sdk/withdrawals-record";
        return url;
    }

    @Override
    public int getMethod() {
        return METHOD_POST;
    }

    @Override
    public Class<WithdrawalsListResponse> getResponseType() {
        return WithdrawalsListResponse.class;
    }


    @Override
    public void fillParams(HashMap<String, String> params) {
        // page and size become "0" when unset, never empty, so both always enter the signed
        // string.
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        params.put("token", token);

        // Sign: non-empty params sorted by key, joined as key=value&..., plus the sign key, then MD5
        Set<String> keySet = params.keySet();
        List<String> keyList = new ArrayList<>(keySet);
        // Sorting fixes the order regardless of HashMap iteration. For page 1, size 10 and token
        // "t", the keys sort to page, size, token, giving "page=1&size=10&token=t&key=" followed
        // by the sign key.
        Collections.sort(keyList);
        String paramStr = "";
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            LYLog.d(this.TAG, "key: " + key);
            String value = params.get(key);
            // Empty or null values stay in the map but are skipped here, so a null token is sent
            // unsigned.
            if (!TextUtils.isEmpty(value)) {
                if (paramStr.length() == 0) {
                    paramStr += (key + "=" + value);
                } else {
                    paramStr += ("&" + key + "=" + value);
                }
            }
        }
        paramStr += ("&key=" + getSignKey());
        // Only the string built above is hashed; channel and app_id are put afterwards and are not
        // covered.
        params.put("sign", LYMd5.md5(paramStr));
        params.put("channel", LYTaskManager.instance.getChannel());
        params.put("app_id", LYTaskManager.instance.getAppId());

        // Called last, so whatever the base class adds is also outside the signature.
        super.fillParams(params);
    }


}
