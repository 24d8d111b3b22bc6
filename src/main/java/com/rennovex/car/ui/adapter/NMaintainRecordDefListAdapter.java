/*
 * Binds a list of maintenance items to rows that each have a check box and a mileage that can be
 * edited in place, and records every check or uncheck as changes to lists and sets the caller
 * owns. The constructor keeps references to the caller's collections and copies the user records
 * into mOriginalCarDefMaintains, so records that existed at construction can still be found after
 * they are unchecked. getView fills each row from car-type defaults and then from any user record,
 * and installs the click and text listeners. Check clicks move records among the user list, the
 * deletion list and the pending-deletion list. Tapping a checked row's mileage opens an editor
 * whose text flows back through setData. Editing state (isEditing, editIndex, tv, mileage) is
 * shared by all rows, and setTvShow hides every tracked editor, so opening one editor closes any
 * other.
 */
package com.rennovex.car.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.maintain.CarDefMaintain;
import com.rennovex.car.entity.maintain.CarTypeMaintain;
import com.rennovex.car.entity.maintain.MaintainItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NMaintainRecordDefListAdapter extends BaseAdapter {

	/**
	 * Originally present records the user unchecked. A record is added on uncheck and removed
	 * again if the item is rechecked.
	 */
	private List<CarDefMaintain> deleteDefMaintains;
	private List<CarTypeMaintain> mMaintainTypes;
	private List<CarDefMaintain> mOriginalCarDefMaintains;
	/**
	 * Records already pending deletion. Checking or unchecking only toggles their flag between 0
	 * and 1; they are never moved to another list.
	 */
	private List<CarDefMaintain> toDelDefMaintains;
	/**
	 * Every distinct row view getView has returned, used by setTvShow to hide editors. Its size
	 * follows the number of recycled views, not the item count.
	 */
	private List<View> views;
	/**
	 * Auto IDs of items that are currently checked. Tapping a mileage opens the editor only for
	 * these items.
	 */
	private Set<Long> checkIdSet;
	/**
	 * Auto IDs of items that have an existing record. These decide whether an uncheck moves the
	 * record to deleteDefMaintains or just drops it from the user list.
	 */
	private Set<Long> idSet;
	private MaintainItem mMaintainItem;
	private boolean isEditing = false;
	private int editIndex = -1;
	/**
	 * Last value parsed by setData. It is written back into tv when the open editor is closed.
	 */
	private int mileage = 0;
	/**
	 * Mileage label of the row being edited, set when its editor opens.
	 */
	private TextView tv;
	private List<MaintainItem> mMaintainItems;
	private List<CarDefMaintain> mCarDefMaintaindatas;
	private Context mContext;

	public NMaintainRecordDefListAdapter(Context context,
			CarApplication app,
			List<MaintainItem> items,
			Set<Long> checkIdSet,
			Set<Long> idSet,
			List<CarDefMaintain> deleteDefMaintains,
			List<CarDefMaintain> datas,
			List<CarTypeMaintain> types,
			List<CarDefMaintain> delDatas) {
		super();
		this.mContext = context;
		this.mMaintainItems = items;
		this.checkIdSet = checkIdSet;
		this.idSet = idSet;
		this.mCarDefMaintaindatas = datas;
		this.deleteDefMaintains = deleteDefMaintains;
		this.mMaintainTypes = types;
		this.toDelDefMaintains = delDatas;
		views = new ArrayList<View>();
		// Copy taken at construction, so a record removed from mCarDefMaintaindatas can still be
		// looked up by item ID and restored.
		mOriginalCarDefMaintains = new ArrayList<CarDefMaintain>();
		mOriginalCarDefMaintains.addAll(datas);
		List<CarDefMaintain> d = new ArrayList<CarDefMaintain>();
	}

	@Override
	public int getCount() {
		return mMaintainItems == null ? 0 : mMaintainItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mMaintainItems == null ? null : mMaintainItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Long maintainItemId = ((MaintainItem)getItem(position)).getAutoID();
		final MaintainItem maintainItem = mMaintainItems.get(position);
		final ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.n_maintain_record_def_list_item, parent, false);
			holder = new ViewHolder();
			holder.maintainItemName = (TextView) convertView.findViewById(R.id.n_maintain_record_def_list_item_name);
			holder.mileageTv = (TextView) convertView.findViewById(R.id.n_maintain_record_def_list_item_mileage);
			holder.mileageEt = (EditText) convertView.findViewById(R.id.n_maintain_record_def_curtmileage_et);
			holder.maintainItemCheck = (CheckBox)convertView.findViewById(R.id.n_maintain_record_def_list_item_check);
			convertView.setTag(holder);

		}else {
			holder = (ViewHolder)convertView.getTag();
		}

		// The old watcher is detached before the setText calls below. Otherwise binding alone
		// would run setData and reset the matching record's upload state to 0.
		if (holder.watcher != null) {
			holder.mileageEt.removeTextChangedListener(holder.watcher);
		}

		// A recycled row may still be showing its editor, so each bind starts with the label
		// visible.
		holder.mileageTv.setVisibility(View.VISIBLE);
		holder.mileageEt.setVisibility(View.GONE);

		if (position == editIndex) {
			holder.mileageTv.setVisibility(View.VISIBLE);
			holder.mileageEt.setVisibility(View.GONE);
		}

		// The tag holds the row's current position. The listeners read it when they fire, so a
		// recycled row acts on the item it now shows, not on the one it was first built for.
		holder.mileageEt.setTag(position);

		holder.maintainItemName.setText(maintainItem.getName());
		holder.maintainItemCheck.setChecked(false);

		// The item starts at 0 so it shows 0 when it has no record. The car-type loop then
		// overrides this, and the user-record loop runs last and wins. For a type mileage of 5000
		// and a user mileage of 7000, the row shows 7000 with the box ticked.
		maintainItem.setMainMileage(0);

		//从车型定义维护中拿出项目对应的默认值放进ViewHolder
		holder.mileageTv.setText(String.valueOf(maintainItem.getMainMileage()));
		for (CarTypeMaintain cartype : mMaintainTypes) {
			if (cartype.getCmlID() == maintainItem.getAutoID()) {
				holder.mileageTv.setText(String.valueOf(cartype.getMainMileage()));
				holder.mileageEt.setText(String.valueOf(cartype.getMainMileage()));
				maintainItem.setMainMileage(cartype.getMainMileage());
				break;
			}
		}

		//从用户自定义维护中拿出项目对应的默认值放进ViewHolder
		for (CarDefMaintain carDefMaintain : mCarDefMaintaindatas) {
			if (carDefMaintain.getCmlID() == maintainItem.getAutoID()) {
				holder.maintainItemCheck.setChecked(true);
				holder.mileageTv.setText(String.valueOf(carDefMaintain.getMainMileage()));
				holder.mileageEt.setText(String.valueOf(carDefMaintain.getMainMileage()));

				maintainItem.setMainMileage(carDefMaintain.getMainMileage());
				break;
			}

		}

		// Tapping anywhere on the row closes an open editor and writes the last parsed mileage
		// back into its label.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEditing) {
					tv.setText(mileage + "");
					setTvShow();
					editIndex = -1;
					isEditing = false;
				}
			}
		});

		holder.maintainItemCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = (Integer) holder.mileageEt.getTag();
				mMaintainItem = mMaintainItems.get(index);
				// A CheckBox toggles itself before its click listener runs, so isChecked() is
				// already the new state.
				if (holder.maintainItemCheck.isChecked()) {
					holder.maintainItemCheck.setChecked(true);
					checkIdSet.add(maintainItem.getAutoID());

					// an item already pending deletion is simply restored
					for (CarDefMaintain cdm : toDelDefMaintains) {
						if (cdm.getCmlID() == mMaintainItem.getAutoID()) {
							cdm.setIsUpload(0);
							cdm.setFlag(0);
							return;
						}
					}
				    if (idSet.contains(mMaintainItem.getAutoID())) {
				    	for (CarDefMaintain carDefMaintain : mOriginalCarDefMaintains) {
				    		if (carDefMaintain.getCmlID() == mMaintainItem.getAutoID()) {
				    			// This test stops a repeated check from adding the same record
				    			// twice.
				    			if (!mCarDefMaintaindatas.contains(carDefMaintain)) {
				    				carDefMaintain.setIsUpload(0);
				    				carDefMaintain.setFlag(0);
									mCarDefMaintaindatas.add(carDefMaintain);
									deleteDefMaintains.remove(carDefMaintain);
								}
								break;
							}
						}
				    	return;
					}
					boolean isNotInCarType = true;
					for (CarTypeMaintain carType : mMaintainTypes) {
						if (carType.getCmlID() == mMaintainItem.getAutoID()) {
							CarDefMaintain carDefMaintain = new CarDefMaintain();
							setDefMaintain(carType, carDefMaintain);
							mCarDefMaintaindatas.add(carDefMaintain);
							isNotInCarType = false;
							break;
						}
					}

					if (isNotInCarType) {
						CarDefMaintain carDefMaintain = new CarDefMaintain();
						carDefMaintain.setCarID(DataManager.current_car.getCarId());
						if (!checkIdSet.contains((long)carDefMaintain.getCmlID())) {
							carDefMaintain.setCmlID(Integer.valueOf(String.valueOf(mMaintainItem.getAutoID())));
							carDefMaintain.setStatus(1);
							carDefMaintain.setFlag(0);
							carDefMaintain.setMainMileage(mMaintainItem.getMainMileage());
							carDefMaintain.setfMainByM(mMaintainItem.getMainMileage());
							// With no car-type default, the second mileage is twice the first. For
							// example, 5000 gives fMainByM 5000 and tMainByM 10000.
							carDefMaintain.settMainByM(mMaintainItem.getMainMileage() * 2);
							// The link ID joins the car ID, the item ID, the current milliseconds
							// and a random int from 100 to 999.
							carDefMaintain.setLinkID( "" + DataManager.current_car.getCarId()
									+ mMaintainItem.getAutoID()
									+ System.currentTimeMillis()
									+ (int)((1 + Math.random() * 9) * 100));

							mCarDefMaintaindatas.add(carDefMaintain);
						}
					}
				}else {
					holder.maintainItemCheck.setChecked(false);

					// an item already pending deletion is only flagged as deleted
					for (CarDefMaintain cdm : toDelDefMaintains) {
						if (cdm.getCmlID() == mMaintainItem.getAutoID()) {
							cdm.setIsUpload(0);
							cdm.setFlag(1);
							checkIdSet.remove(maintainItem.getAutoID());
							setTvShow();
							return;
						}
					}
					if (idSet.contains(mMaintainItem.getAutoID())) {
						for (CarDefMaintain carDefMaintain : mOriginalCarDefMaintains) {
				    		if (carDefMaintain.getCmlID() == mMaintainItem.getAutoID()) {
				    			// The loop breaks right after the remove, so the list is not
				    			// iterated after it changes.
				    			mCarDefMaintaindatas.remove(carDefMaintain);
				    			if (!deleteDefMaintains.contains(carDefMaintain)) {
				    				carDefMaintain.setIsUpload(0);
				    				deleteDefMaintains.add(carDefMaintain);
								}
								break;
							}
				    	}
					}else {
						for (CarDefMaintain cdm : mCarDefMaintaindatas) {
							if (cdm.getCmlID() == mMaintainItem.getAutoID()) {
								mCarDefMaintaindatas.remove(cdm);
								break;
							}
						}
					}

					checkIdSet.remove(maintainItem.getAutoID());
					setTvShow();
				}
			}
		});
		holder.mileageTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any open editor is closed and its value written back before this row's editor
				// opens.
				setTvShow();
				if (isEditing) {
					tv.setText(mileage + "");
					setTvShow();
				}


				// Only checked items are editable. The cursor is placed after the last digit, and
				// the row's position is kept in editIndex.
				if (checkIdSet.contains(maintainItemId)) {
					holder.mileageEt.setText(maintainItem.getMainMileage()+"");
					isEditing = true;
					holder.mileageTv.setVisibility(View.GONE);
					holder.mileageEt.setVisibility(View.VISIBLE);
					holder.mileageEt.requestFocus();
					holder.mileageEt.setSelection(String.valueOf(maintainItem.getMainMileage()).length());
					tv = holder.mileageTv;
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Opens the soft keyboard for the editor that just took focus.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					editIndex = (Integer) holder.mileageEt.getTag();
				}
			}
		});
		// Each bind replaces the row's watcher after the text is set. The watcher reads the tag
		// when it fires, so it updates the currently bound position.
		holder.watcher = new CustTextWatch(holder) {

			@Override
			public void afterTextChanged(Editable s, ViewHolder holder) {
				int index = (Integer) holder.mileageEt.getTag();
				setData(s.toString(), index);
			}
		};
		holder.mileageEt.addTextChangedListener(holder.watcher);
		// Views are only added once, so recycled rows are not listed twice for setTvShow.
		if (!views.contains(convertView)) {
			views.add(convertView);
		}
		return convertView;
	}

	/**
	 * Writes typed text into the item at the given position and into its matching user record,
	 * which is then marked for upload again. Empty text instead sets mileage to the item's current
	 * value, so closing the editor shows that value unchanged.
	 */
	public void setData(String s, int position) {
		mMaintainItem = mMaintainItems.get(position);
		if (!StringUtil.isNullOrEmpty(s)) {
			mileage = Integer.valueOf(s);
			mMaintainItem.setMainMileage(Integer.valueOf(s));
			for (CarDefMaintain maintain : mCarDefMaintaindatas) {
				if (maintain.getCmlID() == mMaintainItem.getAutoID()) {
					maintain.setMainMileage(mMaintainItem.getMainMileage());
					maintain.setIsUpload(0);
					boolean isNotInCarType = true;
					for (CarTypeMaintain carTypeMaintain : mMaintainTypes) {
						if (carTypeMaintain.getCmlID() == mMaintainItem.getAutoID()) {
							isNotInCarType = false;
							break;
						}
					}
					// The two mileage fields are recomputed only for records without a car-type
					// default. For example, typing 3000 gives 3000 and 6000. If no user record
					// matches the item, only the item and mileage change.
					if (isNotInCarType) {
						maintain.setfMainByM(mMaintainItem.getMainMileage());
						maintain.settMainByM(mMaintainItem.getMainMileage()
								* 2);
					}
					break;
				}
			}
		}else {
			mileage = mMaintainItem.getMainMileage();
		}
	}

	private class ViewHolder{
		private TextView maintainItemName;
		private TextView mileageTv;
		private EditText mileageEt;
		private CheckBox maintainItemCheck;
		private TextWatcher watcher;
	}

	/**
	 * Copies every car-type default onto a new record for the current car. Here the link ID
	 * contains the item ID twice before the time and the random part.
	 */
	private void setDefMaintain(CarTypeMaintain carTypeMaintain, CarDefMaintain carDefMaintain){
		carDefMaintain.setCarID(DataManager.current_car.getCarId());
		carDefMaintain.setCmlID(carTypeMaintain.getCmlID());
		carDefMaintain.setfMainByM(carTypeMaintain.getfMainByM());
		carDefMaintain.setfMainByT(carTypeMaintain.getfMainByT());
		carDefMaintain.settMainByM(carTypeMaintain.gettMainByM());
		carDefMaintain.settMainByT(carTypeMaintain.gettMainByT());
		carDefMaintain.setStatus(carTypeMaintain.getiStatus());
		carDefMaintain.setFlag(0);
		carDefMaintain.setLinkID( "" + DataManager.current_car.getCarId()
				+ carTypeMaintain.getCmlID()
				+ carTypeMaintain.getCmlID()
				+ System.currentTimeMillis()
				+ (int)((1 + Math.random() * 9) * 100));
		carDefMaintain.setMainMileage(carTypeMaintain.getMainMileage());
		carDefMaintain.setMainTime(carTypeMaintain.getMainTime());
	}

	/**
	 * Shows the label and hides the editor in every tracked row.
	 */
	private void setTvShow(){
		for (View v : views) {
			v.findViewById(R.id.n_maintain_record_def_list_item_mileage).setVisibility(View.VISIBLE);
			v.findViewById(R.id.n_maintain_record_def_curtmileage_et).setVisibility(View.GONE);
		}
	}

	/**
	 * Passes afterTextChanged on together with the holder it was built with. The other two
	 * callbacks do nothing.
	 */
	private abstract class CustTextWatch implements TextWatcher {

		private ViewHolder viewHolder;

		public CustTextWatch(ViewHolder holder){
			viewHolder = holder;
		}

		@Override
		public void afterTextChanged(Editable s) {
			afterTextChanged(s, viewHolder);
		}
		public abstract void afterTextChanged(Editable s, ViewHolder holder);

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}
}
