// Stand-in for the dalriria (shanhu) platform's full-screen video ad: message 0 is the load timeout; message 1
// (sent by the DalririaAdLoader task) loads it; showAD plays the video to its end and closes.
package melralio.dalriria;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class DalririaAd {
    public Listener listener;
    public DalririaAd videoAd;

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                listener.onNoAD(500, "timeout");
                return;
            }
            removeMessages(0);
            videoAd = DalririaAd.this;
            listener.onAdLoad();
        }
    };

    public DalririaAd(Activity activity, String slotId, Listener listener) {
        this.listener = listener;
    }

    public void showAD(Activity activity) {
        handler.post(() -> {
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onADClosed();
        });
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
