/*
 * Fills a parameter map from the subclass and drops null values. It then starts a new thread per
 * call that runs a GET or POST through LYHttpUtils, parses the body into a fresh instance of
 * getResponseType(), and hands the result to onPretreatment before posting it to onResponse. Any
 * exception in that chain, including a null body, reaches onError on the main thread instead.
 */
package com.jalbero.base.web.request;

import android.os.Handler;
import android.os.Looper;

import com.jalbero.base.http.LYHttpUtils;
import com.jalbero.base.web.response.LYBaseResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A call to the task server: the subclass fills (and signs) the params, the reply is parsed into an instance of
 * getResponseType(). onPretreatment runs on the worker thread, onResponse and onError on the main thread.
 */
public abstract class LYBaseRequest<T extends LYBaseResponse> {
    /**
     * Any value other than METHOD_POST is sent as a GET.
     */
    public static final int METHOD_GET = 1;
    public static final int METHOD_POST = 2;

    /**
     * Used as the name of the worker thread.
     */
    public String TAG = "LYBaseRequest";

    public interface RequestListener {
        void onError(Exception e);

        void onResponse(LYBaseResponse response);

        void onPretreatment(LYBaseResponse response);
    }

    /** Called last by every subclass, after it signed its params: adds nothing that would need signing. */
    public void fillParams(HashMap<String, String> params) {
    }

    public abstract String getUrl();

    public abstract int getMethod();

    public abstract Class<T> getResponseType();

    /** The secret that signs the params, shared with the task server. */
    public static String signKey = "dnZp7kpuJJTMb98m";

    /**
     * This is an instance method, so a subclass can override it to sign with a different key.
     */
    public String getSignKey() {
        return signKey;
    }

    public void request(final RequestListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        final HashMap<String, String> params = new HashMap<>();
        // fillParams runs on the calling thread before the worker starts, so the map is complete
        // before the worker reads it.
        fillParams(params);
        // HashMap allows null values. Removing them keeps a "key=null" pair out of both the query
        // string and the form.
        params.values().removeIf(v -> v == null);
        new Thread(() -> {
            try {
                String body = getMethod() == METHOD_POST
                        ? LYHttpUtils.postForm(getUrl(), params)
                        : LYHttpUtils.okHttpGet(getUrl() + "?" + query(params));
                if (body == null) throw new IOException("no answer from " + getUrl());
                // newInstance needs an accessible no-argument constructor on the response class.
                // Without one, the exception goes to onError.
                final T response = getResponseType().newInstance();
                response.parseData(body);
                // Runs on the worker thread before onResponse is posted, so heavy work on the
                // parsed response can be done here.
                listener.onPretreatment(response);
                main.post(() -> listener.onResponse(response));
            } catch (final Exception e) {
                // An exception thrown inside onPretreatment also lands here, and in that case
                // onResponse is never called.
                main.post(() -> listener.onError(e));
            }
        }, TAG).start();
    }

    /**
     * Joins the pairs as key=value separated by '&', in HashMap iteration order. For example,
     * {a=1, b=2} can give "a=1&b=2" or "b=2&a=1".
     */
    private static String query(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
