/*
 * Base screen class that fixes the window to portrait with no system title, paints a shared
 * background and registers each instance with ActivityUtil from onCreate until onDestroy. A
 * subclass calls baseSetBodyView to show its layout either alone or under a shared top bar.
 * Building the bar caches its left and right buttons and its title, which the setter helpers then
 * change. Before that call, or without a bar, those fields are null and every bar setter does
 * nothing. Other helpers show toasts, open other screens and close all registered screens.
 */
package com.rennovex.car.common.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennovex.car.R;
import com.rennovex.car.common.util.ActivityUtil;
import com.rennovex.car.common.util.StringUtil;

public class BaseActivity extends Activity {
	private Button btnLeft;

	private Button btnRight;
	private int layoutId;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requesting no title has to happen before any content view is set, which subclasses do
		// only after this onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setBackground(R.drawable.common_bg);
		ActivityUtil.getInstance().pushActivity(this);
	}

	/**
	 * 方便快速切换用的方法
	 * 
	 * @param layoutResId
	 *            要显示的布局
	 * @param isNeedTopbar
	 *            是否需要显示标题栏
	 */
	protected void baseSetBodyView(int layoutResId, boolean isNeedTopbar) {
		// Saved in a field because the private setContentView reads the body layout from layoutId,
		// not from a parameter.
		layoutId = layoutResId;
		setContentView(R.layout.top_bar, R.id.btn_topbar_left, R.id.btn_topbar_right, R.id.txt_topbar_title,
				isNeedTopbar);
	}

	@SuppressWarnings("deprecation")
	private void setBackground(int resId) {
		View view = getWindow().getDecorView();
		Drawable mDrawable = getResources().getDrawable(resId);
		// If no drawable comes back, resId itself is used as a colour value.
		if (mDrawable != null) {
			view.setBackgroundDrawable(mDrawable);
		} else {
			view.setBackgroundColor(resId);
		}
	}

	/**
	 * Without a top bar, the body layout becomes the content directly and the bar fields keep
	 * their old values (null on a first call). With a bar, a vertical LinearLayout stacks the
	 * inflated bar at the fixed topbar_height above the body, which fills the rest.
	 */
	private void setContentView(int topLayoutId, int letfBtnId, int rightBtnId, int titleId, boolean isNeedTopbar) {
		LinearLayout v = new LinearLayout(this);
		v.setOrientation(LinearLayout.VERTICAL);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		LayoutInflater inflate = LayoutInflater.from(this);
		v.setScrollContainer(true);
		if (!isNeedTopbar) {
			setContentView(layoutId);
		} else {
			// Inflated with no parent, so the layout params passed to addView below decide its
			// size.
			View topView = inflate.inflate(topLayoutId, null);
			btnLeft = (Button) topView.findViewById(letfBtnId);
			btnRight = (Button) topView.findViewById(rightBtnId);
			title = (TextView) topView.findViewById(titleId);
			btnLeft.setFocusable(false);
			btnRight.setFocusable(false);
			v.addView(topView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelSize(R.dimen.topbar_height)));
			View bodyView = inflate.inflate(layoutId, null);
			if (bodyView != null) {
				v.addView(bodyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			setContentView(v);
		}

	}

	/**
	 * Sets the callback to be invoked when the left button is clicked.
	 */
	protected void setBtnLeftOnClickListener(View.OnClickListener onClickListener) {
		// Before a top bar exists the listener is dropped rather than kept for later, so call this
		// after baseSetBodyView.
		if (btnLeft != null) {
			btnLeft.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Sets the callback to be invoked when the right button is clicked.
	 */
	protected void setBtnRightOnClickListener(View.OnClickListener onClickListener) {
		if (btnRight != null) {
			btnRight.setOnClickListener(onClickListener);
		}
	}

	/**
	 * 设置 标题
	 */
	protected void setTitleText(String titleText) {
		if (title != null) {
			// Every title set through here is drawn in fake bold.
			title.getPaint().setFakeBoldText(true);
			title.setText(titleText);
		}
	}

	/**
	 * 设置左侧按钮 文字
	 */
	protected void setBtnLeftText(String leftBtnText) {
		if (btnLeft != null) {
			btnLeft.setText(leftBtnText);
			// Setting text also shows the button, so a button hidden earlier reappears.
			btnLeft.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置左侧按钮文字的大小
	 */
	protected void setBtnLeftTextSize(int textSize) {
		if (btnLeft != null) {
			btnLeft.setTextSize(textSize);
			btnLeft.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置右侧按钮 文字
	 */
	protected void setBtnRightText(String rightBtnText) {
		if (btnRight != null) {
			btnRight.setText(rightBtnText);
			btnRight.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置右侧按钮文字的大小
	 */
	protected void setBtnRightTextSize(int textSize) {
		if (btnRight != null) {
			btnRight.setTextSize(textSize);
			btnRight.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置左侧按钮 是否显示
	 */
	protected void setBtnLeftVisiable(boolean isVisiable) {
		if (btnLeft != null) {
			// GONE rather than INVISIBLE, so a hidden button gives up its space in the bar.
			btnLeft.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 设置右侧按钮 是否显示
	 */
	protected void setBtnRightVisiable(boolean isVisiable) {
		if (btnRight != null) {
			btnRight.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 设置左侧按钮的背景 ，参数为-1时设置为透明色
	 */
	protected void setBtnLeftBackground(int drawableId) {
		// -1 clears the background and returns without touching visibility. Any other id also
		// makes the button visible and drops top_bar's "返回": that drawable carries the word.
		if (btnLeft != null) {
			if (drawableId == -1) {
				btnLeft.setBackgroundDrawable(null);
				return;
			}
			Drawable mDrawable = getResources().getDrawable(drawableId);
			if (mDrawable != null) {
				btnLeft.setBackgroundDrawable(mDrawable);
				btnLeft.setText("");
				btnLeft.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 设置右侧按钮的背景 ，参数为-1时设置为透明色
	 */
	protected void setBtnRightBackground(int drawableId) {
		if (btnRight != null) {
			// As on the left, -1 only clears the background; unlike the left, any other id keeps
			// the button's text.
			if (drawableId == -1) {
				btnRight.setBackgroundDrawable(null);
				return;
			}
			Drawable mDrawable = getResources().getDrawable(drawableId);
			if (mDrawable != null) {
				btnRight.setBackgroundDrawable(mDrawable);
				btnRight.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 关闭所有Activity
	 */
	protected void exitAll() {
		ActivityUtil.getInstance().popAllActivityExceptOne(null);
	}

	/**
	 * 提示
	 */
	protected void showTips(String tips) {
		// Null or empty text shows nothing; the toast uses the application context.
		if (!StringUtil.isNullOrEmpty(tips)) {
			Toast.makeText(getApplicationContext(), tips, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 转向指定的Activity
	 */
	protected void toActivity(Class<?> targetClass) {
		// Opens the target with no extras or flags, leaving this screen on the back stack.
		Intent newPage = new Intent(this, targetClass);
		startActivity(newPage);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing itself here stops the registry filled in onCreate from holding destroyed
		// screens.
		ActivityUtil.getInstance().popActivity(this);
	}
}
