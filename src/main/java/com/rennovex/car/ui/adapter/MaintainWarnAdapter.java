/*
 * Builds one progress row per maintenance item, showing how far the current mileage set by
 * setCurrentMenter has advanced through that item's service interval. getView picks the interval
 * bounds from the item and derives the share already driven on a 0 to 10000 scale, along with the
 * distance left. It draws that share as a horizontally clipped bar that turns orange at 80
 * percent. The mileage must be set before the list is drawn and defaults to 0. setData keeps the
 * caller's list by reference, and nothing here calls notifyDataSetChanged.
 */
package com.rennovex.car.ui.adapter;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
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

import java.util.ArrayList;
import java.util.List;

public class MaintainWarnAdapter extends BaseAdapter {
	private Context mContext;
	private Handler mHandler;
	private List<MaintainDetail> mMaintainDetail;
	private int mCurrentMenter;
	private int imgWidth;
	private int minLevel;
	
	public MaintainWarnAdapter(Context context){
		mContext=context;
		mHandler = new Handler();
		// Bar width in pixels: the screen width minus 164 units scaled by ScreenUtil.dipTopx.
		imgWidth = (int) (ScreenUtil.screenWidth - 164 * ScreenUtil.dipTopx);
		// Smallest level drawn, the share of the bar that 10 scaled units cover. Example:
		// screenWidth 1080 and dipTopx 2 give imgWidth 752 and minLevel 265.
		minLevel = (int) (100*100 * ScreenUtil.dipTopx * 10 / imgWidth);
		mMaintainDetail=new ArrayList<MaintainDetail>();
	}
	
	public void setCurrentMenter(int Menter){
		mCurrentMenter=Menter;
	}
	public void setData(List<MaintainDetail> MaintainDetail){
		this.mMaintainDetail=MaintainDetail;
	}
	public int getCurrentMenter(){
		return mCurrentMenter;
	}
	
	/**
	 * Empties the list passed to setData in place, so the caller's list is emptied too.
	 */
	public void clear(){
		if(mMaintainDetail != null){
			mMaintainDetail.clear();
		}
	}
	@Override
	public int getCount() {
		return mMaintainDetail == null ? 0 : mMaintainDetail.size();
	}

	@Override
	public Object getItem(int position) {
		return mMaintainDetail==null ? null : mMaintainDetail.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MaintainDetail data = mMaintainDetail.get(position);
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}else{
			LayoutInflater inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.maintain_warn_list_item,parent,false);
			holder=new ViewHolder();
			holder.txtName=(TextView)convertView.findViewById(R.id.maintain_warn_list_item_txt_name);
			holder.imgLevel=(ImageView)convertView.findViewById(R.id.maintain_warn_list_item_img_level);
			holder.txtMin=(TextView)convertView.findViewById(R.id.maintain_warn_list_item_txt_min);
			holder.txtMax=(TextView)convertView.findViewById(R.id.maintain_warn_list_item_txt_max);
			holder.txtMeter=(TextView)convertView.findViewById(R.id.maintain_warn_list_item_txt_meter);
			// Each row gets its own clip drawables, so setting one row's level does not change
			// another row's bar.
			holder.blueClipDrawable=new ClipDrawable(mContext.getResources().getDrawable(R.drawable.maintain_warn_item_blue_bg),Gravity.LEFT,ClipDrawable.HORIZONTAL);
			holder.orangeClipDrawable=new ClipDrawable(mContext.getResources().getDrawable(R.drawable.maintain_warn_item_orange_bg),Gravity.LEFT,ClipDrawable.HORIZONTAL);
			
			convertView.setTag(holder);
		}
		int mMin=0;
		int mMax=0;
		// Items marked canFound span one getMeter interval from their current maintenance mileage.
		// The rest choose bounds by where the current mileage falls against fMeter and sMeter.
		// Example: fMeter 5000, sMeter 10000, meter 5000 and current 12000 give min 10000 and max
		// 15000, while current 3000 gives 0 to 5000.
		if(data.isCanFound()){
			mMin=data.getCurrentMaintainMeter();
			mMax=mMin+data.getMeter();
		}else{
			if(data.getfMeter()<mCurrentMenter&&mCurrentMenter<=data.getsMeter()){
				mMin=data.getfMeter();
				mMax=data.getsMeter();
			}else if(mCurrentMenter<=data.getfMeter()){
				mMin=0;
				mMax=data.getfMeter();
			}else{
				if(mCurrentMenter>data.getsMeter()){
					mMin=data.getsMeter();
					mMax=mMin+data.getMeter();
				}
			}
		}
		
		// Negative when the current mileage is below min; the resulting negative level then falls
		// under minLevel and becomes 0.
		int meter=mCurrentMenter-mMin;
		int level=0;
		int residueLevel=0;
		
		// Equal bounds occur, for example, with canFound and meter 0. The long cast in the
		// division keeps meter times 10000 from overflowing int once meter passes about 214748.
		if(mMax-mMin==0){//防止分母为零
			level=0;
		}else{
			// Share of the interval already driven, on the 0..10000 clip scale: min 5000, max
			// 10000 and current 7500 give 5000.
			level=(int)((long)meter*100*100/(mMax-mMin));
		}
		
		// Example: min 10000, max 15000 and current 14000 leave 1000 with level 8000, which draws
		// orange; past max the remainder is 0, and before min it is the whole interval.
		if(mMax-mCurrentMenter<0){
			residueLevel=0;
		}else if(mCurrentMenter<mMin){
			residueLevel=mMax-mMin;
		}else{
			residueLevel=mMax-mCurrentMenter;
		}
		
		
		holder.txtMeter.setText(Integer.toString(residueLevel));
		holder.txtName.setText(data.getName());
		holder.txtMin.setText(Integer.toString(mMin));
		holder.txtMax.setText(Integer.toString(mMax));
		// Levels too small for the minimum bar width become 0, and anything past the end is capped
		// at the full 10000.
		if (level<minLevel) {
			level=0;
		}
		if(level>100*100){
			level=100*100;
		}
		// From 8000, 80 percent of the interval, the orange drawable replaces the blue one.
		if(level>=80*100){
			holder.imgLevel.setImageDrawable(holder.orangeClipDrawable);
			holder.orangeClipDrawable.setLevel(level);
		}else{
			holder.imgLevel.setImageDrawable(holder.blueClipDrawable);
			holder.blueClipDrawable.setLevel(level);
		}
		return convertView;
	}
	
	private class ViewHolder{
		private TextView txtName;
		private TextView txtMin;
		private TextView txtMax;
		private TextView txtMeter;
		private ImageView imgLevel;
		private ClipDrawable blueClipDrawable;
		private ClipDrawable orangeClipDrawable;
	}
}
