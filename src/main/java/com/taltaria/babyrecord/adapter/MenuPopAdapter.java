/*
 * Supplies the rows of a popup menu from an array of names. Row 0 becomes the user row, showing
 * the user's name and round avatar when MyApplication.isLogin is set and userinfo is present. Row
 * 2 can carry an unread marker driven by hasUnread, and every other row just shows its array name.
 */
package com.taltaria.babyrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.table.USERINFO;
import com.taltaria.babyrecord.view.RoundImageView;

public class MenuPopAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context mContext;
	private String []mName;
	private Boolean hasUnread = false;
	public USERINFO userinfo;
	private ImageLoader imageLoader = ImageLoader.getInstance(); 


	public MenuPopAdapter(Context context,String []Name, USERINFO Userinfo) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mName = Name;
		userinfo = Userinfo;
	}

	/**
	 * Only stores the flag; it shows up the next time getView binds row 2, so callers refresh the
	 * list after changing it.
	 */
	public void setHasUnread(Boolean hasUnread){
		this.hasUnread = hasUnread;
	}
	
	public int getCount() {
		return mName.length;
	}

	public Object getItem(int position) {
		return mName[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.menu_popupwindow_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.user_name);
			holder.userIcon = (RoundImageView) convertView.findViewById(R.id.user_icon);
			holder.readIcon = (ImageView) convertView.findViewById(R.id.read_icon);
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Cleared first so that a recycled view which showed the unread marker for row 2 does not
		// keep it at another position.
		holder.readIcon.setVisibility(View.GONE);
		if (position == 0) {
			if(MyApplication.isLogin && userinfo != null){
				holder.userIcon.setVisibility(View.VISIBLE);
				holder.name.setText(userinfo.userName);
				// Both caches are emptied before each load, so the avatar at userPic is fetched
				// again instead of being served from a cached copy; this clears every image held
				// by the shared ImageLoader, not just this one.
				imageLoader.clearDiscCache();  
				imageLoader.clearMemoryCache();  
				imageLoader.displayImage(userinfo.userPic,holder.userIcon,MyApplication.optionUser);       //装载图片
			}else{
				holder.userIcon.setVisibility(View.GONE);
				holder.name.setText(mName[position]);
			}				
		}else if(position == 2){
			if(hasUnread){
				holder.readIcon.setVisibility(View.VISIBLE);
			}else{
				holder.readIcon.setVisibility(View.GONE);
			}
			holder.name.setText(mName[position]);
			holder.userIcon.setVisibility(View.GONE);
		}else {
			holder.userIcon.setVisibility(View.GONE);
			holder.name.setText(mName[position]);
		}
		convertView.setBackgroundResource(R.drawable.photos_popup_menu_item_background);

		return convertView;
	}

	class ViewHolder {
		TextView name;
		RoundImageView userIcon;
		ImageView readIcon;
	}
	
}
