/*
 * Plain mutable record of the user with public fields and no logic; unlike the model classes
 * beside it, it doesn't implement Serializable.
 */
package com.jalbero.tasks.model;

/** The logged-in user; the fields are named as the task server's user_info object names them. */
public class LYUserInfo {
    /**
     * Value that status takes for a frozen user.
     */
    public static final int user_status_freeze = 1;

    public String user_id;
    public String token;
    public int coin;
    public float coinRate;
    public int todayCoin;
    public int signDay;
    public int signStatus;
    public int status;
    public boolean isLogin;
    public boolean isLogout;
    public boolean isWithdrawals;
    public int withdrawals_count;
    public int extra_withdrawals;
    public boolean extra_withdrawals_used;
    public String openid;
    public String unionid;
    public String avatar;
    public String user_name;
    public String totalCashed;
}
