package oms.mspaces.view;

/** Downloads one start picture into the folder of its screen size. */
public final class DownloadRunnable implements Runnable {
	private Favorite favorite;
	private String url;
	private String sizeKey;

	public DownloadRunnable(Favorite favorite, String url, String sizeKey) {
		this.favorite = favorite;
		this.url = url;
		this.sizeKey = sizeKey;
	}

	@Override
	public final void run() {
		if (url == null || url.length() <= 0)
			return;
		String path = Favorite.getPicturePath(sizeKey + url.substring(url.lastIndexOf("/")));
		int taskId = favorite.syncHelper.mtDownload(url, path, false, false, null);
		if (taskId >= 0)
			favorite.pendingDownloads.add(Integer.valueOf(taskId));
	}
}
