/*
 * Gallery that, on every single tap, sends empty message 34 to DataCache.handle_photo_position
 * before the normal tap handling; that handler must already be set when a tap arrives.
 */
package com.jalvonex.oularapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.jalvonex.oularapp.data.DataCache;

/**
 * 写真集的Gallery: 单击图片时通知GalleryPhoto切换全屏(消息34)。
 */
public class CusGallery extends Gallery {

	public CusGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		DataCache.handle_photo_position.sendEmptyMessage(34);
		return super.onSingleTapUp(e);
	}
}
