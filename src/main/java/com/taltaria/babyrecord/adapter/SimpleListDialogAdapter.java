/*
 * Shows a plain array of strings as one text row each.
 */
package com.taltaria.babyrecord.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 说明：SimpleListDialog 的文字列表
 */
public class SimpleListDialogAdapter extends ArrayAdapter<String> {
	public SimpleListDialogAdapter(Context context, String[] items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}
}
