/*
 * Turns touch gestures on an ImgItemView into calls on the view: flings and single taps pick a
 * direction code for navigate, a double tap calls finishWithResult, and a long press on a zoomed
 * image ends the current touch. Flings and taps are ignored while the view reports a scroll or
 * gestureReady is set, which ImgItemViewScaleListener does when a pinch begins.
 */
package oms.mobeecommon;

import android.view.GestureDetector;
import android.view.MotionEvent;

import oms.mspaces.view.ImgItemView;

public final class ImgItemViewGestureListener extends GestureDetector.SimpleOnGestureListener
{
	private ImgItemView view;

	public ImgItemViewGestureListener(ImgItemView view)
	{
		this.view = view;
	}

	@Override
	public final boolean onDoubleTapEvent(MotionEvent e)
	{
		this.view.finishWithResult();
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		try
		{
			// A scroll or pinch in progress owns the gesture, so the fling is left unconsumed.
			if (ImgItemView.isScrolled(this.view) || this.view.gestureReady)
			{
				return false;
			}

			// The start point minus the end point: a positive x means the finger moved left, and a
			// positive y means it moved up.
			float x = e1.getX() - e2.getX();
			float y = e1.getY() - e2.getY();
			this.view.wrapAround = true;

			// The horizontal branch is taken when it dominates. Vertical flings navigate only when
			// isSingleItem is set; otherwise false is returned.
			if (Math.abs(x) > Math.abs(y))
			{
				if (x > 0.0f)
				{
					// swiped to the left
					this.view.navigate(1);
					return true;
				}

				// swiped to the right
				this.view.navigate(0);
				return true;
			}
			if (this.view.isSingleItem)
			{
				if (y > 0.0f)
				{
					this.view.navigate(3);
					return true;
				}
				this.view.navigate(2);
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent e)
	{
		// simulate action up event when long press
		if (!view.gestureReady && ((ImgItemView.getCurrentView(this.view, true).getScale()) > 1.04f))
		{
			// Acts only when no pinch is active and the image scale is above 1.04. A 20 ms
			// vibration confirms it, and the event is resent as ACTION_UP.
			this.view.vibrator.vibrate(20);
			e.setAction(MotionEvent.ACTION_UP);
			this.view.dispatchTouchEvent(e);

			onScroll(null, null, -2f, 2f);
		}
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// A scroll counts as handled only while neither the scroll flag nor gestureReady is set.
		return (!ImgItemView.isScrolled(this.view) && !view.gestureReady);
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e)
	{
		if (ImgItemView.isScrolled(this.view) || view.gestureReady)
		{
			return false;
		}

		// Taps clear wrapAround, while flings set it before navigating.
		this.view.wrapAround = false;

		// A tap past the left third calls navigate(1), otherwise navigate(0). For example, with
		// screenWidth 480 a tap at x 200 exceeds 160 and calls navigate(1).
		if (e.getX() > this.view.screenWidth / 3)
		{
			// tap on the right
			this.view.navigate(1);
		}
		else
		{
			// tap on the left
			this.view.navigate(0);
		}

		view.gestureReady = false;

		return true;
	}
}
