package com.rennovex.car.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.ui.adapter.NumericWheelAdapter;
import com.rennovex.car.ui.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 弹出框、日期对话框等界面工具类
 */
public class ViewUtil {

	// 日期滚轮的起始年份
	private static final int START_YEAR = 2011;

	/**
	 * 创建下拉弹出框，点击框外关闭
	 */
	public static PopupWindow getPopupWindow(Context context, View contentView,
			PopupWindow.OnDismissListener listener) {
		PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// 设置背景后点击框外才能关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.popupAnimation);
		popupWindow.setOnDismissListener(listener);
		return popupWindow;
	}

	/**
	 * 在 anchor 下方显示弹出框，anchor 显示为选中状态（关闭时由 onDismiss 还原）
	 */
	public static void showWindow(PopupWindow popupWindow, View anchor, int width, int height) {
		anchor.setBackgroundResource(R.drawable.public_carbrand_select_bg_s);
		popupWindow.setWidth(width);
		popupWindow.setHeight(height);
		popupWindow.showAsDropDown(anchor);
	}

	/**
	 * 年月日滚轮对话框，确定后把日期以 yyyy-MM-dd 写入 textView；打开时滚轮定位到 textView 中的日期
	 */
	public static AlertDialog getDateDialog(Context context, final TextView textView) {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		View view = LayoutInflater.from(context).inflate(R.layout.oil_add_dialog_date, null);
		final WheelView yearWheel = (WheelView) view.findViewById(R.id.oil_add_dialog_wheel_year);
		final WheelView monthWheel = (WheelView) view.findViewById(R.id.oil_add_dialog_wheel_month);
		final WheelView dayWheel = (WheelView) view.findViewById(R.id.oil_add_dialog_wheel_day);
		yearWheel.setAdapter(new NumericWheelAdapter(START_YEAR, Calendar.getInstance().get(Calendar.YEAR)));
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
		dayWheel.setAdapter(new NumericWheelAdapter(1, 31));

		AlertDialog dialog = new AlertDialog.Builder(context).setTitle("请选择时间").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar date = Calendar.getInstance();
						date.clear();
						date.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
						// 超出当月天数时取当月最后一天
						date.set(Calendar.DAY_OF_MONTH, Math.min(dayWheel.getCurrentItem() + 1,
								date.getActualMaximum(Calendar.DAY_OF_MONTH)));
						textView.setText(format.format(date.getTime()));
					}
				}).setNegativeButton("取消", null).create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				Calendar date = Calendar.getInstance();
				try {
					date.setTime(format.parse(textView.getText().toString()));
				} catch (Exception e) {
					// 无日期时定位到今天
				}
				yearWheel.setCurrentItem(Math.max(date.get(Calendar.YEAR) - START_YEAR, 0));
				monthWheel.setCurrentItem(date.get(Calendar.MONTH));
				dayWheel.setCurrentItem(date.get(Calendar.DAY_OF_MONTH) - 1);
			}
		});
		return dialog;
	}
}
