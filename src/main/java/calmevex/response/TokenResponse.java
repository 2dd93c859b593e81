/*
 * Parses a reply's code and msg and, on code 200, keeps its "token" string as data, or an empty
 * string if that key is missing.
 */
package calmevex.response;

import com.jalbero.base.web.response.LYBaseResponse;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class TokenResponse extends LYBaseResponse<String> {

    @Override
    public void parseData(String response) {
        setResponse(response);
        try{
            JSONObject json = new JSONObject(response);
            setResultCode(json.optInt("code"));
            setMsg(json.optString("msg"));
            if(getResultCode() == HttpURLConnection.HTTP_OK){
                data = json.optString("token");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
