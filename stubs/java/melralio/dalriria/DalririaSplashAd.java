// Stand-in for the dalriria (shanhu) platform's splash ad: message 0 is the load timeout; message 1 (sent by
// DalririaSplashLoadTask) shows a placeholder in the container, ticks 3 s down and dismisses.
package melralio.dalriria;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

public class DalririaSplashAd {
    public ViewGroup container;
    public SplashAdListener listener;

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                listener.onNoAD(500, "timeout");
                return;
            }
            removeMessages(0);
            View view = new View(container.getContext());
            view.setBackgroundColor(0xFFEEDDCC);
            view.setOnClickListener(v -> listener.onADClicked());
            container.addView(view);
            listener.onADPresent();
            listener.onADExposure();
            for (int left = 3000; left >= 0; left -= 1000) {
                long tick = left;
                postDelayed(() -> listener.onADTick(tick), 3000 - left);
            }
            postDelayed(listener::onADDismissed, 3000);
        }
    };

    public DalririaSplashAd(Activity activity, String codeId, SplashAdListener listener) {
        this.listener = listener;
    }

    public interface SplashAdListener {
        void onADClicked();
        void onADDismissed();
        void onADExposure();
        void onADPresent();
        void onADTick(long millisUntilFinished);
        void onNoAD(int code, String message);
    }
}
