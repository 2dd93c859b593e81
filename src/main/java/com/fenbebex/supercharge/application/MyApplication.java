/*
 * Sets up shared state at process start: GlobalData first, then the task-wall SDK with its app ID
 * and channel name. WeChat app credentials go to the SDK only when Constants.wx_appid is
 * non-empty. SDK debug mode is switched off.
 */
package com.fenbebex.supercharge.application;

import android.app.Application;
import android.text.TextUtils;

import com.jalbero.tasks.LYTaskManager;
import com.fenbebex.supercharge.utils.Constants;
import com.fenbebex.supercharge.utils.GlobalData;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        GlobalData.init(this);
        //程序初始化
        LYTaskManager.init(this
                , "YOUR_LY_APP_ID" //任务墙SDK的AppID
                , "SuperCharge");  //渠道名称

        if (!TextUtils.isEmpty(Constants.wx_appid)) {
            LYTaskManager.setWXAppInfo(Constants.wx_appid, Constants.wx_secret);
        }
        LYTaskManager.setDebug(false);
    }
}
