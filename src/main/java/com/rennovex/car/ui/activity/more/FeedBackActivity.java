/*
 * Collects free-text feedback and posts it with the user id to the server. doClick, bound from the
 * layout, rejects blank input and otherwise calls asyncCommit. asyncCommit builds the JSON body by
 * hand and tags the request with action 1. handleData shows the server message and closes the
 * screen only when status_code is the success code. onClick finishes for whichever view calls it;
 * the only registration shown is on the top-left button.
 */
package com.rennovex.car.ui.activity.more;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.other.HttpInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener, AsyncDataLoader.ICallBackData {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.feed_back, true);
		setTitleText("用户反馈");
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * 页面按钮点击事件
	 */
	public void doClick(View view) {
		// Trimming makes whitespace-only input count as empty.
		if (StringUtil.isNullOrEmpty(((EditText) findViewById(R.id.feed_back_edit)).getText()
				.toString().trim())) {
			showTips("请输入反馈内容，谢谢！");
		} else {
			asyncCommit();
		}
	}

	/**
	 * 异步提交
	 */
	private void asyncCommit() {
		CarApplication application = (CarApplication) getApplication();
		AsyncDataLoader asy = new AsyncDataLoader(this, this);
		asy.setShow(true);
		asy.setShowMessage("正在提交中，请稍后....");
		asy.setAction(1);

		// The content has all whitespace stripped and is then passed through JSONObject.quote,
		// which escapes quotes and backslashes; for example "a b\nc" is sent as "abc".
		HttpInfo httpInfo = new HttpInfo("http://api.carapp.example:8888/OBDS/HUser/UserFeedback", "{\"UserID\":\""
				+ application.getUserID() + "\", \"Content\":"
				+ JSONObject.quote(getStringNoBlank(((EditText) findViewById(R.id.feed_back_edit)).getText()
						.toString())) + "}");
		asy.setCallBack(this);
		asy.execute(httpInfo);
	}

	@Override
	public void handleData(Message msg, int action, String result) {
		// A null result is treated as a network failure, whatever the action.
		if (result == null) {
			showTips("请检查网络连接");
		} else {
			if (action == 1) { // 提交反馈
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("status_code") != Const.CODE_SUCCESS) {
						showTips(json.getString("custmsg"));
					} else {
						showTips("提交成功");
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showTips("提交失败，请稍后重试");
				}
			}
		}
	}

	/**
	 * 去除空白字符（空格、制表符、换行）
	 */
	private String getStringNoBlank(String str) {
		if (str != null && !"".equals(str)) {
			// "\\s*" already matches every run of whitespace, and its empty matches are replaced
			// with nothing, so every whitespace character is removed.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			return m.replaceAll("");
		} else
			return str;
	}
}
