// Stand-in for the dalriria (shanhu) platform's banner loader: answers with a placeholder view, a tap on it being
// the ad's click.
package melralio.dalriria;

import android.app.Activity;
import android.view.View;

public class DalriRiaBannerLoader extends DalririaLoad {
    final Activity activity;
    final DalriRiaBannerListener listener;

    public DalriRiaBannerLoader(Activity activity, String positionId, DalriRiaBannerListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    void onTimeout() {
        listener.onNoAD(500, "timeout");
    }

    @Override
    void onLoaded() {
        View view = new View(activity);
        view.setBackgroundColor(0xFFEEDDCC);
        view.setMinimumHeight(150);
        view.setOnClickListener(v -> listener.onADClicked());
        listener.onADLoaded(view);
        listener.onADShow();
    }

    public interface DalriRiaBannerListener {
        void onADLoaded(View view);
        void onNoAD(int code, String message);
        void onADShow();
        void onADClicked();
        void onClose();
    }
}
