/*
 * Lists InfoCenter messages in a ListView, each row with a title, date, content and a red marker
 * image. Rows are inflated once, and their views are cached in an InfoCenterHolder tag. Every
 * getView call rebinds all four views from the message at the position, so recycled rows never
 * keep an earlier row's text or marker state.
 */
package com.zhy.sample.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.sample.R;
import com.zhy.sample.bean.InfoCenter;

import java.util.List;

//消息中心界面的ListView适配器
public class InfoCenterAdapter extends BaseAdapter {
    private Context context;
    private List<InfoCenter> infoCenters;

    public InfoCenterAdapter(Context context, List<InfoCenter> infoCenters) {
        this.context = context;
        this.infoCenters = infoCenters;
    }

    @Override
    public int getCount() {
        return infoCenters.size();
    }

    @Override
    public Object getItem(int i) {
        return infoCenters.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        InfoCenterHolder holder = null;
        if (view == null) {
            holder = new InfoCenterHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_item_info_center, null);
            holder.titleView = (TextView) view.findViewById(R.id.list_item_title);
            holder.dateView = (TextView) view.findViewById(R.id.list_item_date);
            holder.contentView = (TextView) view.findViewById(R.id.list_item_content);
            holder.redView = (ImageView) view.findViewById(R.id.list_item_red);

            view.setTag(holder);
        } else {
            holder = (InfoCenterHolder) view.getTag();
        }

        // A title longer than 17 characters is cut to its first 17 plus "...". A 20-character title
        // shows 17 characters and "...", and a title of exactly 17 shows whole. A null title
        // shows an empty string.
        holder.titleView.setText(infoCenters.get(i).getTitle() != null
                ? (infoCenters.get(i).getTitle().length() > 17
                ? infoCenters.get(i).getTitle().substring(0, 17) + "..." : infoCenters.get(i).getTitle()) : "");
        // Date and content are shown as given, without any truncation.
        holder.dateView.setText(infoCenters.get(i).getTime());
        holder.contentView.setText(infoCenters.get(i).getContent());

        // A state of exactly "1" hides the marker, and any other value, null included, shows it.
        // Both branches set the visibility, so a recycled row cannot keep the previous row's
        // setting.
        if ("1".equals(infoCenters.get(i).getState())) {
            holder.redView.setVisibility(View.GONE);
        } else {
            holder.redView.setVisibility(View.VISIBLE);
        }

        // The marker image is set on every bind, whether the marker is visible or hidden.
        holder.redView.setImageResource(R.mipmap.infots);


        return view;
    }

    /**
     * Holds the three TextViews and the marker ImageView of one row.
     */
    private class InfoCenterHolder {
        private TextView titleView;
        private TextView dateView;
        private TextView contentView;
        private ImageView redView;
    }
}
