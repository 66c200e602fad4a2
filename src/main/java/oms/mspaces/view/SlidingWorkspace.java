package oms.mspaces.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import oms.mobeecommon.ItemViewNavigator;

/**
 * The reader's ring of three screens: the current one in view, the next one on
 * its right and the previous one on its left. A horizontal swipe moves to a
 * neighbour and tells the callback (showNextPage/showPrevPage); a swipe towards
 * a disabled side warns instead. scrollToScreen takes -1 and 3 as the screens
 * left of the first and right of the last.
 */
public class SlidingWorkspace extends ViewGroup {
	private static final int SNAP_VELOCITY = 600;
	private int currentScreen = 0;
	private boolean leftEnabled = true;
	private boolean rightEnabled = true;
	private boolean scrolling = false;
	private float downX;
	private float downY;
	private int touchSlop;
	private VelocityTracker velocityTracker;
	private ItemViewNavigator callback;

	public SlidingWorkspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCallback(ItemViewNavigator callback) {
		this.callback = callback;
	}

	public void enableLeft() {
		leftEnabled = true;
	}

	public void enableRight() {
		rightEnabled = true;
	}

	public void disableLeft() {
		leftEnabled = false;
	}

	public void disableRight() {
		rightEnabled = false;
	}

	public boolean isScrolling() {
		return scrolling;
	}

	/** Shows screen (0..2, or -1/3 for the wrap-around neighbours) and reports the move. */
	public void scrollToScreen(int screen) {
		int target = (screen + 3) % 3;
		if (target == currentScreen) {
			return;
		}
		boolean next = target == (currentScreen + 1) % 3;
		currentScreen = target;
		scrollTo(0, 0);
		layoutScreens();
		if (callback != null) {
			if (next) {
				callback.showNextPage();
			} else {
				callback.showPrevPage();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutScreens();
	}

	private void layoutScreens() {
		int w = getWidth();
		int h = getHeight();
		for (int i = 0; i < getChildCount(); i++) {
			// offset -1, 0 or 1 from the current screen around the ring
			int offset = (i - currentScreen + 4) % 3 - 1;
			getChildAt(i).layout(offset * w, 0, offset * w + w, h);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			scrolling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				scrolling = true;
			}
			break;
		default:
			break;
		}
		return scrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		int dx = (int) (ev.getX() - downX);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			scrolling = true;
			if ((dx < 0 && rightEnabled) || (dx > 0 && leftEnabled)) {
				scrollTo(-dx, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getXVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			scrollTo(0, 0);
			boolean swipe = ev.getAction() == MotionEvent.ACTION_UP
					&& (Math.abs(dx) > getWidth() / 4 || Math.abs(velocity) > SNAP_VELOCITY);
			scrolling = false;
			if (swipe && dx < 0) {
				if (rightEnabled) {
					scrollToScreen(currentScreen + 1);
				} else if (callback != null) {
					callback.warnAtLastPage();
				}
			} else if (swipe && dx > 0) {
				if (leftEnabled) {
					scrollToScreen(currentScreen - 1);
				} else if (callback != null) {
					callback.warnAtFirstPage();
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		super.onDetachedFromWindow();
	}
}
