/*
 * Plain serializable record of one amount entry; all fields are public, unchecked and default to
 * zero, false or null.
 */
package com.jalbero.tasks.model;

import java.io.Serializable;

public class LYAmountInfo implements Serializable {
    public String money;
    public int coin;
    public int signDay;
    public int todayCoin;
    public boolean isNew;
    public int withdrawals_id;
    public boolean needUnLock;
    public boolean selected;
}
