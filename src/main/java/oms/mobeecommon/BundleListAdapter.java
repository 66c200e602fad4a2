package oms.mobeecommon;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 번들 어댑터 구현 클래스
 */
public abstract class BundleListAdapter extends BaseAdapter
{
	/** 컨텍스트 */
	Context context;
	
	/** 번들 정보 */
	public Bundle[] bundles;
	
	/** 레이아웃 인플래터 */
	private LayoutInflater inflater;
	
	/** 리스트 목록 레이아웃 */
	private int layoutRes;
	
	/** 드랍 다운  레이아웃 */
	private int dropDownLayout;
	
	/**
	 * 생성자
	 * @param context
	 * 		컨텍스트
	 * @param bundles
	 * 		번들 정보
	 * @param layoutRes
	 * 		리스트 목록 레이아웃
	 */
	public BundleListAdapter(Context context, Bundle[] bundles, int layoutRes)
	{
		// One layout serves both list rows and drop-down rows. The bundles array is kept by
		// reference, not copied.
		this.context = context;
		this.bundles = bundles;
		this.dropDownLayout = layoutRes;
		this.layoutRes = layoutRes;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 레이아웃 인플래팅 작업을 수행한다.
	 * @param position
	 * 		포지션
	 * @param overrideView
	 * 		재사용 뷰
	 * @param parentView
	 * 		부모 뷰
	 * @param layoutId
	 * 		레이아웃 자원
	 */
	private View inflateView(int position, View overrideView, ViewGroup parentView,
		int layoutId)
	{
		// A recycled view is reused as is and inflated only when none is given. Every returned
		// view is rebound, so bindView must set every field it uses.
		View view = overrideView;
		if (view == null)
		{
			// attachToRoot is false because the list attaches the row itself.
			view = inflater.inflate(layoutId, parentView, false);
		}
		bindView(position, view);
		return view;
	}

	/**
	 * 번들을 조회한다.
	 * @param position
	 * 		포지션
	 */
	public final Bundle getBundle(int position)
	{
		// No range check; a position outside bundles throws ArrayIndexOutOfBoundsException.
		return bundles[position];
	}

	/**
	 * 번들 정보를 뷰에 바인딩한다.
	 * @param position
	 * 		포지션
	 * @param baseView
	 * 		기본 뷰
	 */
	protected abstract void bindView(int position, View baseView);
	
	
	@Override
	public int getCount()
	{
		// bundles must not be null here; an empty array gives zero rows.
		return bundles.length;
	}
	
	
	@Override
	public View getDropDownView(int position, View convertView,
		ViewGroup parent)
	{
		return inflateView(position, convertView, parent, dropDownLayout);
	}
	
	
	@Override
	public Object getItem(int position)
	{
		return bundles[position];
	}
	
	
	@Override
	public long getItemId(int position)
	{
		// The id is the position, so ids do not stay with an item when bundles change.
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return inflateView(position, convertView, parent, layoutRes);
	}
}
