/*
 * Shows every Msg of one message type, chosen by the Id extra, and keeps that type's MsgType
 * summary row in step with its newest message. On creation it marks the type as read. On each
 * resume and each "com.rennovex.car.msg" broadcast it reloads the messages and deletes the type
 * row when none remain. Otherwise, when the title, content or send date differ, it copies those of
 * the last message onto the type row. Rows are maps bound by CommonAdapter through getMapings. The
 * top right button opens MsgDetailEditActivity with the same type id.
 */
package com.rennovex.car.ui.activity.msg;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.msg.Msg;
import com.rennovex.car.entity.msg.MsgType;
import com.rennovex.car.entity.other.Mapping;
import com.rennovex.car.ui.adapter.CommonAdapter;
import com.rennovex.car.ui.view.DialogImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener {
	private PushMsgReceiver msgReceiver;
	private DatabaseHelper databaseHelper = null;
	private ListView msg_detail_lv;
	private CommonAdapter adapter;
	/**
	 * Stays -1 when the Id extra is absent; initDatas then skips the read-state update.
	 */
	private long msgTypeId = -1;
	/**
	 * Overwritten by the Title extra, which can be null; doGetMsgResult then fills it from the
	 * first message.
	 */
	private String title = "";
	private List<Map<String, Object>> datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.msg_detail, true);
		setTitleText("消息详情");
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		setBtnRightVisiable(true);
		setBtnRightOnClickListener(this);
		setBtnRightBackground(R.drawable.public_top_btn_edit);

		getIntentDatas();
		initViews();
		initDatas();
	}

	private void getIntentDatas() {
		msgTypeId = getIntent().getLongExtra("Id", -1);
		title = getIntent().getStringExtra("Title");
	}

	private void initViews() {
		msg_detail_lv = (ListView) findViewById(R.id.msg_detail_lv);
		// May set a null title here; onResume sets it again after doGetMsgResult has had a chance
		// to fill it.
		setTitleText(title);
	}

	private void initDatas() {
		datas = new ArrayList<Map<String, Object>>();
		try {
			if (msgTypeId != -1) {
				// Opening the type clears its status and unread count before any message is shown.
				updateMsgStateData(msgTypeId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 推送信息广播接收注册
		IntentFilter msgFilter = new IntentFilter();
		msgFilter.addAction("com.rennovex.car.msg");
		msgReceiver = new PushMsgReceiver();
		registerReceiver(msgReceiver, msgFilter);
	}

	@Override
	protected void onResume() {
		try {
			// Ordered by SENDDATE ascending, so the last element is the newest message.
			List<Msg> msgs = queryMsgDatas(msgTypeId);
			if (msgs.isEmpty()) {
				// With no messages left, the type row is deleted and the screen closes, for
				// example after every message was removed in the edit screen.
				removeMsgTypeById(msgTypeId);
				finish();
			} else {
				MsgType msgType = queryMsgTypeDatas(msgTypeId);
				// Compares the stored summary with the newest message; any difference in content,
				// title or send date (null-aware) triggers a rewrite.
				if (msgType != null
						&& msgs != null
						&& (!msgType.getContent().equals(
								msgs.get(msgs.size() - 1).getContent())
								|| !msgType.getTitle().equals(
										msgs.get(msgs.size() - 1).getTitle()) || !sameValue(msgType
								.getSendDate(), msgs.get(msgs.size() - 1)
								.getSendDate()))) {
					msgType.setTitle(msgs.get(msgs.size() - 1).getTitle());
					msgType.setContent(msgs.get(msgs.size() - 1).getContent());
					msgType.setSendDate(msgs.get(msgs.size() - 1).getSendDate());
					// updateMsgTypeData also sets status 0, so the rewritten type stays marked as
					// read.
					updateMsgTypeData(msgType);
				}
				doGetMsgResult(msgs);
				// Reapplied because doGetMsgResult may have replaced an empty title with the first
				// message's title.
				setTitleText(title);
			}
			if (msgs != null && !msgs.isEmpty()) {
				// Scrolls to the last row, which is the newest message given the ascending order.
				msg_detail_lv.setSelection(msgs.size() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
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
			Intent intent = new Intent(this, MsgDetailEditActivity.class);
			intent.putExtra("Id", msgTypeId);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Clears and refills datas in place. An empty or null list leaves the rows cleared without
	 * creating an adapter. Each date gets a fixed label in front of the formatted time.
	 */
	private void doGetMsgResult(List<Msg> msgs) {
		datas.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (msgs != null && !msgs.isEmpty()) {
			for (Msg msg : msgs) {
				Map<String, Object> itemMap = new HashMap<String, Object>();
				itemMap.put("Id", msg.getAutoID());
				itemMap.put("Title", msg.getTitle());
				itemMap.put("Content", msg.getContent());
				if (StringUtil.isNullOrEmpty(title)) {
					title = msg.getTitle();
				}
				if (msg.getSendDate() != null)
					itemMap.put("Date", "接收时间："
							+ DataTypeUtil.getDateStringByTime(msg.getSendDate()));
				datas.add(itemMap);
			}
			if (adapter == null) {
				adapter = new CommonAdapter(msg_detail_lv,
						R.layout.msg_detail_list_item, getMapings(), datas);
				msg_detail_lv.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private List<Mapping> getMapings() {
		List<Mapping> mappings = new ArrayList<Mapping>();
		Mapping m = new Mapping();
		m.FieldName = "Title";
		m.ResId = R.id.msg_detail_title_tv;
		mappings.add(m);

		Mapping m1 = new Mapping();
		m1.FieldName = "Content";
		m1.ResId = R.id.msg_detail_content_tv;
		mappings.add(m1);

		Mapping m2 = new Mapping();
		m2.FieldName = "Date";
		m2.ResId = R.id.msg_detail_date_tv;
		mappings.add(m2);
		return mappings;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	/**
	 * 更新消息已读状态
	 * 
	 */
	private void updateMsgStateData(long id) throws Exception {
		// Resets both status and unread count to 0; a missing type row is ignored.
		MsgType msgType = getDatabaseHelper().getMsgTypeDao().queryForId(id);
		if (msgType != null) {
			msgType.setMsgStatus(0);
			msgType.setUnReadCount(0);
			getDatabaseHelper().getMsgTypeDao().update(msgType);
		}
	}

	private void updateMsgTypeData(MsgType msgType) throws Exception {
		if (msgType != null) {
			// Resets only the status, leaving the unread count as stored.
			msgType.setMsgStatus(0);
			getDatabaseHelper().getMsgTypeDao().update(msgType);
		}
	}

	private MsgType queryMsgTypeDatas(long typeId) throws Exception {
		MsgType msgType = getDatabaseHelper().getMsgTypeDao()
				.queryForId(typeId);
		return msgType;
	}

	private void removeMsgTypeById(long id) throws Exception {
		getDatabaseHelper().getMsgTypeDao().deleteById(id);
	}

	private List<Msg> queryMsgDatas(long typeId) throws Exception {
		List<Msg> msgs = getDatabaseHelper().getMsgDao().queryBuilder()
				.orderBy("SENDDATE", true).where().eq("TYPEID", typeId).query();
		return msgs;
	}

	/**
	 * Null-aware equality: both null gives true, one null gives false, otherwise equals decides.
	 */
	private static boolean sameValue(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	private DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null)
			databaseHelper = DatabaseHelper
					.getInstance(getApplicationContext());
		return databaseHelper;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id yields a new DialogImage.
		return new DialogImage(this);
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
				List<Msg> msgs = queryMsgDatas(msgTypeId);
				// Unlike onResume, an empty result deletes the type row here but leaves the screen
				// open.
				if (msgs.isEmpty()) {
					removeMsgTypeById(msgTypeId);
				} else {
					MsgType msgType = queryMsgTypeDatas(msgTypeId);
					if (msgType != null
							&& msgs != null
							&& (!msgType.getContent().equals(
									msgs.get(msgs.size() - 1).getContent())
									|| !msgType.getTitle()
											.equals(msgs.get(msgs.size() - 1)
													.getTitle()) || !sameValue(msgType
									.getSendDate(), msgs.get(msgs.size() - 1)
									.getSendDate()))) {
						msgType.setTitle(msgs.get(msgs.size() - 1).getTitle());
						msgType.setContent(msgs.get(msgs.size() - 1)
								.getContent());
						msgType.setSendDate(msgs.get(msgs.size() - 1)
								.getSendDate());
						updateMsgTypeData(msgType);
					}
					// The title bar is not refreshed here, unlike onResume.
					doGetMsgResult(msgs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
