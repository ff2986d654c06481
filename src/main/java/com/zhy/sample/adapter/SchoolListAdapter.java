/*
 * Shows DriverInfo entries as ListView rows with a picture count, name, address, distance, price
 * and school image. Tapping a row's right-hand area opens SchoolDetailActivity. Rows are inflated
 * once, and their views are cached in a SchoolHolder tag; every getView call rebinds the text, the
 * image and the click listener for the current position. The useBzPrice flag, fixed at
 * construction, picks which price field and format all rows use.
 */
package com.zhy.sample.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zhy.sample.R;
import com.zhy.sample.activity.SchoolDetailActivity;
import com.zhy.sample.bean.DriverInfo;

import java.util.List;

public class SchoolListAdapter extends BaseAdapter{
	private Context context;
	private List<DriverInfo> drivers;
	/**
	 * When true, rows show getBz_price as is; when false, they show getPrice followed by the "起"
	 * suffix.
	 */
	private boolean useBzPrice;
	
	public SchoolListAdapter(Context context, List<DriverInfo> drivers, boolean useBzPrice){
		this.useBzPrice = useBzPrice;
		this.context = context;
		this.drivers = drivers;
	}

	
	@Override
	public int getCount() {
		
		return drivers.size();
	}

	
	@Override
	public Object getItem(int position) {
		
		return drivers.get(position);
	}

	
	@Override
	public long getItemId(int position) {
		
		return position;
	}

	
	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		SchoolHolder holder = null;
		if(convertView == null) {
			holder = new SchoolHolder();
			convertView = View.inflate(context, R.layout.show_allschool_item, null);
			holder.picNumView = (TextView) convertView.findViewById(R.id.school_item_picnum);
			holder.nameView = (TextView) convertView.findViewById(R.id.school_item_name);
			holder.addressView = (TextView) convertView.findViewById(R.id.school_item_address);
			holder.distanceView = (TextView) convertView.findViewById(R.id.school_item_distance);
			holder.priceView = (TextView) convertView.findViewById(R.id.school_item_price);
			holder.picView = (ImageView) convertView.findViewById(R.id.school_item_pic);
			holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.all_school_right);
			convertView.setTag(holder);
		}
		else {
			holder = (SchoolHolder) convertView.getTag();
		}
		
		holder.picNumView.setText("推荐图" + drivers.get(position).getImgtotal() + "张");
		holder.nameView.setText(drivers.get(position).getName());
		holder.addressView.setText(drivers.get(position).getAddress());
		// The distance is shown as the string the entry already carries; it is not computed here.
		holder.distanceView.setText(drivers.get(position).getDistance());
		if (useBzPrice) {
			holder.priceView.setText("￥" + drivers.get(position).getBz_price());
		} else  {
			holder.priceView.setText("￥"+drivers.get(position).getPrice()+"起");
		}

		  // Glide loads the school image into picView, showing jzimg while loading and imgn on
		  // failure. Loading into the same ImageView replaces any request left over from the row's
		  // previous use.
		  Glide.with(this.context)
				  .load(drivers.get(position).getSchool_img())
				  .placeholder(R.mipmap.jzimg)
				  .error(R.mipmap.imgn)
				  .into(holder.picView);

		// The listener is replaced on each bind and reads the position captured in this call. A
		// recycled row therefore opens the detail for the entry it now shows, looked up by getId.
		holder.rightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SchoolDetailActivity.start(context, drivers.get(position).getId());
			}
		});

	      
	      Glide.with(this.context)
				      .load(drivers.get(position).getSchool_img())
				      .placeholder(R.mipmap.jzimg)
				      .error(R.mipmap.imgn)
				      .into(holder.picView);
		
		
		return convertView;
	}

	
	
	private final class SchoolHolder {
		TextView picNumView;
		TextView nameView;
		TextView addressView;
		TextView distanceView;
		TextView priceView;
		ImageView picView;
		LinearLayout rightLayout;
	}
}
