/*
 * Shows one saved maintenance record. It displays the car number from the "car" intent extra and
 * the record loaded by the "maintainId" extra, with its date, remark and mileage. It then lists
 * the names of the record's maintenance items, two per row. initValue must run before initView,
 * which reads both fields. Names come from linking each Detail row of the record to the
 * MaintainItem whose AutoID matches the Detail's CmlID.
 */
package com.rennovex.car.ui.activity.maintain;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.util.ScreenUtil;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.maintain.Detail;
import com.rennovex.car.entity.maintain.MaintainItem;
import com.rennovex.car.entity.maintain.MaintainRecord;

import java.sql.SQLException;
import java.util.List;

public class MaintainRecordDetailActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mLayout;
    private Car mDefaultCar; //传入的默认car
	private MaintainRecord mMaintain; //传入的保养记录
	private DatabaseHelper databaseHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.maintain_record_detail, true);
		setTitleText("保养详情");
		setBtnRightOnClickListener(this);
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		initValue();
		initView();
	}
	

	/**
	 * MainDt holds epoch milliseconds as text, as the add screen's save writes it, so it goes
	 * through Long.valueOf before formatting; mileage is shown with "km" appended.
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		((TextView) findViewById(R.id.maintain_record_detail_car)).setText(mDefaultCar.getCarNum());
		((TextView) findViewById(R.id.maintain_record_detail_date)).setText(DateFormat.format("yyyy-MM-dd", Long.valueOf(mMaintain.getMainDt()).longValue()));
		((TextView) findViewById(R.id.maintain_record_detail_remark)).setText(mMaintain.getRmk());
		((TextView) findViewById(R.id.maintain_record_detail_meter)).setText(new StringBuilder(String.valueOf(mMaintain.getMainMileage())).append("km").toString());
		mLayout = (LinearLayout) findViewById(R.id.maintain_record_detail_layout);
		List<Detail> details = null;
		try {
			// Selects the Detail rows whose maintainRecord_id column equals the record's AutoId;
			// on failure details stays null and no items are drawn.
			details = getDatabaseHelper().getDetailDao().queryForEq("maintainRecord_id", mMaintain.getAutoId());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mLayout.removeAllViews();
		if(details != null && details.size() > 0){
			List<MaintainItem> maintainItems = null;
			/*关联 保养记录*/
			try {
				maintainItems = getDatabaseHelper().getMaintainItemDao().queryForAll();
				if(maintainItems != null && maintainItems.size() > 0){
					for (int i = 0; i < maintainItems.size(); i++) {
						for (int j = 0; j < details.size(); j++) {
							// CmlID is stored as text, so it becomes a Long before being compared
							// with AutoID; break means each item is linked only to the first
							// Detail that matches it.
							if (Long.valueOf(details.get(j).getCmlID()).equals(maintainItems.get(i).getAutoID())) {
								details.get(j).setMaintainItem(maintainItems.get(i));
								break;//跳出循环
							}
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout ll = null;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (30 * ScreenUtil.dipTopx));
			for (int i = 0; i < details.size(); i++) {
				// A new full-width 30dp row starts at every even index, so details 0 and 1 share a
				// row and 2 starts the next.
				if (i % 2 == 0) {
					ll = new LinearLayout(this);
					ll.setLayoutParams(lp);
					mLayout.addView(ll);
				}
				TextView txt = (TextView) inflater.inflate(R.layout.maintain_textview, null, false);
				txt.setText(details.get(i).getMaintainItem().getName());
				ll.addView(txt);
				LinearLayout.LayoutParams txtlp = (LinearLayout.LayoutParams) txt.getLayoutParams();
				// Each name is fixed at 80dp wide.
				txtlp.width = (int) (80 * ScreenUtil.dipTopx);
				txt.setLayoutParams(txtlp);
			}
			mLayout.requestLayout();
		}
		
	}

	private void initValue() {
		mDefaultCar = (Car) getIntent().getSerializableExtra("car");
		// Defaults to 0 when the extra is absent.
		Long id = getIntent().getLongExtra("maintainId", 0);
		try {
			// On SQLException mMaintain stays null.
			mMaintain = getDatabaseHelper().getMaintainDao().queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Both title buttons just close the screen.
		finish();
	}

	
	/**
	 * Created lazily and cached until onDestroy closes and clears it.
	 */
	public DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper.getInstance(this
					.getApplicationContext());
		}
		return databaseHelper;
	}

	private void closeDatabaseHelper() {
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDatabaseHelper();
	}
}
