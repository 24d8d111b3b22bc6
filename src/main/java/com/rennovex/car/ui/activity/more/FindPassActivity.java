/*
 * Resets a password using an SMS verification code. A valid phone number on the verify button
 * disables the button, requests a code (action 2) and starts run() on mHandler as a
 * once-per-second countdown that back() ends. The code from the reply is kept for local checks in
 * validate and in the text watcher. A failed send stops the countdown through mSendVerify and
 * back(). The OK button runs validate and then the reset request (action 1), which closes the
 * screen on success. The phone field is prefilled from the saved "account" preference.
 */
package com.rennovex.car.ui.activity.more;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.util.ValidateUtil;
import com.rennovex.car.entity.other.HttpInfo;


import org.json.JSONException;
import org.json.JSONObject;

public class FindPassActivity extends BaseActivity implements View.OnClickListener, AsyncDataLoader.ICallBackData,
		Runnable {

	private EditText mEditPhone;
	private EditText mEditPass;
	private EditText mEditVerification;
	private EditText mEditConfirmPass;
	private Button mBtnVerify;
	/**
	 * Null until a code request succeeds; once set, validate rejects a mismatching entry and the
	 * watcher highlights a match.
	 */
	private String verificationCode;

	/**
	 * Setting this to true makes the next run() do nothing and not repost, which stops the
	 * countdown.
	 */
	private boolean mSendVerify;
	private Handler mHandler;
	/**
	 * Seconds left on the button; back() restores it to 30.
	 */
	private int mCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.find_pass, true);
		setTitleText("找回密码");
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		initView();
		initValue();
	}

	private void initView() {
		mEditPhone = (EditText) findViewById(R.id.find_pass_edit_phone);
		mEditPass = (EditText) findViewById(R.id.find_pass_edit_pass);
		mEditVerification = (EditText) findViewById(R.id.find_pass_edit_verification);
		mEditVerification.addTextChangedListener(new EditVerificationWatcher());
		mEditConfirmPass = (EditText) findViewById(R.id.find_pass_edit_confirm_pass);
		mBtnVerify = (Button) findViewById(R.id.find_pass_btn_verification);
	}

	private void initValue() {
		mSendVerify = false;
		mHandler = new Handler();
		mCount = 30;
		SharedPreferences settings = getSharedPreferences("rennovex_car", 0);
		String account = settings.getString("account", "");
		mEditPhone.setText(account);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.find_pass_btn_verification:
			if (ValidateUtil.isMobileNO(mEditPhone.getText().toString())) {
				// Cleared so that run() counts down for this new request.
				mSendVerify = false;
				mBtnVerify.setEnabled(false);
				asyncVerfication();
				// Removing any pending tick first prevents two countdowns running at once after a
				// repeated tap.
				mHandler.removeCallbacks(this);
				mHandler.post(this);
			} else {
				showTips("请填写正确的手机号");
			}
			break;
		case R.id.find_pass_btn_ok:
			if (validate())
				asyncFindPass();
			break;
		}
	}

	/**
	 * 异步请求短信验证码
	 */
	private void asyncVerfication() {
		AsyncDataLoader asy = new AsyncDataLoader(this, this);
		asy.setAction(2);

		HttpInfo httpInfo = new HttpInfo("http://api.carapp.example:8888/OBDS/HUser/SendVerificationCode", "{\"phone\":\""
				+ mEditPhone.getText() + "\",\"SendType\":2}");
		asy.setCallBack(this);
		asy.execute(httpInfo);
	}

	private void asyncFindPass() {
		AsyncDataLoader asy = new AsyncDataLoader(this, this);
		asy.setAction(1);
		asy.setShow(true);

		// The code is trimmed and the password is not; both go through JSONObject.quote, while the
		// phone was already checked by validate.
		HttpInfo httpInfo = new HttpInfo("http://api.carapp.example:8888/OBDS/HUser/ResetPwd", "{\"phone\":\""
				+ mEditPhone.getText() + "\",\"verificationCode\":"
				+ JSONObject.quote(mEditVerification.getText().toString().trim())
				+ ",\"NewPwd\":" + JSONObject.quote(mEditPass.getText().toString()) + "}");
		asy.setCallBack(this);
		asy.execute(httpInfo);
	}

	@Override
	public void handleData(Message msg, int action, String result) {
		if (result == null) {
			showTips("请检查网络连接");
		} else {
			if (action == 1) { // 重置密码
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("status_code") == Const.CODE_SUCCESS) {
						showTips("密码更改成功");
						finish();
					} else {
						showTips(json.getString("custmsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showTips("密码更改失败，请稍后重试");
				}
			}
			if (action == 2) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("status_code") == Const.CODE_SUCCESS) {
						// Splits on runs of non-digits and keeps piece 1; for example "abc123456"
						// splits into ["", "123456"], giving "123456".
						verificationCode = json.getString("verificationCode").split("\\D+")[1];
						showTips("验证码已发送，请注意查收");
					} else {
						showTips(json.getString("custmsg"));
						// Stops the countdown and re-enables the button right away, so the user
						// can request again.
						mSendVerify = true;
						back();
					}
				} catch (JSONException e) {
					showTips("短信发送失败");
					mSendVerify = true;
					back();
				}
			}
		}
	}

	private boolean validate() {
		String phone = mEditPhone.getText().toString();
		String pass = mEditPass.getText().toString();
		String confirmPass = mEditConfirmPass.getText().toString();
		String verification = mEditVerification.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			showTips("请填写手机号");
		} else if (!ValidateUtil.isMobileNO(phone)) {
			showTips("请填写正确的手机号");
		} else if (TextUtils.isEmpty(verification)) {
			showTips("验证码不能为空");
		} else if (!TextUtils.isEmpty(verificationCode)
				&& !verificationCode.equals(verification)) {
			showTips("验证码错误");
		} else if (pass.length() < 6) {
			showTips("密码至少6位");
		} else if (TextUtils.isEmpty(confirmPass) || !confirmPass.equals(pass)) {
			showTips("请确保两次密码一致");
		} else {
			return true;
		}
		return false;
	}

	private class EditVerificationWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Swaps the field background when the typed text matches the received code.
			if (verificationCode != null && verificationCode.equals(s.toString())) {
				mEditVerification.setBackgroundResource(R.drawable.find_pass_verify_edit_bg);
			} else {
				mEditVerification.setBackgroundResource(R.drawable.public_edit_txt_bg);
			}
		}
	}

	@Override
	public void run() {
		if (!mSendVerify) {
			// Post-decrement shows 30 first; on the tick that shows 1, mCount reaches 0 and back()
			// replaces the text at once, about 29 seconds after starting.
			mBtnVerify.setText("请等待" + mCount-- + "秒");
			if (mCount > 0) {
				mHandler.postDelayed(this, 1000);
			} else {
				back();
			}
		}
	}

	private void back() {
		mBtnVerify.setText("获取验证码");
		mBtnVerify.setEnabled(true);
		mCount = 30;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks so run() is not called on views of a destroyed activity.
		mHandler.removeCallbacks(this);
	}

}
