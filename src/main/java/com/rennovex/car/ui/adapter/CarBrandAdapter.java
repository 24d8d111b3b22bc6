/*
 * Lists cars handed over through setData, which also triggers a redraw. Rows are recycled through
 * convertView, and the list is empty until data is set.
 */
package com.rennovex.car.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.entity.car.Car;

import java.util.List;

/**
 * 选择车辆的下拉列表：每行显示一辆车的车牌号，顺序与传入的列表一致
 */
public class CarBrandAdapter extends BaseAdapter {
	private Context mContext;
	private List<Car> mCars;

	public CarBrandAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<Car> cars) {
		mCars = cars;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A list that was never set counts as empty.
		return mCars == null ? 0 : mCars.size();
	}

	@Override
	public Car getItem(int position) {
		// Valid only for positions below getCount; with no data set this call fails.
		return mCars.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so ids do not stay stable across calls to setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row layout's root is the TextView itself, as for the ArrayAdapters that share it.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.carbrand_select_list_item, parent, false);
		}
		((TextView) convertView).setText(mCars.get(position).getCarNum());
		return convertView;
	}
}
