/*
 * Builds an LYUserInfo from the reply's "user_info" text when code is 200, then sets its token
 * from local config instead of from the reply.
 */
package calmevex.response;

import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.base.utils.LYJson;
import com.jalbero.base.web.response.LYBaseResponse;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.model.LYUserInfo;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class UserInfoResponse extends LYBaseResponse<LYUserInfo> {

    @Override
    public void parseData(String response) {
        setResponse(response);
        try{
            JSONObject json = new JSONObject(response);
            setResultCode(json.optInt("code"));
            setMsg(json.optString("msg"));

            if(getResultCode() == HttpURLConnection.HTTP_OK){
                data = LYJson.parseObject(json.getString("user_info"), LYUserInfo.class);
                // The token is the value saved under "user_token", read with LYTaskManager's
                // context. Any exception here or in parsing is caught and printed.
                data.token = LYConfigUtils.getString(LYTaskManager.instance.context, "user_token");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
