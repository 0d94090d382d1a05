/*
 * Binds FOURM posts to forum_cell rows and reuses recycled rows through a ViewHolder stored in the
 * view tag. Pinned posts show a tag and an indented title. Posts with a showImage url get a
 * thumbnail through the shared ImageLoader. Every row gets the author, reply count and short date.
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
import com.taltaria.babyrecord.table.FOURM;
import com.taltaria.babyrecord.utils.TimeUtils;

import java.util.ArrayList;

public class FourmAdapter extends BaseAdapter {

    public ArrayList<FOURM> list = new ArrayList<FOURM>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private LayoutInflater inflater;

    public FourmAdapter(Context context, ArrayList<FOURM> fourmlist) {

        // Keeps the caller's list reference rather than a copy, so changes made through either one
        // are what getCount and getView read.
        list = fourmlist;

        this.inflater = LayoutInflater.from(context);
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

    class ViewHolder {
        private ImageView fourm_img;
        private TextView fourm_tag;
        private TextView fourm_title;
        private TextView fourm_username;
        private TextView fourm_replycount;
        private TextView fourm_date;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Only a new row is inflated and has its views looked up; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.forum_cell, null);
            holder.fourm_img = (ImageView) convertView
                    .findViewById(R.id.fourm_img);
            holder.fourm_tag = (TextView) convertView
                    .findViewById(R.id.fourm_tag);
            holder.fourm_title = (TextView) convertView
                    .findViewById(R.id.fourm_title);
            holder.fourm_username = (TextView) convertView
                    .findViewById(R.id.fourm_username);
            holder.fourm_replycount = (TextView) convertView
                    .findViewById(R.id.fourm_replycount);
            holder.fourm_date = (TextView) convertView
                    .findViewById(R.id.fourm_date);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FOURM fourm = list.get(position);

        // Both branches set the tag's visibility, because a recycled row may still show the
        // previous post's state.
        if (fourm.isTop == 1) {
            // 置顶帖：标题前留出置顶标签的位置
            holder.fourm_tag.setVisibility(View.VISIBLE);
            // Five tab characters push the title text to the right.
            holder.fourm_title.setText("\t\t\t\t\t" + fourm.title);
        } else {
            holder.fourm_tag.setVisibility(View.GONE);
            holder.fourm_title.setText(fourm.title);
        }

        // An empty showImage hides the thumbnail, and both branches set visibility for recycled
        // rows; showImage must not be null.
        if (!fourm.showImage.equals("")) {

            holder.fourm_img.setVisibility(View.VISIBLE);
            imageLoader.displayImage(fourm.showImage, holder.fourm_img,
                    MyApplication.options);
        } else
            holder.fourm_img.setVisibility(View.GONE);

        holder.fourm_username.setText(fourm.userName);
        // Concatenating "" makes a String; setText with a bare int would be read as a string
        // resource id.
        holder.fourm_replycount.setText(fourm.replayNum + "");
        holder.fourm_date.setText(TimeUtils.getDateShort(fourm.date));

        return convertView;
    }

}
