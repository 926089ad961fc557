package com.belbetra.cm.ui.search.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldBusLine;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.h.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the result list: first the bus lines (getDisplayBusItem rows, a "view all" text among
 * them), then the places, numbered, with their address (and, for a nearby search, the distance),
 * then an optional text row. A place whose list position is in the expand list shows the
 * sub-places the sub-map holds for that position. A tap goes to OnUpdateActivity with the place's
 * index among the places (type 1: from the list); a sub-place gives its index as the child index.
 */
public class SearchAdapt extends BaseAdapter {
	private static Map<String, List<Object>> subMap = new HashMap<String, List<Object>>();

	private final Context mContext;
	private final List<Object> list = new ArrayList<Object>();
	private final List<String> expandList = new ArrayList<String>();
	private CldPoiSearchUtil.OnUpdateActivity mOnUpdateActivity;
	private int type;
	private int displayBusItem;

	public SearchAdapt(Context context) {
		mContext = context;
	}

	public static Map<String, List<Object>> getSubMap() {
		return subMap;
	}

	public List<Object> getList() {
		return list;
	}

	public List<String> getExpandList() {
		return expandList;
	}

	public void setOnUpdateActivity(CldPoiSearchUtil.OnUpdateActivity onUpdateActivity) {
		mOnUpdateActivity = onUpdateActivity;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDisplayBusItem() {
		return displayBusItem;
	}

	public void setDisplayBusItem(int displayBusItem) {
		this.displayBusItem = displayBusItem;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Object item = list.get(position);
		final int index = item instanceof CldPoiInfo ? position - displayBusItem : position;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view;
		if (item instanceof CldPoiInfo) {
			CldPoiInfo poi = (CldPoiInfo) item;
			view = inflater.inflate(R.layout.search_item_1, parent, false);
			((TextView) view.findViewById(R.id.tvw_poi_name)).setText((index + 1) + "." + poi.name);
			((TextView) view.findViewById(R.id.tvw_address)).setText(poi.address);
			((TextView) view.findViewById(R.id.tvw_distance)).setText(type == 1
					? CldModeUtils.getDistanceByLoc(poi.getX(), poi.getY(), false) : "");
			LinearLayout subLayout = (LinearLayout) view.findViewById(R.id.havachilds_poi);
			String key = String.valueOf(position);
			List<Object> subList = subMap.get(key);
			if (expandList.contains(key) && subList != null) {
				for (int i = 0; i < subList.size(); i++)
					subLayout.addView(subRow(subList.get(i), key, index, i, poi));
			} else {
				subLayout.setVisibility(View.GONE);
			}
		} else {
			view = inflater.inflate(R.layout.search_item_2, parent, false);
			((TextView) view.findViewById(R.id.tvw_value)).setText(item instanceof CldBusLine
					? ((CldBusLine) item).name : String.valueOf(item));
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnUpdateActivity != null)
					mOnUpdateActivity.onUpdate(item, index, -1, 1);
			}
		});
		return view;
	}

	/** One sub-place row; the "view all" row shows every sub-place of the group instead. */
	private View subRow(final Object sub, final String key, final int group, final int child, final CldPoiInfo parent) {
		TextView row = new TextView(mContext);
		row.setText(sub instanceof CldPoiInfo ? ((CldPoiInfo) sub).name : String.valueOf(sub));
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sub instanceof CldPoiInfo) {
					if (mOnUpdateActivity != null)
						mOnUpdateActivity.onUpdate(sub, group, child, 1);
				} else {
					subMap.put(key, new ArrayList<Object>(parent.subPois.pois));
					notifyDataSetChanged();
				}
			}
		});
		return row;
	}
}
