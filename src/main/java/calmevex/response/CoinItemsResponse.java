/*
 * Turns a JSON reply into a list of LYCoinItem, reading the array under "list" only when the
 * reply's code is 200. Raw text, code and msg are stored first.
 */
package calmevex.response;

import com.jalbero.base.utils.LYJson;
import com.jalbero.base.web.response.LYBaseResponse;
import com.jalbero.tasks.model.LYCoinItem;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinItemsResponse extends LYBaseResponse<LYCoinItem> {

    @Override
    public void parseData(String response) {
        setResponse(response);
        try{
            JSONObject json = new JSONObject(response);
            // A missing "code" reads as 0, which skips the list branch and leaves listData
            // untouched.
            setResultCode(json.optInt("code"));
            setMsg(json.optString("msg"));
            if(getResultCode() == HttpURLConnection.HTTP_OK){
                listData = LYJson.parseArray(json.getString("list"), LYCoinItem[].class);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

}
