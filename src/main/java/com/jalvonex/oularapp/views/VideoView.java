/*
 * With a preferred size of 0, getDefaultSize returns the spec's size under AT_MOST or EXACTLY and
 * 0 only when unspecified, so wrap_content fills the available space.
 */
package com.jalvonex.oularapp.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 按布局给出的大小显示, 不随视频尺寸缩放, 所以还没有视频时也能显示背景(封面)。
 */
public class VideoView extends android.widget.VideoView {

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
	}
}
