/*
 * Shows maintenance-warning rows, each with a name, start and end mileage, remaining mileage and a
 * horizontally clipped bar whose colour depends on the remaining mileage. getView takes every
 * shown value from the MaintainWarnItem at that position. The current-mileage and detail-list
 * members only store, return or empty state the caller supplies.
 */
package com.rennovex.car.ui.adapter;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.common.util.ScreenUtil;
import com.rennovex.car.entity.maintain.MaintainDetail;
import com.rennovex.car.entity.maintain.MaintainWarnItem;

import java.util.List;

public class NMaintainWarnAdapter extends BaseAdapter {
	private int mCurrentMenter;	//当前里程数
	private int imgWidth;
	private Context mContext;
	private static int min = 999999999;

	private List<MaintainWarnItem> mMaintainWarnItems;
	private List<MaintainDetail> mMaintainDetail;

	public NMaintainWarnAdapter(Context context, List<MaintainWarnItem> data){
		mContext = context;
		this.mMaintainWarnItems = data;

		// Screen width minus 82 dp on each side, in pixels. For example, a width of 1080 px with
		// dipTopx 3 gives 1080 − 492 = 588.
		imgWidth = (int)(ScreenUtil.screenWidth - 82f * 2 * ScreenUtil.dipTopx);
	}

	public void setCurrentMenter(int currentMenter){
		this.mCurrentMenter = currentMenter;
	}

	public void setData(List<MaintainDetail> data){
		mMaintainDetail = data;
	}

	public int getCurrentMenter(){
		return mCurrentMenter;
	}
	@Override
	public int getCount() {
		return mMaintainWarnItems == null ? 0 : mMaintainWarnItems.size();
	}

	/**
	 * Empties, in place, the list that was passed to setData.
	 */
	public void clear(){
		if (mMaintainDetail != null) {
			mMaintainDetail.clear();
		}
	}
	@Override
	public Object getItem(int position) {
		return mMaintainWarnItems == null ? null : mMaintainWarnItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		MaintainWarnItem data = mMaintainWarnItems.get(position);

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}else {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.maintain_warn_list_item, parent, false);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.maintain_warn_list_item_txt_name);
			holder.imgLevel = (ImageView) convertView.findViewById(R.id.maintain_warn_list_item_img_level);
			holder.txtMin = (TextView) convertView.findViewById(R.id.maintain_warn_list_item_txt_min);
			holder.txtMax = (TextView) convertView.findViewById(R.id.maintain_warn_list_item_txt_max);
			holder.txtLeftMeter = (TextView)convertView.findViewById(R.id.maintain_warn_list_item_txt_meter);

			// Each row gets its own three ClipDrawables, so setting the level on one row does not
			// change the bar of any other row.
			holder.blueClipDrawable = new ClipDrawable(mContext.getResources().getDrawable(R.drawable.maintain_warn_item_blue_bg),
					Gravity.LEFT, ClipDrawable.HORIZONTAL);
			holder.orangeClipDrawable = new ClipDrawable(mContext.getResources().getDrawable(R.drawable.maintain_warn_item_orange_bg),
					Gravity.LEFT, ClipDrawable.HORIZONTAL);
			holder.redClipDrawable = new ClipDrawable(mContext.getResources().getDrawable(R.drawable.maintain_warn_item_red_bg),
					Gravity.LEFT, ClipDrawable.HORIZONTAL);

			convertView.setTag(holder);
		}
		// txtMax is shown again because the zero-mileage branch hides it and the row may be
		// recycled.
		holder.txtMax.setVisibility(View.VISIBLE);

		int minMeter = data.getStartMileage();
		int maxMeter = data.getEndMileage();

		int level = data.getLevel();
		data.getLeftMileage();
		int leftMeter = data.getLeftMileage();

		// A mileage of 0 shows a fixed text instead of numbers. All three bars are set to level 0,
		// which on a ClipDrawable clips the whole image, so whichever drawable the row already had
		// shows as empty.
		if (data.getMileage() == 0) {
			holder.txtName.setText(data.getName());
			holder.txtMin.setText("视检查结果而定");
			holder.txtLeftMeter.setText("");
			holder.txtMax.setVisibility(View.GONE);

			holder.orangeClipDrawable.setLevel(0);
			holder.blueClipDrawable.setLevel(0);
			holder.redClipDrawable.setLevel(0);
		}else {
			holder.txtLeftMeter.setText(Integer.toString(leftMeter));
			holder.txtName.setText(data.getName());
			holder.txtMin.setText(Integer.toString(minMeter));
			holder.txtMax.setText(Integer.toString(maxMeter));

			// More than 1000 remaining shows blue, 501 to 1000 shows orange, and 500 or less,
			// including negative values, shows red. For example, 800 remaining picks orange.
			if (leftMeter > 1000) {
				holder.imgLevel.setImageDrawable(holder.blueClipDrawable);
				// The item's level is passed straight to the ClipDrawable, whose visible part
				// grows from 0 to 10000.
				holder.blueClipDrawable.setLevel(level);
			}else if (leftMeter > 500) {
				holder.imgLevel.setImageDrawable(holder.orangeClipDrawable);
				holder.orangeClipDrawable.setLevel(level);
			}else {
				holder.imgLevel.setImageDrawable(holder.redClipDrawable);
				holder.redClipDrawable.setLevel(level);
			}
		}
		return convertView;
	}

	private class ViewHolder{
		private TextView txtName;
		private ImageView imgLevel;
		private TextView txtMin;
		private TextView txtMax;
		private TextView txtLeftMeter;

		private ClipDrawable blueClipDrawable;
		private ClipDrawable orangeClipDrawable;
		private ClipDrawable redClipDrawable;
	}
}
