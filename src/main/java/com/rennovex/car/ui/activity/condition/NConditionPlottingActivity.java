/*
 * Shows up to three OBD data streams as line plots in a list, either recorded live or replayed
 * from the database. The boolean intent extra "flag" picks the mode: live mode builds plot entries
 * from the selected streams, polls their commands on a timer, appends each reading in
 * onReciverOBDData and can save everything, while replay mode loads stored readings for entries
 * passed in the intent. The shared list mCmdInstantDataCld is read by the adapter, filled by the
 * OBD callback and written to the database by save. List refreshes are posted through mHandler so
 * the adapter is updated from the thread that ran onCreate.
 */
package com.rennovex.car.ui.activity.condition;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.entity.condition.CmdInstantDataCld;
import com.rennovex.car.entity.condition.CmdInstantDataDtl;
import com.rennovex.car.entity.condition.POBDData;
import com.rennovex.car.entity.condition.Unit;
import com.rennovex.car.entity.detection.CheckListDetail;
import com.rennovex.car.ui.view.NPlottingView;
import com.rennovex.obdapi.OBDClient;
import com.rennovex.obdapi.OBDListener;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * 数据流 曲线图
 */
public class NConditionPlottingActivity extends BaseActivity implements
		View.OnClickListener, OBDListener {
	final String TAG = "NConditionPlottingActivity";// LOG

	/** 最多显示几个动态数据流? */
	private final int MAX_LENGTH = 3;
	private ListView mList;
	/**
	 * One entry per list row; each holds the stream's metadata and its growing list of readings.
	 */
	private List<CmdInstantDataCld> mCmdInstantDataCld;
	/**
	 * Command types the timer requests each tick; the OBD callback ignores replies whose type is
	 * not in here.
	 */
	private List<Integer> mCommands;
	/**
	 * Every CheckListDetail row, searched by check list id and index to fill each entry's name,
	 * unit, range and support flag.
	 */
	private List<CheckListDetail> mCheckListDetail;

	private OBDClient mOBDClient;

	private Timer mTimer;
	private Handler mHandler;
	private long mBeginTime;// 开始时间,用于计算曲线X轴

	/** 1000毫秒 = 1秒 默认3秒? */
	private final int DUAL_TIME = 1000 * 3;

	/**
	 * Created lazily by getDatabaseHelper and closed and cleared in onDestroy.
	 */
	private DatabaseHelper databaseHelper;

	public BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// Guards against calls before initValue creates the list.
			return mCmdInstantDataCld == null ? 0 : mCmdInstantDataCld.size();
		}

		@Override
		public Object getItem(int position) {
			return mCmdInstantDataCld.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// Rows whose support value is 1 show a plot; any other value shows a "name:lastValue" text
		// line instead.
		public View getView(int position, View convertView, ViewGroup parent) {
			CmdInstantDataCld data = mCmdInstantDataCld.get(position);
			ViewHolder holder = null;

			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.n_condition_plotting_list_item, parent, false);

				holder = new ViewHolder();
				holder.NPlottingView = (NPlottingView) convertView.findViewById(R.id.n_condition_plotting_list_item_plottingView);
				holder.describeText = (TextView) convertView.findViewById(R.id.n_condition_plotting_list_item_txt_describe);

				convertView.setTag(holder);
			}

			if (data.getSupport() == 1) {
				holder.NPlottingView.setVisibility(View.VISIBLE);
				holder.describeText.setVisibility(View.GONE);
				// Passes max before min.
				holder.NPlottingView.setMaxValue(data.getMaxValue(), data.getMinValue());
				holder.NPlottingView.setUnitText(data.getCmdUnit());
				holder.NPlottingView.setDescText(data.getCmdName());
				// Rebuilds the plot from the full reading list on every bind, so recycled rows
				// never keep another entry's points.
				convertToUnit(holder.NPlottingView, data.getCmdInstantDataDtl());
				holder.NPlottingView.invalidate();
			} else {
				holder.NPlottingView.setVisibility(View.GONE);
				holder.describeText.setVisibility(View.VISIBLE);
				// The raw last value is shown, so readings that failed to parse as numbers still
				// appear here.
				holder.describeText.setText(data.getCmdName() + ":" + (data.getNotSupportValue() == null ? "" : data.getNotSupportValue()));
			}

			return convertView;
		}

		// Each reading becomes one point: x is seconds since recording began, y is the parsed
		// float value.
		void convertToUnit(NPlottingView plottingView, List<CmdInstantDataDtl> cmdInstantDataDtls) {
			plottingView.clear();
			if (cmdInstantDataDtls == null || cmdInstantDataDtls.size() == 0) {
				return;
			}
			for (int i = 0; i < cmdInstantDataDtls.size(); i++) {
				CmdInstantDataDtl data = cmdInstantDataDtls.get(i);
				Unit unit = new Unit(data.getSaveTime(), data.getfValue());
				plottingView.addData(unit);
			}
		}

		class ViewHolder {
			NPlottingView NPlottingView;
			TextView describeText;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.n_condition_plotting, true);

		initTitle();
		setUpView();
		initValue();
	}

	private void initTitle() {
		setBtnLeftVisiable(true);
		setBtnRightVisiable(true);
		setBtnLeftOnClickListener(this);
		setBtnRightOnClickListener(this);
		setBtnRightBackground(R.drawable.public_save_icon);
		setTitleText(getResources().getString(R.string.codition_plotting_title));
	}

	private void setUpView() {
		mList = (ListView) findViewById(R.id.n_condition_plotting_list);
		mList.setAdapter(mAdapter);
	}

	/**
	 * The lists and handler must exist before either branch runs, because both fill
	 * mCmdInstantDataCld and the live branch also fills mCommands.
	 */
	private void initValue() {
		mOBDClient = OBDClient.getInstance();
		mCommands = new ArrayList<Integer>();
		mHandler = new Handler();
		mCmdInstantDataCld = new ArrayList<CmdInstantDataCld>();
		// Loaded once. It is left empty if the query fails.
		if (mCheckListDetail == null) {
			try {
				mCheckListDetail = getDatabaseHelper().getCheckListDetailDao()
						.queryForAll();
			} catch (SQLException e) {
				e.printStackTrace();
				mCheckListDetail = new ArrayList<CheckListDetail>();
			}
		}

		// 是否需要显示保存按钮
		if (getIntent().getBooleanExtra("flag", true)) {
			setBtnRightVisiable(true);
			initCmdInstantData();
		} else {
			try {
				setBtnRightVisiable(false);
				initCmdInstantDataDB();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Replay mode: each entry's readings are loaded by its auto id in ascending SAVE_TIME order,
	 * so plot points come out in time order.
	 */
	private void initCmdInstantDataDB() throws SQLException {
		ArrayList<CmdInstantDataCld> data = (ArrayList<CmdInstantDataCld>) getIntent()
				.getSerializableExtra("data");
		if (data == null || data.size() == 0) {// 数据错误
			showTips("数据错误");
			this.finish();
			return;
		}
		for (int i = 0; i < data.size(); i++) {
			CmdInstantDataCld cld = data.get(i);
			cld.setCmdInstantDataDtl(getDatabaseHelper().getCmdInstantDataDtlDao().queryBuilder().orderBy("SAVE_TIME", true).where().eq("cmdInstantDataCld_id", cld.getAutoID()).query());
		}
		this.mCmdInstantDataCld = data;
	}

	private void initCmdInstantData() {
		Bundle bundle = getIntent().getBundleExtra("bundle");
		SparseArray<POBDData> SPOBDData = bundle.getSparseParcelableArray("data");
		if (SPOBDData == null || SPOBDData.size() == 0) {
			showTips("数据错误");
			this.finish();
			return;
		}

		// Formatting to whole seconds and parsing back drops the milliseconds, e.g. 05.750 seconds
		// past the minute becomes 05.000.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		Date nowDate = new Date();
		String date = sdf.format(nowDate);
		Date beginTime = null;
		try {
			beginTime = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// With two streams each having two selections, the first gives two entries and the second
		// only one, because both loops stop at MAX_LENGTH.
		int count = 0;// 计数 确保最多只有3个
		for (int i = 0; (count < MAX_LENGTH) && (i < SPOBDData.size()); i++) {// 遍历所有数据流，找到被选中的
			POBDData pobdData = SPOBDData.get(SPOBDData.keyAt(i));
			if (pobdData.getSelectIndex() == null
					|| pobdData.getSelectIndex().size() == 0) {
				continue;
			}
			ArrayList<CheckListDetail> checkList = new ArrayList<CheckListDetail>();
			for (int t = 0; t < mCheckListDetail.size(); t++) {
				if (mCheckListDetail.get(t).getCheckListID().equals(pobdData.getCldId())) {
					checkList.add(mCheckListDetail.get(t));
				}
			}
			ArrayList<Integer> selectIndex = pobdData.getSelectIndex();
			for (int j = 0; j < selectIndex.size() && count < MAX_LENGTH; j++) {
				CmdInstantDataCld cidc = new CmdInstantDataCld();
				// obdinfo 为空时仍加入一个空的数据项
				if (pobdData.getObdData().getObdInfos() != null
						&& pobdData.getObdData().getObdInfos().size() > 0) {
					// Each selection value is used as a position in the stream's info list.
					OBDInfo obdInfo = pobdData.getObdData().getObdInfos().get(selectIndex.get(j));

					// The first CheckListDetail of this stream's check list whose index matches fills
					// the entry, and the break stops the search. If nothing matches, the entry keeps
					// its default fields.
					for (int z = 0; z < mCheckListDetail.size(); z++) {
						if (mCheckListDetail.get(z).getIndex() != obdInfo.getIndex()
								|| !mCheckListDetail.get(z).getCheckListID().equals(pobdData.getCldId())) {
							continue;
						}

						List<CmdInstantDataDtl> cmdInstantDataDtl = new ArrayList<CmdInstantDataDtl>();// 数据流数据明细
						cidc.setCldId(mCheckListDetail.get(z).getAutoID());
						cidc.setBeginTime(beginTime);
						// 名称
						if (pobdData.getObdData().getObdInfos() != null && pobdData.getObdData().getObdInfos().size() > 1) {
							cidc.setCmdName(pobdData.getObdData().getObdDesc()+ "->" + mCheckListDetail.get(z)
									.getShortName());
						} else {
							cidc.setCmdName(mCheckListDetail.get(z).getShortName());
						}

						cidc.setCmdUnit(mCheckListDetail.get(z).getCmdPrUnint());
						// 是否支持
						cidc.setSupport(mCheckListDetail.get(z).getChartData());
						cidc.setCmdInstantDataDtl(cmdInstantDataDtl);
						cidc.setObdCommand(pobdData.getObdData().getCommandType());
						// The info index and command type stored here are the pair that
						// onReciverOBDData matches against incoming data.
						cidc.setObdInfoIndex(pobdData.getObdData().getObdInfos().get(selectIndex.get(j)).getIndex());
						cidc.setMinValue((float) (mCheckListDetail.get(z).getMinOBDVal()));
						cidc.setMaxValue((float) (mCheckListDetail.get(z).getMaxOBDVal()));

						break;
					}
				}

				// Added even when no detail matched, so it still counts toward the limit of three
				// rows.
				mCmdInstantDataCld.add(cidc);
				count++;// 计数++
			}

			// Recorded for every stream that has a selection, even if the limit cut off its
			// entries.
			mCommands.add(pobdData.getObdData().getCommandType());// 记住
		}
		// Registers the listener and clears pending requests before the timer starts issuing new
		// ones.
		mOBDClient.registerOBDListener(this);
		mOBDClient.removeAllRequestCmd();

		mTimer = new Timer();
		// Runs on the Timer's own thread: first immediately, then every DUAL_TIME milliseconds.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				for (int i = 0; i < mCommands.size(); i++) {
					mOBDClient.requestOBDData(mCommands.get(i));
				}
			}
		}, 0, DUAL_TIME);

		// Zero point for each reading's saveTime, set just after polling starts.
		mBeginTime = new Date().getTime();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_left:
			this.finish();
			break;
		case R.id.btn_topbar_right:
			// On any exception the failure tip is shown and the screen stays open so the user can
			// retry.
			try {
				save();
				showTips("保存成功");
				this.finish();
			} catch (Exception e) {
				e.printStackTrace();
				showTips("保存失败");
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Creates the helper on first use from the application context, then reuses it.
	 */
	public DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper
					.getInstance(getApplicationContext());
		}
		return databaseHelper;
	}

	private void closeDatabaseHelper() {
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// In replay mode no timer was created, hence the null check below.
		mOBDClient.unRegisterOBDListener(this);
		closeDatabaseHelper();
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * Only replies with state 1 are used. A reading is added to every entry whose info index and
	 * command type both match an incoming info, so one reply can extend several rows.
	 */
	@Override
	public boolean onReciverOBDData(OBDData datas) {
		if (datas.getState() == 1) {
			ArrayList<OBDInfo> obdInfo = datas.getObdInfos();
			if (mCommands.contains(datas.getCommandType())) {
				for (int t = 0; t < mCmdInstantDataCld.size(); t++) {// 遍历index
					CmdInstantDataCld data = mCmdInstantDataCld.get(t);
					for (int i = 0; obdInfo != null && data != null && i < obdInfo.size(); i++) {
						if (data.getObdInfoIndex() != obdInfo.get(i).getIndex()
								|| data.getObdCommand() != datas.getCommandType()) {
							continue;
						}

						// 如果是相同index 存到唯一id
						CmdInstantDataDtl object = new CmdInstantDataDtl();
						try {
							// If the value does not parse as a float, the exception is swallowed
							// and the reading keeps its default value but is still added.
							object.setfValue(Float.valueOf(obdInfo.get(i).getValue()));
						} catch (Exception e) {
						}

						// The elapsed milliseconds are cast to int and then divided, so 7500 ms
						// becomes 7 seconds.
						object.setSaveTime((int) (new Date().getTime() - mBeginTime) / 1000);
						// Keeps the latest raw text for rows shown as text.
						data.setNotSupportValue(obdInfo.get(i).getValue());
						data.getCmdInstantDataDtl().add(object);
					}
				}
			}

			// The refresh is posted even when no entry matched.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			});

			return false;
		}

		return false;
	}

	/**
	 * Uses car id -1 when no current car is set. Each entry and its readings are written in one
	 * batch call, parent first, so every reading can be linked to the stored parent.
	 */
	private void save() throws Exception {
		long carId = -1;
		if (DataManager.current_car != null) {
			carId = DataManager.current_car.getCarId();
		}

		Log.i("pan", "------>" + mCmdInstantDataCld.size());

		for (int i = 0; i < mCmdInstantDataCld.size(); i++) {
			final CmdInstantDataCld cmdInstantDataCld = mCmdInstantDataCld.get(i);
			final List<CmdInstantDataDtl> cmdInstantDataDtlist = cmdInstantDataCld.getCmdInstantDataDtl();
			cmdInstantDataCld.setCarId(carId);
			if (cmdInstantDataCld != null && cmdInstantDataDtlist != null) {
				// 传入创建的data集合
				getDatabaseHelper().getCmdInstantDataCldDao()
						.callBatchTasks(new Callable<Void>() {
							public Void call() throws Exception {
								getDatabaseHelper().getCmdInstantDataCldDao()
										.create(cmdInstantDataCld);
								for (int j = 0; j < cmdInstantDataDtlist.size(); j++) {
									// Links the reading to its parent row before it is created.
									cmdInstantDataDtlist.get(j).setCmdInstantDataCld(cmdInstantDataCld);
									getDatabaseHelper().getCmdInstantDataDtlDao().create(cmdInstantDataDtlist.get(j));
								}

								return null;
							}

						});

			}
		}
	}
}
