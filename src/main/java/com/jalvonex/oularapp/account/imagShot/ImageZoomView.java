/*
 * Draws the visible part of a bitmap, scaled to fill the view. onDraw turns the state's pan
 * center, a fraction of the bitmap's width and height, and its zoom into a source rectangle on the
 * bitmap. It writes that rectangle back to the state, then clips it to the bitmap and shrinks the
 * destination by the same amount, so the image keeps its scale at the edges. mAspectQuotient must
 * be recomputed whenever the bitmap or the view size changes, which setImage and onLayout do.
 */
package com.jalvonex.oularapp.account.imagShot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * 显示可缩放、可拖动的图片. The part of the bitmap shown follows the zoom and pan of an
 * ImageZoomState; the view redraws whenever that state notifies its observers.
 */
public class ImageZoomView extends View implements Observer {
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mRectSrc = new Rect();
	private final Rect mRectDst = new Rect();
	/** 图片宽高比与视图宽高比的比值 */
	private float mAspectQuotient;
	private Bitmap mBitmap;
	private ImageZoomState mState;

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		calculateAspectQuotient();
		invalidate();
	}

	public void setImageZoomState(ImageZoomState state) {
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	private void calculateAspectQuotient() {
		// Skipped until the view has a size; onLayout calls it again then. Example: a 1600x1200
		// bitmap in an 800x1200 view gives 1.333 / 0.667 = 2.0.
		if (mBitmap != null && getWidth() > 0 && getHeight() > 0) {
			mAspectQuotient = (((float) mBitmap.getWidth()) / mBitmap.getHeight())
					/ (((float) getWidth()) / getHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null && mState != null) {
			final int viewWidth = getWidth();
			final int viewHeight = getHeight();
			final int bitmapWidth = mBitmap.getWidth();
			final int bitmapHeight = mBitmap.getHeight();

			final float panX = mState.getmPanX();
			final float panY = mState.getmPanY();
			// The state's zoom factors are multiplied by view size over bitmap size, which gives
			// the screen pixels per bitmap pixel used below.
			final float zoomX = mState.getZoomX(mAspectQuotient) * viewWidth / bitmapWidth;
			final float zoomY = mState.getZoomY(mAspectQuotient) * viewHeight / bitmapHeight;

			// 按平移位置和缩放倍数算出图片上要显示的区域
			mRectSrc.left = (int) (panX * bitmapWidth - viewWidth / (zoomX * 2));
			mRectSrc.top = (int) (panY * bitmapHeight - viewHeight / (zoomY * 2));
			// Example: bitmap 1000 wide, view 500 wide, zoomX 1 and panX 0.5 give left 500 - 250 =
			// 250 and right 250 + 500 = 750.
			mRectSrc.right = (int) (mRectSrc.left + viewWidth / zoomX);
			mRectSrc.bottom = (int) (mRectSrc.top + viewHeight / zoomY);
			mRectDst.left = 0;
			mRectDst.top = 0;
			mRectDst.right = viewWidth;
			mRectDst.bottom = viewHeight;

			// The unclipped bounds are written to the state before the clipping below changes
			// them.
			mState.setLeft(mRectSrc.left);
			mState.setRight(mRectSrc.right);
			mState.setTop(mRectSrc.top);
			mState.setBottom(mRectSrc.bottom);

			// 超出图片的部分不画, 目标区域相应缩小
			if (mRectSrc.left < 0) {
				// Example: left -40 with zoomX 2 starts drawing 80 pixels in from the view's left
				// edge.
				mRectDst.left += -mRectSrc.left * zoomX;
				mRectSrc.left = 0;
			}
			if (mRectSrc.right > bitmapWidth) {
				mRectDst.right -= (mRectSrc.right - bitmapWidth) * zoomX;
				mRectSrc.right = bitmapWidth;
			}
			if (mRectSrc.top < 0) {
				mRectDst.top += -mRectSrc.top * zoomY;
				mRectSrc.top = 0;
			}
			if (mRectSrc.bottom > bitmapHeight) {
				mRectDst.bottom -= (mRectSrc.bottom - bitmapHeight) * zoomY;
				mRectSrc.bottom = bitmapHeight;
			}

			canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		calculateAspectQuotient();
	}

	/**
	 * Called when the observed ImageZoomState notifies its observers. It only schedules a redraw,
	 * and onDraw then reads the new pan and zoom.
	 */
	public void update(Observable observable, Object data) {
		invalidate();
	}
}
