/*
 * Builds a dropdown adapter over a string list and keeps a most-recent-first history capped at ten
 * entries.
 */
package oms.mobeecommon;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import oms.mspaces.R;

public final class ListUtil
{
    /**
     * Returns null for a null or empty list, so callers must handle a missing adapter.
     */
    public static ArrayAdapter createAdapter(Context context,
            ArrayList list) {
        if (null == list || list.size() <= 0) {
            return null;
        }

        String[] array = new String[list.size()];
        list.toArray(array);
        ArrayAdapter adapter = new ArrayAdapter(context,
                    R.layout.simple_dropdown_item_1line, array);
        return adapter;
    }  
    
    /**
     * Moves newOne to the front, removing an equal earlier entry first; past ten items the last
     * one is dropped, e.g. an eleventh addition loses the oldest.
     */
    public static void addToHistory(ArrayList list, String newOne) {
        if (null == list || null == newOne || newOne.length() <= 0) {
            return;
        }

        // make sure no repeated items in the list
        list.remove(newOne);

        list.add(0, newOne);

        final int MAX_TOP_COUNT = 10;
        if (list.size() > MAX_TOP_COUNT) {
            list.remove(list.size() - 1);
        }
    }
}
