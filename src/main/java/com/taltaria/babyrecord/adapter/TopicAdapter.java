/*
 * Shows MY_TOPIC entries in topic_cell rows with title, unread-reply badge, reply count and short
 * date. Rows are recycled through a ViewHolder stored as the view tag, so lookups happen only when
 * a view is first inflated.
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
import com.taltaria.babyrecord.table.MY_TOPIC;
import com.taltaria.babyrecord.utils.TimeUtils;

import java.util.ArrayList;

public class TopicAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty default with the caller's list by reference.
	 */
	public ArrayList<MY_TOPIC> list = new ArrayList<MY_TOPIC>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;

	public TopicAdapter(Context context, ArrayList<MY_TOPIC> topiclist) {
		list = topiclist;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled convertView already carries its holder, so only new views need inflating and
		// lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.topic_cell, null);
			holder.topic_title = (TextView) convertView.findViewById(R.id.topic_title);
			holder.topic_unread = (TextView) convertView.findViewById(R.id.topic_unread);
			holder.topic_replycount = (TextView) convertView.findViewById(R.id.topic_replycount);
			holder.topic_date = (TextView) convertView.findViewById(R.id.topic_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MY_TOPIC topic = list.get(position);
		holder.topic_title.setText(topic.title);
		// Every field is set on each call, including the badge visibility, so a recycled row never
		// keeps the previous topic's badge; a zero count hides it.
		if (topic.unReadReplay != 0) {
			holder.topic_unread.setVisibility(View.VISIBLE);
			holder.topic_unread.setText(topic.unReadReplay + "");
		} else {
			holder.topic_unread.setVisibility(View.GONE);
		}
		holder.topic_replycount.setText(topic.replayNum + "");
		holder.topic_date.setText(TimeUtils.getDateShort(topic.date));
		return convertView;
	}

	class ViewHolder {
		private TextView topic_title;
		private TextView topic_unread;
		private TextView topic_replycount;
		private TextView topic_date;
	}

}
