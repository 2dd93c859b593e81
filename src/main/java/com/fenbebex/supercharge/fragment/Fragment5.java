/*
 * Wires the rows of a settings and information page to their actions. These open the protocol and
 * privacy dialogs, show a tips dialog saying no calendar reminder is set, launch
 * CpuCoolerActivity, and show an about dialog. The about dialog builds its text from the app name
 * and this package's version name, read through PackageManager. reloadData only checks global and
 * does nothing else.
 */
package com.fenbebex.supercharge.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.jalbero.tasks.clean.activity.CpuCoolerActivity;
import com.fenbebex.supercharge.R;
import com.fenbebex.supercharge.dialog.PrivacyDialog;
import com.fenbebex.supercharge.dialog.ProtocolDialog;
import com.fenbebex.supercharge.dialog.TipsDialog;

public class Fragment5 extends BaseFragment {
	public Fragment5(Context context, int layoutId) {
		super(context, layoutId);
	}

	@Override
	protected void initView(View view) {
		view.findViewById(R.id.tv_protocol).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ProtocolDialog(getActivity()).show();
			}
		});
		view.findViewById(R.id.tv_privacy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PrivacyDialog(getActivity()).show();
			}
		});
		view.findViewById(R.id.tv_remove_cal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TipsDialog dialog = new TipsDialog(getActivity());
				// The leading newline puts a blank line above the message, and the about dialog
				// does the same.
				dialog.setText("\n未设置日历提醒");
				dialog.setShowTips(false);
				dialog.setShowCancel(false);
				dialog.setTextAlignCenter(true);
				dialog.setTextHeight(300);
				dialog.show();
			}
		});
		view.findViewById(R.id.tv_charge_opt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), CpuCoolerActivity.class);
				startActivity(intent);
			}
		});

		view.findViewById(R.id.tv_about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Context context = getContext();
					String appName = context.getString(R.string.app_name);
					// Looks up this app's own package. getPackageInfo throws the checked
					// NameNotFoundException, and when it does, the catch block only prints the
					// stack trace and no dialog is shown.
					PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					String text = "\n"+appName+"\n\n版本号: v" + info.versionName;
					TipsDialog dialog = new TipsDialog(getActivity());
					dialog.setTitle("关于");
					dialog.setText(text);
					dialog.setTextAlignCenter(true);
					dialog.setTextHeight(300);
					dialog.setShowTips(false);
					dialog.setShowCancel(false);
					dialog.show();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void reloadData() {
		if(global==null) return;


	}

}
