/*
 * Shows a list of participation entries. Each row gives the title, user name, reply count and a
 * short date formatted by TimeUtils.getDateShort, and rows are recycled through a ViewHolder
 * stored as the view tag.
 */
package com.taltaria.babyrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.table.PARTICIPATE;
import com.taltaria.babyrecord.utils.TimeUtils;

import java.util.ArrayList;

public class ParticipateAdapter extends BaseAdapter {
	
	/**
	 * The empty list assigned here is replaced by the constructor argument, so the adapter shows
	 * the caller's own list and picks up its later changes once the list view is refreshed.
	 */
	public ArrayList<PARTICIPATE> list = new ArrayList<PARTICIPATE>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;

	public ParticipateAdapter(Context context, ArrayList<PARTICIPATE> participatelist) {
		list = participatelist;
		inflater = LayoutInflater.from(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new layout and holder are made only when no view is offered for reuse; otherwise the
		// holder saved by setTag is read back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.participate_cell, null);
			holder.participate_title = (TextView) convertView.findViewById(R.id.participate_title);
			holder.participate_username = (TextView) convertView.findViewById(R.id.participate_username);
			holder.participate_replycount = (TextView) convertView.findViewById(R.id.participate_replycount);
			holder.participate_date = (TextView) convertView.findViewById(R.id.participate_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		 PARTICIPATE data = list.get(position);
		 holder.participate_title.setText(data.title);
		 holder.participate_username.setText(data.userName);
		 // Concatenating with an empty string turns the count into text; a numeric count passed
		 // straight to setText would be read as a string resource id.
		 holder.participate_replycount.setText(data.replayNum+"");
		 holder.participate_date.setText(TimeUtils.getDateShort(data.date));
		 
		return convertView;
	}

	class ViewHolder {
		private TextView participate_title;
		private TextView participate_username;
		private TextView participate_replycount;
		private TextView participate_date;
	}
}
