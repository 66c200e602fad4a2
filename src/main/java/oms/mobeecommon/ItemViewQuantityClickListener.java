/*
 * Shows a page-jump dialog for an ItemView's current file item. It runs only when that item
 * exists, the workspace is not scrolling and the item has more than one page. A spinner lists page
 * numbers, and the confirm button hands the spinner and the starting index to
 * ItemViewPageSelectListener.
 */
package oms.mobeecommon;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import oms.mspaces.R;
import oms.mspaces.view.ItemView;

public final class ItemViewQuantityClickListener implements android.view.View.OnClickListener {
    public ItemViewQuantityClickListener(ItemView itemView) {
        myitemView = itemView;
    }

    public final void onClick(View arg0) {
        // fileItem is tested first, so the later pageNum read cannot dereference null.
        if (myitemView.pages[myitemView.curIndex].fileItem != null && !myitemView.workspace.isScrolling()
                && myitemView.pages[myitemView.curIndex].fileItem.pageNum > 1) {
            int pageCount = myitemView.pages[myitemView.curIndex].fileItem.pageNum;
            int firstIndex = myitemView.pages[myitemView.curIndex].pageIndex;

            LayoutInflater factory = LayoutInflater.from(myitemView);
            View dialogView = factory.inflate(R.layout.page_dialog, null);
            TextView prompt = (TextView) dialogView.findViewById(R.id.page_dialog_prompt);
            Spinner spinner = (Spinner) dialogView.findViewById(R.id.page_dialog_spinner);

            // Labels are 1-based while spinner positions are 0-based: pageNum 3 gives "1", "2",
            // "3", and pageIndex 1 preselects "2".
            String[] displayString = new String[pageCount];
            for (int i = 0; i < pageCount; i++) {
                displayString[i] = Integer.toString(i + 1);
            }

            ArrayAdapter adapter = new ArrayAdapter(myitemView,
                    android.R.layout.simple_spinner_item, displayString);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            spinner.setSelection(firstIndex);
            prompt.setText(myitemView.getResources().getString(R.string.page_jump));

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(myitemView);

            dialogBuilder.setView(dialogView);

            dialogBuilder.setPositiveButton(myitemView.getResources().getString(R.string.confirm_button_base_text),
                    new ItemViewPageSelectListener(this, spinner, firstIndex));

            // With a null listener, Cancel only dismisses the dialog.
            dialogBuilder.setNegativeButton(myitemView.getString(R.string.cancel),
                    null);
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();

        }
    }

    final ItemView myitemView;

}
