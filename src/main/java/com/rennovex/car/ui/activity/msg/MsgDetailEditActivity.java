/*
 * Lets the user pick stored messages of one message type and delete them. onCreate reads the type
 * id from the launching intent and queries that type's messages, oldest first, into msgs. Each
 * message becomes a row map in datas, which a CommonAdapter binds to the list. Row taps and the
 * select-all checkbox flip each row's Check marker and keep removeMsgList in step, and setDelCount
 * shows the selection size on the delete button. Deleting removes the selected messages through
 * the message DAO and closes the screen; the database helper is fetched lazily and closed in
 * onDestroy.
 */
package com.rennovex.car.ui.activity.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.car.entity.msg.Msg;
import com.rennovex.car.entity.other.Mapping;
import com.rennovex.car.ui.adapter.CommonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgDetailEditActivity extends BaseActivity implements
		android.view.View.OnClickListener, AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener {
	private ListView msg_detail_edit_lv;
	private CheckBox msg_detail_edit_top_all_cb;
	private Button msg_detail_edit_bottom_del_btn;
	private Button msg_detail_edit_bottom_cancel_btn;

	/**
	 * Messages chosen for deletion, kept in step with the Check marker of the matching row in
	 * datas; its size drives the delete button label and the select-all state.
	 */
	private List<Msg> removeMsgList;

	/**
	 * Stays -1 when the intent has no "Id" extra; initDatas then skips the query and the list
	 * stays empty.
	 */
	private long msgTypeId = -1;
	/**
	 * One row map per message, in the same order as msgs, so a list position indexes both lists.
	 */
	private List<Map<String, Object>> datas;
	private List<Msg> msgs;
	private CommonAdapter adapter;
	/**
	 * Mirrors the select-all checkbox. onClick branches on this flag rather than on the checkbox,
	 * so onItemClick must keep it equal to "every message is selected".
	 */
	private boolean isChecked = false;

	private DatabaseHelper databaseHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.msg_detail_edit, false);

		getIntentDatas();

		initViews();
		initDatas();
	}

	private void getIntentDatas() {
		msgTypeId = getIntent().getLongExtra("Id", -1);
	}

	private void initViews() {
		msg_detail_edit_lv = (ListView) findViewById(R.id.msg_detail_edit_lv);
		msg_detail_edit_top_all_cb = (CheckBox) findViewById(R.id.msg_detail_edit_top_all_cb);
		msg_detail_edit_bottom_del_btn = (Button) findViewById(R.id.msg_detail_edit_bottom_del_btn);
		msg_detail_edit_bottom_cancel_btn = (Button) findViewById(R.id.msg_detail_edit_bottom_cancel_btn);

		msg_detail_edit_lv.setOnItemClickListener(this);
		msg_detail_edit_top_all_cb.setOnClickListener(this);
		msg_detail_edit_bottom_cancel_btn.setOnClickListener(this);
		msg_detail_edit_bottom_del_btn.setOnClickListener(this);
	}

	private void initDatas() {
		datas = new ArrayList<Map<String, Object>>();
		removeMsgList = new ArrayList<Msg>();
		
		// A query failure is only printed, and the screen then shows an empty list.
		try {
			if (msgTypeId != -1) {
				doGetMsgResult(queryMsgDatas(msgTypeId));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Scrolls to the last row, which holds the newest message because the query sorts by send
		// date ascending; with 5 messages this calls setSelection(4).
		if (msgs != null && !msgs.isEmpty()) {
			msg_detail_edit_lv.setSelection(msgs.size() - 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_detail_edit_top_all_cb:
			if (!isChecked) {
				isChecked = true;

				// Clearing before addAll stops messages that were already picked one by one from
				// being added twice.
				removeMsgList.clear();
				if (msgs != null) {
					removeMsgList.addAll(msgs);
				}

				for (Map<String, Object> map : datas) {
					map.put("Check", "#logo-2130837546");
				}
			} else {
				isChecked = false;
				for (Map<String, Object> map : datas) {
					map.put("Check", "#logo-2130837553");
				}
				removeMsgList.clear();
			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			setDelCount();
			break;
		case R.id.msg_detail_edit_bottom_del_btn:
			try {
				// Deletes only a non-empty selection, then shows a success tip and finishes. An
				// empty selection only prompts the user to pick items. An exception from the
				// delete is printed and the screen stays open.
				if (removeMsgList != null && !removeMsgList.isEmpty()) {
					removeMsgDatas(removeMsgList);
					showTips("删除消息成功！");
					finish();
				} else {
					showTips("请选择您要删除的项目！");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.msg_detail_edit_bottom_cancel_btn:
			finish();
			break;
		default:
			break;
		}
	}

	private void doGetMsgResult(List<Msg> msgs) {
		// An empty result returns before an adapter exists, which is why the other methods
		// null-check adapter.
		if (msgs == null || msgs.isEmpty()) {
			return;
		}

		for (Msg msg : msgs) {
			Map<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("Id", msg.getAutoID());
			itemMap.put("Title", msg.getTitle());
			itemMap.put("Content", msg.getContent());
			itemMap.put("Date",
					DataTypeUtil.getDateStringByTime(msg.getSendDate()));
			// Every row starts with the unselected marker, matching the empty removeMsgList.
			itemMap.put("Check", "#logo-2130837553");
			datas.add(itemMap);
		}

		// The first call creates the adapter over datas; a later call only notifies, since the
		// rows were appended to that same list.
		if (adapter == null) {
			adapter = new CommonAdapter(msg_detail_edit_lv,
					R.layout.msg_detail_edit_list_item, getMapings(), datas);
			msg_detail_edit_lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Maps each row-map key to a view id in the list item layout; the Id key has no mapping, so it
	 * is not displayed.
	 */
	private List<Mapping> getMapings() {
		List<Mapping> mappings = new ArrayList<Mapping>();

		Mapping m = new Mapping();
		m.FieldName = "Title";
		m.ResId = R.id.msg_detail_edit_title_tv;
		mappings.add(m);

		Mapping m1 = new Mapping();
		m1.FieldName = "Content";
		m1.ResId = R.id.msg_detail_edit_content_tv;
		mappings.add(m1);

		Mapping m2 = new Mapping();
		m2.FieldName = "Date";
		m2.ResId = R.id.msg_detail_edit_date_tv;
		mappings.add(m2);

		Mapping m3 = new Mapping();
		m3.FieldName = "Check";
		m3.ResId = R.id.msg_detail_edit_check_btn;
		mappings.add(m3);

		return mappings;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes msgs directly because datas was built in msgs order.
		Msg msg = msgs.get(position);
		if (msg == null) {
			return;
		}

		Map<String, Object> itemMap = (Map<String, Object>) parent.getAdapter()
				.getItem(position);

		// The unselected marker means this tap selects the row; any other value deselects it. The
		// contains checks keep removeMsgList free of duplicates.
		if (DataTypeUtil.getString(itemMap.get("Check")).equals(
				"#logo-2130837553")) {
			itemMap.put("Check", "#logo-2130837546");
			if (!removeMsgList.contains(msg)) {
				removeMsgList.add(msg);
			}
		} else {
			itemMap.put("Check", "#logo-2130837553");
			if (removeMsgList.contains(msg)) {
				removeMsgList.remove(msg);
			}
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// Syncs the select-all box. For example, with 3 messages, selecting the third gives sizes
		// 3 == 3, so the box is checked; deselecting one gives 2 != 3, so it is cleared.
		if (removeMsgList.size() == msgs.size()) {
			msg_detail_edit_top_all_cb.setChecked(true);
			isChecked = true;
		} else {
			msg_detail_edit_top_all_cb.setChecked(false);
			isChecked = false;
		}
		
		setDelCount();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false leaves the long press unconsumed.
		return false;
	}

	private List<Msg> queryMsgDatas(long typeId) throws Exception {
		// Filters on TYPEID and sorts by SENDDATE ascending. The result is also stored in msgs,
		// which onItemClick and select-all read.
		msgs = getDatabaseHelper().getMsgDao().queryBuilder()
				.orderBy("SENDDATE", true).where().eq("TYPEID", typeId).query();
		return msgs;
	}

	private void removeMsgDatas(List<Msg> removeList) throws Exception {
		// Deletes only the Msg rows; the message type row itself is kept.
		getDatabaseHelper().getMsgDao().delete(removeList);
	}

	/**
	 * Created from the application context on first use and cached until onDestroy closes it.
	 */
	private DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper
					.getInstance(getApplicationContext());
		}

		return databaseHelper;
	}
	
	private void setDelCount() {
		// For example, two selected messages give the label "删除(2)"; with none selected, the label
		// is plain "删除".
		if (!removeMsgList.isEmpty()) {
			msg_detail_edit_bottom_del_btn
					.setText("删除(" + removeMsgList.size() + ")");
		} else {
			msg_detail_edit_bottom_del_btn.setText("删除");
		}
	}

	@Override
	protected void onDestroy() {
		// Closing and nulling the field means a later getDatabaseHelper call would fetch a fresh
		// instance.
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}

		super.onDestroy();
	}
}
