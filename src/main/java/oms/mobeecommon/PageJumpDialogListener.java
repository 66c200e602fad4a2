package oms.mobeecommon;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import oms.mspaces.R;
import oms.mspaces.view.AddCompSearchResultView;

/**
 * 단행본 정보 페이지 이동 리스너
 */
public final class PageJumpDialogListener implements View.OnClickListener
{
	/** 단행본 정보 조회 결과 화면 */
	final AddCompSearchResultView activity;

	/**
	 * 생성자
	 * @param activity
	 * 		단행본 정보 조회 결과 화면
	 */
	public PageJumpDialogListener(AddCompSearchResultView activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		/* 페이지 이동 다이얼로그 화면을 생성한다. */
		LayoutInflater inflater = LayoutInflater.from(activity);
		View pageDialogView = inflater.inflate(R.layout.page_dialog, null);
		TextView prompt = (TextView)pageDialogView.findViewById(R.id.page_dialog_prompt);
		Spinner spinner = (Spinner) pageDialogView.findViewById(R.id.page_dialog_spinner);

		/* 페이지 카운트를 생성한다. */
		String[] pageItems = new String[activity.pageCount];

		/* 각각의 페이지 제목(페이지 번호)을 설정한다. */
		for (int i=0; i<activity.pageCount; i++)
		{
			// Labels are 1-based: with pageCount 3 the spinner shows "1", "2", "3" at positions 0,
			// 1, 2. A pageCount of 0 gives an empty spinner.
			pageItems[i] = Integer.toString(i + 1);
		}

		/* 페이지 어댑터를 생성한다. */
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, pageItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		/* 페이지 어댑터를 설정한다. */
		spinner.setAdapter(adapter);

		/*  선택한 페이지 정보를 반영한다. */
		spinner.setSelection(activity.selectedPage);

		/* 선택한 페이지 정보를 생성한다. */
		int originalPage = activity.selectedPage;

		/* 단행본 페이지 조회 화면 안내메세지를 생성한다. */
		String text = activity.getResources().getString(R.string.page_jump);
		prompt.setText(text);

		/* 조회할 단행본 페이지를 선택할 수 있는 다이얼로그 화면 설정한다. */
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(pageDialogView);
		// The page at open time goes to the confirm listener, which compares against it rather
		// than any later value.
		builder.setPositiveButton(
			activity.getResources().getString(R.string.ok),
			new PageSelectConfirmListener(this, spinner, originalPage)
		);
		// Cancel has a null listener, so it only closes the dialog and selectedPage stays
		// unchanged.
		builder.setNegativeButton(activity.getString(R.string.cancel), null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
