/*
 * Collects an account and the answer to a security question picked from a drop-down, checks them
 * locally, then posts them to the server. On success it passes all three values to
 * NPassResetActivity and waits for its result. The account field is prefilled from the
 * "rennovex_car" preferences, and GlobalData.questions feeds both the question label and the popup
 * list. initView builds the popup and list, and initValue then fills them, so initView must run
 * first. When the reset screen returns, a success or failure tip is shown and this screen closes.
 */
package com.rennovex.car.ui.activity.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.data.GlobalData;
import com.rennovex.car.common.util.ScreenUtil;
import com.rennovex.car.common.util.ValidateUtil;
import com.rennovex.car.common.util.ViewUtil;
import com.rennovex.car.entity.other.HttpInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class NFindPassActivity extends BaseActivity implements View.OnClickListener, AsyncDataLoader.ICallBackData,
		AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
	private EditText mEditPhone;// 手机
	private TextView mTvQuestion;//密保问题
	private EditText mEditAnswer;// 密保答案
	private PopupWindow mPopupWindow;
	private ListView mDropDownListView;
	private ArrayAdapter<String> arrayAdapter;
	/**
	 * Shared by the label, the popup adapter and onItemClick; it must hold at least one entry,
	 * since initValue shows index 0.
	 */
	private String[] questions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.nn_find_pass, true);
		setTitleText("找回密码");
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		setBtnRightVisiable(true);
		setBtnRightOnClickListener(this);
		setBtnRightBackground(R.drawable.public_top_btn_next);
		initView();
		initValue();
	}

	private void initView() {
		mEditPhone = (EditText) findViewById(R.id.n_find_pass_edit_phone);
		mTvQuestion = (TextView) findViewById(R.id.n_find_pass_tv_question);
		mEditAnswer = (EditText) findViewById(R.id.n_find_pass_edit_answer);
		// Inflated with no parent because the list becomes the popup's content rather than part of
		// this layout.
		mDropDownListView = (ListView)getLayoutInflater().inflate(R.layout.carbrand_select_list,null,false);
		mPopupWindow=ViewUtil.getPopupWindow(this, mDropDownListView, this);
	}

	private void initValue() {
        SharedPreferences sharedPreferences = getSharedPreferences("rennovex_car", Context.MODE_PRIVATE);
        String user = sharedPreferences.getString("account", "");
        mEditPhone.setText(user);
        // Puts the cursor after the prefilled account so the user can edit it directly.
        mEditPhone.setSelection(user.length());
		questions=GlobalData.questions;
		mTvQuestion.setText(questions[0]);
		arrayAdapter=new ArrayAdapter<String>(this,R.layout.carbrand_select_list_item,questions);
		mDropDownListView.setAdapter(arrayAdapter);
		mDropDownListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_topbar_left:
				finish();
				break;
			case R.id.btn_topbar_right:
				if (validate()) {
                    asyncFindPass();
				}
				break;
		}
	}

	/**
	 * 异步请求，找回密码
	 */
	private void asyncFindPass() {
        AsyncDataLoader asy = new AsyncDataLoader(this, this);
        // Action 1 tags this request so handleData can recognise its response.
        asy.setAction(1);
        asy.setShow(true);
        // The body is built by string concatenation; JSONObject.quote wraps and escapes the typed
        // account and answer, while the question is the label's current text.
        HttpInfo httpInfo = new HttpInfo("http://api.example:8888/OBDS/HUser/verifyQues", "{\"account\":"+JSONObject.quote(mEditPhone.getText().toString())
				+",\"question\":\""+mTvQuestion.getText()+"\",\"answer\":"+JSONObject.quote(mEditAnswer.getText().toString())+"}");
        asy.setCallBack(this);
        asy.execute(httpInfo);
		
	}

	@Override
	public void handleData(Message msg, int action, String result) {
		// A null result is reported as a network problem and nothing else happens.
		if (null == result) {
			showTips("请检查网络连接");
			
		} else if (action == 1) {
			try {
				JSONObject json = new JSONObject(result);
				Intent intent = new Intent(this, NPassResetActivity.class);
				// On the success code the verified values are forwarded so the reset screen can
				// send them again; request code 0 brings control back to onActivityResult.
				if (json.getInt("status_code") == Const.CODE_SUCCESS) {// 密保正确
					intent.putExtra("account", mEditPhone.getText().toString());
					intent.putExtra("question", mTvQuestion.getText().toString());
					intent.putExtra("answer", mEditAnswer.getText().toString());
					startActivityForResult(intent, 0);
				} else {// 密保错误
					// Any other status shows the server's custmsg text.
					showTips(json.getString("custmsg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showTips("验证失败，请稍后重试");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 counts as success; any other code, including the cancelled result
		// from pressing back, shows the failure tip, and both paths close this screen.
		if (resultCode == 2) {
			showTips("密码修改成功！");
		} else {
			showTips("密码修改失败！");
		}
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks run in order: non-empty account, account accepted by isAccount or isMobileNO,
	 * non-empty answer, answer at most 50 characters. Only the last case returns true; for
	 * example, a valid phone with a 51-character answer shows the "too long" tip and returns
	 * false.
	 */
	private boolean validate() {
		String phone = mEditPhone.getText().toString();
		String answer = mEditAnswer.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			showTips("请填写账号");
			mEditPhone.requestFocus();
		} else if(ValidateUtil.isAccount(phone)||ValidateUtil.isMobileNO(phone)){
			
			if (TextUtils.isEmpty(answer)) {
				showTips("请填写密保答案");
				mEditAnswer.requestFocus();
			} else if (answer.length() > 50) {
				showTips("密保答案过长");
			} else {
				return true;
			}
		}else{
			showTips("账号或手机号码错误");
		}
		return false;
	}
	
	   /**
	    * The popup matches the anchor's width and is 30 dp tall per question, with at least one
	    * row; for example, 4 questions give 4 × 30 × dipTopx pixels.
	    */
	   public void showWindow(View parent) {
			int height;
			if(questions.length==0){
				height =(int) (ScreenUtil.dipTopx*30);
			}else{
				height =(int) (questions.length*ScreenUtil.dipTopx*30);
			}
		   ViewUtil.showWindow(mPopupWindow, parent, parent.getWidth(),height);
	   }
	

	@Override
	public void onDismiss() {
		// Restores the label's normal background whenever the popup closes, whether by selection
		// or by touching outside.
		mTvQuestion.setBackgroundResource(R.drawable.public_carbrand_select_bg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes questions directly because the adapter was built from that same
		// array.
		String queStr=questions[position];
		mTvQuestion.setText(queStr);
		if(mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
	}
}
