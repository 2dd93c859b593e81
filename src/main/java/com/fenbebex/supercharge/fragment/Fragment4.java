/*
 * A fragment with no views to bind, whose reloadData returns when global is null and otherwise
 * does nothing.
 */
package com.fenbebex.supercharge.fragment;

import android.content.Context;
import android.view.View;

public class Fragment4 extends BaseFragment {

	public Fragment4(Context context, int layoutId) {
		super(context, layoutId);
	}

	@Override
	protected void reloadData() {
		if(global==null) return;


	}

	@Override
	protected void initView(View view) {
	}

}
