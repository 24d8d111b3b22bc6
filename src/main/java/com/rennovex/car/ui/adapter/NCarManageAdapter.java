/*
 * Shows the user's cars as list rows with number, brand and series, model, OBD sequence and a mark
 * on the default car. Data arrives through setData, which keeps the caller's list, or through add,
 * which creates a list when none is set. clear and both add methods change the list under mLock
 * and then call notifyDataSetChanged, while setData does not notify.
 */
package com.rennovex.car.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.car.Car;

import java.util.ArrayList;
import java.util.List;

public class NCarManageAdapter extends BaseAdapter {
	private Context mContext;
	private List<Car> mData;
	/**
	 * Guards the list changes made in clear and both add methods.
	 */
	private Object mLock = new Object();
	public NCarManageAdapter(Context context){
		mContext = context;
	}
	
	public void setData(List<Car> data){
		mData = data;
	}
	
	/**
	 * With no list yet only the refresh happens; otherwise the list, possibly the caller's from
	 * setData, is emptied in place.
	 */
	public void clear(){
		if(mData != null){
			synchronized(mLock){
				mData.clear();
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Creates the list on first use, so add works without setData.
	 */
	public void add(Car data){
		if(mData == null){
			mData = new ArrayList<Car>();
		}
		synchronized(mLock){
			mData.add(data);
		}
		this.notifyDataSetChanged();
	}
	
	public void add(List<Car> datas){
		if(mData == null){
			mData = new ArrayList<Car>();
		}
		synchronized(mLock){
			mData.addAll(datas);
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	/**
	 * Narrows the return type to Car so callers need no cast; it returns null only while no list
	 * has been set.
	 */
	@Override
	public Car getItem(int position) {
		return mData == null ? null : mData.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
		
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Car car = mData.get(position);
		ViewHolder holder;
		if(convertView != null){
			holder = (ViewHolder)convertView.getTag();
			
		}else{
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.nn_car_manage_list_item,
					parent, false);
			holder = new ViewHolder();
			holder.textNum = (TextView) convertView.findViewById(R.id.n_car_manage_num_tv);
			holder.textBrand = (TextView) convertView.findViewById(R.id.n_car_manage_brand_tv);
			holder.textmodel = (TextView) convertView.findViewById(R.id.n_car_manage_model_tv);
			holder.textSn = (TextView) convertView.findViewById(R.id.n_car_manage_sn_tv);
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.n_car_manage_logo);
			holder.defButton = (ImageButton) convertView.findViewById(R.id.n_car_manage_default_btn);
			
			convertView.setTag(holder);
		}
		
		holder.textNum.setText(car.getCarNum());
		// Brand and series are joined with one space; Java string concatenation writes null for a
		// missing part.
		holder.textBrand.setText(car.getCarBrand()+" "+car.getCarSet());
		holder.textmodel.setText(car.getCarModel());
		// Falls back to the text 暂无记录 when StringUtil.isNullOrEmpty reports no OBD sequence.
		holder.textSn.setText(StringUtil.isNullOrEmpty(car.getObdSeq()) ? "暂无记录" : car.getObdSeq());
		
		// Only carDefault 1 shows the selected icon, set as the button background; any other value
		// shows the unchecked one.
		if (car.getCarDefault() == 1) {
			holder.defButton.setBackgroundResource(R.drawable.public_select_icon);
		}else{
			holder.defButton.setBackgroundResource(R.drawable.common_unchecked);
		}
		
		return convertView;
	}
	/**
	 * Stored in the row view's tag, so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder{
		private ImageView ivLogo;
		private ImageButton defButton;
		private TextView textNum,textBrand,textmodel,textSn;
	}

}
