// Stand-in for the dalriria (shanhu) platform's loaders. As a task over a DalririaAd it loads that video ad; as a
// native loader, message 0 is the load timeout and message 1 (sent by DalririaLoadTask) answers with one ad whose
// view is a placeholder of the given size, a tap on it being the ad's click.
package melralio.dalriria;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import melralio.entity.DalririaAdItem;
import melralio.entity.DalririaSize;

public class DalririaAdLoader implements Runnable {
    DalririaAd videoAd;
    Context context;
    DalririaSize size;
    DalririaAdListener listener;

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                listener.onNoAD(500, "timeout");
                return;
            }
            removeMessages(0);
            DalririaAdItem item = new DalririaAdItem();
            item.view = new View(context);
            item.view.setBackgroundColor(0xFFEEDDCC);
            item.view.setLayoutParams(new ViewGroup.LayoutParams(size.width, size.height));
            item.view.setOnClickListener(v -> listener.onADClicked());
            List<DalririaAdItem> items = new ArrayList<>();
            items.add(item);
            listener.onADLoaded(items);
            listener.onADShow();
        }
    };

    public DalririaAdLoader(DalririaAd videoAd) {
        this.videoAd = videoAd;
    }

    public DalririaAdLoader(Context context, DalririaSize size, String id, DalririaAdListener listener) {
        this.context = context;
        this.size = size;
        this.listener = listener;
    }

    @Override
    public void run() {
        videoAd.handler.sendEmptyMessage(1);
    }

    public interface DalririaAdListener {
        void onADLoaded(List<DalririaAdItem> items);
        void onNoAD(int code, String message);
        void onADShow();
        void onADClicked();
        void onDislikeClicked();
    }
}
