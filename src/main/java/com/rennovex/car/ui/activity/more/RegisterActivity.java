/*
 * Registers a new account by phone number. The user requests an SMS verification code, fills in a
 * password and its confirmation, turns on the agreement toggle to enable submit, and posts the
 * form. Both network calls go through AsyncDataLoader with handleData as the callback, told apart
 * by action 1 (register) and action 2 (send code). The activity is also its own Runnable, which a
 * Handler reposts every second to count the verification button down from 30 before re-enabling
 * it. After a successful registration, the application object is marked logged in, credentials go
 * to shared preferences, and the user moves to the add-car screen if the local car table is empty,
 * or to the profile screen otherwise.
 */
package com.rennovex.car.ui.activity.more;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.util.ValidateUtil;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.entity.user.User;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,
        AsyncDataLoader.ICallBackData, Runnable, CompoundButton.OnCheckedChangeListener {

    private EditText mEditName;
    private EditText mEditPass;
    private EditText mEditVerification;
    private DatabaseHelper databaseHelper = null;
    private Button mBtnVerify;
    private Button mBtnCommit;
    private Handler mHandler;
    /**
     * Seconds left on the verification countdown; back() resets it to 30.
     */
    private int mCount;
    /**
     * Set to true when sending the code fails, which makes the next run() return without reposting
     * and so stops the countdown. It is cleared before each new request.
     */
    private boolean mSendVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetBodyView(R.layout.register, true);
        setTitleText("用户注册");
        setBtnLeftVisiable(true);
        setBtnLeftOnClickListener(this);
        initView();
        initValue();
    }

    private void initView() {
        mEditName = (EditText) findViewById(R.id.register_edit_name);
        mEditPass = (EditText) findViewById(R.id.register_edit_pass);
        mEditVerification = (EditText) findViewById(R.id.register_edit_verification);
        mBtnVerify = (Button) findViewById(R.id.register_btn_verification);
        ToggleButton toggleBtn = (ToggleButton) findViewById(R.id.register_btn_toggle);
        toggleBtn.setOnCheckedChangeListener(this);
        mBtnCommit = (Button) findViewById(R.id.register_btn_ok);
    }

    private void initValue() {
        mSendVerify = false;
        mHandler = new Handler();
        mCount = 30;
    }

    /**
     * Checks fields in order and stops at the first failure with a tip: phone present, phone
     * format, code present, password at least 6 chars, confirmation equal to the password. For
     * example, a valid phone, code "1234" and password "abc12" fails on length 5 before the
     * confirmation is looked at.
     */
    private boolean validate() {
        String name = mEditName.getText().toString();
        String pass = mEditPass.getText().toString();
        String confirmPass = ((EditText) findViewById(R.id.register_edit_confirm_pass))
                .getText().toString();
        String verification = mEditVerification.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showTips("请填写手机号码");
            return false;
        } else if (!ValidateUtil.isMobileNO(name)) {
            showTips("请填写正确的手机号");
            return false;
        } else if (TextUtils.isEmpty(verification)) {
            showTips("验证码不能为空");
            return false;
        } else if (pass.length() < 6) {
            showTips("密码至少6位");
            return false;
        } else if (TextUtils.isEmpty(confirmPass)
                || !confirmPass.equals(pass)) {
            showTips("请确保两次密码一致");
            return false;
        }
        return true;
    }

    private void asyncRegister() {
        AsyncDataLoader asy = new AsyncDataLoader(this, this);
        asy.setAction(1);
        asy.setShow(true);
        asy.setShowMessage("正在注册中，请稍后....");
        // Each field goes through JSONObject.quote, so quotes or backslashes typed by the user are
        // escaped inside the body.
        HttpInfo httpInfo = new HttpInfo("http://api.example:8888/OBDS/HUser/Register", "{\"phone\":"
                + JSONObject.quote(mEditName.getText().toString()) + ",\"password\":"
                + JSONObject.quote(mEditPass.getText().toString()) + ",\"verificationCode\":"
                + JSONObject.quote(mEditVerification.getText().toString()) + "}");
        asy.setCallBack(this);
        asy.execute(httpInfo);
    }

    private void asyncVerfication() {
        AsyncDataLoader asy = new AsyncDataLoader(this, this);
        // Action 2 tags this reply for handleData; the phone text is sent with SendType 0.
        asy.setAction(2);
        HttpInfo httpInfo = new HttpInfo("http://api.example:8888/OBDS/HUser/SendVerificationCode",
                "{\"phone\":\"" + mEditName.getText() + "\",\"SendType\":0}");
        asy.setCallBack(this);
        asy.execute(httpInfo);
    }

    @Override
    public void onClick(View v) {
        // Only the top-bar left button is given this listener, so any click here closes the
        // screen.
        this.finish();
    }

    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.register_btn_verification:
                if (ValidateUtil
                        .isMobileNO(mEditName.getText().toString())) {
                    // Clearing mSendVerify, disabling the button and removing pending ticks before
                    // posting makes each press start one fresh countdown instead of two running in
                    // parallel.
                    mSendVerify = false;
                    changeBtnState();
                    asyncVerfication();
                    mHandler.removeCallbacks(this);
                    mHandler.post(this);
                } else {
                    showTips("请填写正确的手机号");
                }

                break;
            case R.id.register_txt_agreement:
                toActivity(AgreementActivity.class);
                break;
            case R.id.register_btn_ok:
                if (validate())
                    asyncRegister();
                break;
            default:
                break;
        }
    }

    private void changeBtnState() {
        mBtnVerify.setEnabled(false);
    }

    @Override
    public void handleData(Message msg, int action, String result) {
        // For either action, a null result is treated as a network failure. For action 2, this
        // leaves the countdown running and the button disabled until the countdown ends.
        if (result == null) {
            showTips("请检查网络连接");
        } else {
            JSONObject json;
            if (action == 1) {
                try {
                    json = new JSONObject(result);
                    if (json.getInt("status_code") == Const.CODE_SUCCESS) {
                        CarApplication application = (CarApplication) getApplication();
                        application.setLogin(true);
                        application.setLicenseKey(json.getString("licenseKey"));
                        application.setUserID(Integer.valueOf(json
                                .getString("UserID")));

                        User user = new User();
                        user.setPhone(mEditName.getText().toString());
                        application.setUser(user);
                        // saveToShare reads the license key and user ID that were just set on the
                        // application object, so it must run after those setters.
                        saveToShare();
                        // finish() does not stop the toActivity call that follows; it only keeps
                        // this screen off the back stack.
                        finish();
                        if(isToAddCar()){
                            toActivity(CarAddActivity.class);					
						}else{
                            toActivity(PersonActivity.class);
						}
                    } else if (json.getInt("status_code") == Const.CODE_USER_EXIST) {
                        showTips("此号码已注册，请使用该号码登录或用其他号码注册");
                    } else
                        showTips(json.getString("custmsg"));
                } catch (JSONException e) {
                    showTips("注册失败，请重新注册");
                }
            }
            if (action == 2) {
                try {
                    json = new JSONObject(result);
                    if (json.getInt("status_code") == Const.CODE_SUCCESS) {
                        showTips("验证码已发送，请注意查收");
                    } else {
                        showTips(json.getString("custmsg"));
                        // On a failed send, mSendVerify stops the pending tick, and back()
                        // re-enables the button at once.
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

    private void saveToShare() {
        SharedPreferences share = getSharedPreferences(
                "rennovex_car", MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("account", mEditName.getText().toString());
        edit.putString("password", mEditPass.getText().toString());
        CarApplication application = (CarApplication) getApplication();
        edit.putString("license", application.getLicenseKey());
        edit.putInt("userId", application.getUserID());
        // commit writes synchronously, so the saved login is on disk before the next screen opens.
        edit.commit();
    }

    /**
     * Returns true only when the car table has zero rows. A SQLException leaves the result false,
     * which sends the user to the profile screen.
     */
    private boolean isToAddCar(){
    	boolean isAdd=false;
    	try {
			if(getDatabaseHelper().getCarDao().countOf()==0){
				isAdd=true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return isAdd;
    }
    
    /**
     * Creates the helper lazily so onDestroy closes it only if it was actually used.
     */
    private DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        }
        return databaseHelper;
    }

    @Override
    protected void onDestroy() {
        // Removing pending ticks stops the countdown from touching views after the activity is
        // gone.
        mHandler.removeCallbacks(this);
        if (databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public void run() {
        // Each tick shows the current count, then decrements it. The texts run 30, 29, ..., 0;
        // after 0 is shown, mCount becomes -1 and back() restores the button. That makes 31 ticks
        // about one second apart.
        if (!mSendVerify) {
            mBtnVerify.setText("请等待" + mCount-- + "秒");
            if (mCount >= 0) {
                mHandler.postDelayed(this, 1000);
            } else
                back();
        }
    }

    private void back() {
        mBtnVerify.setText("获取验证码");
        mBtnVerify.setEnabled(true);
        mCount = 30;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Enabled state and alpha mark whether submit is allowed. Before API 11, View.setAlpha is
        // missing, so the background drawable's alpha is set instead: 255 is opaque and 119 is
        // about 47 percent.
        if (isChecked) {
            mBtnCommit.setEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mBtnCommit.setAlpha(1.0f);
            } else
                mBtnCommit.getBackground().setAlpha(255);
        } else {
            mBtnCommit.setEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mBtnCommit.setAlpha(0.5f);
            } else
                mBtnCommit.getBackground().setAlpha(119);
        }
    }

}
