/*
 * Holds one download ad, its coin task and its download state. DownloadAdListener launches the app
 * when status is 4 and otherwise downloads from adMetaInfo's URL.
 */
package com.dalriria.model;

import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tmsdk.module.coin.CoinTask;

/**
 * 下载类广告与它对应的金币任务
 */
public class DalriRiaCpdInfo {
    public String uniqueKey;
    /** -1 未下载，1 下载中，2 已下载，3 安装中，4 已安装 */
    public int status;
    public String title;
    public String desc;
    public String icon;
    public String packageName;
    public String downloadUrl;
    public AdMetaInfo adMetaInfo;
    public CoinTask coinTask;
    public boolean isShow;
    public int downloadProgress;
}
