// Stand-in for the dalriria (shanhu) platform's banner loader: message 0 is the load timeout; message 1 (sent by
// DalriRiaBannerRequest) answers with a placeholder view, a tap on it being the ad's click.
package melralio.dalriria;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

public class DalriRiaBannerLoader {
    final Activity activity;
    final DalriRiaBannerListener listener;

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                listener.onNoAD(500, "timeout");
                return;
            }
            removeMessages(0);
            View view = new View(activity);
            view.setBackgroundColor(0xFFEEDDCC);
            view.setMinimumHeight(150);
            view.setOnClickListener(v -> listener.onADClicked());
            listener.onADLoaded(view);
            listener.onADShow();
        }
    };

    public DalriRiaBannerLoader(Activity activity, String posId, DalriRiaBannerListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public interface DalriRiaBannerListener {
        void onADLoaded(View view);
        void onNoAD(int code, String message);
        void onADShow();
        void onADClicked();
        void onClose();
    }
}
