/*
 * Holds two strings for one theme list entry, with an optional Bitmap and ImageView. The bitmap
 * and view are public fields that callers set directly.
 */
package com.first.screen.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ThemeListRe {

	private String newURL;
	private String newPrev;
	public Bitmap bitmap;
	public ImageView iv;

	public String getNewURL() {
		return newURL;
	}

	public void setNewURL(String newURL) {
		this.newURL = newURL;
	}

	public String getNewPrev() {
		return newPrev;
	}

	public void setNewPrev(String newPrev) {
		this.newPrev = newPrev;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Leaves bitmap and iv null until a caller assigns the public fields.
	 */
	public ThemeListRe(String newURL, String newPrev) {
		super();
		this.newURL = newURL;
		this.newPrev = newPrev;
	}

	public ThemeListRe(String newURL, String newPrev, Bitmap bimtap) {
		super();
		this.newURL = newURL;
		this.newPrev = newPrev;
		this.bitmap = bimtap;
	}

}
