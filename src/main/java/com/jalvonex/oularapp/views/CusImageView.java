/*
 * ImageView subclass with only the code-side constructor, so it cannot be inflated from layout
 * XML.
 */
package com.jalvonex.oularapp.views;

import android.content.Context;
import android.widget.ImageView;

/**
 * Gallery中显示一张图片的View
 */
public class CusImageView extends ImageView {

	public CusImageView(Context context) {
		super(context);
	}
}
