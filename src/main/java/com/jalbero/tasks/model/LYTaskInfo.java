/*
 * Serializable record of one task for display, plus int constants that name the task types.
 */
package com.jalbero.tasks.model;

import java.io.Serializable;

public class LYTaskInfo implements Serializable {


    public int task_type;
    public String task_name;
    public String task_desc;
    public String icon;
    public String image;
    public String countDown;
    public int order_id;
    public String action;
    public String url;
    public int state;
    public int max;      // 总共进度
    public int count;
    public int reward;
    public boolean done;

    public int is_new;

    public static final int task_read_article = 1;// 阅读文章
    public static final int task_luck_draw = 2; //转盘抽奖
    public static final int task_watch_reward_video = 3;  //看激励视频
    public static final int task_watch_shortvideo = 4;    //看短视频
    public static final int task_sign_double = 5;  //签到翻倍
    public static final int task_h5 = 6; //h5网页
    public static final int task_lottery_box = 7; //宝箱抽大奖
    public static final int task_app_download = 8;    //下载安装
    public static final int task_floatball = 9; //开启悬浮球
    public static final int task_float_redpacket = 10;    //悬浮球红包雨
    public static final int task_bind_wechat = 11;    //绑定微信
    public static final int task_clean = 12;  //清理内存
    public static final int task_boost = 13;    //超强加速
    public static final int task_cooler = 14;    //手机降温
    /**
     * Novice tasks use a separate range from 1001 to 1004, and task_novice_max equals the last of
     * them.
     */
    public static final int task_novice_clean = 1001;    //清理内存
    public static final int task_novice_boost = 1002;    //超强加速
    public static final int task_novice_cooler = 1003;    //手机降温
    public static final int task_novice_watch_reward_video = 1004;    //看激励视频
    public static final int task_novice_max = 1004;
    /**
     * Constants 15 to 19 are not declared in numeric order: 16 follows 17, and 18 follows 19.
     */
    public static final int task_app_wakeup = 15;    //app唤醒
    public static final int task_answer = 17;    //每日答题
    public static final int task_idiom = 16;    //成语接龙
    public static final int task_charge = 19;    //金币换充值卡
    public static final int task_luck_video_click = 18;    //幸运福袋
    /**
     * 200 lies outside both ranges and above task_max.
     */
    public static final int task_new_h5 = 200;

    /**
     * Equals task_charge, the highest of the regular values from 1 to 19.
     */
    public static final int task_max = 19;

}
