/*
 * Changes the password of a logged-in user. validate checks the old, new and confirmation fields,
 * and asyncResetPass sends them with the UserID and licenseKey held by CarApplication. The left
 * title button closes the screen through onClick, while submission goes through doClick.
 * handleData, called with action 1, shows the server's message on failure or closes the screen on
 * success.
 */
package com.rennovex.car.ui.activity.more;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.core.AsyncDataLoader.ICallBackData;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.entity.other.HttpInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码修改
 */
public class PassResetActivity extends BaseActivity implements
		OnClickListener, ICallBackData {

	/**
	 * 原密码
	 */
	private EditText mEditOldPass;
	
	/**
	 * 新密码
	 */
	private EditText mEditNewPass;

	/**
	 * Application
	 */
	private CarApplication mApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		baseSetBodyView(R.layout.pass_reset, true);
		
		setTitleText("密码修改");
		
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		
		initView();
		initValue();
	}
	
	private void initView() {
		mEditOldPass = (EditText) findViewById(R.id.pass_reset_edit_old_pass);
		mEditNewPass = (EditText) findViewById(R.id.pass_reset_edit_new_pass);
		
	}
	
	private void initValue() {
		// mApplication must be set here before asyncResetPass reads the user id and license key
		// from it.
		mApplication = (CarApplication) getApplication();
	}
	
	private boolean validate() {
		String oldPass = mEditOldPass.getText().toString();
		String newPass = mEditNewPass.getText().toString();
		String confirmPass = ((EditText)findViewById(R.id.pass_reset_edit_confirm_pass)).getText().toString();
		
		// Checks run in order: old password empty, new password empty, new password shorter than
		// 6, mismatch. There is no upper length limit here, unlike the lost-password screen.
		if(TextUtils.isEmpty(oldPass)) {
			showTips("旧密码不能为空");
			return false;
		} else if(TextUtils.isEmpty(newPass)) {
			showTips("新密码不能为空");
			return false;
		} else if(newPass.length()<6){ 
			showTips("新密码不能小于6位");
			return false;
		} else if(!newPass.equals(confirmPass)) {
			showTips("两次密码输入不一致，请重新输入");
			return false;
		}
		
		return true;
	}

	@Override
	public void onClick(View v) {
		// Only the left title button is registered with this listener, so any click arriving here
		// closes the screen.
		finish();
	}

	public void doClick(View v) {
		// Sends the request only after all field checks pass.
		if(validate()) {
			asyncResetPass();
		}
	}
	
	/**
	 * 密码修改
	 */
	private void asyncResetPass() {
		AsyncDataLoader asy = new AsyncDataLoader(this, this);
		asy.setShowMessage("密码修改中，请稍后...");	//设置等待框消息
		asy.setShow(true);				//显示等待框
		asy.setAction(1);
		// UserID is written inside quotes, so the server receives it as a JSON string; the two
		// passwords are escaped with quote.
		HttpInfo httpInfo = new HttpInfo("http://car.example:8888/OBDS/HUser/ModPwd", "{\"UserID\":\""+mApplication.getUserID()+"\",\"licenseKey\":\""+mApplication.getLicenseKey()+"\", \"OldPwd\":"+JSONObject.quote(mEditOldPass.getText().toString())+", \"NewPwd\":"+JSONObject.quote(mEditNewPass.getText().toString())+"}");
		asy.setCallBack(this);
		asy.execute(httpInfo);
	}
	
	/**
	 * 接收处理WEB返回的数据
	 * @param result web返回的json数据
	 * @param action 请求数据时的action
	 */
	@Override
	public void handleData(Message msg, int action, String result) {
		if(result == null) {
			showTips("请检查网络连接");
			return;
		}
		//处理服务端数据
		if(action == 1) {
			try {
				JSONObject json = new JSONObject(result);
				int status_code = json.getInt("status_code");
				if(status_code != Const.CODE_SUCCESS) {
					showTips(json.getString("custmsg"));
				} else {
					showTips("密码修改成功");
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure does not show whether the server applied the change, so the tip
				// says the outcome is unknown rather than reporting failure.
				showTips("服务器返回数据异常，密码修改结果未知");
			}
		}
		
	}
}
