/*
 * Describes a POST request for the sign-in task list, typed to SignDayResponse. Unlike the signed
 * requests, it carries no token, sign, channel or app_id of its own. fillParams passes the map
 * straight to LYBaseRequest.
 */
package calmevex.withdrawal;

import android.content.Context;

import com.jalbero.base.web.request.LYBaseRequest;

import java.util.HashMap;

import calmevex.response.SignDayResponse;

public class SignTaskListRequest extends LYBaseRequest<SignDayResponse> {

    public SignTaskListRequest(final Context context) {
        TAG = "SignTaskListRequest";
        this.context = context;
    }

    /**
     * Accepts another request but copies nothing from it, since context is the only field and it
     * comes from the argument.
     */
    public SignTaskListRequest(final Context context, final SignTaskListRequest request) {
        TAG = "SignTaskListRequest";
        this.context = context;
    }

    public Context context;

    @Override
    public void fillParams(final HashMap<String, String> params) {

        // Whatever the base class puts is all that is sent; nothing is added or signed here.
        super.fillParams(params);
	}

    @Override
    public String getUrl() {
        return "http://api.tasks.example:808/ad-sdk/sign-task-list";
    }

    @Override
    public int getMethod() {
        return METHOD_POST;
    }

    @Override
    public Class<SignDayResponse> getResponseType() {
        return SignDayResponse.class;
    }

    /**
     * Plain subclass with only a one-argument constructor.
     */
    public static class Builder extends SignTaskListRequest {
        public Builder(Context context) {
            super(context);
            this.context = context;
        }
    }

}
