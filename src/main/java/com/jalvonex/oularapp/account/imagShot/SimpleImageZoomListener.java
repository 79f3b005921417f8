/*
 * Turns touches on a view into pan and zoom changes on the shared ImageZoomState, calling
 * notifyObservers after each move step. One finger pans, and a second finger switches to zoom
 * mode. When one of two fingers lifts, panning restarts from the finger that stays, so the drag
 * does not jump. setZoomState must be called before the first move event, because ACTION_MOVE
 * reads mState.
 */
package com.jalvonex.oularapp.account.imagShot;

import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸监听: one finger drags the image, two fingers zoom it (pinch, or drag up and down
 * together). The result goes into the ImageZoomState, which then tells its observers.
 */
public class SimpleImageZoomListener implements View.OnTouchListener {
	private ImageZoomState mState;
	/**
	 * mX and mY hold the last finger position, or the last midpoint of both fingers while zooming.
	 * Each move is measured from here.
	 */
	private float mX;
	private float mY;
	/**
	 * Finger spacing at the last zoom step; the pinch factor is skipped when it is 0.
	 */
	private float mSpacing;
	private boolean mZooming;

	public void setZoomState(ImageZoomState state) {
		mState = state;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Masking removes the pointer-index bits, so multi-touch actions compare equal to the
		// ACTION_ constants.
		final int action = event.getAction() & MotionEvent.ACTION_MASK;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mZooming = false;
			mX = event.getX();
			mY = event.getY();
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				mZooming = true;
				mSpacing = spacing(event);
				mX = (event.getX(0) + event.getX(1)) / 2;
				mY = (event.getY(0) + event.getY(1)) / 2;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (mZooming && event.getPointerCount() >= 2) {
				final float spacing = spacing(event);
				final float y = (event.getY(0) + event.getY(1)) / 2;
				final float dy = (y - mY) / v.getHeight();
				// 手指张开放大, 两指向上拖动也放大
				float zoom = mState.getmZoom() * (float) Math.pow(20, -dy);
				if (mSpacing > 0 && spacing > 0) {
					// A spacing change from 200 to 300 px multiplies the zoom by 1.5.
					zoom = zoom * spacing / mSpacing;
				}
				mState.setmZoom(zoom);
				mState.notifyObservers();
				// Saving the new spacing and midpoint makes each step relative to the previous
				// one, so the factors compound rather than repeat.
				mSpacing = spacing;
				mY = y;
			} else if (!mZooming) {
				final float x = event.getX();
				final float y = event.getY();
				// Deltas are fractions of the view size divided by the zoom. At zoom 2, a drag
				// across the full width moves the pan by 0.5, opposite to the finger.
				final float dx = (x - mX) / v.getWidth();
				final float dy = (y - mY) / v.getHeight();
				// 已经拖到图片边缘时不再往外拖
				if (!(dx > 0 && mState.isLeft()) && !(dx < 0 && mState.isRight())) {
					mState.setmPanX(mState.getmPanX() - dx / mState.getmZoom());
				}
				if (!(dy > 0 && mState.isTop()) && !(dy < 0 && mState.isBottom())) {
					mState.setmPanY(mState.getmPanY() - dy / mState.getmZoom());
				}
				mState.notifyObservers();
				mX = x;
				mY = y;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			if (event.getPointerCount() == 2) {
				// 剩下的手指继续拖动
				final int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int remaining = index == 0 ? 1 : 0;
				mZooming = false;
				mX = event.getX(remaining);
				mY = event.getY(remaining);
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mZooming = false;
			break;

		default:
			break;
		}
		return true;
	}

	private float spacing(MotionEvent event) {
		final float x = event.getX(0) - event.getX(1);
		final float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
