/*
 * Lets the user select whole message types and delete each one together with its stored messages.
 * onCreate queries all types, newest first, into msgTypes and builds one row map per type in
 * datas. Rows whose msgStatus is 1 get an orange title, content and date and a different Flag
 * marker. Taps and the select-all checkbox keep each row's Check marker and removeMsgTypeList in
 * step, with the count shown on the delete button. Deleting removes the messages whose TYPEID
 * matches each chosen type, then the types, and closes the screen; the lazily fetched database
 * helper is closed in onDestroy.
 */
package com.rennovex.car.ui.activity.msg;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.rennovex.car.entity.msg.MsgType;
import com.rennovex.car.entity.other.Mapping;
import com.rennovex.car.ui.adapter.CommonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgEditActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener {
	private ListView msg_edit_lv;
	private CheckBox msg_edit_top_all_cb;
	private Button msg_edit_bottom_del_btn;
	private Button msg_edit_bottom_cancel_btn;

	/**
	 * Types chosen for deletion; its size drives the delete button label and the select-all state.
	 */
	private List<MsgType> removeMsgTypeList;

	/**
	 * One row map per type, in the same order as msgTypes, so a list position indexes both lists.
	 */
	private List<Map<String, Object>> datas;
	private List<MsgType> msgTypes;
	private CommonAdapter adapter;
	/**
	 * Mirrors the select-all checkbox. onClick branches on it, and onItemClick resets it whenever
	 * the selection size changes.
	 */
	private boolean isChecked = false;

	private DatabaseHelper databaseHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.msg_edit, false);

		initViews();
		initDatas();
	}

	private void initViews() {
		msg_edit_lv = (ListView) findViewById(R.id.msg_edit_lv);
		msg_edit_top_all_cb = (CheckBox) findViewById(R.id.msg_edit_top_all_cb);
		msg_edit_bottom_del_btn = (Button) findViewById(R.id.msg_edit_bottom_del_btn);
		msg_edit_bottom_cancel_btn = (Button) findViewById(R.id.msg_edit_bottom_cancel_btn);

		msg_edit_lv.setOnItemClickListener(this);
		msg_edit_top_all_cb.setOnClickListener(this);
		msg_edit_bottom_cancel_btn.setOnClickListener(this);
		msg_edit_bottom_del_btn.setOnClickListener(this);
	}

	private void initDatas() {
		datas = new ArrayList<Map<String, Object>>();
		removeMsgTypeList = new ArrayList<MsgType>();
		
		// A query failure is only printed, leaving the list empty.
		try {
			doGetMsgResult(queryMsgDatas());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Scrolls to the last row, which holds the oldest type because the query sorts by send
		// date descending.
		if (msgTypes != null && !msgTypes.isEmpty()) {
			msg_edit_lv.setSelection(msgTypes.size() - 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_edit_top_all_cb:
			if (!isChecked) {
				isChecked = true;

				// Clearing before addAll keeps types already picked by tapping from appearing
				// twice.
				removeMsgTypeList.clear();
				removeMsgTypeList.addAll(msgTypes);

				for (Map<String, Object> map : datas) {
					map.put("Check", "#logo-2130837546");
				}
			} else {
				isChecked = false;
				for (Map<String, Object> map : datas) {
					map.put("Check", "#logo-2130837553");
				}
				removeMsgTypeList.clear();
			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			setDelCount();
			break;
		case R.id.msg_edit_bottom_del_btn:
			try {
				// Deletes only a non-empty selection, then shows a success tip and finishes.
				// Otherwise the user is prompted to pick items, and a failed delete is printed
				// with the screen left open.
				if (removeMsgTypeList != null && !removeMsgTypeList.isEmpty()) {
					removeMsgDatas(removeMsgTypeList);
					showTips("删除消息成功！");
					finish();
				} else {
					showTips("请选择您要删除的项目！");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.msg_edit_bottom_cancel_btn:
			finish();
			break;
		default:
			break;
		}
	}

	private void doGetMsgResult(List<MsgType> msgTypes) {
		if (msgTypes == null || msgTypes.isEmpty()) {
			return;
		}

		for (MsgType msgType : msgTypes) {
			Map<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("Id", msgType.getAutoID());
			itemMap.put("Title", msgType.getTitle());
			itemMap.put("Content", msgType.getContent());
			itemMap.put("Date",
					DataTypeUtil.getDateStringByTime(msgType.getSendDate()));
			// Every row starts with the unselected marker, matching the empty removeMsgTypeList.
			itemMap.put("Check", "#logo-2130837553");

			// Unread types are highlighted in orange
			if (msgType.getMsgStatus() == 1) {
				// Each span covers the whole text, from 0 to its length. The Spannable replaces
				// the plain string stored under the same key a few lines above.
				SpannableString titleSpan = new SpannableString(
						msgType.getTitle());
				titleSpan.setSpan(new ForegroundColorSpan(getResources()
						.getColor(R.color.common_text_color_orange)), 0,
						titleSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				itemMap.put("Title", titleSpan);

				SpannableString contentSpan = new SpannableString(
						msgType.getContent());
				contentSpan.setSpan(new ForegroundColorSpan(getResources()
						.getColor(R.color.common_text_color_orange)), 0,
						contentSpan.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				itemMap.put("Content", contentSpan);

				// For the span, the date is formatted again from getSendDate().longValue(),
				// overwriting the plain Date entry.
				SpannableString dateSpan = new SpannableString(
						DataTypeUtil.getDateStringByTime(msgType.getSendDate()
								.longValue()));
				dateSpan.setSpan(new ForegroundColorSpan(getResources()
						.getColor(R.color.common_text_color_orange)), 0,
						dateSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				itemMap.put("Date", dateSpan);

				// Flag takes one marker for status 1 and another for every other status; it is
				// independent of the Check marker.
				itemMap.put("Flag", "#logo-2130837671");
			} else {
				itemMap.put("Flag", "#logo-2130837670");
			}
			datas.add(itemMap);
		}

		// The first call creates the adapter over datas; a later call only notifies, because the
		// rows were appended to the list the adapter already holds.
		if (adapter == null) {
			adapter = new CommonAdapter(msg_edit_lv,
					R.layout.msg_edit_list_item, getMapings(), datas);
			msg_edit_lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Unlike the message screen, this mapping also binds the Flag key; Id stays unmapped and is
	 * not displayed.
	 */
	private List<Mapping> getMapings() {
		List<Mapping> mappings = new ArrayList<Mapping>();

		Mapping m = new Mapping();
		m.FieldName = "Title";
		m.ResId = R.id.msg_edit_title_tv;
		mappings.add(m);

		Mapping m1 = new Mapping();
		m1.FieldName = "Content";
		m1.ResId = R.id.msg_edit_content_tv;
		mappings.add(m1);

		Mapping m2 = new Mapping();
		m2.FieldName = "Date";
		m2.ResId = R.id.msg_edit_date_tv;
		mappings.add(m2);

		Mapping m3 = new Mapping();
		m3.FieldName = "Flag";
		m3.ResId = R.id.msg_edit_flag_btn;
		mappings.add(m3);

		Mapping m4 = new Mapping();
		m4.FieldName = "Check";
		m4.ResId = R.id.msg_edit_check_btn;
		mappings.add(m4);

		return mappings;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position indexes msgTypes directly because datas was built in msgTypes order.
		MsgType msgType = msgTypes.get(position);
		if (msgType == null) {
			return;
		}

		Map<String, Object> itemMap = (Map<String, Object>) parent.getAdapter()
				.getItem(position);

		// The unselected marker means this tap selects the row; any other value deselects it. The
		// contains checks prevent duplicate entries.
		if (DataTypeUtil.getString(itemMap.get("Check")).equals(
				"#logo-2130837553")) {
			itemMap.put("Check", "#logo-2130837546");
			if (!removeMsgTypeList.contains(msgType)) {
				removeMsgTypeList.add(msgType);
			}
		} else {
			itemMap.put("Check", "#logo-2130837553");
			if (removeMsgTypeList.contains(msgType)) {
				removeMsgTypeList.remove(msgType);
			}
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// Checks the select-all box only when every type is selected. With 4 types, selecting the
		// fourth gives 4 == 4, so the box is checked.
		if (removeMsgTypeList.size() == msgTypes.size()) {
			msg_edit_top_all_cb.setChecked(true);
			isChecked = true;
		} else {
			msg_edit_top_all_cb.setChecked(false);
			isChecked = false;
		}

		setDelCount();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	private List<MsgType> queryMsgDatas() throws Exception {
		// No filter is applied, and the results are sorted newest first. They are also stored in
		// msgTypes, which the tap and select-all handlers read.
		msgTypes = getDatabaseHelper().getMsgTypeDao().queryBuilder()
				.orderBy("SENDDATE", false).query();
		return msgTypes;
	}

	private void removeMsgDatas(List<MsgType> removeList) throws Exception {
		// For each type, this queries the messages whose TYPEID equals the type's auto id and
		// deletes them before the types themselves go. For two chosen types, that is two queries
		// and two message deletes, then one delete for both types.
		for (MsgType msgType : removeList) {
			Map<String, Object> queryMap = new HashMap<String, Object>();
			queryMap.put("TYPEID", msgType.getAutoID());
			List<Msg> msgs = getDatabaseHelper().getMsgDao().queryForFieldValues(queryMap);
			getDatabaseHelper().getMsgDao().delete(msgs);
		}
		getDatabaseHelper().getMsgTypeDao().delete(removeList);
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
		// For example, three selected types give the label "删除(3)"; with none selected, the label
		// is plain "删除".
		if (!removeMsgTypeList.isEmpty()) {
			msg_edit_bottom_del_btn
					.setText("删除(" + removeMsgTypeList.size() + ")");
		} else {
			msg_edit_bottom_del_btn.setText("删除");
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
