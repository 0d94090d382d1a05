/*
 * Shows the agencies the user has subscribed to, with every row checked.
 */
package com.taltaria.babyrecord.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.taltaria.babyrecord.table.ADS;
import com.taltaria.babyrecord.view.ViewHolder;

import java.util.ArrayList;

/**
 * 说明：已订阅的机构，每行都已勾选
 */
public class UserAgencyAdapter extends AgencyAdapter {
	/**
	 * The parent constructor clears the shared selection map, as for any AgencyAdapter.
	 */
	public UserAgencyAdapter(Context context, ArrayList<ADS> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((ViewHolder) view.getTag()).cb.setChecked(true);
		return view;
	}
}
