/*
 * Reads a JSON reply carrying two integers, "coin" and "reward", into public fields rather than
 * the inherited data, and only when the reply's code is 200.
 */
package calmevex.response;

import com.jalbero.base.web.response.LYBaseResponse;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinRewardResponse extends LYBaseResponse<Integer> {

    /**
     * Stays 0 unless a 200 reply sets it, and optInt also gives 0 for a missing key.
     */
    public int coin;
    public int reward;

    @Override
    public void parseData(String response) {
        setResponse(response);
        try{
            JSONObject json = new JSONObject(response);
            setResultCode(json.optInt("code"));
            setMsg(json.optString("msg"));
            if(getResultCode() == HttpURLConnection.HTTP_OK){
                coin = json.optInt("coin");
                reward = json.optInt("reward");
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }



}
