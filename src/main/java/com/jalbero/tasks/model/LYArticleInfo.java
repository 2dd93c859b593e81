/*
 * Serializable feed entry with text fields that default to empty strings and an image list that
 * defaults to empty. Next to these sit flags such as isAd, isCustomAd and isBig and two ad data
 * objects.
 */
package com.jalbero.tasks.model;

import com.baidu.mobads.nativecpu.IBasicCPUData;
import com.jalbero.ads.model.NativeAdInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class LYArticleInfo implements Serializable {
    public String content = "";
    public int id;
    public String title = "";
    public String description = "";
    public List<String> images = new ArrayList<>();
    public String publish_time = "";
    public String timeStr = "";
    public String source = "";
    public String url = "";
    public int type = 0;
    public boolean read = false;
    public long time = 0;
    public String channel_id;
    public int topType;
    public boolean top;
    public String play_time;
    public String play_count_str;
    public String avatar;
    public IBasicCPUData iBasicCPUData;
    public NativeAdInfo nativeAdInfo;
    public boolean isAd;
    public boolean isCustomAd;
    public boolean isBig;
}
