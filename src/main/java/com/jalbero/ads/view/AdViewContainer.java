package com.jalbero.ads.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 原生广告的容器
 */
public class AdViewContainer extends FrameLayout {
    public AdViewContainer(Context context) {
        super(context);
    }
}
