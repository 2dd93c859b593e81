/*
 * Click listener that opens the permission URL of the given CPU data through
 * LYBaiduNewsView.openUrl with the stored view; the URL is read from the data at click time.
 */
package calmevex.news;

import android.view.View;

import com.baidu.mobads.nativecpu.IBasicCPUData;
import com.jalbero.tasks.adapter.LYBaiduNewsView;

public class PermissionClickListener implements View.OnClickListener {
    public final LYBaiduNewsView view;
    public final IBasicCPUData data;

    public PermissionClickListener(LYBaiduNewsView lyBaiduNewsView, IBasicCPUData data) {
        this.view = lyBaiduNewsView;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        LYBaiduNewsView.openUrl(view, data.getAppPermissionUrl());
    }
}
