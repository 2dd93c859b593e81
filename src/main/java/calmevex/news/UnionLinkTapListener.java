/*
 * Opens the same fixed union site URL via LYBaiduNewsView.openUrl with the stored view;
 * NewsAdapter sets it on the subtitle view.
 */
package calmevex.news;

import android.view.View;

import com.jalbero.tasks.adapter.LYBaiduNewsView;

public class UnionLinkTapListener implements View.OnClickListener {
    public final LYBaiduNewsView view;

    public UnionLinkTapListener(LYBaiduNewsView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        LYBaiduNewsView.openUrl(view, "https://union.baidu.com");
    }
}
