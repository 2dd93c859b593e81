/*
 * Parses a JSON reply into a list of LYAmountInfo. The raw text, code and msg are always stored
 * first, and the list is read only when code equals 200.
 */
package calmevex.response;

import com.jalbero.base.utils.LYJson;
import com.jalbero.base.web.response.LYBaseResponse;
import com.jalbero.tasks.model.LYAmountInfo;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AmountListResponse extends LYBaseResponse<LYAmountInfo> {

    @Override
    public void parseData(String response) {
        setResponse(response);
        try{
            JSONObject json = new JSONObject(response);
            setResultCode(json.optInt("code"));
            setMsg(json.optString("msg"));
            if(getResultCode() == HttpURLConnection.HTTP_OK){
                // A missing "list" makes getString throw, so listData keeps its earlier value and
                // the catch only prints the stack trace.
                listData = LYJson.parseArray(json.getString("list"), LYAmountInfo[].class);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

}
