/*
 * Holds a server reply's status code, message and payload. Subclasses implement parseData and fill
 * these through the setters and the public data and listData fields. isSuccess compares the code
 * with 200, so a response whose code was never set, and is still 0, counts as failed.
 */
package com.jalbero.base.web.response;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/** A task-server reply: {"code":200,"msg":"...", ...}; subclasses parse their payload into data or listData. */
public abstract class LYBaseResponse<T> {
    public T data;
    public List<T> listData;
    private String response;
    private int resultCode;
    private String msg;

    public abstract void parseData(String response);

    public void setResponse(String response) {
        this.response = response;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return resultCode == HttpURLConnection.HTTP_OK;
    }

    public T getData() {
        return data;
    }

    /** Never null. */
    public List<T> getListData() {
        // The list is created lazily so callers can loop over it without a null check. The stored
        // list itself is returned, so adding to it changes the response.
        if (listData == null) listData = new ArrayList<>();
        return listData;
    }
}
