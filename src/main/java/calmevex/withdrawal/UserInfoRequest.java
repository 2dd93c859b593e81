/*
 * Token request for this device: fillParams adds device_id, channel and app_id, then hands the map
 * to the base class, and the reply is parsed as TokenResponse. Unlike LoginRequest, nothing is
 * signed. context must be set before fillParams, since it supplies the content resolver.
 */
package calmevex.withdrawal;

import android.content.Context;
import android.provider.Settings;

import com.jalbero.base.web.request.LYBaseRequest;
import com.jalbero.tasks.LYTaskManager;

import java.util.HashMap;

import calmevex.response.TokenResponse;

/** Asks the task server for this device's user token; the device is named by its Android id. */
public class UserInfoRequest extends LYBaseRequest<TokenResponse> {

    public UserInfoRequest(final Context context) {
        TAG = "UserInfoRequest";
        this.context = context;
    }

    public UserInfoRequest(final Context context, final UserInfoRequest request) {
        TAG = "UserInfoRequest";
        this.context = context;
    }

    public Context context;

    @Override
    public void fillParams(final HashMap<String, String> params) {
        // On Android 8 and later, ANDROID_ID differs per app signing key and user, so another app
        // on the same device sends a different value.
        params.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("channel", LYTaskManager.instance.getChannel());
        params.put("app_id", LYTaskManager.instance.getAppId());
        // The base class's parameters are added after these three.
        super.fillParams(params);
    }

    @Override
    public String getUrl() {
        return "http://api.tasks.example:808/ad-sdk/user-info";
    }

    @Override
    public int getMethod() {
        return METHOD_POST;
    }

    @Override
    public Class<TokenResponse> getResponseType() {
        return TokenResponse.class;
    }

    public static class Builder extends UserInfoRequest {
        public Builder(Context context) {
            super(context);
        }
    }
}
