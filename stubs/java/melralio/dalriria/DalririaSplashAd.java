// Stand-in for the dalriria (shanhu) platform's splash ad: once loaded it shows a placeholder in the container,
// ticks 3 s down and is dismissed.
package melralio.dalriria;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DalririaSplashAd extends DalririaLoad {
    public ViewGroup container;
    final SplashAdListener listener;

    public DalririaSplashAd(Activity activity, String codeId, SplashAdListener listener) {
        this.listener = listener;
    }

    @Override
    void onTimeout() {
        listener.onNoAD(500, "timeout");
    }

    @Override
    void onLoaded() {
        View view = new View(container.getContext());
        view.setBackgroundColor(0xFFEEDDCC);
        view.setOnClickListener(v -> listener.onADClicked());
        container.addView(view);
        listener.onADPresent();
        listener.onADExposure();
        for (int left = 3000; left >= 0; left -= 1000) {
            long tick = left;
            handler.postDelayed(() -> listener.onADTick(tick), 3000 - left);
        }
        handler.postDelayed(listener::onADDismissed, 3000);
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
