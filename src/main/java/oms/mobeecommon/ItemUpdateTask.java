/*
 * Deletes each listed CompTitleItem's component through DataHelper, posting progress with a
 * zero-based index and its title. It then dismisses progress and asks the app to handle the region
 * change.
 */
package oms.mobeecommon;

import java.util.List;

import oms.mspaces.App;

public final class ItemUpdateTask implements Runnable {
	public ItemUpdateTask(App app, List list) {
		this.app = app;
		this.items = list;
	}

	@Override
	public final void run() {
		int index = 0;

		for (CompTitleItem item : (List<CompTitleItem>) items) {
			App.sendProgressMessage(app, index, item.title);
			DataHelper.deleteComp(app.getContentResolver(), item.componentId);
			index++;
		}

		App.sendDismissProgressMessage(this.app);
		App.requestRegionChange(this.app);
	}
	
	private App app;
	private List items;
}
