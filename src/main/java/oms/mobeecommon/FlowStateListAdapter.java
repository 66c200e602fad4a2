package oms.mobeecommon;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import oms.mspaces.view.FlowStateView;

public final class FlowStateListAdapter extends BundleListAdapter {
    public FlowStateListAdapter(FlowStateView flowview, Context context, Bundle bundles[], int offlineIconId) {
        super(context, bundles, 0x7f03000e);
    }

    @Override
    protected final void bindView(int index, View view) {
        Bundle bundle = bundles[index];
        String alltitle = bundle.getString("title");
        String flowSize = CommonUtils.formatCountThousands(bundle.getString("onlinebytes"),
                bundle.getString("offlinebytes"));
        String sizeTitle = (new StringBuilder(String.valueOf(flowSize))).append(context.getString(0x7f0700ce))
                .toString();
        TextView txtTitle = (TextView) view.findViewById(0x7f0a0005);
        TextView txtsizeTit = (TextView) view.findViewById(0x7f0a0017);
        txtTitle.setText(alltitle);
        txtsizeTit.setText(sizeTitle);
    }
}
