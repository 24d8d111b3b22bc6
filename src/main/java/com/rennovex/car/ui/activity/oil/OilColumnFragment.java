/*
 * Draws a column chart of the default car's fuel spending for the chosen month and the two months
 * before it. The chosen year and month are kept both here and in static fields of OilActivity, so
 * the choice survives a tab switch. refreshData is the one path that updates those fields, the
 * date button, the dialog's wheels and the chart. Confirming the dialog's year and month wheels
 * calls refreshData.
 */
package com.rennovex.car.ui.activity.oil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rennovex.car.R;
import com.rennovex.car.common.util.ScreenUtil;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.oil.Oil;
import com.rennovex.car.ui.adapter.MonthWheelAdapter;
import com.rennovex.car.ui.adapter.NumericWheelAdapter;
import com.rennovex.car.ui.view.ColumnView;
import com.rennovex.car.ui.view.WheelView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 油费统计：所选月份及其前两个月，每月加油金额的柱状图
 */
public class OilColumnFragment extends Fragment implements View.OnClickListener {

	private NumericWheelAdapter mYearAdapter;

	private MonthWheelAdapter mMonthAdapter;

	private ColumnView mColumnView;

	private Button mBtnDate;

	private WheelView yearWheel;
	private WheelView monthWheel;

	private Dialog mDialog;

	private int mColumnViewWidth;

	private int mColumnViewHeight;

	private String year;

	private int lastMonth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Calendar calendar = Calendar.getInstance();
		// Index 0 of the year wheel is 2011, which refreshData relies on when it maps a year to y
		// - 2011.
		mYearAdapter = new NumericWheelAdapter(2011, calendar.get(Calendar.YEAR));
		mMonthAdapter = new MonthWheelAdapter();
		year = Integer.toString(calendar.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so adding 1 gives the 1 to 12 form used throughout this
		// class.
		lastMonth = calendar.get(Calendar.MONTH) + 1;

		mColumnViewWidth = ScreenUtil.screenWidth;
		// Same space as the fuel-use chart: what is left after the top bar and 166 dp of other content.
		mColumnViewHeight = (int) (ScreenUtil.getEditHeight()
				- ScreenUtil.dipTopx * 166.0f
				- getResources().getDimension(R.dimen.topbar_height));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.oil_fragment_column, container, false);
		mColumnView = (ColumnView) view.findViewById(R.id.oil_fragment_column_columnView);
		mBtnDate = (Button) view.findViewById(R.id.oil_fragment_column_btn_date);
		mBtnDate.setOnClickListener(this);

		// 日期对话框
		View dialogView = inflater.inflate(R.layout.oil_dialog_date, null, false);
		yearWheel = (WheelView) dialogView.findViewById(R.id.oil_dialog_wheel_year);
		yearWheel.setAdapter(mYearAdapter);
		monthWheel = (WheelView) dialogView.findViewById(R.id.oil_dialog_wheel_season);
		monthWheel.setAdapter(mMonthAdapter);
		mDialog = new AlertDialog.Builder(getActivity()).setView(dialogView).setTitle("请选择时间")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Converts the wheel indices back into a year string and a month from 1 to
						// 12.
						refreshData(mYearAdapter.getItem(yearWheel.getCurrentItem()), monthWheel.getCurrentItem() + 1);
					}
				}).setNegativeButton("取消", null).create();

		mColumnView.setMeaureWidthAndHeight(mColumnViewWidth, mColumnViewHeight);
		// The date last chosen on either chart tab is kept in OilActivity.
		if (OilActivity.yearDate != null) {
			refreshData(OilActivity.yearDate, OilActivity.month);
		} else {
			refreshData(year, lastMonth);
		}
		return view;
	}

	/**
	 * 根据选择的日期刷新柱状图；yearDate 为 null、month 为 -1 时沿用上次的选择
	 */
	public void refreshData(String yearDate, int month) {
		// A null year or a month of -1 keeps the stored value, so a caller can redraw with the
		// selection unchanged.
		if (yearDate != null) {
			year = yearDate;
		}
		if (month != -1) {
			lastMonth = month;
		}
		// Runs before the query, so the button and the shared date update even when no car is set.
		setDateBtnTxt(year, lastMonth);
		int y = Integer.valueOf(year);
		// setCurrentItem ignores indices outside the wheel's range, so a year before 2011 leaves
		// the wheel where it is.
		yearWheel.setCurrentItem(y - 2011);
		monthWheel.setCurrentItem(lastMonth - 1);

		// 三个月的油费，按时间先后排列
		float[] sums = new float[3];
		// The host must be an OilActivity; without a default car, every bar is zero.
		Car car = ((OilActivity) getActivity()).getDefaultCar();
		if (car != null) {
			Calendar start = Calendar.getInstance();
			// clear() zeroes the time fields, so the window starts at midnight on the first day of
			// the month.
			start.clear();
			start.set(y, lastMonth - 1, 1);
			start.add(Calendar.MONTH, -2);
			Calendar end = (Calendar) start.clone();
			// Example: month 2 of year Y gives start 1 December of Y-1 and end 1 March of Y, which
			// is three whole months with the end excluded.
			end.add(Calendar.MONTH, 3);
			try {
				// Loads only this car's records whose DELETE_FLAG is 1 and whose OIL_DATE lies
				// within [start, end).
				List<Oil> oils = ((OilActivity) getActivity()).getDatabaseHelper().getOilDao().queryBuilder().where()
						.eq("OIL_CARDID", String.valueOf(car.getCarId())).and().eq("DELETE_FLAG", 1).and()
						.ge("OIL_DATE", start.getTime()).and().lt("OIL_DATE", end.getTime()).query();
				Calendar date = Calendar.getInstance();
				for (Oil oil : oils) {
					date.setTime(oil.getOilDate());
					// Counts months since start. For the example above, December gives 0, January
					// gives 12 + 0 - 11 = 1 and February gives 12 + 1 - 11 = 2. The query bounds
					// keep the value between 0 and 2.
					int i = (date.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + date.get(Calendar.MONTH)
							- start.get(Calendar.MONTH);
					sums[i] += oil.getCgdFSumVal();
				}
			} catch (SQLException e) {
				// The query throws before the loop starts, so on failure every sum stays zero and
				// the chart is still drawn.
				e.printStackTrace();
			}
		}

		List<ColumnView.RMB> rmbs = new ArrayList<ColumnView.RMB>();
		float sum = 0;
		int count = 0;
		// A month with zero spending still gets a bar but is left out of the average. Sums of 100,
		// 0 and 200 give 300 / 2 = 150.
		for (float s : sums) {
			rmbs.add(mColumnView.createRMB(s));
			if (s != 0) {
				sum += s;
				count++;
			}
		}
		mColumnView.setX(lastMonth, y);
		// With no spending at all, the average is 0 instead of the result of dividing by zero.
		mColumnView.setAvgMoney(count == 0 ? 0 : sum / count);
		mColumnView.setRMBData(rmbs);
	}

	@Override
	public void onClick(View v) {
		mDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A dialog still showing is dismissed so that its window does not outlive the activity.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * 按钮显示三个月的区间，例如 "2013.12 - 2014.02"；同时记下所选日期供其他页使用
	 */
	private void setDateBtnTxt(String year, int lastMonth) {
		// onCreateView reads these static fields to restore the selection.
		OilActivity.yearDate = year;
		OilActivity.month = lastMonth;
		// The window's first month wraps into the previous year. A lastMonth of 1 gives firstMonth
		// 11 and firstYear year - 1, while a lastMonth of 3 gives 1 in the same year. Months are
		// padded to two digits.
		int firstMonth = (lastMonth - 2 <= 0 ? lastMonth - 2 + 12 : lastMonth - 2);
		String firstYear = (lastMonth - 2 <= 0 ? Integer.toString(Integer.valueOf(year) - 1) : year);
		mBtnDate.setText(firstYear + "." + (firstMonth < 10 ? "0" + firstMonth : firstMonth) + " - " + year + "."
				+ (lastMonth < 10 ? "0" + lastMonth : lastMonth));
	}
}
