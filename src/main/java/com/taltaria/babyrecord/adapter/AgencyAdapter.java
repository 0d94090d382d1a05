/*
 * Lists agencies with a name and a checkbox. Checked states are kept by row position in a map
 * shared by every instance and by callers through getIsSelected. getView reads that map on each
 * bind, so a change takes effect on the next redraw.
 */
package com.taltaria.babyrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.table.ADS;
import com.taltaria.babyrecord.view.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 说明：机构列表，每行带勾选框；勾选状态按列表下标记在 isSelected
 */
public class AgencyAdapter extends BaseAdapter {
	/**
	 * This static map is shared by all instances, so constructing any AgencyAdapter clears the
	 * selections of every other one.
	 */
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private Context context;
	public ArrayList<ADS> list;

	public AgencyAdapter(Context context, ArrayList<ADS> list) {
		this.context = context;
		this.list = list;
		isSelected.clear();
	}

	/**
	 * Returns the live map, so changes made through it appear on the next getView.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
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
		ViewHolder holder;
		// Row views are inflated once and reused through the holder stored in the view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.agency_item, parent, false);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.agency_name);
			holder.cb = (CheckBox) convertView.findViewById(R.id.agency_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(list.get(position).name);
		// A position missing from the map shows as unchecked.
		holder.cb.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		return convertView;
	}
}
