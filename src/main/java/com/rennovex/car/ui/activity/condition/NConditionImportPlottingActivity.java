/*
 * Lists locally saved recording sessions for the current car and opens a chosen one for plotting.
 * onCreate shows a progress dialog, then a background thread reads the distinct BEGIN_TIME values
 * from CMDINSTANTDATACLD. It loads each session's records into a Model and labels every record
 * with a name, unit, chart flag and range from the check-list tables. Whether the loading succeeds
 * or fails, the thread posts the activity itself as a Runnable to mHandler, and run() then
 * dismisses the dialog and attaches the adapter. Tapping a row passes that session's records to
 * NConditionPlottingActivity.
 */
package com.rennovex.car.ui.activity.condition;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.entity.condition.CmdInstantDataCld;
import com.rennovex.car.entity.detection.CheckList;
import com.rennovex.car.entity.detection.CheckListDetail;
import com.rennovex.car.ui.view.DialogImage;
import com.j256.ormlite.dao.GenericRawResults;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：本地回显
 * 
 */
public class NConditionImportPlottingActivity extends BaseActivity implements
		View.OnClickListener, Runnable {

	/**
	 * Filled on the background thread; the adapter reads it only after run() attaches the adapter
	 * on the handler's thread.
	 */
	private List<Model> mData;

	private ListView mListView;
	private NConditionImportPlottingAdapter mAdapter;
	private Handler mHandler;
	ProgressDialog mProgress;

	final String TAG = "NConditionImportPlottingActivity";

	private List<CheckListDetail> mCheckListDetail;
	private List<CheckList> mCheckList;
	private DatabaseHelper databaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.n_condition_import_plotting, true);

		setTitleText(getResources().getString(
				R.string.codition_import_plotting_title));
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);

		setUpView();
		initValue();

		new Thread() {

			@Override
			public void run() {
				try {

					// Without a current car the query uses car id -1.
					long carId = -1;
					if (DataManager.current_car != null)
						carId = DataManager.current_car
								.getCarId();

					// Grouping by BEGIN_TIME yields one row per session, in ascending time order.
					GenericRawResults<String[]> rawResults = getDatabaseHelper()
							.getCmdInstantDataCldDao()
							.queryRaw(
									"select BEGIN_TIME from CMDINSTANTDATACLD where CAR_ID = "
											+ carId
											+ " group by BEGIN_TIME order by BEGIN_TIME");
					List<String[]> results = rawResults.getResults();

					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");

					Model mo = null;
					mCheckList = getDatabaseHelper().getCheckListDao()
							.queryForAll();
					for (int i = 0; results != null && i < results.size(); i++) {
						mo = new Model();
						// The first 19 characters match the "yyyy-MM-dd HH:mm:ss" pattern. They
						// are parsed back to a Date to load the records with exactly that
						// BEGIN_TIME; this second query filters on BEGIN_TIME only, not on the car
						// id.
						mo.beginTime = results.get(i)[0].substring(0, 19);
						mo.cmdInstantDataCld = getDatabaseHelper()
								.getCmdInstantDataCldDao().queryForEq(
										"BEGIN_TIME",
										sdf.parse(mo.beginTime));
						mData.add(mo);
					}

					mCheckListDetail = getDatabaseHelper()
							.getCheckListDetailDao().queryForAll();

					// A null detail list returns early; the finally block still posts run(), so
					// sessions are listed without record names.
					if (mCheckListDetail == null) {
						return;
					}

					for (Model mo2 : mData) {
						for (CmdInstantDataCld mo3 : mo2.cmdInstantDataCld) {
							for (int i = 0; i < mCheckListDetail.size(); i++) {
								// Each record is labelled from the first detail whose AutoID
								// equals its CldId.
								if (mo3.getCldId() == mCheckListDetail.get(i)
										.getAutoID()) {
									// 找到同一个CheckListID的个数
									int nClcBillCount = 0;
									int j = 0;
									// Counts the details sharing this detail's CheckListID,
									// including the detail itself.
									for (j = 0; j < mCheckListDetail.size(); j++) {
										if (mCheckListDetail.get(j)
												.getCheckListID()
												.equals(mCheckListDetail.get(i)
														.getCheckListID())) {
											nClcBillCount++;
										}
									}

									// 找到该CheckListID的ShortName
									CheckList cli = null;
									for (j = 0; j < mCheckList.size(); j++) {
										if (mCheckListDetail
												.get(i)
												.getCheckListID()
												.equals(
														mCheckList.get(j)
																.getAutoID())) {
											cli = mCheckList.get(j);
											break;
										}
									}
									// A check list with several details gives a qualified name.
									// For example, list short name "A" and detail "B" give "A->B";
									// a list with a single detail gives just "B".
									if (nClcBillCount > 1 && cli != null) {
										mo3.setCmdName(cli.getShortName()
												+ "->"
												+ mCheckListDetail.get(i)
														.getShortName());
									} else {
										mo3.setCmdName(mCheckListDetail.get(i)
												.getShortName());
									}
									mo3.setCmdUnit(mCheckListDetail.get(i)
											.getCmdPrUnint());
									mo3.setSupport(mCheckListDetail.get(i)
											.getChartData());
									mo3.setMinValue((float) mCheckListDetail.get(i)
											.getMinOBDVal());
									mo3.setMaxValue((float) mCheckListDetail.get(i)
											.getMaxOBDVal());
									// Stops after the first matching detail, so later duplicates
									// are never used.
									break;
								}
							}
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showTip("数据错误");
						}
					});
				} catch (ParseException e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showTip("数据错误");
						}
					});
				} finally {
					// Posted on success and on caught errors alike, so the dialog is always
					// dismissed in those cases.
					mHandler.post(NConditionImportPlottingActivity.this);
				}
			}

		}.start();
	}

	private void setUpView() {
		mListView = (ListView) this
				.findViewById(R.id.n_condition_import_plotting_list);
		mListView.setDividerHeight(0);

		// Each row fades in over 50 ms and slides down from one row-height above over 150 ms; the
		// 0.5 delay staggers rows by half the animation's duration.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(150);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		mListView.setLayoutAnimation(controller);

		// Shown until run() dismisses it after loading.
		mProgress = new DialogImage(this);
		mProgress.show();
	}

	private void initValue() {
		mData = new ArrayList<NConditionImportPlottingActivity.Model>();
		mHandler = new Handler();
		mAdapter = new NConditionImportPlottingAdapter(
				getApplicationContext());
	}

	/**
	 * Rows are reused through a ViewHolder kept in each row view's tag.
	 */
	class NConditionImportPlottingAdapter extends BaseAdapter {

		private Context context;

		NConditionImportPlottingAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Model mo = mData.get(position);

			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				LayoutInflater inflate = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflate.inflate(
						R.layout.n_condition_import_plotting_list_item, parent,
						false);

				holder = new ViewHolder();

				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.n_condition_import_plotting_list_layout);
				holder.txtTime = (TextView) convertView
						.findViewById(R.id.n_condition_import_plotting_list_txt_time);

				holder.txt01 = (TextView) convertView
						.findViewById(R.id.n_condition_import_plotting_list_txt_01);
				holder.txt02 = (TextView) convertView
						.findViewById(R.id.n_condition_import_plotting_list_txt_02);
				holder.txt03 = (TextView) convertView
						.findViewById(R.id.n_condition_import_plotting_list_txt_03);

				holder.layout
						.setOnClickListener(NConditionImportPlottingActivity.this);

				convertView.setTag(holder);
			}
			// The row layout's tag carries the session's record list, which doClick reads back on
			// tap.
			holder.layout.setTag(mo.cmdInstantDataCld);
			// All three labels are hidden first because recycled views keep earlier visibility;
			// sessions with zero or more than three records show no names.
			holder.txt01.setVisibility(View.GONE);
			holder.txt02.setVisibility(View.GONE);
			holder.txt03.setVisibility(View.GONE);
			if (TextUtils.isEmpty(mo.beginTime)) {
				holder.txtTime.setText("");
			} else {
				holder.txtTime.setText(mo.beginTime);
			}
			switch (mo.getCmdInstantDataCld().size()) {
			case 1:
				holder.txt01.setVisibility(View.VISIBLE);
				holder.txt01
						.setText(mo.getCmdInstantDataCld().get(0).getCmdName());
				break;
			case 2:
				holder.txt01.setVisibility(View.VISIBLE);
				holder.txt02.setVisibility(View.VISIBLE);
				holder.txt01
						.setText(mo.getCmdInstantDataCld().get(0).getCmdName());
				holder.txt02
						.setText(mo.getCmdInstantDataCld().get(1).getCmdName());
				break;
			case 3:
				holder.txt01.setVisibility(View.VISIBLE);
				holder.txt02.setVisibility(View.VISIBLE);
				holder.txt03.setVisibility(View.VISIBLE);
				holder.txt01
						.setText(mo.getCmdInstantDataCld().get(0).getCmdName());
				holder.txt02
						.setText(mo.getCmdInstantDataCld().get(1).getCmdName());
				holder.txt03
						.setText(mo.getCmdInstantDataCld().get(2).getCmdName());
				break;
			}

			return convertView;
		}

		class ViewHolder {
			RelativeLayout layout;
			TextView txtTime;
			TextView txt01;
			TextView txt02;
			TextView txt03;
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

	public DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
		}
		return databaseHelper;
	}

	/**
	 * Closes the helper and clears the field, so a later getDatabaseHelper call fetches a fresh
	 * instance.
	 */
	private void closeDatabaseHelper() {
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDatabaseHelper();
	}

	class Model {
		String beginTime;
		List<CmdInstantDataCld> cmdInstantDataCld;

		public Model(String beginTime,
				List<CmdInstantDataCld> cmdInstantDataCld) {
			super();
			this.beginTime = beginTime;
			this.cmdInstantDataCld = cmdInstantDataCld;
		}

		public Model() {
		}

		/**
		 * @return cmdInstantDataCld
		 */
		public List<CmdInstantDataCld> getCmdInstantDataCld() {
			// An empty list is created lazily so the size switch in getView works for a Model with
			// no records.
			if (cmdInstantDataCld == null) {
				cmdInstantDataCld = new ArrayList<CmdInstantDataCld>();
			}
			return cmdInstantDataCld;
		}
	}

	@Override
	public void onClick(View v) {
		// The top-bar back button finishes; any other click, meaning a row layout, goes to
		// doClick.
		if (v.getId() == R.id.btn_topbar_left) {
			finish();
		} else {
			doClick(v);
		}
	}

	public void doClick(View view) {
		@SuppressWarnings("unchecked")
		ArrayList<CmdInstantDataCld> data = (ArrayList<CmdInstantDataCld>) view
				.getTag();
		// A missing or empty record list shows an error tip instead of opening the plot.
		if (data == null || data.size() == 0) {
			showTip("数据错误");
			return;
		}
		Intent intent = new Intent(this,
				NConditionPlottingActivity.class);
		// Unlike the export screen, the records go directly under "data" with flag set to false,
		// not inside a bundle.
		intent.putExtra("flag", false);
		intent.putExtra("data", data);
		startActivity(intent);
	}

	@Override
	public void run() {
		mProgress.dismiss();
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		// 计数为零
		if (mAdapter.getCount() == 0) {
			mListView.setVisibility(View.INVISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
		}
	}

}
