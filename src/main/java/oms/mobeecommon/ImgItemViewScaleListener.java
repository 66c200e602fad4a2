/*
 * Applies pinch zoom to the image currently shown in an ImgItemView. When a pinch starts, it marks
 * the view as busy so that ImgItemViewGestureListener ignores flings, taps and long presses.
 */
package oms.mobeecommon;

import android.view.ScaleGestureDetector;

import oms.mspaces.view.ImageViewTouch2;
import oms.mspaces.view.ImgItemView;

public final class ImgItemViewScaleListener implements ScaleGestureDetector.OnScaleGestureListener
{
	private ImgItemView view;

	public ImgItemViewScaleListener(ImgItemView view)
	{
		this.view = view;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector)
	{
		ImageViewTouch2 image = ImgItemView.getCurrentView(this.view, true);
		// The factor is read from the view's own scale detector, not from the parameter. Values
		// above 1 zoom in by that factor; others zoom out by 2 - factor, so 0.9 gives
		// zoomOut(1.1).
		float factor = ImgItemView.getScaleDetector(this.view).getScaleFactor();
		if (factor > 1.0f)
		{
			if (ImgItemView.getCurrentView(this.view, true).isShown())
			{
				image.zoomIn(factor);
				ImgItemView.getCurrentView(this.view, true).invalidate();
			}
		}
		else
		{
			if (ImgItemView.getCurrentView(this.view, true).isShown())
			{
				image.zoomOut(2.0f - factor);
				ImgItemView.getCurrentView(this.view, true).invalidate();
			}
		}
		return true;
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector)
	{
		// Setting scrolled and gestureReady blocks the gesture listener's handlers. The four edge
		// flags are cleared so none stays armed from before the pinch.
		ImgItemView.setScrolled(this.view, true);
		view.gestureReady = true;
		view.firstEdgeArmed = false;
		view.lastEdgeArmed = false;
		view.topEdgeArmed = false;
		view.bottomEdgeArmed = false;
		return true;
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector detector)
	{
	}
}
