// Stand-in for the Pangle (toutiao) SDK's TTNativeExpressAd: render() gives a placeholder view whose tap is the
// ad's click; an interstitial is shown and then dismissed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class TTNativeExpressAd {
    final View view;
    ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context) {
        view = TTAdNative.placeholder(context);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
        view.setOnClickListener(v -> listener.onAdClicked(v, 0));
    }

    /**
     * Rendering always succeeds with size 0 by 0 here; the SDK reports the rendered size or
     * onRenderFail.
     */
    public void render() {
        TTAdNative.post(() -> {
            listener.onRenderSuccess(view, 0, 0);
            listener.onAdShow(view, 0);
        });
    }

    public void showInteractionExpressAd(Activity activity) {
        if (listener instanceof AdInteractionListener) TTAdNative.post(((AdInteractionListener) listener)::onAdDismiss);
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String msg, int code);
        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }
}
