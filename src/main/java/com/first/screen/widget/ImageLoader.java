/*
 * Holds a URL, an image view and a grid view as private fields, with no methods.
 */
package com.first.screen.widget;

import android.widget.GridView;
import android.widget.ImageView;

public class ImageLoader {

	private String url;
	private ImageView mImageView;
	private GridView mGridView;

}
