/*
 * BundleListAdapter for FlowStateView rows using the flow_list_item layout. Each row shows a
 * Bundle's title and a size string built by CommonUtils.formatCountThousands from the online and
 * offline byte counts, followed by the flow_unit text.
 */
package oms.mobeecommon;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import oms.mspaces.R;
import oms.mspaces.view.FlowStateView;

public final class FlowStateListAdapter extends BundleListAdapter {
    public FlowStateListAdapter(FlowStateView flowview, Context context, Bundle bundles[], int offlineIconId) {
        super(context, bundles, R.layout.flow_list_item);
    }

    @Override
    protected final void bindView(int index, View view) {
        Bundle bundle = bundles[index];
        String alltitle = bundle.getString("title");
        String flowSize = CommonUtils.formatCountThousands(bundle.getString("onlinebytes"),
                bundle.getString("offlinebytes"));
        // String.valueOf turns a null size into the text "null" before the unit is appended.
        String sizeTitle = (new StringBuilder(String.valueOf(flowSize))).append(context.getString(R.string.flow_unit))
                .toString();
        TextView txtTitle = (TextView) view.findViewById(R.id.add_comp_list_item_title);
        TextView txtsizeTit = (TextView) view.findViewById(R.id.flow_size);
        txtTitle.setText(alltitle);
        txtsizeTit.setText(sizeTitle);
    }
}
