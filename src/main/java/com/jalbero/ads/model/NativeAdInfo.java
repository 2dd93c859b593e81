/*
 * Wraps one native ad from one of three sources and renders it into adViewGroup. platform picks
 * the path. The "toutiao" branch shows the view only on render success. The "gdt" branch shows the
 * view and then renders it. Otherwise dalririaAd's view is shown. All clicks end in onClick: the
 * toutiao branch hears them from the SDK listener, the others from AdViewContainer's
 * clickListener.
 */
package com.jalbero.ads.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.jalbero.ads.view.AdViewContainer;
import com.qq.e.ads.nativ.NativeExpressADView;

import melralio.entity.DalririaAdItem;

/**
 * 一条原生广告：平台广告对象与承载它的容器
 */
public class NativeAdInfo {
    public Context context;
    public String platform;
    public TTNativeExpressAd toutiaoAd;
    public NativeExpressADView gdtAd;
    public DalririaAdItem dalririaAd;
    public AdViewContainer adViewGroup;
    public OnAdShowListener onAdShowListener;

    public NativeAdInfo(Context context) {
        this.context = context;
    }

    public void setOnAdShowListener(OnAdShowListener listener) {
        this.onAdShowListener = listener;
    }

    /**
     * 把广告渲染进 adViewGroup（调用前 adViewGroup 已加入页面）
     */
    public void adRender() {
        if ("toutiao".equals(platform)) {
            // A render failure leaves adViewGroup unchanged, since only onRenderSuccess shows the
            // view.
            toutiaoAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    onClick();
                }

                @Override
                public void onAdShow(View view, int type) {
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    showView(view);
                }
            });
            toutiaoAd.render();
        } else if ("gdt".equals(platform)) {
            // The container keeps this method reference to the current instance until the
            // reference is replaced.
            adViewGroup.clickListener = this::onClick;
            showView(gdtAd);
            gdtAd.render();
        } else if (dalririaAd != null) {
            // Reached when platform matches neither string; when dalririaAd is also null, nothing
            // is rendered.
            adViewGroup.clickListener = this::onClick;
            showView(dalririaAd.view);
        }
    }

    /**
     * 广告被点击：头条由平台的点击回调调用，广点通和闪互的点击回调不传出，由容器报告点按
     */
    public void onClick() {
        // Without a listener, the click is dropped.
        if (onAdShowListener != null) onAdShowListener.onClick(this);
    }

    private void showView(View view) {
        // addView throws IllegalStateException for a view that already has a parent, so the view
        // is first detached from any parent.
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        // The container holds at most this one ad view.
        adViewGroup.removeAllViews();
        adViewGroup.addView(view);
    }

    public interface OnAdShowListener {
        void removeItem(View view, NativeAdInfo info);

        void onClick(NativeAdInfo info);
    }
}
