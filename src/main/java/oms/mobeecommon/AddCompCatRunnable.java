/*
 * Runnable that calls AddCompCatView.showStartupDialogs for the view it was built with each time
 * run is called.
 */
package oms.mobeecommon;

import oms.mspaces.view.AddCompCatView;

public final class AddCompCatRunnable implements Runnable {
    private AddCompCatView addCompCatView;

    public AddCompCatRunnable(AddCompCatView v) {
        this.addCompCatView = v;
    }

    @Override
    public final void run() {
        AddCompCatView.showStartupDialogs(this.addCompCatView);
    }
}
