/*
 * Retry handler for LYH5TaskActivity's error view: it swaps the error layout out for the web view,
 * then asks the web view to load its current page again.
 */
package calmevex.withdraw;

import android.view.View;

import com.jalbero.tasks.activity.LYH5TaskActivity;

/**
 * A tap on the H5 page's error view hides it and loads the page again.
 */
public class ErrorPageClickListener implements View.OnClickListener {
    public final LYH5TaskActivity activity;

    public ErrorPageClickListener(LYH5TaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.errorPageLayout.setVisibility(View.GONE);
        activity.webView.setVisibility(View.VISIBLE);
        activity.webView.reload();
    }
}
