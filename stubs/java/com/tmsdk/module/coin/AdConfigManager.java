// Stand-in for the tmsdk coin SDK's AdConfigManager: a position resolves to itself.
package com.tmsdk.module.coin;

public class AdConfigManager {
    public static AdConfig checkParam(AdConfig config, long timeout) {
        return config;
    }

    public static AdRequestData getSimplePositionAdConfig(AdConfig config) {
        AdRequestData data = new AdRequestData();
        data.positionId = config.positionId;
        return data;
    }
}
