/*
 * Fetches the ad slot configuration from a server, stores the raw JSON in app config, and parses
 * it into a map from slot key to a list of AdSource entries with running weight totals.
 * requestSlots answers straight from that map when it already holds entries. Otherwise it runs
 * updateSync on a new thread, and that thread posts to the handler: what 1 on success and what 0
 * on failure. The listener is therefore called on the thread that created the instance. The map is
 * shared state: parseConfig (synchronized) rewrites it, and requestSlots and getSlotsExcluding
 * read it.
 */
package melralio.config;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalbero.ads.LYAdManager;
import com.jalbero.ads.LYAdManagerFactory;
import com.jalbero.base.http.LYHttpUtils;
import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.base.utils.LYLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melralio.model.AdSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取广告位配置|计算广告位权重|可排查广告位
 */

public final class AdSlotConfig {

    public Context context;
    public SlotResultListener listener;
    public static AdSlotConfig instance;
    /**
     * Only parseConfig fills this map. An empty map means the config has not been loaded yet, and
     * requestSlots uses that to decide whether to fetch.
     */
    public HashMap<String, List<AdSource>> slotsByKey = new HashMap<>();

    public AdSlotConfig(Context context){
        this.context = context;
    }

    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 means the fetch or the parse failed, so the listener gets null. what 1 means
            // the map has just been rebuilt.
            switch (msg.what) {
                case 0:
                    SlotResultListener listener = (SlotResultListener) msg.obj;
                    if(listener != null) {
                        listener.onAdSlotResult(null);
                    }
                    break;
                case 1:
                    LYAdManagerFactory.getLYAdManager().onAdSlotConfigUpdated();
                    listener = (SlotResultListener) msg.obj;
                    if(listener != null) {
                        // The slot key travels in the message Bundle because msg.obj already
                        // carries the listener. A key missing from the map gives the listener
                        // null.
                        String slotKey = msg.getData().getString("slotKey");
                        listener.onAdSlotResult(slotsByKey.get(slotKey));
                    }
                    break;
            }
        }
    };

    /**
     * Lazy singleton: only the first caller's context is kept, and contexts passed later are
     * ignored.
     */
    public static synchronized AdSlotConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AdSlotConfig(context);
        }
        return instance;
    }

    public void requestSlots(final String slotKey, final SlotResultListener listener){
        this.listener = listener;
        // When the map has entries the listener is called at once on the caller's thread, so
        // listener must be non-null here. The map can hold entries yet still lack this key, and
        // then the result is null.
        if(slotsByKey != null && slotsByKey.size()>0) {
            listener.onAdSlotResult(slotsByKey.get(slotKey));
        } else {
            // The HTTP request blocks, so it runs off the calling thread and hands its result back
            // through the handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(updateSync(context)){
                        Message message = new Message();
                        message.obj = listener;
                        message.getData().putString("slotKey", slotKey);
                        message.what = 1;
                        handler.sendMessage(message);
                    } else {
                        handler.obtainMessage(0, listener).sendToTarget();
                    }
                }
            }).start();
        }
    }

    /**
     * 同步请求广告位配置文件
     */
    public static boolean updateSync(Context context) {
        HashMap<String, Object> params = new HashMap<>();
        LYAdManager manager = LYAdManagerFactory.getLYAdManager();
        // An empty appId on the manager is filled from stored config before the request, so the
        // request always sends whichever value either source holds.
        if (TextUtils.isEmpty(manager.appId)) {
            manager.appId = LYConfigUtils.getString(manager.context, "appId");
        }
        params.put("app_id",manager.appId);
        //请求广告位配置接口
        String json = LYHttpUtils.postForm("http://api.adsdk.example:808/ad-sdk/ads-config", params);
        LYLog.d("AdSlotConfigUtils", "updateSync: " + json);
        if (!TextUtils.isEmpty(json)) {
            // The response is saved before parsing because parseConfig reads the JSON back from
            // storage rather than taking it as an argument. An empty response returns false and
            // leaves both the saved JSON and the map unchanged.
            LYConfigUtils.setString(context, "ly_ad_slot_json", json);//保存广告位配置
            return getInstance(context).parseConfig();//解析配置
        }
        return false;
    }

    /**
     * 解析广告位配置
     */
    public final synchronized boolean parseConfig() {
        String json = LYConfigUtils.getString(context, "ly_ad_slot_json");
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Only a "code" of 200 counts as success. Any other code, or malformed JSON, returns
            // false and leaves the map as it was.
            if (jsonObject.optInt("code") == HttpURLConnection.HTTP_OK) {
                //广告平台账号
                JSONObject adInfos = jsonObject.optJSONObject("adinfo");
                // Each platform's app id is written only when its key is present, so stored ids
                // for absent platforms keep their old values.
                if (adInfos != null) {
                    if (adInfos.has("toutiao"))
                        LYConfigUtils.setString(context, "tt_appid", adInfos.optString("toutiao"));
                    if (adInfos.has("gdt"))
                        LYConfigUtils.setString(context, "gdt_appid", adInfos.optString("gdt"));
                    if (adInfos.has("ylb"))
                        LYConfigUtils.setString(context, "ylb_appid", adInfos.optString("ylb"));
                    if (adInfos.has("baidu"))
                        LYConfigUtils.setString(context, "baidu_appid", adInfos.optString("baidu"));
                }

                //广告位配置
                JSONArray typeArray = jsonObject.optJSONArray("list");
                if (typeArray != null) {
                    // The map is cleared only when "list" exists. A success response without
                    // "list" still returns true and keeps the old entries.
                    slotsByKey.clear();
                    for (int i = 0; i < typeArray.length(); i++) {
                        JSONObject typeObj = typeArray.optJSONObject(i);
                        // If two types share an id, the later one replaces the earlier in the map.
                        // Types with no places are skipped, so their key gives null.
                        String key = typeObj.optString("id");//广告类型定义
                        String type = typeObj.optString("type");//广告类型
                        JSONArray posArray = typeObj.optJSONArray("places");//广告位
                        if (posArray != null && posArray.length() > 0) {
                            List<AdSource> infoList = new ArrayList<>();
                            // A positive weight is stored as a running total and a non-positive
                            // one as 0. For slot weights 3, 0, 5 the stored values are 3, 0, 8, so
                            // the last positive entry holds the sum.
                            int weight = 0;
                            for (int j = 0; j < posArray.length(); j++) {
                                JSONObject adObj = posArray.optJSONObject(j);
                                AdSource source = new AdSource();
                                source.id = adObj.optString("slot_id");
                                source.platform = adObj.optString("slot_platform");
                                int slotWeight = adObj.optInt("slot_weight");
                                if (slotWeight > 0) {
                                    weight += slotWeight;
                                    source.weight = weight;
                                } else {
                                    source.weight = 0;
                                }
                                LYLog.d("AdSlotConfigUtils", type + "_" + source.platform + "_" + source.id + "_" + source.weight);
                                infoList.add(source);
                            }
                            slotsByKey.put(key, infoList);
                            LYLog.d("AdSlotConfigUtils", type + ":" + key + ":" + infoList.size());
                        }
                    }
                }
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns a new list of the key's slots whose ids are not in excludedIds, with weights copied
     * as stored and not recomputed. It returns null when the map is empty or the key is unknown.
     * excludedIds must be non-null.
     */
    public List<AdSource> getSlotsExcluding(String slotKey, List<String> excludedIds){
        if(slotsByKey!=null && slotsByKey.size()>0) {
            List<AdSource> slots = slotsByKey.get(slotKey);
            if(slots!=null) {
                ArrayList<AdSource> list = new ArrayList<>();
                for (AdSource ad : slots) {
                    if (!excludedIds.contains(ad.id)) {
                        list.add(ad);
                    }
                }
                return list;
            }
        }
        return null;
    }

    public interface SlotResultListener{
        void onAdSlotResult(List<AdSource> slots);
    }
}
