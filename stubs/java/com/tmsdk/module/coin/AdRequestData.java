// Stand-in for the tmsdk coin SDK's AdRequestData.
package com.tmsdk.module.coin;

public class AdRequestData {
    public int positionId;
}
