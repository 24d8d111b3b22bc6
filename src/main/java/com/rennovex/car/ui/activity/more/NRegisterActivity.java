/*
 * Registers a new account from a form with account, password typed twice, a security question
 * picked from a popup list, and its answer; the terms toggle must be on before anything is sent.
 * The right title-bar button runs validate, checks the toggle, then asyncRegister. AsyncDataLoader
 * calls handleData with action 1. On success it stores the returned licenseKey and UserID on
 * CarApplication and in the "rennovex_car" preferences. It then opens NCarAddActivity if the local
 * car table is empty, or PersonActivity otherwise. initView and initValue build the question list,
 * its ListView and the PopupWindow, which showWindow and onItemClick rely on.
 */
package com.rennovex.car.ui.activity.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.core.AsyncDataLoader.ICallBackData;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.data.GlobalData;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.util.ScreenUtil;
import com.rennovex.car.common.util.ValidateUtil;
import com.rennovex.car.common.util.ViewUtil;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.entity.user.User;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的用户注册界面
 */
public class NRegisterActivity extends BaseActivity implements OnClickListener, ICallBackData, 
	OnCheckedChangeListener, PopupWindow.OnDismissListener, AdapterView.OnItemClickListener {

	/** 用户名、密码、密保答案 */
	private EditText mEditName, mEditPass, mEditAnswer;	
	/** 密保问题 */
	private TextView mTvQuestion;	
	/** 密保问题*/
	private String[] questions;					
	/** 同意使用条款开关 */
	private ToggleButton toggleButton;				
	
	/** 密保问题提示框*/
	private ListView mDropDownListView;
	/** 密保问题 */
	private ArrayAdapter<String> arrayAdapter;		
	/** 密保问题弹窗 */
	private PopupWindow mPopupWindow;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		baseSetBodyView(R.layout.nn_register, true);
		
		setTitleText("用户注册");
		
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		
		setBtnRightVisiable(true);
		setBtnRightOnClickListener(this);
		setBtnRightBackground(R.drawable.public_top_btn_submit);
		
		initView();
		initValue();
    }
	
	private void initView() {
		mEditName = (EditText) findViewById(R.id.n_register_edit_name);
		mEditPass = (EditText) findViewById(R.id.n_register_edit_pass);
		mTvQuestion = (TextView) findViewById(R.id.n_register_edit_question);
		mEditAnswer = (EditText) findViewById(R.id.n_register_edit_answer);
		toggleButton = (ToggleButton) findViewById(R.id.n_register_btn_toggle);
		toggleButton.setOnCheckedChangeListener(this);
		
		// Inflated without a parent so the list can become the popup's content instead of joining
		// the activity layout.
		mDropDownListView = (ListView)getLayoutInflater().inflate(R.layout.carbrand_select_list, null, false);
		mPopupWindow = ViewUtil.getPopupWindow(this, mDropDownListView, this);		//密保问题
	}
	
	private void initValue() {
		// Element 0 becomes the default selection, so GlobalData.questions must hold at least one
		// entry; the same array backs the adapter, so list positions map straight to array
		// indices.
		questions = GlobalData.questions;
		mTvQuestion.setText(questions[0]);
		arrayAdapter = new ArrayAdapter<String>(this, R.layout.carbrand_select_list_item, questions);
		mDropDownListView.setAdapter(arrayAdapter);
		mDropDownListView.setOnItemClickListener(this);
	}
	
	/**
	 * 验证用户输入
	 * @return true表示验证通过
	 */
    private boolean validate() {
    	String name = mEditName.getText().toString();
    	String pass = mEditPass.getText().toString();
    	String confirmPass = ((EditText)findViewById(R.id.n_register_edit_confirm_pass)).getText().toString();
    	String question = mTvQuestion.getText().toString();
    	String answer = mEditAnswer.getText().toString();
    	// Checks run in order and stop at the first failure: empty account, account format,
    	// password length, confirmation, empty answer, answer over 50 characters.
    	if(TextUtils.isEmpty(name)) {
    		mEditName.requestFocus();
    		showTips("请填写账号");
			return false;
		} else if(!ValidateUtil.isAccount(name)) {
			showTips("账号以字母开头，由字母和数字组成,4-12位字符");
			return false;
		} else if(pass.length()<6 || pass.length()>12) {
    		if(TextUtils.isEmpty(pass)) {
    			mEditPass.requestFocus();
    			showTips("请填写密码");
    		} else {
    			showTips("密码必须是6-12位字符");
    		}
    		return false;
    	} else if(TextUtils.isEmpty(confirmPass) || !confirmPass.equals(pass)) {
    		showTips("请确保两次密码一致");
    		return false;
    	} else if(TextUtils.isEmpty(answer)) {
    		mEditAnswer.requestFocus();
    		showTips("请填写密保答案");
    		return false;
    	} else if(answer.length()>50) {
    		 showTips("密保答案过长");
    		 return false;
    	}
    	return true;
    }
    
    /**
     * 异步注册
     */
    private void asyncRegister() {
    	AsyncDataLoader asy = new AsyncDataLoader(this, this);
		asy.setAction(1);
		asy.setShow(true);    
		asy.setShowMessage("正在注册中，请稍后....");
		// The question sent is whatever mTvQuestion shows: the default first question or the last
		// one picked. quote escapes every user value.
		HttpInfo httpInfo = new HttpInfo("http://car.example:8888/OBDS/HUser/Register", "{\"account\":"+JSONObject.quote(mEditName.getText().toString())+",\"password\":"+JSONObject.quote(mEditPass.getText().toString())+",\"question\":"+JSONObject.quote(mTvQuestion.getText().toString())+",\"answer\":"+JSONObject.quote(mEditAnswer.getText().toString())+"}");
		asy.setCallBack(this);
		asy.execute(httpInfo);
    }
	
    @Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_topbar_left:
			finish();
			break;
		case R.id.btn_topbar_right:
			if(validate()) {
				//提交数据到服务器
				if(toggleButton.isChecked()) {
					asyncRegister();
				} else {
					showTips("请同意使用条款协议");
				}
			}
			break;
		default:
			break;
		}
	}
    
    /**
     * 按钮点击事件
     * @param view
     */
    public void doClick(View view) {
    	// Only the agreement text id is handled, opening AgreementActivity; any other id does
    	// nothing.
    	switch(view.getId()) {
    	case R.id.n_register_txt_agreement:
    		toActivity(AgreementActivity.class);
    		break;
    	}
    }
    
	/**
	 * 显示密保问题下拉框
	 * @param view
	 */
	public void showWindow(View view) {
		int height;
		// Each question gets a 30dp row converted with ScreenUtil.dipTopx, and an empty list still
		// gets one row. For example, 4 questions with a factor of 2.0 give 4*2.0*30 = 240 px; the
		// int cast truncates any fraction.
		if(questions.length == 0) {
			height = (int)(ScreenUtil.dipTopx*30);
		} else {
			height = (int)(questions.length*ScreenUtil.dipTopx*30);
		}
    	ViewUtil.showWindow(mPopupWindow, view, view.getWidth(), height);
    }
    
	/**
     * 接收服务端返回的值
     * @param msg
     * @param action
     * @param result
     */
	@Override
	public void handleData(Message msg, int action, String result) {
		// A null result or another action is dropped with no tip, unlike the password screens.
		if(result != null && action == 1) {
			try {
				JSONObject json = new JSONObject(result);
				int status_code = json.getInt("status_code");	// 获取状态码
				if(status_code == Const.CODE_SUCCESS) {
					CarApplication application = (CarApplication) getApplication();
					application.setLogin(true);
					application.setLicenseKey(json.getString("licenseKey"));
					// UserID is read as a string and parsed to an int.
					application.setUserID(Integer.valueOf(json.getString("UserID")));
					User user = new User();
					// The account name is stored in the User's phone field.
					user.setPhone(mEditName.getText().toString());
					application.setUser(user);
					
					//保存在本地
					saveToShare(json.getString("licenseKey"), Integer.valueOf(json.getString("UserID")));
					//跳转页面
					if(isToAddCar()) {
						Intent intent = new Intent(this, NCarAddActivity.class);
						// "from" 2 marks the add-car screen as opened right after registration.
						intent.putExtra("from", 2);		// 注册后添加座驾
						startActivity(intent);
						finish();
					} else {
						toActivity(PersonActivity.class);
					}
					
					showTips("注册成功");
				} else if(status_code == Const.CODE_USER_EXIST) {
					showTips("此账号已注册，请使用该账号登录或用其他账号注册");
				} else{
					String custmsg = json.getString("custmsg");
					showTips(custmsg);
				}
			} catch (JSONException e) {
				// Reached on a non-JSON body or a missing status_code, licenseKey, UserID or
				// custmsg key.
				showTips("注册失败，请重新注册");
			}
		}
	}
	
	/**
	 * 保存账号、密码到本地
	 * @param license license
	 * @param useId userId
	 */
	private void saveToShare(String license, int useId) {
		SharedPreferences sp = getSharedPreferences("rennovex_car", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("account", mEditName.getText().toString());
		edit.putString("password", mEditPass.getText().toString());
		edit.putString("license", license);
		edit.putInt("userId", useId);
		edit.putString("question", mTvQuestion.getText().toString());
		// commit writes synchronously, so the values are stored before the next screen can read
		// them.
		edit.commit();
	}
	
	
	/**
	 * 是否跳转到添加座驾页面
	 * @return true到添加座驾页面，false 到个人页面
	 */
	private boolean isToAddCar() {
		// Starts false, so a SQLException from the count sends the user to PersonActivity.
		boolean isAdd = false;
		try {
			long count = getDatabaseHelper().getCarDao().countOf();
			if(count == 0) {
				isAdd = true;
			} 
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isAdd;
	}
	
	/**
	 * Created lazily by getDatabaseHelper, and closed and cleared in onDestroy.
	 */
	private DatabaseHelper databaseHelper = null;
	/**
	 * 获取DatabaseHelper
	 * @return 
	 */
	private DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
		}
		return databaseHelper;
	}
	
	@Override
	protected void onDestroy() {
		// Only set if isToAddCar ran, which happens only after a successful registration.
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}

	@Override
	public void onDismiss() {
		// Restores the question field's background once the popup closes.
		mTvQuestion.setBackgroundResource(R.drawable.public_carbrand_select_bg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String queStr = questions[position];
		mTvQuestion.setText(queStr);
		// Guards dismiss so a selection made while the popup is already closed does nothing more
		// than set the text.
		if(mPopupWindow.isShowing()) {
    		mPopupWindow.dismiss();
		}
	}

}
