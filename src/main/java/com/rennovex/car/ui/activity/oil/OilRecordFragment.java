/*
 * Shows the fuel records supplied by the hosting OilActivity in a list, switches the list between
 * normal and edit mode, and deletes checked rows from the local ORMLite table. Rows already linked
 * to the server are only marked with flag 0 so a later sync can delete them remotely, while
 * unlinked rows are removed outright. The sync button sends up to three requests through
 * AsyncDataLoader, tagged with action 1 (upload), 2 (download) or 3 (delete). handleData
 * dispatches on that tag to update the table, refresh the list and broadcast a DataKey of year,
 * month and car ID for each changed row. Every step casts the host to OilActivity, so the fragment
 * works only inside that activity.
 */
package com.rennovex.car.ui.activity.oil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.rennovex.car.R;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.GsonHelper;
import com.rennovex.car.entity.DataKey;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.oil.Oil;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.ui.adapter.OilRecordAdapter;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 油耗列表
 * 
 */
public class OilRecordFragment extends Fragment implements View.OnClickListener,
		AsyncDataLoader.ICallBackData {

	private static final String TAG = OilRecordFragment.class.getSimpleName();
	private ListView mList;
	private OilRecordAdapter mAdapter;
	private Button mBtnSysn;
	private Button mBtnAdd;
	private TextView mTxtWarn;
	private LinearLayout mLayout;
	/**
	 * Link IDs sent by the delete request; asyncDelete fills it and handleData action 3 reads it
	 * back to know which local rows the server accepted.
	 */
	private List<Id> mDeleteIds;

	/**
	 * The adapter is built here, before any view exists, so getAdapterCount and getDeleteCount can
	 * be called as soon as the fragment is created; onCreateView only attaches it to the list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new OilRecordAdapter(getActivity());
		mAdapter.setActivity(getActivity());
		mDeleteIds = new ArrayList<Id>();
	}

	public int getAdapterCount() {
		return mAdapter.getCount();
	}

	public int getDeleteCount() {
		return mAdapter.getDeleteCount();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.oil_fragment_record, container,
				false);
		mList = (ListView) view.findViewById(R.id.oil_fragment_record_list);
		mList.setAdapter(mAdapter);
		mBtnSysn = (Button) view.findViewById(R.id.oil_fragment_record_btn_sync);
		mBtnAdd = (Button) view.findViewById(R.id.oil_fragment_record_btn_add);
		mTxtWarn = (TextView) view
				.findViewById(R.id.oil_fragment_record_txt_warn);
		mLayout = (LinearLayout) view
				.findViewById(R.id.oil_fragment_record_layout1);
		// Both buttons report to onClick, which tells them apart by view ID.
		mBtnSysn.setOnClickListener(this);
		mBtnAdd.setOnClickListener(this);
		return view;
	}

	/**
	 * Reloading on every resume makes a record added in OilRecordAddActivity appear when the user
	 * comes back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}

	/**
	 * Sync and add are hidden so they cannot run while rows are being picked, and all checks are
	 * cleared so an earlier selection does not carry into a new delete.
	 */
	public void edit() {
		mBtnSysn.setVisibility(View.GONE);
		mBtnAdd.setVisibility(View.GONE);
		mAdapter.setEditable(true);
		mAdapter.setAllChecked(false);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The list comes from the host activity, not from the DAO. An empty list shows the warning
	 * text and hides the list layout (INVISIBLE keeps its space) together with the host's right
	 * button, so edit mode cannot be entered with nothing to edit.
	 */
	public void refreshData() {
		List<Oil> data = ((OilActivity) getActivity()).getOilListData();
		mAdapter.setData(data);
		mAdapter.notifyDataSetChanged();
		if (mAdapter.getCount() == 0) {
			mTxtWarn.setVisibility(View.VISIBLE);
			mLayout.setVisibility(View.INVISIBLE);
			((OilActivity) getActivity()).setBtnRightVisiable(false);
		} else {
			mTxtWarn.setVisibility(View.INVISIBLE);
			mLayout.setVisibility(View.VISIBLE);
			((OilActivity) getActivity()).setBtnRightVisiable(true);
		}
	}

	/**
	 * Check marks are not reset here; edit() clears them the next time edit mode starts.
	 */
	public void back() {
		mBtnSysn.setVisibility(View.VISIBLE);
		mBtnAdd.setVisibility(View.VISIBLE);
		mAdapter.setEditable(false);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns true only if at least one checked row changed and none failed, so with nothing
	 * checked it returns false. An SQLException ends the loop early and the result reflects only
	 * the rows handled before it: one row updated and the next throwing gives flag true, failed
	 * false, and a result of true.
	 */
	public boolean deleteRecord() {
		boolean flag = false;
		boolean failed = false;
		try {
			Intent intent = new Intent(DataManager.OIL_DATA_ACTION);
			Dao<Oil, Long> dao = ((OilActivity) getActivity())
					.getDatabaseHelper().getOilDao();
			List<Oil> data = mAdapter.getData();
			Oil item = null;
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).isCheck()) {
					item = data.get(i);
					// A linked row has a server copy, so it gets flag 0 and stays until
					// asyncDelete finds it by DELETE_FLAG = 0 and the server confirms; an unlinked
					// row exists only locally and is deleted at once.
					if (item.isCgdIsLink()) {
						item.setFlag(0);
						int result = dao.update(item);
						if (result > 0) {
							flag = true;
						} else {
							failed = true;
						}
					} else {
						int result = dao.delete(item);
						if (result > 0) {
							flag = true;
						} else {
							failed = true;
						}
					}
					// Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1;
					// getMonth 0 becomes month 1. The single intent is reused, and putExtra
					// replaces the key before each send.
					DataKey dataKey = new DataKey(String.valueOf(item.getOilDate().getYear()+1900),
							item.getOilDate().getMonth()+1,
							Long.valueOf(item.getCgdCarID()));// 发广播
					intent.putExtra("dataKey", dataKey);
					getActivity().sendBroadcast(intent);
				}
			}
			// The list is refreshed once, after every checked row has been handled.
			refreshData();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return flag && !failed;
	}

	public void updateChecked(boolean isChecked) {
		mAdapter.setAllChecked(isChecked);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Marks rows as uploading; handleData calls backUpload to undo this when a request fails.
	 */
	public void updateUpload() {
		mAdapter.setUpload();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.oil_fragment_record_btn_sync:
			sync();
			break;
		case R.id.oil_fragment_record_btn_add:
			// Adding a record needs at least one car, and the default car is handed to the add
			// screen.
			List<Car> carlist = ((OilActivity) getActivity()).getCars();
			if (carlist == null || carlist.size() <= 0) {
				Toast.makeText(getActivity(), "没有车辆信息，请先去添加车辆", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent intent = new Intent(getActivity(), OilRecordAddActivity.class);
			intent.putExtra("car",((OilActivity) getActivity()).getDefaultCar() );
			getActivity().startActivity(intent);

			break;
		}
	}

	/**
	 * The three calls start in this order but each request runs asynchronously, so responses can
	 * arrive in any order and handleData tells them apart by action. An SQLException in an earlier
	 * step skips the later ones.
	 */
	public void sync() {
		try {
			asyncUpload();
			asyncDownload();
			asyncDelete();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 先上传，如果有未上传的就调用此方法，如果没有就直接执行后面的方法
	 * 
	 * @throws SQLException
	 */
	private void asyncUpload() throws SQLException {
		// Selects the default car's rows that are not yet linked and still have DELETE_FLAG 1,
		// i.e. not soft-deleted. With nothing pending, no request is sent and the adapter is left
		// alone.
		Dao<Oil, Long> dao = ((OilActivity) getActivity())
				.getDatabaseHelper().getOilDao();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("OIL_CGDISLINK", false);
		params.put("OIL_CARDID", String
				.valueOf(((OilActivity) getActivity())
						.getDefaultCar().getCarId()));
		params.put("DELETE_FLAG", 1);
		List<Oil> oilist = dao.queryForFieldValues(params);
		if (oilist != null && oilist.size() > 0) {
			updateUpload();
			// 发送到网络上传
			AsyncDataLoader asy = new AsyncDataLoader(getActivity(), this);
			asy.setAction(1);
			// The rows are sent as a JSON array under the Refuellist key.
			HttpInfo httpInfo = new HttpInfo(
					"http://api.example:8888/OBDS/Fuel/UploadRefuelLog",
					"{\"Refuellist\":" + GsonHelper.toJson(oilist)
							+ "}");
			asy.setCallBack(this);
			asy.execute(httpInfo);
		}
	}

	/**
	 * 后同步
	 * 
	 * @throws SQLException
	 */
	private void asyncDownload() throws SQLException {
		Dao<Oil, Long> dao = ((OilActivity) getActivity())
				.getDatabaseHelper().getOilDao();
		// Collects the link ID of every local row for the default car and sends them as Locallog.
		// The request goes out even when the table is empty, with an empty array.
		List<Oil> oilist = dao.queryForEq("OIL_CARDID", String
				.valueOf(((OilActivity) getActivity())
						.getDefaultCar().getCarId()));
		List<Id> list = new ArrayList<Id>();
		if (oilist != null && oilist.size() > 0) {
			for (int i = 0; i < oilist.size(); i++) {
				list.add(new Id(oilist.get(i).getCgdLinkID()));
			}
		}
		AsyncDataLoader asy = new AsyncDataLoader(getActivity(), this);
		asy.setAction(2);
		asy.setShow(true);

		// CarID is concatenated without quotes, so it travels as a JSON number, while the local
		// queries compare it as a string.
		HttpInfo httpInfo = new HttpInfo(
				"http://api.example:8888/OBDS/Fuel/DownloadRefuelLog",
				"{\"CarID\":"
						+ ((OilActivity) getActivity()).getDefaultCar()
								.getCarId() + ",\"Locallog\":"
						+ GsonHelper.toJson(list) + "}");
		asy.setCallBack(this);
		asy.execute(httpInfo);
	}

	/**
	 * 异步删除
	 * 
	 * @throws SQLException
	 */
	private void asyncDelete() throws SQLException {
		Dao<Oil, Long> dao = ((OilActivity) getActivity())
				.getDatabaseHelper().getOilDao();
		List<Oil> oilist = dao
				.queryBuilder()
				.where()
				.eq("OIL_CARDID",
						String.valueOf(((OilActivity) getActivity())
								.getDefaultCar().getCarId())).and()
				.eq("DELETE_FLAG", 0).query();
		// Cleared first so IDs from an earlier sync are not sent again.
		mDeleteIds.clear();
		if (oilist != null && oilist.size() > 0) {
			for (int i = 0; i < oilist.size(); i++) {
				mDeleteIds.add(new Id(oilist.get(i).getCgdLinkID()));
			}
			AsyncDataLoader asy = new AsyncDataLoader(getActivity(), this);
			asy.setAction(3);
			asy.setShow(true);
			HttpInfo httpInfo = new HttpInfo(
					"http://api.example:8888/OBDS/Fuel/DeleteRefuelLog",
					"{\"Locallog\":" + GsonHelper.toJson(mDeleteIds)
							+ "}");
			asy.setCallBack(this);
			asy.execute(httpInfo);
		}
	}

	/**
	 * Synchronized so that two responses are never handled at once. A null result is treated as a
	 * network failure for every action and undoes the uploading marks.
	 */
	@Override
	public synchronized void handleData(Message msg, int action, String result) {
		if (result == null) {
			Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
			mAdapter.backUpload();
			mAdapter.notifyDataSetChanged();
		} else {
			if (action == 1) {
				try {
					JSONObject json = new JSONObject(result);
					// 如果上传成功
					if (json.getInt("status_code") != Const.CODE_SUCCESS) {
						Toast.makeText(getActivity(),
								json.getString("custmsg"), Toast.LENGTH_SHORT)
								.show();
					} else {
						Dao<Oil, Long> dao = ((OilActivity) getActivity())
								.getDatabaseHelper().getOilDao();
						// One raw update marks all of the car's unlinked rows as linked, so the
						// next asyncUpload does not send them again.
						dao.executeRawNoArgs("update OIL set "
								+ "OIL_CGDISLINK = 1 where OIL_CGDISLINK = 0 and "
								+ "OIL_CARDID = '"
								+ ((OilActivity) getActivity())
										.getDefaultCar().getCarId() + "'");
						refreshData();
						Toast.makeText(getActivity(), "上传成功",
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT)
							.show();
					mAdapter.backUpload();
					mAdapter.notifyDataSetChanged();
				}
			}

			if (action == 2) {
				try {
					JSONObject json = new JSONObject(result);
					// 如果同步成功
					if (json.getInt("status_code") == Const.CODE_SUCCESS) {
						Dao<Oil, Long> dao = ((OilActivity) getActivity())
								.getDatabaseHelper().getOilDao();
						Type listType = new TypeToken<List<Oil>>() {
						}.getType();
						List<Oil> oillist = GsonHelper.fromJson(
								json.getString("refuellist"), listType);
						Intent intent;
						if (oillist != null && oillist.size() > 0) {
							intent = new Intent(DataManager.OIL_DATA_ACTION);
							for (int i = 0; i < oillist.size(); i++) {
								// Downloaded rows count as linked so they are never uploaded back.
								// Their date is rebuilt from getCgdDLastRcdDt, read as epoch
								// milliseconds.
								oillist.get(i).setCgdIsLink(true); // 设置为已经联网
								oillist.get(i).setOilDate(new Date(Long.valueOf(oillist.get(i).getCgdDLastRcdDt())));
								dao.create(oillist.get(i));
								DataKey dataKey = new DataKey(
										String.valueOf(oillist.get(i)
												.getOilDate().getYear()+1900),
										oillist.get(i).getOilDate().getMonth()+1,
										Long.valueOf(oillist.get(i).getCgdCarID()));// 发广播
								intent.putExtra("dataKey", dataKey);
								getActivity().sendBroadcast(intent);
							}
						}
						// DeleteId lists records removed on the server. Each one is looked up by
						// OIL_LINKID and its key is broadcast before the delete, because the key
						// needs the row's date and car. Only the first match is deleted.
						Type listType1 = new TypeToken<List<Id>>() {
						}.getType();
						List<Id> deletelist = GsonHelper.fromJson(
								json.getString("DeleteId"), listType1);
						if (deletelist != null && deletelist.size() > 0) {
							intent = new Intent(DataManager.OIL_DATA_ACTION);
							for (int i = 0; i < deletelist.size(); i++) {
								List<Oil> oils = dao.queryBuilder().where()
										.eq("OIL_LINKID", deletelist.get(i).id)
										.query();
								if (oils != null && oils.size() > 0) {
									DataKey dataKey = new DataKey(
											String.valueOf(oils.get(0)
													.getOilDate().getYear()+1900),
											oils.get(0).getOilDate().getMonth()+1,
											Long.valueOf(oils.get(0).getCgdCarID()));// 发广播
									intent.putExtra("dataKey", dataKey);
									getActivity().sendBroadcast(intent);
									dao.delete(oils.get(0));
								}
							}
						}
						refreshData();
						Toast.makeText(getActivity(), "同步成功",
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "同步失败", Toast.LENGTH_SHORT)
							.show();
					mAdapter.backUpload();
					mAdapter.notifyDataSetChanged();
				}
			}
			// A status other than success leaves the soft-deleted rows with flag 0, so the next
			// sync sends their IDs again.
			if (action == 3) {
				try {
					Dao<Oil, Long> dao = ((OilActivity) getActivity())
							.getDatabaseHelper().getOilDao();
					JSONObject json = new JSONObject(result);
					if (json.getInt("status_code") == Const.CODE_SUCCESS) {
						if (mDeleteIds.size() > 0) {
							Intent intent = new Intent(DataManager.OIL_DATA_ACTION);
							for (int i = 0; i < mDeleteIds.size(); i++) {
								List<Oil> found = dao
										.queryForEq("OIL_LINKID",
												mDeleteIds.get(i).id);
								// IDs with no local row are skipped. Otherwise the first match
								// supplies the date and car for the broadcast, and the delete
								// builder removes every row with that link ID.
								if (found == null || found.isEmpty()) {
									continue;
								}
								Oil oil = found.get(0);
								DeleteBuilder<Oil, Long> deleteBuilder = dao
										.deleteBuilder();
								Where<Oil, Long> where = deleteBuilder.where()
										.eq("OIL_LINKID",
												mDeleteIds.get(i).id);
								deleteBuilder.setWhere(where);
								deleteBuilder.delete();
								DataKey dataKey = new DataKey(String.valueOf(oil.getOilDate().getYear()+1900),
										oil.getOilDate().getMonth()+1, Long.valueOf(oil.getCgdCarID()));// 发广播
								intent.putExtra("dataKey", dataKey);
								getActivity().sendBroadcast(intent);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT)
							.show();
				}

			}
		}
	}

	/**
	 * Wraps a link ID so Gson writes each one as an object with field id; IDs 5 and 7 serialize as
	 * [{"id":5},{"id":7}].
	 */
	private class Id {
		private long id;

		Id(long id) {
			this.id = id;
		}
	}

}
