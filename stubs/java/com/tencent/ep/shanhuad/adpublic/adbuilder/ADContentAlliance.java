// Stand-in for the shanhu ad SDK's ADContentAlliance (Kuaishou content): load answers onLoaded on the main
// thread; its fragment plays placeholder videos of 15 s one after another and reports page and play events.
package com.tencent.ep.shanhuad.adpublic.adbuilder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.kwad.sdk.export.model.ContentItem;
import com.tencent.ep.shanhuad.adpublic.ADError;
import com.tencent.ep.shanhuad.adpublic.models.AdID;

public class ADContentAlliance {
    public VideoFragment fragment = new VideoFragment();

    /**
     * adID is ignored here; the SDK loads content for it and may report onAdError.
     */
    public void load(ADContentAllianceListener listener, AdID adID) {
        fragment.listener = listener;
        new Handler(Looper.getMainLooper()).post(listener::onLoaded);
    }

    public Fragment getFragment() {
        return fragment;
    }

    public interface ADContentAllianceListener {
        void onAdError(ADError error);

        void onLoaded();

        void onPageEnter(ContentItem item);

        void onPageLeave(ContentItem item);

        void onPagePause(ContentItem item);

        void onPageResume(ContentItem item);

        void onVideoPlayCompleted(ContentItem item);

        void onVideoPlayPaused(ContentItem item);

        void onVideoPlayResume(ContentItem item);

        void onVideoPlayStart(ContentItem item);
    }

    public static class VideoFragment extends Fragment implements Runnable {
        public ADContentAllianceListener listener;
        public ContentItem item = new ContentItem();
        public Handler handler = new Handler(Looper.getMainLooper());
        public TextView view;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A plain text label here, where the SDK shows a video feed.
            view = new TextView(inflater.getContext());
            view.setGravity(Gravity.CENTER);
            view.setTextColor(0xFFFFFFFF);
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            listener.onPageResume(item);
            play();
        }

        @Override
        public void onPause() {
            super.onPause();
            handler.removeCallbacks(this);
            listener.onVideoPlayPaused(item);
            listener.onPagePause(item);
        }

        public void play() {
            item.materialType = 1;
            view.setText("Video " + (item.position + 1));
            listener.onPageEnter(item);
            listener.onVideoPlayStart(item);
            handler.postDelayed(this, 15000);
        }

        @Override
        public void run() {
            listener.onVideoPlayCompleted(item);
            listener.onPageLeave(item);
            int next = item.position + 1;
            item = new ContentItem();
            item.position = next;
            play();
        }
    }
}
