/*
 * Parses the extra-withdrawals response. The raw text is stored, code and msg are read, and data
 * is set from extra_withdrawals only when code is 200. optInt gives 0 when that field is missing,
 * and malformed JSON is only printed.
 */
package calmevex.response;

import com.jalbero.base.web.response.LYBaseResponse;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalsExtraResponse extends LYBaseResponse<Integer>{

    @Override
    public void parseData(String response) {
        setResponse(response);
        try{
            JSONObject json = new JSONObject(response);
            setResultCode(json.optInt("code"));
            setMsg(json.optString("msg"));
            if(getResultCode() == HttpURLConnection.HTTP_OK){
                data = json.optInt("extra_withdrawals");
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }


}
