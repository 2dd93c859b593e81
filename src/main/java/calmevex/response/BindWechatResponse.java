/*
 * Parses the bind response. The raw text is stored first, then only code and msg are read. For
 * malformed JSON, code and msg are not set and the exception is only printed.
 */
package calmevex.response;

import com.jalbero.base.web.response.LYBaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BindWechatResponse extends LYBaseResponse<Object> {

    @Override
    public void parseData(String response) {
        setResponse(response);
        try{
            JSONObject json = new JSONObject(response);
            setResultCode(json.optInt("code"));
            setMsg(json.optString("msg"));
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
}
