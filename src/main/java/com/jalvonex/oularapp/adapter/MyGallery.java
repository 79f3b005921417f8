/*
 * A Gallery subclass that only passes its layout-inflation constructor through.
 */
package com.jalvonex.oularapp.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 主界面背景图的Gallery.
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
