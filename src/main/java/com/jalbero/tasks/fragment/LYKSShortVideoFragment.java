/*
 * Shows a short-video content ad, inflating its layout once and reusing that root view each time
 * the view is recreated, and asking VideoContentAd for the ad only once per instance, with a
 * VideoContentListener bound to this fragment.
 */
package com.jalbero.tasks.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbero.tasks.R;
import com.jalbero.tasks.base.LYBaseFragment;
import com.dalriria.ads.VideoContentAd;

import calmevex.listeners.VideoContentListener;

/**
 * 快手短视频fragment
 */
@SuppressWarnings("deprecation")
public final class LYKSShortVideoFragment extends LYBaseFragment {

	public boolean adLoaded;
	/**
	 * Guards the single ad request; it is never reset.
	 */
	public boolean adRequested = false;

	public String logTag = "KSShortVideoFragment";
	public View rootView;

	/**
	 * Stores adLoaded on the given fragment and returns the same value.
	 */
	public static boolean setAdLoaded(LYKSShortVideoFragment fragment, boolean adLoaded) {
		fragment.adLoaded = adLoaded;
		return adLoaded;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ly_fragment_ks_short_video, container, false);
		}
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		// 只请求一次
		if (!adRequested) {
			// Set before the request, so a recreated view does not start a second one.
			adRequested = true;
			new VideoContentAd(activity, "138", new VideoContentListener(this)).loadAd();
		}

		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
}
