/*
 * Horizontal pager: onMeasure forces every child to the container's width and onLayout lines them
 * up, so screen n starts at n times that width. Drags scroll directly; on release snapToScreen
 * animates with the Scroller, which computeScroll steps through frame by frame, and sends the
 * final index to Home.handle. onInterceptTouchEvent decides when a horizontal drag takes touches
 * away from the children.
 */
package com.jalvonex.oularapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.jalvonex.oularapp.Home;

/**
 * 横向分屏滑动的容器, 每个子View占满一屏, 停下时通知Home当前屏号.
 */
public class ScrollLayout extends ViewGroup {

	private static final int SNAP_VELOCITY = 600;

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;

	/**
	 * Index of the screen last snapped to; onMeasure scrolls back to it so that a relayout keeps
	 * the same page.
	 */
	private int mCurScreen;
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				int childWidth = childView.getMeasuredWidth();
				childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
		// Re-applies the offset for the new width; for example, screen 2 at 480 px gives scrollX
		// 960.
		scrollTo(mCurScreen * width, 0);
	}

	/** 根据当前滑动的位置停到最近的一屏 */
	public void snapToDestination() {
		int screenWidth = getWidth();
		// Rounds to the nearest screen: at width 480, scrollX 700 gives (700 + 240) / 480 = 1 and
		// scrollX 730 gives 2.
		int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}

	public void snapToScreen(int whichScreen) {
		// Clamps to the existing children, so a fling past either edge stays on the edge screen.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (getScrollX() != whichScreen * getWidth()) {
			int delta = whichScreen * getWidth() - getScrollX();
			// The duration in ms is twice the distance: 480 px takes 960 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
		mCurScreen = whichScreen;
		// Home.handle is told even when no scroll was needed; the message's what is the screen
		// index.
		Home.handle.sendEmptyMessage(mCurScreen);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch during an animation freezes the page where it is, and the drag continues
			// from there.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving right gives a negative delta; nothing bounds the scroll, so a drag
			// can pass the edges until the snap on release.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Positive velocity means a rightward fling; at the first or last screen the index
			// checks send it to the nearest-screen snap instead.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				// 向右快速滑动, 回到上一屏
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				// 向左快速滑动, 进入下一屏
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}

		float x = ev.getX();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			int xDiff = (int) Math.abs(mLastMotionX - x);
			int yDiff = (int) Math.abs(mLastMotionY - y);
			// Claims the gesture only for a horizontal move beyond the touch slop, leaving taps
			// and vertical moves to the children.
			if (xDiff > mTouchSlop && xDiff > yDiff) {
				mTouchState = TOUCH_STATE_SCROLLING;
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A down during an unfinished animation is claimed at once, so the user catches the
			// moving page.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return mTouchState != TOUCH_STATE_REST;
	}
}
