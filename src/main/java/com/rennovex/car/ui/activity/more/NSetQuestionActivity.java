/*
 * Sets the security question and answer for a newly registered user. The question is picked from a
 * popup list over GlobalData.questions and the answer is checked by validate. asyncSetQuestion
 * then sends both, together with the account and password stored in the "rennovex_car"
 * preferences. On success handleData saves the question to those preferences, opens MainActivity
 * and closes this screen. There is no left title button, and the back key goes through a
 * press-twice-to-exit check instead of closing just this screen.
 */
package com.rennovex.car.ui.activity.more;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.core.AsyncDataLoader.ICallBackData;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.data.GlobalData;
import com.rennovex.car.common.util.ScreenUtil;
import com.rennovex.car.common.util.ViewUtil;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.ui.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新用户
 * 设置问题和答案
 */
public class NSetQuestionActivity extends BaseActivity implements
		OnClickListener, ICallBackData, OnItemClickListener, OnDismissListener {

	/** 密保问题*/
	private TextView mTvQuestion;	
	/** 密保答案 */
	private EditText mEditAnswer;
	
	/** 密保问题 */
	private String[] questions;	
	/** 密保问题提示框*/
	private ListView mDropDownListView;
	/** 密保问题 */
	private ArrayAdapter<String> arrayAdapter;		
	/** 密保问题弹窗 */
	private PopupWindow mPopupWindow;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		baseSetBodyView(R.layout.nn_set_question, true);
		
		setTitleText("设置密码保护");
		
		setBtnRightVisiable(true);
		setBtnRightOnClickListener(this);
		setBtnRightBackground(R.drawable.public_top_btn_submit);
		
		initView();
		initValue();
		
	}

	private void initView() {
		mTvQuestion = (TextView) findViewById(R.id.n_set_question_tv_question);
		mEditAnswer = (EditText) findViewById(R.id.n_set_question_edit_answer);
		
		mDropDownListView = (ListView)getLayoutInflater().inflate(R.layout.carbrand_select_list, null, false);
		mPopupWindow = ViewUtil.getPopupWindow(this, mDropDownListView, this);		//密保问题
	}
	
	private void initValue() {
		SharedPreferences share = getSharedPreferences("rennovex_car", Context.MODE_PRIVATE);
		
		questions = GlobalData.questions;
		// Element 0 is the default selection, so GlobalData.questions must hold at least one
		// entry.
		mTvQuestion.setText(questions[0]);
		arrayAdapter = new ArrayAdapter<String>(this, R.layout.carbrand_select_list_item, questions);
		mDropDownListView.setAdapter(arrayAdapter);
		mDropDownListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Only the right button is registered with this listener, so no other id arrives here.
		case R.id.btn_topbar_right:	//提交
			if(validate()) {
				asyncSetQuestion();
			}
			break;
		}
	}

	/**
	 * 异步调用服务端接口设置密保问题
	 */
	private void asyncSetQuestion() {
		AsyncDataLoader asy = new AsyncDataLoader(this, this);
		SharedPreferences sp = getSharedPreferences("rennovex_car", Context.MODE_PRIVATE);
		// Credentials come from the preferences written at registration; missing keys fall back to
		// the defaults given here.
		String account = sp.getString("account", "");
		String password = sp.getString("password", "");
		asy.setAction(1);
		asy.setShow(true);
		// The question sent is the text mTvQuestion currently shows, and quote escapes each value
		// inside the hand-built JSON.
		HttpInfo httpInfo = new HttpInfo("http://car.example:8888/OBDS/HUser/ResetverifyQues", "{\"account\":"+JSONObject.quote(account)+",\"password\":"+JSONObject.quote(password)+",\"question\":"+JSONObject.quote(mTvQuestion.getText().toString())+",\"answer\":"+JSONObject.quote(mEditAnswer.getText().toString())+"}");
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
		// A null result means no response reached the loader.
		if(result == null) {
			showTips("请检查网络连接");
			return;
		}
		//处理服务端数据
		if(action == 1) {
			try {
				JSONObject json = new JSONObject(result);
				int status_code = json.getInt("status_code");	// 获取状态码
				if(status_code == Const.CODE_SUCCESS) {
					// Only the question is stored locally; the answer is sent to the server only.
					saveToShare(mTvQuestion.getText().toString());
					toActivity(MainActivity.class);
					finish();
				} else {
					// Any non-success code shows the server's custmsg text.
					showTips(json.getString("custmsg"));
				}
			} catch (JSONException e) {
				// Reached on a non-JSON body or a missing status_code or custmsg key.
				e.printStackTrace();
				showTips("设置失败，请稍后重试");
			}
		} 
	}
	
	/**
	 * 保存密保问题
	 * @param question
	 */
	private void saveToShare(String question) {
		SharedPreferences sp = getSharedPreferences("rennovex_car", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("question", question);
		edit.commit();
	}
	
	/**
	 * 验证密保答案
	 * @return true验证成功，false验证失败
	 */
	private boolean validate() {
		String answer = mEditAnswer.getText().toString();
		// The answer must be 1 to 50 characters; for example, 51 characters fails the second
		// check.
		if(TextUtils.isEmpty(answer)) {
			showTips("请填写密保答案");
			mEditAnswer.requestFocus();
			return false;
		} else if(answer.length()>50) {
    		 showTips("密保答案过长");
    		 return false;
    	}
		return true;
	}
	
	/**
	 * 显示密保问题下拉框
	 * @param view
	 */
	public void showWindow(View view) {
		int height;
		// Each question gets a 30dp row converted with ScreenUtil.dipTopx, and an empty list still
		// gets one row.
		if(questions.length == 0) {
			height = (int)(ScreenUtil.dipTopx*30);
		} else {
			height = (int)(questions.length*ScreenUtil.dipTopx*30);
		}
    	ViewUtil.showWindow(mPopupWindow, view, view.getWidth(), height);
    }
	
	@Override
	public void onDismiss() {
		mTvQuestion.setBackgroundResource(R.drawable.public_carbrand_select_bg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the same array that backs the adapter, so it maps straight to the
		// chosen question text.
		String queStr = questions[position];
		mTvQuestion.setText(queStr);
		if(mPopupWindow.isShowing()) {
    		mPopupWindow.dismiss();
		}
	}
	
	//重写onKeyDown方法，监听返回事件   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)   {   
        // Back presses go to exitApp instead of the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	exitApp();
        }   
        return false;   
    } 
    
    /**
     * Time in ms of the last back press that showed the hint; starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0l;
    /** 退出应用程序 */
    public void exitApp() {
    	// A second press within 2000 ms exits. For example, presses at t and t+1500 exit, while
    	// presses at t and t+2500 only show the hint again and restart the window.
    	if ((System.currentTimeMillis() - exitTime) > 2000) {  
            showTips("再按一次退出汽车精灵");
            exitTime = System.currentTimeMillis();
      } else {
          exitAll();
      }
    }
	
}
