/*
 * Base fragment that inflates its layout once and reuses that view whenever its view is recreated.
 * On first creation, fixLayout scales fixed view sizes from a 412dp-wide design to the screen
 * width. initView and reloadData are then posted so they run after the view is returned.
 * Subclasses override both, and reloadData runs again whenever the fragment becomes visible to the
 * user.
 */
package com.fenbebex.supercharge.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.fenbebex.supercharge.R;
import com.fenbebex.supercharge.utils.GlobalData;

public class BaseFragment extends Fragment {

    static final int base_width_dp = 412;
    static final int base_height_dp = 730;
    /**
     * Screen size in dp, static and so shared by every instance; it is computed on the first
     * fixLayout call, and 0 means not yet computed.
     */
    static int width_dp;
    static int height_dp;

    Context mContext;
    GlobalData global;

    View contentView;
    int viewResId;
    Handler handler = new Handler();

    public BaseFragment(Context context, int layoutId) {
        super(layoutId);
        mContext = context;
        viewResId = layoutId;
        global = GlobalData.getInstance();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A cached view is reused, so initView runs only once. The view must first be detached
        // from its old parent, because adding a view that still has a parent throws.
        if (contentView == null) {
            contentView = inflater.inflate(viewResId, container, false);
            fixLayout(contentView);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    initView(contentView);
                    reloadData();
                }
            });
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }

        return contentView;
    }

    protected void reloadData() {
    }

    protected void initView(View view) {
    }

    protected void onFrameActive(boolean active) {
        if (active) {
            reloadData();
        }
    }

    /**
     * This can be called before onCreateView, so reloadData may run before initView has bound any
     * views.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onFrameActive(isVisibleToUser);
    }

    /**
     * Walks the view tree depth-first. An exception is printed and stops the walk over the
     * remaining children of that group.
     */
    protected void fixLayout(View root) {

        try {
            if (width_dp == 0) {

                DisplayMetrics dm = getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                float density = dm.density;

                // Truncated to whole dp: 1080px at density 2.625 gives 411.
                width_dp = (int) (width / density);
                height_dp = (int) (height / density);
            }

            fixSize(root);

            if (root instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) root;
                for (int i = 0; i < group.getChildCount(); i++) {
                    fixLayout(group.getChildAt(i));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only positive values are scaled, so MATCH_PARENT, WRAP_CONTENT and zero stay as they are.
     * All values use the width ratio, which keeps the aspect ratio. For example, a 206px width on
     * a 411dp screen becomes 206 × 411 / 412 = 205 with integer division.
     */
    private void fixSize(View view) {

        try {
            if (view.getId() == R.id.imgPower) {
                System.out.println("abc");
            }
            ViewGroup.LayoutParams p = view.getLayoutParams();
            if (p instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) p;
                if (lp.width > 0)
                    lp.width = lp.width * width_dp / base_width_dp;
            }
            if (p instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) p;
                if (lp.width > 0)
                    lp.width = lp.width * width_dp / base_width_dp;
                if (lp.height > 0)
                    lp.height = lp.height * width_dp / base_width_dp;
                if (lp.leftMargin > 0)
                    lp.leftMargin = lp.leftMargin * width_dp / base_width_dp;
                if (lp.topMargin > 0)
                    lp.topMargin = lp.topMargin * width_dp / base_width_dp;
            }
            view.setLayoutParams(p);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
