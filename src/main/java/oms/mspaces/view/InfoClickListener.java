package oms.mspaces.view;

import android.content.Intent;
import android.view.View;

import oms.mobeecommon.CacheFile;
import oms.mobeecommon.CommonUtils;

/** Info button on the start picture: opens the page its action names. */
public final class InfoClickListener implements View.OnClickListener {
	private Favorite favorite;

	public InfoClickListener(Favorite favorite) {
		this.favorite = favorite;
	}

	@Override
	public final void onClick(View v) {
		String data = Favorite.getPictureField(favorite.getApplicationContext(), favorite.currentItemId, "data");
		if (data == null || data.length() <= 0)
			return;
		Intent intent = new Intent(favorite, StartPictureActivity.class);
		intent.putExtra("url", CacheFile.prependHost(data, CommonUtils.getServerHost(favorite)));
		favorite.startActivity(intent);
	}
}
