// Stand-in for the dalriria (shanhu) platform's loaders. As a task over a DalririaAd it loads that video ad; as a
// native loader it answers with one ad whose view is a placeholder of the given size, a tap on it being the click.
package melralio.dalriria;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import melralio.entity.DalririaAdItem;
import melralio.entity.DalririaSize;

public class DalririaAdLoader extends DalririaLoad implements Runnable {
    DalririaAd videoAd;
    Context context;
    DalririaSize size;
    DalririaAdListener listener;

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

    @Override
    void onTimeout() {
        listener.onNoAD(500, "timeout");
    }

    @Override
    void onLoaded() {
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

    public interface DalririaAdListener {
        void onADLoaded(List<DalririaAdItem> items);
        void onNoAD(int code, String message);
        void onADShow();
        void onADClicked();
        void onDislikeClicked();
    }
}
