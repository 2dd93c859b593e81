/*
 * String constants whose values match their field names, giving each one a distinct text key.
 * Changing a value breaks any sender or receiver still comparing against the old text.
 */
package com.jalbero.tasks.utils;

public class LYTaskConstants {
    public static final String UPDATE_TASK_COUNT = "UPDATE_TASK_COUNT";
    public static final String LOGIN_SUCCEED = "LOGIN_SUCCEED";
    public static final String ACTION_UPDATE_WEB_TIME = "ACTION_UPDATE_WEB_TIME";  //更新web时长阅读
    public static final String ACTION_UPDATE_SIGN_DAY_LIST = "ACTION_UPDATE_SIGN_DAY_LIST";  //更新签到daylist

    public static final String UPDATE_COIN = "UPDATE_COIN";
    public static final String UPDATE_USER_UI = "UPDATE_USER_UI";
    public static final String WX_ACCESS_TOKEN = "WX_ACCESS_TOKEN";
}
