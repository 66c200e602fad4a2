package oms.mobeecommon;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;
import android.widget.ListAdapter;

import oms.mspaces.view.XinhuaView;

public final class XinhuaCompObserver extends ContentObserver
{
	private String compId;
	private ContentResolver resolver;
	private XinhuaView view;

	public XinhuaCompObserver(XinhuaView view, Handler handler, String compId, ContentResolver resolver)
	{
		super(handler);
		this.view = view;
		this.compId = compId;
		this.resolver = resolver;
	}

	@Override
	public final void onChange(boolean selfChange)
	{
		if (this.view.isPaused())
		{
			this.view.compReloading = true;
		}
		else if (this.view.listView != null)
		{
			ListAdapter adapter = this.view.listView.getAdapter();
			if (adapter != null)
			{
				if (adapter instanceof FavoriteListAdapter)
				{
					FavoriteListAdapter cla = (FavoriteListAdapter) adapter;
					int count = cla.getCount();
					for (int i = 0; i < count; i++)
					{
						CompTitleItem ctItem = cla.getEntry(i);
						if (ctItem.componentId.equals(this.compId))
						{
							Component comp = DataHelper.getComp(this.resolver, this.compId);
							if (comp != null)
							{
								ctItem.readFlag = comp.readFlag;
								ctItem.time = comp.time;

								if ((comp.url != null) && (comp.url.length() > 0))
								{
									ctItem.url = comp.url;
								}
								ctItem.title = comp.title;

								Log.d("Xinhua", "Comp updated: " + this.compId + ", " + comp.title + ", " + ctItem.readFlag);

								// A changed position needs the list rebuilt, not just redrawn
								if (ctItem.position != comp.position)
								{
									ctItem.position = comp.position;
									cla.sort();
									return;
								}
								cla.notifyDataSetChanged();
							}
							return;
						}
					}
				}

			}
		}
	}
	
}
