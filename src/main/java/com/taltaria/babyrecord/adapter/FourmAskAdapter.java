/*
 * Binds FOURM question posts to forum_ask_cell rows with title, author, reply count, short date
 * and body text. It reuses recycled rows through a ViewHolder kept in the view tag and shows no
 * image or pinned tag.
 */
package com.taltaria.babyrecord.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.table.FOURM;
import com.taltaria.babyrecord.utils.TimeUtils;

import java.util.ArrayList;

public class FourmAskAdapter extends BaseAdapter {

    public ArrayList<FOURM> list = new ArrayList<FOURM>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private LayoutInflater inflater;

    public FourmAskAdapter(Context context, ArrayList<FOURM> fourmlist) {

        // Keeps the caller's list reference rather than a copy, so getCount and getView see later
        // changes to it.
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

        private TextView fourm_title;
        private TextView fourm_username;
        private TextView fourm_replycount;
        private TextView fourm_date;
        private TextView fourm_content;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Views are looked up once per inflated row; a recycled row returns its holder from the
        // tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.forum_ask_cell, null);
            holder.fourm_content = (TextView) convertView
                    .findViewById(R.id.fourm_content);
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

        holder.fourm_title.setText(fourm.title);
        // End ellipsizing is set again on each bind and only takes effect when the title's line
        // count is limited.
        holder.fourm_title.setEllipsize(TextUtils.TruncateAt.END);
        holder.fourm_username.setText(fourm.userName);
        // Concatenating "" turns the count into a String, so setText does not read it as a
        // resource id.
        holder.fourm_replycount.setText(fourm.replayNum + "");
        holder.fourm_date.setText(TimeUtils.getDateShort(fourm.date));
        // Every field is overwritten on each bind, so a recycled row keeps nothing from the
        // previous post.
        holder.fourm_content.setText(fourm.content);

        return convertView;
    }
}
