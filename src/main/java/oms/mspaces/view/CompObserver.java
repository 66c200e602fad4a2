package oms.mspaces.view;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.widget.ListAdapter;

import oms.mobeecommon.CompTitleItem;
import oms.mobeecommon.Component;
import oms.mobeecommon.DataHelper;
import oms.mobeecommon.FavoriteListAdapter;

/**
 * Watches one component: updates its entry on the home list (title, time,
 * read mark) and re-sorts the list when its position changed.
 */
public final class CompObserver extends ContentObserver {
	private Favorite favorite;
	private String compId;
	private ContentResolver resolver;

	public CompObserver(Favorite favorite, Handler handler, String compId, ContentResolver resolver) {
		super(handler);
		this.favorite = favorite;
		this.compId = compId;
		this.resolver = resolver;
	}

	@Override
	public final void onChange(boolean selfChange) {
		if (favorite.isPaused()) {
			favorite.needsReload = true;
			return;
		}
		if (favorite.listView == null)
			return;
		ListAdapter adapter = favorite.listView.getAdapter();
		if (!(adapter instanceof FavoriteListAdapter))
			return;
		FavoriteListAdapter list = (FavoriteListAdapter) adapter;
		for (int i = 0; i < list.getCount(); i++) {
			CompTitleItem entry = list.getEntry(i);
			if (!compId.equals(entry.componentId))
				continue;
			Component comp = DataHelper.getComp(resolver, compId);
			if (comp != null) {
				entry.readFlag = comp.readFlag;
				entry.time = comp.time;
				if (comp.url != null && comp.url.length() > 0)
					entry.url = comp.url;
				entry.title = comp.title;
				if (entry.position != comp.position) {
					entry.position = comp.position;
					list.sort();
					return;
				}
				list.notifyDataSetChanged();
			}
			return;
		}
	}
}
