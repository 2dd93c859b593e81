// Stand-in for the GDT SDK's NativeExpressADView: a placeholder view; render() reports success, and a tap is the
// ad's click.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        setBackgroundColor(0xFFCCDDEE);
        setMinimumHeight(200);
        setOnClickListener(v -> listener.onADClicked(this));
    }

    /**
     * Always succeeds here; the SDK may call onRenderFail.
     */
    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRenderSuccess(this);
            listener.onADExposure(this);
        });
    }
}
