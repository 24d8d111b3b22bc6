/*
 * Binds a list of maintenance records to rows showing date, price and mileage, and has two modes:
 * in browse mode a tap on a row or its arrow opens that record's detail screen, and in edit mode
 * the arrow toggles the record's check flag. Check state lives on the records themselves.
 * getAllCheck recomputes mCheckCount from them, and after each change the host
 * NMaintainRecordActivity is told whether all records are checked and how many are. The context
 * must be that activity, because the click handlers cast it to it.
 */
package com.rennovex.car.ui.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.rennovex.car.ui.activity.maintain.NMaintainRecordActivity;
import com.rennovex.car.ui.activity.maintain.NMaintainRecordDetailActivity;

import java.util.List;

public class NMaintainRecordAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener{
	
	
	/**
	 * Held by reference, so clear() and check changes act on the caller's list, and getData()
	 * hands back that same list.
	 */
	private List<MaintainRecord> maintainRecordDatas;
	private Context mContext;
	private Car mCar;
	/**
	 * True in edit mode. It chooses the arrow icon and what clicks do, and is changed only through
	 * setEditable.
	 */
	private boolean mEditable;
	/**
	 * Number of checked records. It is valid only right after getAllCheck() runs, which is why the
	 * click handlers read it straight after that call.
	 */
	private int mCheckCount;

	public NMaintainRecordAdapter(Context context, List<MaintainRecord> ps, Car car) {
		mContext = context;
		this.maintainRecordDatas = ps;
		mCar=car;
	}
	
	/**
	 * Empties the caller's list in place rather than replacing the reference.
	 */
	public void clear(){
		this.maintainRecordDatas.clear();
	}

	public int getCount() {
		return maintainRecordDatas == null ? 0 : maintainRecordDatas.size();
	}

	public Object getItem(int position) {
		return maintainRecordDatas == null ? null : maintainRecordDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns 0 outside edit mode. In edit mode it recounts the checked records through
	 * getAllCheck().
	 */
	public int getDeleteCount(){
		int cou = 0;
		if(mEditable){
			this.getAllCheck();
			cou=mCheckCount;
		}
		return cou;
	}
	
	/**
	 * Starts mCheckCount at the full count and subtracts one for each unchecked record. Example: 5
	 * records with 2 unchecked return false and leave mCheckCount at 3, while an empty or null
	 * list returns true with mCheckCount 0.
	 */
	public boolean getAllCheck(){
		boolean flag = true;
		mCheckCount = getCount();
		if(this.maintainRecordDatas != null && this.maintainRecordDatas.size() > 0){
			for(int i =0 ;i < this.maintainRecordDatas.size(); i++){
				if(!this.maintainRecordDatas.get(i).isCheck()){
					flag = false;
					mCheckCount--;
				}
			}
		}
		return flag;
	}
	
	
	public void setEditable(boolean editable){
		mEditable=editable;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		MaintainRecord p = maintainRecordDatas.get(position);
		
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.n_maintain_record_list_item, parent, false);
			holder = new ViewHolder();
			holder.txtDate = (TextView) convertView.findViewById(R.id.n_maintain_record_list_item_date);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.n_maintain_record_list_item_layout);
			holder.txtMeter = (TextView) convertView.findViewById(R.id.n_maintain_record_list_item_meter);
			holder.arrow = (ImageView) convertView.findViewById(R.id.n_maintain_record_list_item_arrow);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.n_maintain_record_list_item_price);
			convertView.setTag(holder);
		}
			// Rows are recycled, so the position tag is rewritten on each bind, and the click
			// handlers read it to find their record.
			holder.layout.setTag(R.id.index, position);
			holder.arrow.setTag(R.id.index, position);
			holder.layout.setOnClickListener(this);
			holder.layout.setOnLongClickListener(this);
			holder.arrow.setOnClickListener(this);
			
			// getMainDt() must hold epoch milliseconds as a decimal string, because Long.parseLong
			// throws NumberFormatException otherwise.
			holder.txtDate.setText(DateFormat.format("yyyy-MM-dd", Long.parseLong(p.getMainDt())));
			// The price string is shown with two decimals, so "12.5" becomes "12.50". A
			// non-numeric price throws NumberFormatException.
			holder.txtPrice.setText(String.format("%.2f", Double.valueOf(p.getMainPrice())));
			holder.txtMeter.setText(p.getMainMileage());
			holder.arrow.setBackgroundResource(0);
			// In edit mode the arrow shows the record's check state; otherwise it shows a plain
			// arrow.
			if(mEditable){
				if(p.isCheck()){
					holder.arrow.setImageResource(R.drawable.public_select_icon);
				}else{
					holder.arrow.setImageResource(R.drawable.public_unselect_icon);
				}
			}else{
				holder.arrow.setImageResource(R.drawable.public_arrow_icon_us);
			}
			return convertView;
		}
	
	private class ViewHolder {
		private TextView txtDate;
		private TextView txtMeter;
		private TextView txtPrice;
		private LinearLayout layout;
		private ImageView arrow;
	}
	
	/**
	 * Passes the car, the row index and the record's auto id to the detail screen, which is
	 * started for a result with request code 0 on the host activity.
	 */
	private void toMaintainRecordDetail(int index){
		Intent i = new Intent(mContext, NMaintainRecordDetailActivity.class);
		i.putExtra("car", mCar);
		i.putExtra("index", index);
		i.putExtra("maintainId", this.maintainRecordDatas.get(index).getAutoId());
		((NMaintainRecordActivity) mContext).startActivityForResult(i, 0);
	}
	
	/**
	 * Acts only in browse mode: it checks the pressed record, asks the host to enter edit mode,
	 * then reports the all-checked state and the count. It returns false, so the long press is not
	 * marked as consumed.
	 */
	public boolean onLongClick(View v) {
		if(!mEditable){
			int index = (Integer) v.getTag(R.id.index);		
      		this.maintainRecordDatas.get(index).setCheck(true);
      		((NMaintainRecordActivity) mContext).edit();
      		((NMaintainRecordActivity) mContext).setToggleButton(this.getAllCheck());
      		((NMaintainRecordActivity) mContext).setCheckCountBtn(mCheckCount);
		}
		return false;
	}

	public void onClick(View v) {
		int index = (Integer) v.getTag(R.id.index);
		// In edit mode the arrow toggles the check flag and swaps its own icon at once, without
		// redrawing the list. In browse mode it opens the detail screen, as a row tap does.
		if (v instanceof ImageView) {
			ImageView img = (ImageView) v;
			if(mEditable){
				if(this.maintainRecordDatas.get(index).isCheck()){
					this.maintainRecordDatas.get(index).setCheck(false);
					img.setImageResource(R.drawable.public_unselect_icon);
				}else{
					this.maintainRecordDatas.get(index).setCheck(true);
					img.setImageResource(R.drawable.public_select_icon);
				}
				((NMaintainRecordActivity) mContext).setToggleButton(this.getAllCheck());
				((NMaintainRecordActivity) mContext).setCheckCountBtn(mCheckCount);
			}else{
				toMaintainRecordDetail(index);
			}
		}
		// Row taps in edit mode do nothing; only the arrow toggles.
		if ((!mEditable) && (v instanceof LinearLayout)) {
			toMaintainRecordDetail(index);
		}
	}
    
	/**
	 * Sets every record's flag and reports either the full count or 0 to the host. mCheckCount is
	 * not updated here and is recomputed on the next getAllCheck().
	 */
	public void setAllChecked(boolean flag){
		for(int i=0;i<this.maintainRecordDatas.size();i++){
			this.maintainRecordDatas.get(i).setCheck(flag);
		}
		if(flag){
			((NMaintainRecordActivity) mContext).setCheckCountBtn(this.getCount());
		}else{
			((NMaintainRecordActivity) mContext).setCheckCountBtn(0);
		}
	}
	
	public List<MaintainRecord> getData(){
		return maintainRecordDatas;
	}
	
}
