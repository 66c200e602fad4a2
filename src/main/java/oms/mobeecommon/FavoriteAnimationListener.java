/*
 * Hides the favorite layer's banner, info button and close button as soon as an animation this
 * listener is attached to starts; the end and repeat callbacks do nothing.
 */
package oms.mobeecommon;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import oms.mspaces.view.Favorite;

/**
 * 북마크 레이어 표시 에니메이션 리스너
 */
public final class FavoriteAnimationListener implements AnimationListener
{
	/** 북마크 레이어 */
	private Favorite favorite;

	/**
	 * 생성자
	 * @param favorite
	 * 		북마크 레이어
	 */
	public FavoriteAnimationListener(Favorite favorite)
	{
		this.favorite = favorite;
	}

	@Override
	public final void onAnimationEnd(Animation animation)
	{
	}

	@Override
	public final void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public final void onAnimationStart(Animation animation)
	{
		// GONE, unlike INVISIBLE, also frees the layout space these views held, and nothing in
		// this listener makes them visible again.
		favorite.bannerLayout.setVisibility(View.GONE);
		favorite.infoButton.setVisibility(View.GONE);
		favorite.closeButton.setVisibility(View.GONE);
	}
}
