package org.minenix.android.minenix.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages laid out side by side, each as wide as this view, with one page shown at a time. A
 * horizontal drag moves between pages, and on release the view snaps to the nearest page or,
 * after a fling, to the neighbouring one.
 */
public class WorkspaceView extends ViewGroup {
	// Fling speed in pixels per second that moves to the neighbouring page.
	private static final int SNAP_VELOCITY = 1000;

	private int mCurrentScreen;
	// Width the pages were last laid out with. It stays 0 until the first real layout.
	private int mLayoutWidth = 0;
	private int mTouchSlop;
	private float mLastMotionX;
	private boolean mIsBeingDragged = false;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;

	public WorkspaceView(Context context, AttributeSet attrs, int defaultScreen) {
		super(context, attrs);
		mCurrentScreen = defaultScreen;
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setTouchSlop(int touchSlop) {
		mTouchSlop = touchSlop;
	}

	// The default screen is the one shown by the first layout; after that it changes nothing.
	public void setDefaultScreen(int screen) {
		if (mLayoutWidth == 0) {
			mCurrentScreen = screen;
		}
	}

	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	// Jumps to the screen without animation. Before the first layout the jump is made by onLayout.
	public void setCurrentScreen(int screen) {
		mScroller.forceFinished(true);
		mCurrentScreen = screen;
		scrollTo(screen * getWidth(), 0);
	}

	// Animates from the current scroll position to the screen.
	public void scrollToScreen(int screen) {
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		mCurrentScreen = screen;
		int dx = screen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
		}
		// Screens set while the width was still 0, or before a change of width, are applied here.
		if (width != mLayoutWidth) {
			mLayoutWidth = width;
			mScroller.forceFinished(true);
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	// Children get taps and long presses until the finger has moved sideways past the touch slop.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			// A touch during the snap animation catches the pages and drags them from there.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			startDragPastSlop(x);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragPastSlop(x);
			if (mIsBeingDragged) {
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX -= deltaX;
				int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
				scrollTo(Math.max(0, Math.min(getScrollX() + deltaX, maxX)), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mVelocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				int width = getWidth();
				// Without a fling the nearest screen wins, so a page dragged past its half turns.
				int screen = (getScrollX() + width / 2) / width;
				if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
					screen = mCurrentScreen - 1;
				} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
					screen = mCurrentScreen + 1;
				}
				scrollToScreen(screen);
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				scrollToScreen(mCurrentScreen);
			}
			endDrag();
			break;
		}
		return true;
	}

	// A drag starts once the finger has moved sideways past the touch slop.
	private void startDragPastSlop(float x) {
		if (!mIsBeingDragged && Math.abs(x - mLastMotionX) > mTouchSlop) {
			mIsBeingDragged = true;
			mLastMotionX = x;
		}
	}

	private void endDrag() {
		mIsBeingDragged = false;
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}
}
