/*
 * Reads MsgType rows from the local database through DatabaseHelper and turns each into a map
 * keyed Id, Title, Content, Date and Flag, which CommonAdapter binds to list item views through
 * the Mapping list from getMapings. onResume and PushMsgReceiver both run the same path:
 * queryMsgDatas, then doGetMsgResult, then button visibility. That path shares the msgTypes and
 * datas fields and one adapter created on first use. Tapping a row opens MsgDetailActivity with
 * that type's Id and title, and the top right button opens MsgEditActivity. The receiver lives
 * from onCreate to onDestroy, and onDestroy also closes the database helper.
 */
package com.rennovex.car.ui.activity.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.car.entity.detection.SysParam;
import com.rennovex.car.entity.msg.MsgType;
import com.rennovex.car.entity.other.Mapping;
import com.rennovex.car.ui.adapter.CommonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists one row per message type, newest send date first. It reloads on every resume and on every
 * "com.rennovex.car.msg" broadcast, and shows the edit button only while at least one type exists.
 */
public class MsgActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Registered in initDatas and unregistered in onDestroy, so it must stay set for the whole
	 * life of the activity.
	 */
	private PushMsgReceiver msgReceiver;
	/**
	 * Created on first use by getDatabaseHelper, then closed and nulled in onDestroy.
	 */
	private DatabaseHelper databaseHelper = null;
	private ListView msg_lv;
	private CommonAdapter adapter;
	/**
	 * Backing list handed to the adapter once; it is cleared and refilled in place so the adapter
	 * keeps seeing the same list object.
	 */
	private List<Map<String, Object>> datas;
	/**
	 * Result of the last query, read by onClick and by the button visibility checks.
	 */
	private List<MsgType> msgTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.msg, true);
		setTitleText("消息提醒");
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		setBtnRightVisiable(true);
		setBtnRightOnClickListener(this);
		setBtnRightBackground(R.drawable.public_top_btn_edit);

		initViews();
		// Must run before onResume, because doGetMsgResult calls clear on datas, which is only
		// created here.
		initDatas();
	}

	private void initViews() {
		msg_lv = (ListView) findViewById(R.id.msg_lv);
		msg_lv.setOnItemClickListener(this);
	}

	private void initDatas() {
		datas = new ArrayList<Map<String, Object>>();

		// 推送信息广播接收注册
		IntentFilter msgFilter = new IntentFilter();
		msgFilter.addAction("com.rennovex.car.msg");
		msgReceiver = new PushMsgReceiver();
		registerReceiver(msgReceiver, msgFilter);
	}

	@Override
	protected void onResume() {
		try {
			// If the query throws, the list and the button keep their previous state and only the
			// stack trace is printed.
			doGetMsgResult(queryMsgDatas());
			if (msgTypes != null && !msgTypes.isEmpty()) {
				setBtnRightVisiable(true);
			} else {
				setBtnRightVisiable(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (msgTypes != null && !msgTypes.isEmpty()) {
			msg_lv.setSelection(msgTypes.size() - 1);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_left:
			finish();
			break;
		case R.id.btn_topbar_right:
			if (msgTypes != null && !msgTypes.isEmpty()) {
				toActivity(MsgEditActivity.class);
			}
			break;
		}
	}

	/**
	 * A null list changes nothing, and an empty list clears the rows and shows a tip. Otherwise
	 * each type becomes one row. A type with status 1 gets its title, content and date wrapped in
	 * an orange span, replacing the plain strings put first. For example, status 1 with a send
	 * date gives three spans and the first Flag value, and status 0 gives plain strings and the
	 * second Flag value.
	 */
	private void doGetMsgResult(List<MsgType> msgTypes) {
		if (msgTypes != null) {
			datas.clear();
			if (adapter != null) {
				// Notified right after clearing so that an empty result also empties the visible
				// list.
				adapter.notifyDataSetChanged();
			}
			if (msgTypes != null && !msgTypes.isEmpty()) {
				for (MsgType msgType : msgTypes) {
					Map<String, Object> itemMap = new HashMap<String, Object>();
					itemMap.put("Id", msgType.getAutoID());
					String title = msgType.getTitle();
					itemMap.put("Title", title);
					itemMap.put("Content", msgType.getContent());
					// A type with no send date gets no Date entry in its row.
					if (msgType.getSendDate() != null)
						itemMap.put("Date", DataTypeUtil.getDateStringByTime(msgType.getSendDate()));
					if (msgType.getMsgStatus() == 1) {
						SpannableString titleSpan = new SpannableString(title);
						titleSpan.setSpan(
								new ForegroundColorSpan(
										getResources()
												.getColor(
														R.color.common_text_color_orange)),
								0, titleSpan.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						itemMap.put("Title", titleSpan);
						SpannableString contentSpan = new SpannableString(
								msgType.getContent());
						contentSpan.setSpan(
								new ForegroundColorSpan(
										getResources()
												.getColor(
														R.color.common_text_color_orange)),
								0, contentSpan.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						itemMap.put("Content", contentSpan);
						if (msgType.getSendDate() != null) {
							SpannableString dateSpan = new SpannableString(
									DataTypeUtil.getDateStringByTime(msgType
											.getSendDate()));
							dateSpan.setSpan(
									new ForegroundColorSpan(
											getResources()
													.getColor(
															R.color.common_text_color_orange)),
									0, dateSpan.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							itemMap.put("Date", dateSpan);
						}
						// The two Flag strings differ only by status and are bound to
						// msg_flag_btn.
						itemMap.put("Flag", "#logo-2130837671");
					} else {
						itemMap.put("Flag", "#logo-2130837670");
					}
					datas.add(itemMap);
				}
				// The adapter is built on the first non-empty result; later refreshes only notify
				// it, because it already holds datas.
				if (adapter == null) {
					adapter = new CommonAdapter(msg_lv,
							R.layout.msg_list_item, getMapings(), datas);
					msg_lv.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else {
				showTips("抱歉，暂无消息提醒！");
			}
		}
	}

	/**
	 * Each FieldName must match a key written in doGetMsgResult, or that view gets no value.
	 */
	private List<Mapping> getMapings() {
		List<Mapping> mappings = new ArrayList<Mapping>();
		Mapping m = new Mapping();
		m.FieldName = "Title";
		m.ResId = R.id.msg_title_tv;
		mappings.add(m);

		Mapping m1 = new Mapping();
		m1.FieldName = "Content";
		m1.ResId = R.id.msg_content_tv;
		mappings.add(m1);

		Mapping m2 = new Mapping();
		m2.FieldName = "Date";
		m2.ResId = R.id.msg_date_tv;
		mappings.add(m2);

		Mapping m3 = new Mapping();
		m3.FieldName = "Flag";
		m3.ResId = R.id.msg_flag_btn;
		mappings.add(m3);
		return mappings;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Title may hold a SpannableString for status 1 rows, so it goes through
		// DataTypeUtil.getString instead of a String cast.
		Map<String, Object> itemMap = (Map<String, Object>) parent.getAdapter()
				.getItem(position);
		Intent intent = new Intent(this, MsgDetailActivity.class);
		long typeId = DataTypeUtil.getLong(itemMap.get("Id"));
		String title = DataTypeUtil.getString(itemMap.get("Title"));
		intent.putExtra("Id", typeId);
		intent.putExtra("Title", title);
		startActivity(intent);
	}

	/**
	 * Queries SysParam rows whose SYP_CKEY1 is MSGTYPE and whose SYP_IVALUE equals s, using -1
	 * when s is null. It returns the remark of the first match, and a fixed default text when
	 * nothing matches or the query throws.
	 */
	private String getTypeDesc(String s) {
		try {
			Map<String, Object> queryMap = new HashMap<String, Object>();
			queryMap.put("SYP_IVALUE", s == null ? Integer.valueOf(-1) : s);
			queryMap.put("SYP_CKEY1", "MSGTYPE");
			List<SysParam> sysParams = getDatabaseHelper().getSysParamDao()
					.queryForFieldValues(queryMap);
			if (sysParams != null && !sysParams.isEmpty()) {
				return sysParams.get(0).getRemark();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "自定义信息";
	}

	private List<MsgType> queryMsgDatas() throws Exception {
		// Sorted by SENDDATE descending, newest first; the result is also stored in msgTypes as a
		// side effect.
		msgTypes = getDatabaseHelper().getMsgTypeDao().queryBuilder()
				.orderBy("SENDDATE", false).query();
		return msgTypes;
	}

	private DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null)
			databaseHelper = DatabaseHelper
					.getInstance(getApplicationContext());
		return databaseHelper;
	}

	@Override
	protected void onDestroy() {
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
		// Pairs with registerReceiver in initDatas.
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}

	private class PushMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Same refresh as onResume but without moving the list selection.
				doGetMsgResult(queryMsgDatas());
				if (msgTypes != null && !msgTypes.isEmpty()) {
					setBtnRightVisiable(true);
				} else {
					setBtnRightVisiable(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
