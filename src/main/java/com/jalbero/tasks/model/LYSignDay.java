/*
 * Serializable record of one sign-in day: its number, reward and signed flag.
 */
package com.jalbero.tasks.model;

import java.io.Serializable;

public class LYSignDay implements Serializable {
    public int day;
    public int reward;
    public boolean isSign;
}
