/*
 * Lets a user who has lost their password choose a new one: the account, security question and
 * answer arrive as extras on the launching intent, and the new password is typed twice on this
 * screen. The right title-bar button runs validate and then asyncResetPass, which posts everything
 * to the reset endpoint through AsyncDataLoader. The loader calls back into handleData tagged with
 * action 1. On success, handleData sets result code 2 and closes the screen so the calling
 * activity can react.
 */
package com.rennovex.car.ui.activity.more;

import android.content.Intent;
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
 * 密码重置
 */
public class NPassResetActivity extends BaseActivity implements
		OnClickListener, ICallBackData {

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
		
		baseSetBodyView(R.layout.nn_pass_reset, true);
		
		setTitleText("重新设置密码");
		
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		
		setBtnRightVisiable(true);
		setBtnRightOnClickListener(this);
		setBtnRightBackground(R.drawable.public_top_btn_submit);
		
		initView();
		initValue();
	}
	
	private void initView() {
		mEditNewPass = (EditText) findViewById(R.id.n_pass_reset_edit_new_pass);
		
	}
	
	private void initValue() {
		mApplication = (CarApplication) getApplication();
	}
	
	/**
	 * Checks run in order and stop at the first failure: empty, then length outside 6..12
	 * inclusive, then mismatch with the confirmation field. For example, "abc12" (5 characters)
	 * fails the length check before the confirmation is ever compared.
	 */
	private boolean validate() {
		String newPass = mEditNewPass.getText().toString();
		String confirmPass = ((EditText)findViewById(R.id.n_pass_reset_edit_confirm_pass)).getText().toString();
		if(TextUtils.isEmpty(newPass)) {
			mEditNewPass.requestFocus();
			showTips("新密码不能为空");
			return false;
		}  else if(newPass.length()<6 || newPass.length()>12){ 
			showTips("密码必须是6-12位字符");
			return false;
		} else if(!newPass.equals(confirmPass)) {
			showTips("两次密码输入不一致，请重新输入");
			return false;
		}
		
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_left:
			finish();
			break;
		case R.id.btn_topbar_right:
			if(validate()) {
				asyncResetPass();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 密码重置
	 */
	private void asyncResetPass() {
		// These values come from the launching intent, not from this screen's views, so the caller
		// must put "account", "question" and "answer" extras on it.
		Intent intent = getIntent();
		String account = intent.getStringExtra("account");
		String question = intent.getStringExtra("question");
		String answer = intent.getStringExtra("answer");
		
		AsyncDataLoader asy = new AsyncDataLoader(this, this);
		asy.setShowMessage("密码修改中，请稍后...");	//设置等待框消息
		asy.setShow(true);				//显示等待框
		// Action 1 is the tag handleData checks to recognise the response to this request.
		asy.setAction(1);
		// The body is built by hand; JSONObject.quote escapes each value so quotes or backslashes
		// typed by the user stay inside their JSON strings.
		HttpInfo httpInfo = new HttpInfo("http://car.example:8888/OBDS/HUser/ResetPwd", "{\"account\":"+JSONObject.quote(account)+",\"question\":"+JSONObject.quote(question)+", \"answer\":"+JSONObject.quote(answer)+", \"NewPwd\":"+JSONObject.quote(mEditNewPass.getText().toString())+", \"type\":1}");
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
					// Result code 2 tells the calling activity that the reset succeeded.
					setResult(2);
					finish();
				}
			} catch (JSONException e) {
				// A non-JSON body or a missing status_code or custmsg key lands here, and the user
				// sees a generic failure tip.
				e.printStackTrace();
				showTips("密码修改失败，请稍后重试");
			}
		}
		
	}
}
