package com.fenbebex.supercharge.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * ActionItem DTO
 *
 */
public class ActionItem {
	/**
	 * Public fields are read directly by whoever displays the item.
	 */
	public Drawable mDrawable;
	public CharSequence mTitle;

	/**
	 * Constructor
	 * @param drawable action icon
	 * @param title action title
	 */
	public ActionItem(Drawable drawable, CharSequence title) {
		this.mDrawable =drawable;
		this.mTitle = title;
	}
	
	/**
	 * Constructor
	 * @param titleId Action title resource
	 * @param iconRes Action icon resource
	 */
	public ActionItem(Context context, int titleId, int iconRes){
		this.mTitle = context.getResources().getText(titleId);
		this.mDrawable = context.getResources().getDrawable(iconRes);
	}
	
	
	public ActionItem(Context context, CharSequence title, int iconRes){
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(iconRes);
	}
	/**
	 * Title-only item: the drawable stays null, so the display code has to allow for a missing
	 * icon.
	 */
	public ActionItem(Context context, CharSequence title){
		this.mTitle = title;
		this.mDrawable = null;
	}
}
