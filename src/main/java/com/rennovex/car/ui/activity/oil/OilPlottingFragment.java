/*
 * Shows fuel consumption for the three months ending at a chosen month, as a scatter of
 * per-fill-up figures plus an average over the window. The year and month come from a wheel dialog
 * or from static fields on OilActivity; refreshData turns them into a three-month window, queries
 * OIL rows through ORMLite, computes the values and pushes them into PlottingView. Results are
 * cached in a map keyed by year, last month and car id. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, evicts the cache entries near a changed month so they
 * are rebuilt on the next refresh.
 */
package com.rennovex.car.ui.activity.oil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rennovex.car.R;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.util.ScreenUtil;
import com.rennovex.car.entity.DataKey;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.oil.Oil;
import com.rennovex.car.ui.adapter.MonthWheelAdapter;
import com.rennovex.car.ui.adapter.NumericWheelAdapter;
import com.rennovex.car.ui.view.PlottingView;
import com.rennovex.car.ui.view.WheelView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OilPlottingFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "OilPlottingFragment";
	private NumericWheelAdapter mYearAdapter;

	private MonthWheelAdapter mMonthAdapter;

	private Car mCar;

	private PlottingView mPlottingView;

	private Button mBtnDate;

	WheelView yearWheel;
	WheelView seasonWheel;
	private int yearIndex;

	private int monthIndex;

	/**
	 * Holds computed results per window, keyed by DataKey(year, last month of the window, car id,
	 * or -1 with no default car); cleared on resume and pruned by the receiver.
	 */
	private Map<DataKey, Info> mCacheData;

	private String mDateTxt;

	private int mPlottingViewWidth;

	private int mPlottingViewHeight;

	private Dialog mDialog;

	private DataBroadcastReceiver mDataBroadcastReceiver;

	private DatabaseHelper databaseHelper;

	/**
	 * Despite the name, this field keeps the last month of the current window (1 to 12), which
	 * refreshData reuses when it is passed -1.
	 */
	private int firstMonth;

	private String year;

	/**
	 * One cached window result: the scatter points, the rounded average and whether at least two
	 * records existed.
	 */
	private class Info {
		public List<PlottingView.Value> valueList;
		public float avgMeter;
		public boolean hasRecord;//如果小于2条则认为无记录
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registerReceiver();
		databaseHelper = ((OilActivity) getActivity()).getDatabaseHelper();

		mCacheData = new HashMap<DataKey, Info>();

		// Must run before onCreateView, which puts mDateTxt on the button and passes year and
		// firstMonth to refreshData.
		initDateValue();

		mPlottingViewWidth = ScreenUtil.screenWidth;
		// The chart gets the remaining editable screen height after 166dp and the top bar height
		// are removed.
		mPlottingViewHeight = (int) (ScreenUtil.getEditHeight()
				- ScreenUtil.dipTopx * 166.0f
				- getResources().getDimension(R.dimen.topbar_height));

	}

	private void registerReceiver() {
		mDataBroadcastReceiver = new DataBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DataManager.OIL_DATA_ACTION);
		getActivity().registerReceiver(mDataBroadcastReceiver, filter);
	}

	// 初始化日期数据
	private void initDateValue() {
		Calendar calendar = Calendar.getInstance();
		// The wheel lists years from 2011 to the current year, so a year sits at wheel index year
		// - 2011, which refreshData uses.
		mYearAdapter = new NumericWheelAdapter(2011, calendar.get(Calendar.YEAR));
		mMonthAdapter = new MonthWheelAdapter();

		if (mDateTxt == null || "".equals(mDateTxt)) {
			firstMonth = (calendar.get(Calendar.MONTH)) + 1;//便于显示
			year = Integer.toString(calendar.get(Calendar.YEAR));
			setDateBtnTxt(year, firstMonth);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.oil_fragment_plotting, container, false);
		mPlottingView = (PlottingView) view.findViewById(R.id.oil_fragment_plotting_plottingView);
		mBtnDate = (Button) view.findViewById(R.id.oil_fragment_plotting_btn_date);
		mBtnDate.setText(mDateTxt);
		mBtnDate.setOnClickListener(this);
		// 初始化日期对话框并监听点击事件
		if (mDialog == null) {
			AlertDialog.Builder buidler = new AlertDialog.Builder(getActivity());
			View dialogView = inflater.inflate(R.layout.oil_dialog_date, null, false);
			yearWheel = (WheelView) dialogView.findViewById(R.id.oil_dialog_wheel_year);
			yearWheel.setAdapter(mYearAdapter);
			seasonWheel = (WheelView) dialogView.findViewById(R.id.oil_dialog_wheel_season);
			seasonWheel.setAdapter(mMonthAdapter);
			buidler.setView(dialogView);
			buidler.setTitle("请选择时间");
			buidler.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Wheel position 0 is month 1, so adding 1 gives the window's last month.
					int firstMonth = seasonWheel.getCurrentItem() + 1;
					String yearDate = mYearAdapter.getItem(yearWheel.getCurrentItem());
					setDateBtnTxt(yearDate, firstMonth);
					mBtnDate.setText(mDateTxt);
					refreshData(yearDate, firstMonth);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {// 取消事件，关闭对话框

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			mDialog = buidler.create();
		}
		
		mPlottingView.setMeaureWidthAndHeight(mPlottingViewWidth, mPlottingViewHeight);
		refreshData(year,firstMonth);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// OilActivity.yearDate and month are static and are written by setDateBtnTxt, so once a
		// date has been shown this reloads it and drops every cached window.
		if (OilActivity.yearDate != null || OilActivity.month != 0) {
			setDateBtnTxt(OilActivity.yearDate, OilActivity.month);
			mBtnDate.setText(mDateTxt);
			// 增加操作过后重新加载数据，清除原有缓存
			mCacheData.clear();
			refreshData(OilActivity.yearDate, OilActivity.month);
		}
	}

	/**
	 * 根据选择的日期刷新界面
	 * 
	 * @param yearDate
	 * @param month
	 */
	public void refreshData(String yearDate, int month) {
		final SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
		List<PlottingView.Value> valueData = new ArrayList<PlottingView.Value>();
		final List<Oil> oils = new ArrayList<Oil>();

		if (yearDate != null) {
			year = yearDate;
		} else {
			yearDate = year;
		}

		mPlottingView.setYear(Integer.valueOf(yearDate));

		if (month != -1) {
			firstMonth = month;
		}else{
			month = firstMonth;
		}
		
		// Matches the year wheel that starts at 2011, for example 2015 gives index 4.
		yearIndex = (Integer.valueOf(yearDate) - 2012 + 1);
		monthIndex = month - 1;
		yearWheel.setCurrentItem(yearIndex);
		seasonWheel.setCurrentItem(monthIndex);
		mCar = ((OilActivity) getActivity()).getDefaultCar();

		DataKey dataKey = new DataKey(yearDate, month, mCar == null ? -1L : mCar.getCarId());
		float avgMeter = 0.0f;
		// 如果缓存中已经包含了数据则直接使用
		if (mCacheData.containsKey(dataKey)) {
			valueData = mCacheData.get(dataKey).valueList;
			avgMeter = mCacheData.get(dataKey).avgMeter;

			mPlottingView.setX(month, Integer.valueOf(yearDate));
			DecimalFormat df = new DecimalFormat("#0.00");
			mPlottingView.setValues(valueData);
			mPlottingView.setAvgOilResume(avgMeter);
			if (mCacheData.get(dataKey).hasRecord) {
				mPlottingView.setTextRightTop("平均油耗:" + df.format(avgMeter) + "升/百公里");
			} else {
				mPlottingView.setTextRightTop("平均油耗: --");
			}
			mPlottingView.setHasRecord(mCacheData.get(dataKey).hasRecord);
			mPlottingView.update();
			mPlottingView.invalidate();

		} else {
			final Info info = new Info();
			try {
				Dao<Oil, Long> dao = databaseHelper.getOilDao();

				StringBuffer carId = new StringBuffer("");
				if (mCar == null || mCar.getCarNum() == null) {
					carId.append(" and OIL_CARDID = '-1'");
				} else {
					carId.append(" and OIL_CARDID = '" + mCar.getCarId() + "'");
				}

				int lastMonth = month;
				// The window covers two months before the chosen one and wraps across the year:
				// month 2 of 2015 gives a first month of 12 in 2014.
				int firstMonth = (lastMonth - 2 <= 0 ? lastMonth - 2 + 12 : lastMonth - 2);
				int lastYear = Integer.valueOf(yearDate);
				int firstYear = (lastMonth - 2 <= 0 ? lastYear  - 1 : lastYear);

				// Day 00 and day 32 make text bounds that, compared as strings, sort before and
				// after any real day in the first and last month.
				StringBuffer sbFirst = new StringBuffer()
						.append(firstYear).append("-").append(String.format("%02d", firstMonth)).append("-")
						.append("00").append(" 00:00:00.000000");

				StringBuffer sbLast = new StringBuffer()
						.append(lastYear).append("-").append(String.format("%02d", lastMonth)).append("-")
						.append("32").append(" 10:00:00.000000");

				// Rows come newest first, so index 0 is the latest fill-up and the last index the
				// oldest; mapRow reads columns in the order of the select list.
				Iterator<Oil> iterator = dao.queryRaw(
						"select OIL_SUMMILEAGE,OIL_GASVAL,OIL_DATE,OIL_BEFGASVAL from OIL where OIL_DATE >= '"
								+ sbFirst.toString() + "' and OIL_DATE <= '" + sbLast.toString() + "'" + carId.toString() + " and DELETE_FLAG = 1 order by OIL_DATE desc",
						new RawRowMapper<Oil>() {

							@Override
							public Oil mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
								Oil oil = new Oil();
								oil.setCgdFSumMileage(Integer.valueOf(resultColumns[0]));
								oil.setCgdFGasVal(Float.valueOf(resultColumns[1]));
								try {
									// Only the yyyy-MM-dd prefix is parsed; on a parse error the
									// stack trace is printed and the date is left unset.
									oil.setOilDate(formatDate.parse(resultColumns[2]));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								oil.setCgdFBefGasVal(Float.valueOf(resultColumns[3]));
								return oil;
							}
						}).iterator();

				if (iterator.hasNext()) {
					while (iterator.hasNext()) {
						oils.add(iterator.next());
					}
				}

				// With no car or no oil value the before-fill terms below add nothing.
				float oilVal = (mCar != null && mCar.getOilVal() != null ? mCar.getOilVal() : 0);

				// 计算平均油耗
				if (oils.size() >= 2) {// 至少2条加满油记录才有平均油耗有意义
					mPlottingView.setHasRecord(true);
					float sumGasVal = 0f;
					// Walks from the oldest record up to index 1, so the newest fill-up's volume
					// is not counted.
					for (int i = 0; i < oils.size() - 1; ++i) {// 累加除最近一次以外的加油量，所以size()-1
						Oil oil = oils.get(oils.size() - 1 - i);// 按照日期升序取记录
						sumGasVal += oil.getCgdFGasVal();
					}

					// The sum is adjusted by the oldest record's before-fill value minus the
					// newest's, each scaled by oilVal.
					sumGasVal = sumGasVal + oils.get(oils.size() - 1).getCgdFBefGasVal() * oilVal
							- oils.get(0).getCgdFBefGasVal() * oilVal;
					int meter = oils.get(0).getCgdFSumMileage() - oils.get(oils.size() - 1).getCgdFSumMileage();
					if (meter <= 0) {
						avgMeter = 0f;// 里程差非正时不计算，避免得到负值
					} else {
						// Litres per 100 km rounded half up to two places; for mileages 1300, 1000
						// and 700 with volumes 40, 30 and 35 and zero before-fill values,
						// sumGasVal is 35 + 30 = 65 and meter is 600, giving 10.83.
						avgMeter = new BigDecimal(100f * sumGasVal / meter).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					}
				} else {
					avgMeter = 0f;
					mPlottingView.setHasRecord(false);
				}
				// 计算散点信息
				for (int i = 0; i < oils.size() - 1; ++i) {// 两两配对,所以size()-1
					float f = oils.get(i).getOilDate().getMonth() + 1;
					// The x value is the 1-based month plus 1 plus day/31, so 15 March gives 15/31
					// + 3 + 1, about 4.48.
					float date = oils.get(i).getOilDate().getDate() / 31f + f + 1f;// 避免横坐标相同
					int nameMeter = oils.get(i).getCgdFSumMileage() - oils.get(i + 1).getCgdFSumMileage();
					PlottingView.Value value;
					if (nameMeter > 0) {
						// The y value is the older record's volume plus its before-fill value
						// times oilVal, minus the newer's before-fill value times oilVal, per 100
						// km; for mileages 1300 and 1000 with volume 30 this is 30 * 100 / 300 =
						// 10.
						value = mPlottingView.createValue(date, (oils.get(i + 1).getCgdFGasVal() + oils.get(i + 1).getCgdFBefGasVal() * oilVal
								- oils.get(i).getCgdFBefGasVal() * oilVal ) * 100f / nameMeter);
					} else {
						value = mPlottingView.createValue(date, 0);
					}
					valueData.add(value);
				}
				avgMeter =  avgMeter < 0 ? 0 : avgMeter;
				info.valueList = valueData;
				info.avgMeter = avgMeter;
				// The flag is read back from the view, where the branch above set it.
				info.hasRecord = mPlottingView.getHasRecord();
				mCacheData.put(dataKey, info);

				DecimalFormat df = new DecimalFormat("#0.00");
				mPlottingView.setX(month, Integer.valueOf(yearDate));
				mPlottingView.setValues(valueData);
				mPlottingView.setAvgOilResume(avgMeter);
				if (mCacheData.get(dataKey).hasRecord) {
					mPlottingView.setTextRightTop("平均油耗:" + df.format(avgMeter) + "升/百公里");
				} else {
					mPlottingView.setTextRightTop("平均油耗: --");
				}
				mPlottingView.update();
				mPlottingView.invalidate();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		mDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}

		getActivity().unregisterReceiver(mDataBroadcastReceiver);
	}

	/**
	 * Stores the date in OilActivity's static fields and builds the button label for the window;
	 * year "2015" and month 2 give "2014.12 - 2015.02".
	 */
	private void setDateBtnTxt(String year, int lastMonth) {

		OilActivity.yearDate = year;
		OilActivity.month = lastMonth;
		int firstMonth = (lastMonth - 2 <= 0 ? lastMonth - 2 + 12 : lastMonth - 2);
		String firstYear = (lastMonth - 2 <= 0 ? Integer.toString(Integer.valueOf(year) - 1) : year);
		StringBuffer sb = new StringBuffer("");
		sb.append(firstYear).append(".").append(firstMonth < 10 ? "0" + firstMonth : firstMonth)
				.append(" - ").append(year).append(".").append(lastMonth < 10 ? "0" + lastMonth : lastMonth);
		mDateTxt = sb.toString();
	}

	private class DataBroadcastReceiver extends BroadcastReceiver {

		public DataBroadcastReceiver() {
			Log.v(TAG, "DataBroadcastReceiver");
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (DataManager.OIL_DATA_ACTION.equals(intent.getAction())) {
				DataKey dataKey = (DataKey) intent.getSerializableExtra("dataKey");

				// 从缓存中删除当前记录所在月份前后2个月对应的数据
				int oMonth = dataKey.month;
				String oYear = dataKey.year;
				long oCarId = dataKey.carId;

				int month;
				String year;
				// Removes the entries for the changed month and the two before it, moving to the
				// previous year when the month drops to 0 or below.
				for (int i = 0; i < 3; i++) {
					if (oMonth - (2 - i) <= 0) {
						month = oMonth - (2 - i) + 12;
						year = Integer.toString(Integer.valueOf(oYear) - 1);
					} else {
						month = oMonth - (2 - i);
						year = oYear;
					}
					DataKey key = new DataKey(year, month, oCarId);
					remove(key);
				}

				// Then removes the two months after it, rolling into the next year past 12; month
				// 1 of 2015 clears 2014-11 through 2015-03 in all.
				for (int i = 1; i < 3; i++) {
					if (oMonth + i > 12) {
						month = oMonth + i - 12;
						year = Integer.toString(Integer.valueOf(oYear) + 1);
					} else {
						month = oMonth + i;
						year = oYear;
					}
					DataKey key = new DataKey(year, month, oCarId);
					remove(key);
				}
			}
		}

		private void remove(DataKey dataKey) {
			if (mCacheData.containsKey(dataKey)) {
				mCacheData.remove(dataKey);
			}
		}
	}
}
