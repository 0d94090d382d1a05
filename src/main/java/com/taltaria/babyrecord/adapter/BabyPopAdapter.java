/*
 * Adapter for the baby picker popup. Each row shows a baby's name and photo from the given list,
 * and rows that were already inflated are reused through a ViewHolder kept in the view tag. Photos
 * load asynchronously through the shared Universal Image Loader instance, using the app's common
 * display options.
 */
package com.taltaria.babyrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.table.BABY;
import com.taltaria.babyrecord.view.RoundImageView;

import java.util.ArrayList;

public class BabyPopAdapter extends BaseAdapter
{
	private ArrayList<BABY> babylist=new ArrayList<BABY>();
	private LayoutInflater mInflater;
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public BabyPopAdapter(Context context,ArrayList<BABY> babys)
	{
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// Keeps the caller's list reference, so changes made to it show after
		// notifyDataSetChanged; the empty list from the field initializer is dropped.
		babylist=babys;
	}


	@Override
	public int getCount()
	{
		return babylist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return babylist.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// Views are inflated and looked up only for new rows; recycled rows reuse their holder.
		if (convertView == null)
		{
			convertView = (View) mInflater.inflate(R.layout.menu_popupwindow_baby, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.baby_name);
			holder.icon = (RoundImageView) convertView.findViewById(R.id.baby_icon);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(babylist.get(position).name);
	
		// Every bind asks for the image at this position, so a recycled row's icon is replaced.
		imageLoader.displayImage(babylist.get(position).pic, holder.icon,MyApplication.options);
		
		convertView.setBackgroundResource(R.drawable.photos_popup_menu_item_background);

		return convertView;
	}

	class ViewHolder
	{
		RoundImageView icon;
		TextView name;
	}

}
