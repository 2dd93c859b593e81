/*
 * Holds the mutable static strings wx_appid and wx_secret, both initially empty.
 */
package com.fenbebex.supercharge.utils;

public class Constants {
    public static String wx_appid = "";
    public static String wx_secret = "";
}
