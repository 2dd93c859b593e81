/*
 * Integer codes that choose which cleaning page to open: junk cleaning, memory boost or CPU
 * cooling.
 */
package com.jalbero.tasks.clean.model;

public final class LYCleanType {

    //清除任务
    public final static int type_clean = 12;
    //加速任务
    public final static int type_boost = 13;
    //CPU 任务
    public final static int type_cooler = 14;
}
