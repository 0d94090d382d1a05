/*
 * Shows a ListView as the whole dialog content; tapping a row closes the dialog and then hands the
 * row's position to the listener.
 */
package com.taltaria.babyrecord.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltaria.babyrecord.adapter.SimpleListDialogAdapter;

/**
 * 说明：带标题的单选列表对话框，点一项即关闭并回调
 */
public class SimpleListDialog extends Dialog implements AdapterView.OnItemClickListener {
	private ListView list;
	private onSimpleListItemClickListener listener;

	public interface onSimpleListItemClickListener {
		void onItemClick(int position);
	}

	public SimpleListDialog(Context context) {
		super(context);
		list = new ListView(context);
		list.setId(android.R.id.list);
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	public void setAdapter(SimpleListDialogAdapter adapter) {
		list.setAdapter(adapter);
	}

	public void setOnSimpleListItemClickListener(onSimpleListItemClickListener l) {
		listener = l;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A listener must be set before the first tap; because the dialog is dismissed first, it
		// is already gone when the callback runs.
		dismiss();
		listener.onItemClick(position);
	}
}
