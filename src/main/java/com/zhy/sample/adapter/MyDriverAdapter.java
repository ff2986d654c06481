/*
 * Lists MyDriverInfo entries with a name, address, price and distance from the device's stored
 * position. getView inflates row views and caches them in a holder tag. On every bind it computes
 * the distance with calculateDistance, from MyApplication's latitude and longitude to the entry's
 * coordinates. calculateDistance applies the haversine formula on a sphere of radius earthRadius
 * and rounds the result up to two decimals.
 */
package com.zhy.sample.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zhy.sample.MyApplication;
import com.zhy.sample.R;
import com.zhy.sample.bean.MyDriverInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

//我的教练页面的适配器
public class MyDriverAdapter extends BaseAdapter {

    private Context context;
    private List<MyDriverInfo> myDrivers;

    public MyDriverAdapter(Context context, List<MyDriverInfo> myDrivers) {
        this.context = context;
        this.myDrivers = myDrivers;
    }

    /**
     * Sphere radius used by calculateDistance. The result comes out in the same unit, and getView
     * labels it in kilometres.
     */
    private static double earthRadius = 6378.137;

    private static double toRadians(double d) {
        return d * Math.PI / 180;
    }

    /**
     * Parses the four coordinate strings as degrees, so a null or non-numeric value throws from
     * Double.parseDouble. Example: two points one degree of latitude apart on one meridian give a
     * = sin²(0.5°) ≈ 7.6e-5 and a central angle of about 0.017453 rad. Then 6378.137 × 0.017453 ≈
     * 111.3195, which is returned as 111.32.
     */
    public static double calculateDistance(String my_lat,String my_lng,String driver_lat,String driver_lng) {
        Double lat1 = Double.parseDouble(my_lat);
        Double lng1 = Double.parseDouble(my_lng);
        Double lat2 = Double.parseDouble(driver_lat);
        Double lng2 = Double.parseDouble(driver_lng);
        double radiansX1 = toRadians(lat1);
        double radiansX2 = toRadians(lat2);
        double deltaLatRadians = radiansX1 - radiansX2;
        double deltaLongRadians = toRadians(lng1) - toRadians(lng2);

        double sinDeltaLat = Math.sin(deltaLatRadians / 2.0);
        double sinDeltaLong = Math.sin(deltaLongRadians / 2.0);
        double a = (sinDeltaLat * sinDeltaLat) +
                (sinDeltaLong * sinDeltaLong) * (Math.cos(radiansX1) * Math.cos(radiansX2));
        double greatCircleDistance = 2.0 * Math.asin(Math.sqrt(a));
        double distance = earthRadius * greatCircleDistance;
        // RoundingMode.UP rounds away from zero at two decimals, so any nonzero remainder lifts
        // the last digit; for example, 0.001 becomes 0.01.
        return new BigDecimal(distance).setScale(2, RoundingMode.UP).doubleValue();
    }


    @Override
    public int getCount() {
        return myDrivers.size();
    }

    @Override
    public Object getItem(int i) {
        return myDrivers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MyDriverHolder holder = null;
        if (view == null) {
            holder = new MyDriverHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_item_my_dirver, null);

            holder.nameView = (TextView) view.findViewById(R.id.list_item_name);
            holder.addressView = (TextView) view.findViewById(R.id.list_item_address);
            holder.distanceView = (TextView) view.findViewById(R.id.list_item_distance);
            holder.priceView = (TextView) view.findViewById(R.id.list_item_price);

            view.setTag(holder);
        } else {
            holder = (MyDriverHolder) view.getTag();
        }

        holder.nameView.setText(myDrivers.get(i).getName());
        holder.addressView.setText(myDrivers.get(i).getAddress());
        // The device coordinates are doubles turned into strings only to fit calculateDistance's
        // string parameters, which parses them straight back.
        holder.distanceView.setText("距离"+calculateDistance(Double.toString(MyApplication.latitude),Double.toString(MyApplication.longitude),myDrivers.get(i).getLat(), myDrivers.get(i).getLng())+"千米");
        holder.priceView.setText("￥" + myDrivers.get(i).getPrice());

        return view;
    }

    private class MyDriverHolder {
        private TextView nameView;
        private TextView addressView;
        private TextView distanceView;
        private TextView priceView;
    }
}
