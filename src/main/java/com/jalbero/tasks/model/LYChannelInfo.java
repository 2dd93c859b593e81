/*
 * Plain holder of one channel's id, name and selected flag.
 */
package com.jalbero.tasks.model;

public final class LYChannelInfo {
    public int channel_id;
    public String channel_name;
    public boolean selected;
}
