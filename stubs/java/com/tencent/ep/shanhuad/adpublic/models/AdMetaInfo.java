// Stand-in for the shanhu ad SDK's AdMetaInfo: one app-download ad.
package com.tencent.ep.shanhuad.adpublic.models;

public class AdMetaInfo {
    public String uniqueKey;
    public String title;
    public String desc;
    public String icon;
    public String packageName;
    public String downloadUrl;

    public String getPackageName() {
        return packageName;
    }

    public String getDownLoadUrl() {
        return downloadUrl;
    }
}
