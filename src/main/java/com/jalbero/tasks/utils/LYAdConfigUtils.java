/*
 * Maps a slot key to an ad id by reading and parsing the asset on every call, with no caching. A
 * missing key gives "" through optString, and malformed JSON gives "" after the stack trace is
 * printed.
 */
package com.jalbero.tasks.utils;

import android.content.Context;

import com.jalbero.base.utils.LYAssetsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告位配置，从 assets 的 adconfig 中读取广告位 id
 */
public class LYAdConfigUtils {

    public static final String splash = "splash";
    public static final String feeds = "feeds";
    public static final String banner = "banner";

    public static final String reward_video = "reward_video";
    public static final String full_video = "full_video";
    public static final String reward_feeds = "reward_feeds";
    public static final String cpd = "cpd";
    public static final String chaping = "chaping";


    /**
     * codeId is expected to be one of the constants above, for example feeds or chaping.
     */
    public static String getAdId(Context context, String codeId) {
        String json = LYAssetsUtils.getAssetsFileString(context, "adconfig");
        try {
            JSONObject jsonObject = new JSONObject(json);

            return jsonObject.optString(codeId);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

}
