/*
 * Displays Coupon objects as ListView rows with a name, expiry, price and description. getView
 * inflates the row layout only when no recycled view is given, and keeps the four TextViews in a
 * CouponHolder set as the view's tag. On each call it rewrites all four from the coupon at the
 * position, so no stale text survives recycling.
 */
package com.zhy.sample.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zhy.sample.R;
import com.zhy.sample.bean.Coupon;

import java.util.List;

//优惠券界面的ListView适配器
public class CouponAdapter extends BaseAdapter {

    private Context context;
    private List<Coupon> coupons;

    public CouponAdapter(Context context, List<Coupon> coupons) {
        this.context = context;
        this.coupons = coupons;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int i) {
        return coupons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        CouponHolder holder = null;

        if (view == null) {
            holder = new CouponHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_item_coupon, null);

            holder.nameView = (TextView) view.findViewById(R.id.coupon_name);
            holder.timeView = (TextView) view.findViewById(R.id.coupon_time);
            holder.priceView = (TextView) view.findViewById(R.id.coupon_price);
            holder.describeView = (TextView) view.findViewById(R.id.coupon_describe);

            view.setTag(holder);

        } else {
            holder = (CouponHolder) view.getTag();
        }

        holder.nameView.setText(coupons.get(i).getName());
        // The end time is shown after a fixed validity prefix; through string concatenation, a
        // null end time would appear as the text "null".
        holder.timeView.setText("有效期至" + coupons.get(i).getEndtime());
        holder.priceView.setText(coupons.get(i).getPrice());
        holder.describeView.setText(coupons.get(i).getSynopsis());

        return view;
    }

    /**
     * Caches the row's TextViews so that reusing a row skips the view lookups.
     */
    private class CouponHolder {

        private TextView nameView;
        private TextView timeView;
        private TextView priceView;
        private TextView describeView;

    }
}
