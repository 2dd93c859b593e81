/*
 * Serializable record of one withdrawal: fee text, ctime string and numeric status.
 */
package com.jalbero.tasks.model;

import java.io.Serializable;

public final class LYWithdrawalsInfo implements Serializable {
    public String fee = "";
    public String ctime;
    public int status;
}
