// Stand-in for the Baidu content-union SDK's IBasicCPUData: one article or ad of a content page.
package com.baidu.mobads.nativecpu;

import android.view.View;

import java.util.List;

public interface IBasicCPUData {
    String getType();

    String getTitle();

    List<String> getImageUrls();

    List<String> getSmallImageUrls();

    String getThumbUrl();

    String getBrandName();

    boolean isDownloadApp();

    String getAppVersion();

    String getAppPublisher();

    String getAuthor();

    String getUpdateTime();

    int getPlayCounts();

    void handleClick(View view);

    String getAppPermissionUrl();

    String getAppPrivacyUrl();
}
