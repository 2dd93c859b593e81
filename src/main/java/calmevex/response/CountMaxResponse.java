/*
 * Parses a reply holding a "count" and a "max" into two public ints. Both are filled only when
 * code is 200, and the inherited data stays unset.
 */
package calmevex.response;

import com.jalbero.base.web.response.LYBaseResponse;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CountMaxResponse extends LYBaseResponse<Integer> {

    public int count;
    public int max;

    @Override
    public void parseData(String response) {
        setResponse(response);
        try{
            JSONObject json = new JSONObject(response);
            setResultCode(json.optInt("code"));
            setMsg(json.optString("msg"));
            if(getResultCode() == HttpURLConnection.HTTP_OK){
                // Each optInt falls back to 0, so a missing "max" reads as 0 even when "count" is
                // present.
                count = json.optInt("count");
                max = json.optInt("max");
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }



}
