/*
 * Shows live OBD parameter values in a list, polling the device in rounds. onCreate registers this
 * activity as the OBDClient listener and, when connected, requests the car config scan. The scan
 * reply lists command types: each one is requested and recorded in commandTypes, and the last one
 * is remembered. Each matching reply is removed from the pending list. In the first round the
 * values get a description and unit from the local check-list tables and are added to the adapter;
 * later rounds only update them. When the last command's reply arrives, a new scan is posted one
 * second later, so rounds repeat until onDestroy removes the listener and pending callbacks.
 */
package com.rennovex.car.ui.activity.condition;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.entity.detection.CheckList;
import com.rennovex.car.entity.detection.CheckListDetail;
import com.rennovex.car.ui.adapter.ConditionParamAdapter;
import com.rennovex.car.ui.view.DialogImage;
import com.rennovex.obdapi.OBDClient;
import com.rennovex.obdapi.OBDListener;
import com.rennovex.obdapi.data.CommandType;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 描述：即时参数
 * 
 */
public class ConditionParamActivity extends BaseActivity implements
		View.OnClickListener, OBDListener {

	/**
	 * Decimal strings of the command types requested in the current round and not yet answered;
	 * data replies whose type is not in here are ignored.
	 */
	private List<String> commandTypes;

	private OBDClient mOBDClient;
	private Handler mHandler;
	private ListView mList;
	private ConditionParamAdapter mAdapter;

	// 标记第一次加载
	private boolean mIsFirstLoad;
	// 最后一条命令
	private String mEndCommandType;
	private Timer mTimer;
	private DatabaseHelper databaseHelper;

	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.condition_param, true);

		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		setTitleText(getResources().getString(R.string.codition_param_title));

		initValue();
		initViews();
		initDialog();

		// Registration happens before the connection check, and onDestroy unregisters in both the
		// connected and the finishing path.
		mOBDClient.registerOBDListener(this);
		// 初始显示获取可用命令
		if (!mOBDClient.isConnected()) {
			showTips("请先连接设备，谢谢！");
			// 如果未连接退出当前页面
			finish();
		} else {
			// Queued requests are cleared so the scan is the only outstanding command.
			mOBDClient.removeAllRequestCmd();
			mOBDClient.requestOBDData(CommandType.COMMAND_OBD_CAR_CONFIG_SCAN);

			// The dialog is dismissed by the first matching data reply, inside a runnable posted
			// to mHandler.
			dialog.show();
		}
	}

	private void initDialog() {
		// 显示动画加载
		dialog = new DialogImage(this);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
	}

	private void initValue() {
		mIsFirstLoad = true;
		mHandler = new Handler();
		mOBDClient = OBDClient.getInstance();
		mAdapter = new ConditionParamAdapter(this);
		commandTypes = new ArrayList<String>();

		mTimer = new Timer();
	}

	private void initViews() {
		mList = (ListView) findViewById(R.id.condition_param_list);
		mList.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public boolean onReciverOBDData(final OBDData datas) {
		// A state-1 scan reply starts a round: each OBDInfo value is parsed as a decimal command
		// type, requested and recorded. For example, values "12" and "13" request 12 and 13 and
		// make "13" the end command; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		if (datas.getState() == 1
				&& datas.getCommandType() == CommandType.COMMAND_OBD_CAR_CONFIG_SCAN) {
			ArrayList<OBDInfo> data = datas.getObdInfos();
			// Clearing drops any types still pending from the previous round.
			commandTypes.clear();
			for (int i = 0; i < data.size(); i++) {
				mOBDClient
						.requestOBDData(Integer.valueOf(data.get(i).getValue()));
				commandTypes.add(data.get(i).getValue());
				if (i == data.size() - 1) {
					mEndCommandType = data.get(i).getValue();
				}
			}
		}

		if (commandTypes != null
				&& commandTypes.contains(Integer.toString(datas
						.getCommandType()))) {
			// Removing the type means a second reply of the same type in one round is ignored.
			commandTypes.remove(Integer.toString(datas.getCommandType()));
			final List<OBDInfo> list = datas.getObdInfos();

			// The first round enriches the infos and adds rows; later rounds only update the rows
			// already added.
			if (mIsFirstLoad) {
				getOBDInfo(list, datas.getCommandType(), datas.getState());

				// The adapter and dialog are touched only inside runnables posted to mHandler,
				// which was created in onCreate and so runs on that thread's looper.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}

						mAdapter.add(datas.getCommandType(), list);
					}
				});
				// Only the reply whose type equals the last scanned type ends the first round; if
				// that reply never arrives, mIsFirstLoad stays true and no rescan is posted.
				if (Integer.toString(datas.getCommandType()).equals(
						mEndCommandType)) {
					mIsFirstLoad = false;
					// 循环请求
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Queued requests are dropped before rescanning, so the next round
							// starts from the scan alone.
							mOBDClient.removeAllRequestCmd();
							mOBDClient.requestOBDData(CommandType.COMMAND_OBD_CAR_CONFIG_SCAN);
						}
					}, 1000);
				}
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mAdapter.update(datas.getCommandType(), list);
					}
				});
				if (Integer.toString(datas.getCommandType()).equals(
						mEndCommandType)) {
					// 循环请求
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mOBDClient.removeAllRequestCmd();
							mOBDClient.requestOBDData(CommandType.COMMAND_OBD_CAR_CONFIG_SCAN);
						}
					}, 1000);
				}
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mOBDClient.unRegisterOBDListener(this);
		// Removing callbacks keeps a pending rescan from running after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);

		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	public DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
		}
		return databaseHelper;
	}

	/**
	 * 返回带描述和单位的值
	 * 
	 * @param obdinfos
	 */
	private void getOBDInfo(List<OBDInfo> obdinfos, int commandType, int state) {
		// The code looks up the check-list row whose CLI_CCOMMAND is "0x00" plus the upper-case
		// hex of the type; 268 gives "0x0010C". The first match's details, ordered by CLD_IORDER,
		// are paired index by index with obdinfos up to the shorter length. The infos are changed
		// in place, and that same list later goes to the adapter.
		try {
			List<CheckList> checkList = getDatabaseHelper().getCheckListDao()
					.queryForEq(
							"CLI_CCOMMAND",
							"0x00"
									+ Integer.toHexString(commandType)
											.toUpperCase());
			if (checkList != null && checkList.size() > 0
					&& null != obdinfos) {
				List<CheckListDetail> checkdetail = getDatabaseHelper()
						.getCheckListDetailDao().queryBuilder()
						.orderBy("CLD_IORDER", true)
						.where()
						.eq("CLD_CLIID",
								checkList.get(0).getAutoID()).query();
				if (null != checkdetail && checkdetail.size() > 0) {
					for (int i = 0; i < obdinfos.size()
							&& i < checkdetail.size(); i++) {
						// 设置描述
						if (!TextUtils.isEmpty(checkdetail.get(i).getParName())
								&& !"不支持".equals(obdinfos.get(i).getValue())) {
							obdinfos.get(i).setDesc(
									checkdetail.get(i).getParName());
						}
						// 设置单位
						obdinfos.get(i).setUnit(
								checkdetail.get(i).getCmdPrUnint());

						// State 0 replaces each paired value with "N/A"; the next check then
						// blanks the unit for "N/A" and for "不支持" (not supported) values.
						if (state == 0) {
							obdinfos.get(i).setValue("N/A");
						}
						if ("不支持".equals(obdinfos.get(i).getValue())
								|| "N/A".equals(obdinfos.get(i).getValue())) {
							obdinfos.get(i).setUnit("");
						}
					}
				}
			}
		} catch (SQLException e) {
			// On an SQL error the infos stay partly enriched or unenriched, and they are still
			// displayed.
			e.printStackTrace();
		}
	}

}
