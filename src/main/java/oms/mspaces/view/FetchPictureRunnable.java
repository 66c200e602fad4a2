package oms.mspaces.view;

/** Fetches the start-picture list (loading_screen/android_news.xml) into the picture folder. */
public final class FetchPictureRunnable implements Runnable {
	private Favorite favorite;

	public FetchPictureRunnable(Favorite favorite) {
		this.favorite = favorite;
	}

	@Override
	public final void run() {
		if (Favorite.getPictureTaskId(favorite) >= 0)
			return;
		Favorite.setPictureTaskId(favorite, favorite.syncHelper.mtDownload(
				Favorite.getNewsUrl(favorite), Favorite.getNewsCachePath(), false, false, null));
	}
}
