/*
 * Lays the children out side by side, each one page wide, and shows a page by setting the
 * horizontal scroll offset. Touch moves drag the offset directly; on release, velocity or position
 * picks a page, and snapToScreen animates there through the Scroller, whose steps computeScroll
 * applies frame by frame. mCurScreen is the page index shared by layout, snapping and flinging.
 */
package com.zenlanor.gamecenter.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: every child is one page, laid side by side; a drag or fling moves to the
 * neighbouring page and the layout snaps to whole pages, telling the OnSnapListener.
 */
public class ScrollLayout extends ViewGroup {

	/**
	 * Fling threshold in pixels per second, matching the velocity computed per 1000 ms on release.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private int mPageWidth;
	private int mTouchSlop;
	private float mLastMotionX;
	private boolean mDragging;
	private OnSnapListener mOnSnapListener;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Makes each page as wide as the screen. */
	public void resetWidth2FullScreen(Context context) {
		// A width set here overrides the measured width for both measuring and scrolling; until
		// then pages follow the view's own width.
		mPageWidth = context.getResources().getDisplayMetrics().widthPixels;
		requestLayout();
	}

	public void setOnSnapListener(OnSnapListener listener) {
		mOnSnapListener = listener;
	}

	private int pageWidth() {
		return mPageWidth > 0 ? mPageWidth : getMeasuredWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = mPageWidth > 0 ? mPageWidth : MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		// Height is that of the tallest child, and resolveSize fits both sizes into the parent's
		// constraints.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = pageWidth();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// The current page's offset is applied again, so a change of width keeps the same page in
		// view.
		scrollTo(mCurScreen * width, 0);
	}

	/** Scrolls to the given page (clamped to the pages there are) and reports it. */
	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * pageWidth() - getScrollX();
		// The animation lasts one millisecond per pixel, so 540 px to go takes 540 ms; mCurScreen
		// and the listener are updated at once, before the animation ends.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		mCurScreen = whichScreen;
		invalidate();
		if (mOnSnapListener != null) {
			mOnSnapListener.onSnap(whichScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch that lands while a snap is still animating is taken at once, so the moving
			// page can be caught.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastMotionX is not updated here, so the slop counts the total travel since the down
			// event; onTouchEvent later reuses that value, so the first drag step covers that
			// travel.
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			// Up, cancel and other actions end the intercept, so later gestures reach the children
			// first.
			mDragging = false;
			break;
		}
		return mDragging;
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
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - x);
			int maxX = Math.max(0, (getChildCount() - 1) * pageWidth());
			// The offset is clamped between the first and last page; for example, 3 pages of 480
			// px allow offsets from 0 to 960.
			int target = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
			scrollTo(target, 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A positive velocity means the finger moves right, which goes back one page; a slow
			// release falls through to the nearest page.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				int width = pageWidth();
				// This rounds to the nearest page: an offset of 300 with a width of 480 gives
				// (300+240)/480 = 1.
				snapToScreen(width > 0 ? (getScrollX() + width / 2) / width : 0);
			}
			// The tracker is released after each gesture and obtained again on the next event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}
}
