/*
 * Builds a dialog from the custom_dialog layout; setters fill in the title, the message and two
 * buttons, and each one makes its view visible. Both buttons start out wired to onClick, which
 * only dismisses the dialog. A listener passed to setBtnSureOnClickListener or
 * setBtnCancelOnClickListener replaces that default, so it has to dismiss the dialog itself. The
 * gap between the buttons depends on the order in which their texts are set.
 */
package com.rennovex.car.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.common.util.ScreenUtil;

public class CustomDialog extends Dialog implements View.OnClickListener {
	private TextView custom_dialog_title_tv;
	private TextView custom_dialog_content_tv;
	private Button custom_dialog_sure_btn;
	private Button custom_dialog_cancel_btn;
	private LinearLayout custom_dialog_layout;

	public CustomDialog(Context context) {
		super(context, R.style.DialogTheme);
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		final View dialogView = mLayoutInflater.inflate(
				R.layout.custom_dialog, null);
		setContentView(dialogView);
		
		custom_dialog_title_tv = (TextView) dialogView
				.findViewById(R.id.custom_dialog_title_tv);
		custom_dialog_content_tv = (TextView) dialogView
				.findViewById(R.id.custom_dialog_content_tv);
		custom_dialog_sure_btn = (Button) dialogView
				.findViewById(R.id.custom_dialog_sure_btn);
		custom_dialog_cancel_btn = (Button) dialogView
				.findViewById(R.id.custom_dialog_cancel_btn);
		custom_dialog_layout = (LinearLayout) dialogView
				.findViewById(R.id.custom_dialog_layout);
		
		// The dialog is the default listener for both buttons.
		setBtnSureOnClickListener(this);
		setBtnCancelOnClickListener(this);
	}
	
	/**
	 * Does not inflate the layout, so every view field stays null and the null-guarded setters
	 * have no effect.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Inserts a view into the body LinearLayout at the given child index.
	 */
	public void addContentView(View view, int index) {
		custom_dialog_layout.addView(view, index);
	}

	public void setTitleText(String title) {
		if (custom_dialog_title_tv != null) {
			// Fake bold is set on the paint, so the title renders bold without a bold typeface.
			custom_dialog_title_tv.getPaint().setFakeBoldText(true);
			custom_dialog_title_tv.setText(title);
			custom_dialog_title_tv.setVisibility(View.VISIBLE);
		}
	}

	public void setContentText(String content) {
		if (custom_dialog_content_tv != null) {
			custom_dialog_content_tv.setText(content);
			custom_dialog_content_tv.setVisibility(View.VISIBLE);
		}
	}

	public void setBtnSureText(String text) {
		if (custom_dialog_sure_btn != null) {
			// A 10 dp left margin is added only if the cancel button is already visible at this
			// moment; setting the cancel text later does not change this margin.
			if (custom_dialog_cancel_btn.getVisibility() == View.VISIBLE) {
				LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) custom_dialog_sure_btn
						.getLayoutParams();
				para.leftMargin = (int) (10f * ScreenUtil.dipTopx);
				custom_dialog_sure_btn.setLayoutParams(para);
			} else {
				LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) custom_dialog_sure_btn
						.getLayoutParams();
				para.leftMargin = 0;
				custom_dialog_sure_btn.setLayoutParams(para);
			}
			custom_dialog_sure_btn.setText(text);
			custom_dialog_sure_btn.setVisibility(View.VISIBLE);
		}
	}

	public void setBtnCancelText(String text) {
		if (custom_dialog_cancel_btn != null) {
			// Mirrors setBtnSureText: a 10 dp right margin only while the confirm button is
			// visible.
			if (custom_dialog_sure_btn.getVisibility() == View.VISIBLE) {
				LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) custom_dialog_cancel_btn
						.getLayoutParams();
				para.rightMargin = (int) (10f * ScreenUtil.dipTopx);
				custom_dialog_cancel_btn.setLayoutParams(para);
			} else {
				LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) custom_dialog_cancel_btn
						.getLayoutParams();
				para.rightMargin = 0;
				custom_dialog_cancel_btn.setLayoutParams(para);
			}
			custom_dialog_cancel_btn.setText(text);
			custom_dialog_cancel_btn.setVisibility(View.VISIBLE);
		}
	}

	public void setBtnSureOnClickListener(View.OnClickListener listener) {
		if (custom_dialog_sure_btn != null) {
			custom_dialog_sure_btn.setOnClickListener(listener);
		}
	}

	public void setBtnCancelOnClickListener(View.OnClickListener listener) {
		if (custom_dialog_cancel_btn != null) {
			custom_dialog_cancel_btn.setOnClickListener(listener);
		}
	}

	/**
	 * Serves both buttons while the defaults from the constructor are in place.
	 */
	@Override
	public void onClick(View v) {
		dismiss();
	}
}
