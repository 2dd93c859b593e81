/*
 * Describes an unsigned POST request for the task list, typed to TaskListResponse. The caller sets
 * token. fillParams puts token, channel and app_id into the map with no sign, then forwards it to
 * LYBaseRequest.
 */
package calmevex.withdrawal;

import android.content.Context;

import com.jalbero.base.web.request.LYBaseRequest;
import com.jalbero.tasks.LYTaskManager;

import java.util.HashMap;

import calmevex.response.TaskListResponse;

public class TaskListRequest extends LYBaseRequest<TaskListResponse> {

    public TaskListRequest(final Context context) {
        TAG = "TaskListRequest";
        this.context = context;
    }

    /**
     * Copies only token from the given request; context comes from the argument.
     */
    public TaskListRequest(final Context context, final TaskListRequest request) {
        TAG = "TaskListRequest";
        this.context = context;
        this.token = request.token;
    }

    public Context context;
    public String token;

    @Override
    public void fillParams(final HashMap<String, String> params) {
		// The token is put even when null, since HashMap accepts null values, and no signature is
		// computed for this request.
		params.put("token", token);

        // Read from the shared LYTaskManager instance each time parameters are filled.
        params.put("channel", LYTaskManager.instance.getChannel());
        params.put("app_id", LYTaskManager.instance.getAppId());

        super.fillParams(params);
	}

    @Override
    public String getUrl() {
        return "http://api.tasks.example:808/ad-sdk/task-list";
    }

    @Override
    public int getMethod() {
        return METHOD_POST;
    }

    @Override
    public Class<TaskListResponse> getResponseType() {
        return TaskListResponse.class;
    }

    /**
     * Plain subclass adding only a one-argument constructor.
     */
    public static class Builder extends TaskListRequest {
        public Builder(Context context) {
            super(context);
            this.context = context;
        }
    }

}
