package oms.mspaces.view;

import android.view.View;
import android.view.animation.Animation;

/** The start picture slides in: the banner is shown for the animation. */
public final class SlideInListener implements Animation.AnimationListener {
	private Favorite favorite;

	public SlideInListener(Favorite favorite) {
		this.favorite = favorite;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		favorite.bannerLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
	}
}
