/*
 * Feeds a list view with article rows: each row shows a category label, the title, the text
 * content and, when the article has an image URL, an image loaded through the shared ImageLoader
 * with the app-wide display options. An empty list is shown as a single placeholder row, so
 * getCount and getView both branch on list.size() being zero and must stay in step.
 */
package com.taltaria.babyrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.table.ARTICLE;

import java.util.List;

public class LearnAdapter extends BaseAdapter {
	
	/**
	 * Held by reference from the constructor, not copied, so the owner can change it and then
	 * refresh the list view.
	 */
	public List<ARTICLE> list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	private Context context;


	public LearnAdapter(Context context, List<ARTICLE> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// Reports one row for an empty list so that getView can return the empty_view placeholder;
		// for 3 articles it returns 3.
		return list.size() == 0 ? 1 : list.size();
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
		if (list.size() != 0) {
			ViewHolder holder = null;
			// 不复用旧视图，它可能是没有 ViewHolder 的空视图
			convertView = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.learn_view, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.article_title);
				holder.content = (TextView) convertView
						.findViewById(R.id.article_content);
				holder.type = (TextView) convertView
						.findViewById(R.id.article_type);
				holder.article_title_no = (TextView) convertView
						.findViewById(R.id.article_title_no);
				holder.img = (ImageView) convertView
						.findViewById(R.id.article_img);
				holder.layout_img = (FrameLayout) convertView
						.findViewById(R.id.layout_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ARTICLE article = list.get(position);
			///***添加分类***/
			int type = article.type;
			// Only types 1 and 2 set a label; since each row is freshly inflated, any other type
			// shows the layout's default text.
			if (type == 1) {
				holder.type.setText("今日宝宝");
			} else if (type == 2) {
				holder.type.setText("妈妈要知道");
			}
			String img = article.img;
			// img must not be null. With no image, the image frame is hidden and the title goes
			// into the separate article_title_no view; with an image it is the reverse, so only
			// one of the two title views is visible.
			if (img.isEmpty()) {
				holder.layout_img.setVisibility(View.GONE);
				holder.article_title_no.setVisibility(View.VISIBLE);
				holder.article_title_no.setText(article.title);
			} else {
				holder.layout_img.setVisibility(View.VISIBLE);
				holder.article_title_no.setVisibility(View.GONE);
				holder.title.setText(article.title);
				imageLoader.displayImage(img, holder.img,
						MyApplication.options); // 装载图片
			}
			holder.content.setText(article.textContent);

		} else {
			convertView = inflater.inflate(R.layout.empty_view, null);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView article_title_no;
		private TextView type;
		private TextView title;
		private TextView content;
		private ImageView img;
		private FrameLayout layout_img;
	}

}
