/*
 * Shows record photo thumbnails in a list, each a centre-cropped ImageView 72 dp tall loaded from
 * the image's thumbUrl.
 */
package com.taltaria.babyrecord.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.table.IMAGES;
import com.taltaria.babyrecord.utils.PhoneUtils;

import java.util.ArrayList;

/**
 * 说明：记录里多张照片的缩略图
 */
public class PhotoListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<IMAGES> list;

	public PhotoListAdapter(Context context, ArrayList<IMAGES> list) {
		this.context = context;
		this.list = list;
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
		// Recycled rows are the ImageViews created below, so the cast is safe and only the image
		// URL changes.
		ImageView img = (ImageView) convertView;
		if (img == null) {
			img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PhoneUtils.dipToPixels(context, 72)));
		}
		// Recycled views are reassigned to the new URL, so a row shows its own thumbnail.
		ImageLoader.getInstance().displayImage(list.get(position).thumbUrl, img, MyApplication.options);
		return img;
	}
}
