// Stand-in for the shanhu ad SDK's AdID: a position id and the ad's size.
package com.tencent.ep.shanhuad.adpublic.models;

public class AdID {
    public final int positionId;

    public AdID(int positionId, int width, int height) {
        this.positionId = positionId;
    }

    public AdID(int positionId, String channel, int width, int height) {
        this.positionId = positionId;
    }
}
