/*
 * Binds a list of match records to rows showing the date, day and weekday derived from dateTime,
 * the baby's age, the action text and a PK button. Tapping the button starts PkAnimationActivity
 * with the record's fields in a Bundle. A row whose pkResult is not "0" also shows the result
 * percentage and a repeat-PK button image.
 */
package com.taltaria.babyrecord.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.activity.PkAnimationActivity;
import com.taltaria.babyrecord.table.MATCH;
import com.taltaria.babyrecord.utils.TimeUtils;

import java.util.List;

public class MatchAdapter extends BaseAdapter {
	
	public List<MATCH> list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	private Context context;

	public MatchAdapter(Context context, List<MATCH> list) {
		this.context = context;
		this.list = list;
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
        // Rows are recycled: a new layout is inflated only when no old view is offered, and every
        // field below is set again on each call, so nothing from a previous position remains.
        if (convertView == null) {
	            holder = new ViewHolder();
	            convertView = inflater.inflate(R.layout.match_view, null);
	            holder.date= (TextView) convertView.findViewById(R.id.date_s);
	            holder.day = (TextView) convertView.findViewById(R.id.day_s);
	            holder.week = (TextView) convertView.findViewById(R.id.week_s);
	            holder.age= (TextView) convertView.findViewById(R.id.age);
	            holder.action = (TextView) convertView.findViewById(R.id.first_action);
	            holder.pk= (ImageView) convertView.findViewById(R.id.first_pk);
	            holder.result = (TextView) convertView.findViewById(R.id.pk_result);
	            convertView.setTag(holder);
        } else {
                holder = (ViewHolder) convertView.getTag();
        }
        MATCH match = list.get(position);
        holder.date.setText(TimeUtils.getDate(match.dateTime));
        holder.day.setText(TimeUtils.getDay(match.dateTime));
        holder.week.setText(TimeUtils.getWeek(match.dateTime));
        holder.age.setText(match.age);
        holder.action.setText(match.textContent);
        // The record travels on the button's tag, and the listener reads it back from the clicked
        // view, so a recycled button launches with the record most recently bound to it.
        holder.pk.setTag(match);
        holder.pk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MATCH m = (MATCH) v.getTag();
				Intent intent = new Intent(context,PkAnimationActivity.class);
				Bundle b=new Bundle();
				// These keys are what the launched activity receives as extras; renaming one here
				// must be matched on the reading side.
				b.putString("content", m.textContent);
				b.putInt("tagId", m.tagId);
				b.putString("dateTime", m.dateTime);
				b.putString("age", m.age);
				b.putInt("recordId", m.recordId);
				intent.putExtras(b);
				context.startActivity(intent);
			}
		});
        // pkResult must not be null, and "0" means no PK has been done. Any other value is shown
        // as a percentage: "85" reads as leading 85% of babies, and the button switches to
        // btn_pkagain. Both branches set visibility and image, so recycled rows are reset.
        if(!match.pkResult.equals("0")){
			holder.result.setVisibility(View.VISIBLE);
			holder.result.setText("PK结果：胜出！领先"+match.pkResult+"%的宝宝，属于正常范围！");
			holder.pk.setImageResource(R.drawable.btn_pkagain);
        }else{
        	holder.result.setVisibility(View.GONE);
        	holder.pk.setImageResource(R.drawable.btn_pk);
        }
        return convertView;
		
	}

	class ViewHolder {
		private TextView date;
		private TextView day;
		private TextView week;
		private TextView result;
		private TextView age;
		private TextView action;
		private ImageView pk;
	}
}
