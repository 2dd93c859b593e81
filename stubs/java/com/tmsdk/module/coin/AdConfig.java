// Stand-in for the tmsdk coin SDK's AdConfig: a position id and its options.
package com.tmsdk.module.coin;

import android.os.Bundle;

public class AdConfig {
    final int positionId;

    public AdConfig(int positionId, Bundle options) {
        this.positionId = positionId;
    }
}
