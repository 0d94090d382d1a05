/*
 * Shows the replies to a forum thread whose first list entry is the thread itself, so every
 * position is offset by one into the list. A list holding only that entry gives a single
 * placeholder row. Each reply's text goes through convertTags, which escapes it and turns
 * [img]url[/img] markers into img tags, and is shown in a WebView with JavaScript on. Touching an
 * image calls back through ImageClickInterface, exposed to the page as clickListener, which opens
 * ShowWebImageActivity for that url.
 */
package com.taltaria.babyrecord.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.activity.ShowWebImageActivity;
import com.taltaria.babyrecord.table.FOURM_REPLY;
import com.taltaria.babyrecord.view.RoundImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SetJavaScriptEnabled")
public class CommentAdapter extends BaseAdapter {

	public ArrayList<FOURM_REPLY> list = new ArrayList<FOURM_REPLY>();
	Context mContext;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private LayoutInflater inflater;
	int screenWidth;

	public CommentAdapter(Context context, ArrayList<FOURM_REPLY> comments,
			int screenWidth) {

		list = comments;
		mContext = context;
		// Stored as the given width minus 200; e.g. 1080 becomes 880.
		this.screenWidth = screenWidth - 200;

		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		// With only the thread entry there is one placeholder row; otherwise there is one row per
		// reply, e.g. 5 entries give 4 rows.
		return list.size() == 1 ? 1 : list.size() - 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 maps to list index 1; returns null when there are no replies.
		return list.size() > 1 ? list.get(position + 1) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		private RoundImageView user_photo;
		private TextView user_name;
		private WebView user_comment;
		private TextView user_age;
		private TextView floor;
		private TextView datetime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list.size() > 1) {
			// Each call inflates a new row rather than reusing convertView, so each reply gets its
			// own WebView with its own settings and interface.
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fourm_detail_reply_item,
					null);
			holder.user_photo = (RoundImageView) convertView
					.findViewById(R.id.user_photo);
			holder.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.user_comment = (WebView) convertView
					.findViewById(R.id.user_comment);
			holder.datetime = (TextView) convertView
					.findViewById(R.id.fourm_date);
			holder.user_age = (TextView) convertView
					.findViewById(R.id.user_age);
			holder.floor = (TextView) convertView.findViewById(R.id.floor);

			// 第一条是帖子本身，回复从下一条开始
			FOURM_REPLY item = list.get(position + 1);
			imageLoader.displayImage(item.userPhoto, holder.user_photo,
					MyApplication.optionUserheader);
			holder.user_name.setText(item.userName);

			holder.user_comment.setBackgroundColor(Color
					.parseColor("#F1F1F1"));
			// JavaScript and the clickListener interface are set before the page loads, because
			// the generated img tags call window.clickListener.clickImg from ontouchend.
			holder.user_comment.getSettings().setJavaScriptEnabled(true);
			holder.user_comment.addJavascriptInterface(
					new ImageClickInterface(), "clickListener");
			String newContent = convertTags(item.textContent);
			Log.i("Api", newContent + "评论");
			// With a null base URL the page is built only from the converted string.
			holder.user_comment.loadDataWithBaseURL(null, newContent,
					"text/html", "utf-8", null);
			holder.user_age.setText(item.babyAge);
			holder.datetime.setText(getDateShort(item.dateTime));
			// Floor numbers start at 1 for the first reply; e.g. position 0 shows "1楼".
			holder.floor.setText((position + 1) + "楼");
		} else {
			convertView = inflater.inflate(R.layout.comment_empty_view, null);
		}

		return convertView;
	}

	public String convertTags(String text) {
		// Null or empty text is returned unchanged.
		if ((text == null) || (text.length() == 0)) {
			return text;
		}

		// Group 2 captures the url between [img] and [/img] and cannot contain '[', so a url with
		// a bracket is not matched and stays as escaped text.
		String patt = "(\\[img\\])([^\\[]+)(\\[/img\\])";
		Pattern p = Pattern.compile(patt);
		Matcher m = p.matcher(text);
		StringBuilder sb = new StringBuilder();
		int last = 0;
		boolean result = m.find();
		while (result) {

			// Text between tags and the url are HTML-escaped, so the WebView renders reply text
			// literally and only the generated img tags as markup. For example,
			// "a<b[img]x.jpg[/img]" becomes "a&lt;b" followed by an img tag for x.jpg.
			sb.append(TextUtils.htmlEncode(text.substring(last, m.start())));
			sb.append("<img src=\"" + TextUtils.htmlEncode(m.group(2)) + "\""
					+ "style=\"display:block;" + "margin-top:0.5em;"
					+ "margin-bottom:0.5em;" + "max-width:100%;"
					+ "height:auto;width:auto;\""
					+ "ontouchend=\"window.clickListener.clickImg(this.src);"
					+ "return false;\">");
			// The next literal segment starts after this closing tag.
			last = m.end();
			result = m.find();

		}
		// Appends the escaped text after the last match; with no tags this is the whole input,
		// escaped.
		sb.append(TextUtils.htmlEncode(text.substring(last)));
		return sb.toString();
	}

	/**
	 * An instance is exposed to each reply page as window.clickListener, and clickImg receives the
	 * touched image's src.
	 */
	public class ImageClickInterface {

		/**
		 * For html5. This is how html call back to open image detail.
		 */
		@JavascriptInterface
		public void clickImg(String imgurl) {

			// Opens ShowWebImageActivity from the adapter's context, passing the image url in the
			// extra "imgurl".
			Intent intent = new Intent();
			intent.putExtra("imgurl", imgurl);
			intent.setClass(mContext, ShowWebImageActivity.class);
			mContext.startActivity(intent);
		}
	}

	public static String getDateShort(String time) {

		String date = "";
		// Turns "yyyy-MM-dd HH:mm:ss" timestamps into the date part alone; text that fails to
		// parse yields an empty string.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d = sdf1.parse(time);
			date = sdf.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;

	}

}
