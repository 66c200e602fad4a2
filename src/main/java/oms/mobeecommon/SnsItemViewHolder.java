/*
 * Caches one SNS row's icon and name views; SnsListAdapter fills them once per inflated row and
 * keeps the holder in the row's tag.
 */
package oms.mobeecommon;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * [简要描述]: 显示Sns的小图标和文字，具体在listView中显示。 <BR>
 */
public final class SnsItemViewHolder
{
    protected ImageView iconView;

    protected TextView nameView;

    protected SnsItemViewHolder(SnsListAdapter adapter)
    {
    }
}
