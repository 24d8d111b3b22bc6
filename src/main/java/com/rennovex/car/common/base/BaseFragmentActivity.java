/*
 * Same base screen setup for a support FragmentActivity: portrait, no system title, a white window
 * background, and registration with ActivityUtil from onCreate until onDestroy. baseSetBodyView
 * shows a subclass layout alone or under the shared top bar. It caches the bar view, its two
 * buttons and its title for the setter helpers, which do nothing while those are null. Keeping the
 * bar view also lets hideTitle and showTitle toggle the whole bar later.
 */
package com.rennovex.car.common.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennovex.car.R;
import com.rennovex.car.common.util.ActivityUtil;

public class BaseFragmentActivity extends FragmentActivity {
	private Button btnLeft;

	private Button btnRight;
	private View mTopView;
	private int layoutId;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must precede any content view, which subclasses set only after this onCreate
		// returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		// Passes a colour resource, so the window gets plain white rather than the common_bg
		// drawable used in BaseActivity.
		setBackground(R.color.white);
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
		// Kept in a field because the private setContentView reads the body layout from layoutId.
		layoutId = layoutResId;
		setContentView(R.layout.top_bar, R.id.btn_topbar_left, R.id.btn_topbar_right, R.id.txt_topbar_title,
				isNeedTopbar);
	}

	@SuppressWarnings("deprecation")
	private void setBackground(int resId) {
		View view = getWindow().getDecorView();
		Drawable mDrawable = getResources().getDrawable(resId);
		if (mDrawable != null) {
			view.setBackgroundDrawable(mDrawable);
		} else {
			view.setBackgroundColor(resId);
		}
	}

	/**
	 * 设置顶部和里面的内容链接
	 * 
	 * @param topLayoutId
	 * @param letfBtnId
	 * @param rightBtnId
	 * @param titleId
	 */
	private void setContentView(int topLayoutId, int letfBtnId, int rightBtnId, int titleId, boolean isNeedTopbar) {
		// Without a top bar, the body becomes the content directly and mTopView and the bar fields
		// keep their old values. With a bar, a vertical LinearLayout holds the bar at
		// topbar_height above the body, which fills the rest.
		LinearLayout v = new LinearLayout(this);
		v.setOrientation(LinearLayout.VERTICAL);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		LayoutInflater inflate = LayoutInflater.from(this);
		v.setScrollContainer(true);
		if (!isNeedTopbar) {
			setContentView(layoutId);
		} else {
			// Inflated without a parent, so the params passed to addView set its size.
			mTopView = inflate.inflate(topLayoutId, null);
			btnLeft = (Button) mTopView.findViewById(letfBtnId);
			btnRight = (Button) mTopView.findViewById(rightBtnId);
			title = (TextView) mTopView.findViewById(titleId);
			btnLeft.setFocusable(false);
			btnRight.setFocusable(false);
			v.addView(mTopView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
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
	 * 点击左侧按钮的时候的动作
	 * 
	 * @param onClickListener
	 */
	protected void setBtnLeftOnClickListener(View.OnClickListener onClickListener) {
		// A listener set before the bar is built is dropped, not queued.
		if (btnLeft != null) {
			btnLeft.setOnClickListener(onClickListener);
		}
	}

	/**
	 * 点击右测按钮的时候的动作
	 * 
	 * @param onClickListener
	 */
	protected void setBtnRightOnClickListener(View.OnClickListener onClickListener) {
		if (btnRight != null) {
			btnRight.setOnClickListener(onClickListener);
		}
	}

	/**
	 * 给标题栏设置标题
	 */
	protected void setTitleText(String titleText) {
		if (title != null) {
			// Titles set here always draw in fake bold.
			title.getPaint().setFakeBoldText(true);
			title.setText(titleText);
		}
	}

	/**
	 * 设置左侧按钮显示内容
	 */
	protected void setBtnLeftText(String leftBtnText) {
		if (btnLeft != null) {
			btnLeft.setText(leftBtnText);
			// Setting text also makes the button visible again.
			btnLeft.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置左侧按钮显示内容的大小
	 */
	protected void setBtnLeftTextSize(int textSize) {
		if (btnLeft != null) {
			btnLeft.setTextSize(textSize);
			btnLeft.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置右侧按钮显示内容
	 */
	protected void setBtnRightText(String rightBtnText) {
		if (btnRight != null) {
			btnRight.setText(rightBtnText);
			btnRight.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置右侧按钮显示内容的大小
	 */
	protected void setBtnRightTextSize(int textSize) {
		if (btnRight != null) {
			btnRight.setTextSize(textSize);
			btnRight.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置左侧按钮是否显示
	 */
	protected void setBtnLeftVisiable(boolean isVisiable) {
		if (btnLeft != null) {
			// GONE frees the button's space in the bar instead of leaving a gap.
			btnLeft.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 设置右侧按钮是否显示
	 */
	public void setBtnRightVisiable(boolean isVisiable) {
		if (btnRight != null) {
			btnRight.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 设置左侧按钮的背景
	 */
	public void setBtnLeftBackground(int drawableId) {
		if (btnLeft != null) {
			// -1 clears the background and returns without changing visibility. Any other id also
			// shows the button and, unlike BaseActivity, keeps its text.
			if (drawableId == -1) {
				btnLeft.setBackgroundDrawable(null);
				return;
			}
			Drawable mDrawable = getResources().getDrawable(drawableId);
			if (mDrawable != null) {
				btnLeft.setBackgroundDrawable(mDrawable);
				btnLeft.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 设置右侧按钮的背景
	 */
	protected void setBtnRightBackground(int drawableId) {
		if (btnRight != null) {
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
	 * 结束所有的Activity
	 */
	protected void exitAll() {
		ActivityUtil.getInstance().popAllActivityExceptOne(null);
	}

	/**
	 * 显示提示信息
	 */
	protected void showTips(String tips) {
		// There is no empty check here, so every call shows a toast.
		Toast.makeText(getApplicationContext(), tips, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 跳转页面
	 */
	protected void toActivity(Class<?> targetClass) {
		// Starts the target without extras or flags; this screen stays beneath it.
		Intent newPage = new Intent(this, targetClass);
		startActivity(newPage);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so ActivityUtil does not keep a destroyed screen.
		ActivityUtil.getInstance().popActivity(this);
	}

	/**
	 * 隐藏titleTop
	 */
	public void hideTitle() {
		// Needs a top bar from baseSetBodyView with isNeedTopbar true; until then mTopView is null
		// and this call throws a NullPointerException.
		mTopView.setVisibility(View.GONE);
	}

	/**
	 * 显示titleTop
	 */
	public void showTitle() {
		// Same precondition as hideTitle; this restores the bar's space above the body.
		mTopView.setVisibility(View.VISIBLE);
	}
}
