package oms.mspaces.view;

import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;

/** Reads the fetched start-picture list; its parser starts the picture downloads. */
public final class FetchConfigRunnable implements Runnable {
	private Favorite favorite;

	public FetchConfigRunnable(Favorite favorite) {
		this.favorite = favorite;
	}

	@Override
	public final void run() {
		InputStream is = null;
		try {
			is = new FileInputStream(Favorite.getNewsCachePath());
			favorite.parsePictureXml(is, null, favorite);
		} catch (Exception e) {
			Log.e("Favorite", "start picture list: " + e);
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
		}
	}
}
