/*
 * Lets the user pick parameters to plot from data passed in the intent, while refreshing their
 * live values. The intent's bundle carries a SparseArray of POBDData keyed by command type. Its
 * keys become the commands requested from OBDClient, and each successful reply copies its values
 * into the matching entry's infos before the adapter is refreshed. Confirming with at least one
 * selection passes the same array, holding the latest values, to NConditionPlottingActivity.
 */
package com.rennovex.car.ui.activity.condition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.rennovex.car.R;
import com.rennovex.car.entity.condition.POBDData;
import com.rennovex.car.ui.adapter.NConditionExportPlottingAdapter;
import com.rennovex.obdapi.OBDClient;
import com.rennovex.obdapi.OBDListener;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：导出绘图
 * 
 */
public class NConditionExportPlottingActivity extends Activity implements
		OBDListener {

	private SparseArray<POBDData> mPOBDData;
	private ExpandableListView mEpListView;
	private NConditionExportPlottingAdapter mAdapter;
	private List<Integer> mCommands;
	private OBDClient mOBDClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.n_condition_export_plotting);

		setUpView();
		initValue();
	}

	private void setUpView() {
		mEpListView = (ExpandableListView) this
				.findViewById(R.id.n_condition_export_plotting_expandlist);
		mEpListView.setDividerHeight(0);
	}

	private void initValue() {
		mOBDClient = OBDClient.getInstance();

		getIntentData();
		// getIntentData calls finish() on missing or empty data; returning here means no adapter
		// is built and no commands are sent.
		if (isFinishing()) {
			return;
		}
		mAdapter = new NConditionExportPlottingAdapter(getApplicationContext());
		mAdapter.setData(mPOBDData);
		mEpListView.setAdapter(mAdapter);

		expandList();
		initCommand();
		sendCommand();
	}

	/**
	 * 展开列表
	 */
	private void expandList() {
		// Groups are expanded by index i, the same index used with keyAt, when their entry holds
		// more than one info.
		for (int i = 0; i < mPOBDData.size(); i++) {
			if (mPOBDData.get(mPOBDData.keyAt(i)).getObdData().getObdInfos()
					.size() > 1) {
				mEpListView.expandGroup(i);
			}
		}
	}

	private void sendCommand() {
		// The listener is registered first, then earlier queued requests are cleared, then one
		// request is sent per key.
		mOBDClient.registerOBDListener(this);
		mOBDClient.removeAllRequestCmd();
		for (int i = 0; i < mCommands.size(); i++) {
			mOBDClient.requestOBDData(mCommands.get(i));
		}
	}

	/**
	 * 初始化发送命令
	 */
	private void initCommand() {
		mCommands = new ArrayList<Integer>();
		for (int i = 0; i < mPOBDData.size(); i++) {
			mCommands.add(mPOBDData.keyAt(i));
		}

	}

	/**
	 * 得到页面数据
	 */
	private void getIntentData() {
		// The array is read under "data" inside the "bundle" extra, the same layout this screen
		// writes for the plotting screen.
		mPOBDData = getIntent().getBundleExtra("bundle")
				.getSparseParcelableArray("data");
		if (mPOBDData == null || mPOBDData.size() == 0) {
			showTip("没有数据");
			finish();
		}
	}

	/**
	 * 显示提示
	 * 
	 * @param text
	 *            提示文字
	 */
	protected void showTip(String text) {
		Toast toast = Toast.makeText(getApplicationContext(), text,
				Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * 取消和确定按钮事件
	 * 
	 * @param view
	 */
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.n_condition_export_plotting_cancel:
			finish();
			break;
		case R.id.n_condition_export_plotting_sure:
			// A selection count of zero blocks navigation and shows a prompt.
			if (mAdapter.getAllSelectCount() == 0) {
				Toast.makeText(getApplicationContext(), "请先选择参数！",
						Toast.LENGTH_SHORT).show();
				return;
			}

			Intent intent = new Intent(this,
					NConditionPlottingActivity.class);
			Bundle bundle = new Bundle();
			// The array passed on holds the values most recently copied in by onReciverOBDData.
			bundle.putSparseParcelableArray("data", mPOBDData);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			this.finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mOBDClient.unRegisterOBDListener(this);
	}

	@Override
	public boolean onReciverOBDData(OBDData datas) {
		// The stored entry is found by the reply's command type, and values are copied by
		// position: stored info i takes reply info i's value, for as many infos as the stored
		// entry has. For example, a stored entry with 2 infos takes the reply's first 2 values.
		if (datas.getState() == 1) {
			ArrayList<OBDInfo> data = datas.getObdInfos();

			POBDData pOBData = mPOBDData.get(datas.getCommandType());
			ArrayList<OBDInfo> orinData = pOBData.getObdData().getObdInfos();
			for (int i = 0; orinData != null && i < orinData.size(); i++) {
				orinData.get(i).setValue(data.get(i).getValue());
			}

			// The adapter refresh is run on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			});
		}
		return false;
	}

}
