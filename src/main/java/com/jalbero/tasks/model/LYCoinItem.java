/*
 * Serializable record of one coin entry: time, date, group, title and amount.
 */
package com.jalbero.tasks.model;

import java.io.Serializable;

public class LYCoinItem implements Serializable {
    public long ctime;
    public String date;
    public String group;
    public String title;
    public int coin;
}
