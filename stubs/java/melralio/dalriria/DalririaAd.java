// Stand-in for the dalriria (shanhu) platform's full-screen video ad, loaded by a DalririaAdLoader task: showAD
// plays the video to its end; the user closes it 2 s later.
package melralio.dalriria;

import android.app.Activity;

public class DalririaAd extends DalririaLoad {
    final Listener listener;
    public DalririaAd videoAd;

    public DalririaAd(Activity activity, String slotId, Listener listener) {
        this.listener = listener;
    }

    @Override
    void onTimeout() {
        listener.onNoAD(500, "timeout");
    }

    @Override
    void onLoaded() {
        videoAd = this;
        listener.onAdLoad();
    }

    public void showAD(Activity activity) {
        handler.post(() -> {
            listener.onAdShow();
            listener.onVideoComplete();
        });
        handler.postDelayed(listener::onADClosed, 2000);    // the user closes the finished video
    }

    public interface Listener {
        void onADClicked();
        void onADClosed();
        void onNoAD(int code, String message);
        void onAdLoad();
        void onAdShow();
        void onVideoComplete();
    }
}
