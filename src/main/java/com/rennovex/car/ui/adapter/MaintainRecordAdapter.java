/*
 * Feeds a list view of maintenance records and handles taps on its rows. setData keeps the full
 * list in mAllData and puts only records whose flag is 1 into mData, which the rows, check marks
 * and upload state all work on. In edit mode the arrow icon toggles each record's check mark and
 * reports the count to the owning MaintainRecordActivity, so setActivity must be called before
 * that. Outside edit mode a tap opens the detail screen. setUpload, backUpload and
 * setUploadSuccess drive the per-row upload icons, and no method here calls notifyDataSetChanged,
 * so the caller refreshes the list after each change.
 */
package com.rennovex.car.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.maintain.MaintainRecord;
import com.rennovex.car.ui.activity.maintain.MaintainRecordActivity;
import com.rennovex.car.ui.activity.maintain.MaintainRecordDetailActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MaintainRecordAdapter extends BaseAdapter implements
		View.OnClickListener {
	private Context mContext;
	private Activity mActivity;
	private Car mCar;

	/**
	 * Records currently shown; it starts with the one placeholder record added by the constructor.
	 */
	private List<MaintainRecord> mData;
	private boolean mEditable;// 是否可编辑
	/**
	 * Unfiltered list last passed to setData, held by reference and null until setData is called.
	 */
	private List<MaintainRecord> mAllData;
	private int mCheckCount;//选择删除的条数

	/**
	 * Outside edit mode this reports 0 without counting; in edit mode getAllCheck recomputes
	 * mCheckCount first.
	 */
	public int getDeleteCount(){
		if (mEditable) {
			getAllCheck();
			return mCheckCount;
		}else {
			return 0;
		}
		
	}
	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * mData is cleared in place before filtering, so a list obtained earlier from getData empties
	 * and refills too. A null argument leaves no rows. Example: flags 1, 0, 1 show the first and
	 * third records.
	 */
	public void setData(List<MaintainRecord> data) {
		mAllData = data;
		mData.clear();
		if (mAllData != null) {
			for (int i = 0; i < mAllData.size(); i++) {
				if(mAllData.get(i).getFlag()==1){
					mData.add(mAllData.get(i));
				}
			}
		}
	}
	/**
	 * Selecting all sets mCheckCount to the row count. Deselecting sends 0 to the activity but
	 * leaves mCheckCount as it was until getAllCheck recomputes it. mActivity must be a
	 * MaintainRecordActivity.
	 */
	public void setAllChecked(boolean flag){
		for (int i = 0; i < mData.size(); i++) {
			mData.get(i).setCheck(flag);
		}
		if (flag) {
			mCheckCount = getCount();
			((MaintainRecordActivity)mActivity).setCheckCountBtn(mCheckCount);
		}else{
			((MaintainRecordActivity)mActivity).setCheckCountBtn(0);
		}
	}
	public void setEditable(boolean editable) {
		mEditable = editable;
	}

	/**
	 * Seeds one placeholder row dated now with mileage 6000, which stays until setData or clear
	 * removes it.
	 */
	public MaintainRecordAdapter(Context context) {
		mContext = context;
		this.mEditable = false;
		mData = new ArrayList<MaintainRecord>();
		MaintainRecord maintain = new MaintainRecord();
		maintain.setMainDt(String.valueOf(new Date().getTime()));
		maintain.setMainMileage("6000");
		mData.add(maintain);
	}

	public void clear() {
		mData.clear();
	}

	/**
	 * Creates the list if missing and appends, keeping the placeholder and any current rows.
	 */
	public void add(MaintainRecord data) {
		if (mData == null) {
			mData = new ArrayList<MaintainRecord>();
		}
		mData.add(data);
	}

	public void add(List<MaintainRecord> datas) {
		if (mData == null) {
			mData = new ArrayList<MaintainRecord>();
		}
		mData.addAll(datas);
	}
	
	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();

	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MaintainRecord data = mData.get(position);
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.maintain_record_list_item,
					parent, false);
			holder = new ViewHolder();
			holder.txtDate = (TextView) convertView
					.findViewById(R.id.maintain_record_list_item_date);
			holder.imgArrow = (ImageView) convertView
					.findViewById(R.id.maintain_record_list_item_img_arrow);
			holder.imgTicket = (ImageView) convertView
					.findViewById(R.id.maintain_record_list_item_img_ticket);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.maintain_record_list_item_layout);
			holder.txtMeter = (TextView) convertView
					.findViewById(R.id.maintain_record_list_item_meter);

			convertView.setTag(holder);
		}
		// The position is stored under R.id.index on both click targets because recycled views
		// serve other rows; onClick reads it back to find the record.
		holder.imgArrow.setTag(R.id.index, position);
		holder.imgArrow.setOnClickListener(this);
		holder.layout.setTag(R.id.index, position);
		holder.layout.setOnClickListener(this);
		// getMainDt must hold epoch milliseconds as decimal digits; anything else makes
		// Long.parseLong throw NumberFormatException.
		holder.txtDate.setText(DateFormat.format("yyyy.MM.dd",
				Long.parseLong(data.getMainDt())));
		holder.txtMeter.setText(data.getMainMileage());
		// While a record is uploading the ticket shows the loading frame animation; otherwise the
		// background is cleared so the static ticket icon shows.
		if(data.isInUpload()){
			holder.imgTicket.setImageResource(0);
			holder.imgTicket.setBackgroundResource(R.anim.loading_gif);
			// Starting only when not already running keeps a rebind from restarting the animation.
			AnimationDrawable frameAnimation = (AnimationDrawable)holder.imgTicket.getBackground();
	        if (!frameAnimation.isRunning()) {
	        	frameAnimation.start();
	        }
		}else{
			holder.imgTicket.setBackgroundResource(0);
			if (data.getIsUpload() == 1) {//已上传
				holder.imgTicket.setImageResource(R.drawable.public_ticket_icon_s);
			} else {
				holder.imgTicket.setImageResource(R.drawable.public_ticket_icon_us);
			}
			// In edit mode the arrow acts as a checkbox that reflects isCheck; otherwise it is a
			// plain arrow.
			if (mEditable) {
				
				if(data.isCheck()){
					holder.imgArrow.setImageResource(R.drawable.public_select_icon);
				}else{
					holder.imgArrow.setImageResource(R.drawable.public_unselect_icon);
				}
				
			} else {
				holder.imgArrow.setImageResource(R.drawable.public_arrow_icon_us);
			}
		}
		
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag(R.id.index);
		// In edit mode an arrow tap toggles the check mark and updates the icon directly, with no
		// full refresh. getAllCheck then recomputes mCheckCount before the activity gets the
		// all-checked state and the count. Outside edit mode the tap opens the detail.
		if (v instanceof ImageView) {
			ImageView img = (ImageView) v;
			if (mEditable) {

				if (mData.get(position).isCheck()) {
					mData.get(position).setCheck(false);
					img.setImageResource(R.drawable.public_unselect_icon);
				} else {
					mData.get(position).setCheck(true);
					img.setImageResource(R.drawable.public_select_icon);
				}
				((MaintainRecordActivity)mActivity).setToggleButton(getAllCheck());
				((MaintainRecordActivity)mActivity).setCheckCountBtn(mCheckCount);
			} else {
				toMaintainRecordDetail(position);
			}
		}
		// Row taps act only outside edit mode. An ImageView is never a LinearLayout, so one tap
		// never opens the detail twice.
		if (!mEditable) {
			if( v instanceof LinearLayout){
				toMaintainRecordDetail(position);
			}
		}
	}
	/**
	 * Sends the car from setCar, which stays null if setCar was never called, and the record's
	 * auto id under the keys car and maintainId.
	 */
	private void toMaintainRecordDetail(int position) {
		Intent intent = new Intent(mContext, MaintainRecordDetailActivity.class);
		intent.putExtra("car", mCar);
		intent.putExtra("maintainId", mData.get(position).getAutoId());
		mContext.startActivity(intent);
		
	}
	private class ViewHolder {

		private TextView txtDate;// 日期
		private TextView txtMeter;// 公里数
		private ImageView imgArrow;// 右箭头,编辑按钮
		private ImageView imgTicket;// 小票
		private LinearLayout layout;
	}
	public List<MaintainRecord> getData(){
		return mData;
	}
	public List<MaintainRecord> getAllData(){
		return mAllData;
	}
	/**
	 * Flags each not-yet-uploaded record (isUpload 0) as in upload, so that getView shows the
	 * loading animation for it.
	 */
	public void setUpload() {
		for (int i = 0; i < mData.size(); i++) {
			MaintainRecord mainte = mData.get(i);
			if (mainte.getIsUpload() == 0) {
				mainte.setInUpload(true);
			}
		}
		
	}
	
	/**
	 * Clears the in-upload flag on every row, whether or not it was set.
	 */
	public void backUpload(){
		for (int i = 0; i < mData.size(); i++) {
			mData.get(i).setInUpload(false);
		}
	}
	/**
	 * Returns a new list of the checked records, empty when nothing is checked.
	 */
	public List<MaintainRecord> getCheckedData() {
		List<MaintainRecord>results=new ArrayList<MaintainRecord>();
		if (mData == null) {
			return results;
		}
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).isCheck()) {
				results.add(mData.get(i));
			}
		}
		return results;
	}
	/**
	 * Collects records with isUpload 0 into a new list, the same set that setUpload flags.
	 */
	public List<MaintainRecord> getNotUpload() {
		List<MaintainRecord>results = new ArrayList<MaintainRecord>();
		if (mData == null) {
			return results;
		}
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).getIsUpload() == 0) {
				results.add(mData.get(i));
			}
		}
		return results;
	}
	/**
	 * Marks records with isUpload 0 as uploaded but leaves inUpload set, so backUpload is still
	 * needed to stop the animation.
	 */
	public void setUploadSuccess() {
		if (mData == null) {
			return;
		}
		for (int i = 0; i < mData.size(); i++) {
			if(mData.get(i).getIsUpload() == 0){
				mData.get(i).setIsUpload(1);
			}
 		}
		
	}
	public void setCar(Car car) {
		mCar=car;
		
	}
	// Counts the checked records into mCheckCount; returns whether none is unchecked
	public boolean getAllCheck() {
		// Starts from the full count and subtracts one for each unchecked record. Example: three
		// rows with two checked give mCheckCount 2 and return false; an empty list gives 0 and
		// true.
		boolean flag = true;
		mCheckCount = getCount();
		if (mData == null || mData.size()<=0) {
			return flag;
		}
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).isCheck()) {
			}else{
				--mCheckCount;
				flag = false;
			}
		}
		
		return flag;
	}

}
