/*
 * Builds the maintenance reminder list for the current car and syncs maintenance data with the
 * server. Custom maintenance items, service records and their details are read from the local
 * ORMLite database. For each item the code works out the mileage of its last service, a target
 * mileage, the distance left and a progress level, then shows the items in a sorted list with a
 * suggested next service mileage. On create it uploads unsent or delete-flagged records and custom
 * items and downloads server rows not held locally; handleData receives each response by action
 * number 1–4, and the two download actions rebuild the list. initView must run before everything
 * else, because it creates the working collections and sets mDefaultCar, which every query reads.
 */
package com.rennovex.car.ui.activity.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.GsonHelper;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.maintain.CarDefMaintain;
import com.rennovex.car.entity.maintain.CarTypeMaintain;
import com.rennovex.car.entity.maintain.Detail;
import com.rennovex.car.entity.maintain.MaintainDetail;
import com.rennovex.car.entity.maintain.MaintainItem;
import com.rennovex.car.entity.maintain.MaintainRecord;
import com.rennovex.car.entity.maintain.MaintainWarnItem;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.ui.adapter.NMaintainWarnAdapter;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

// 新的保养
public class NMaintainWarnActivity extends BaseActivity implements
		View.OnClickListener, Runnable, AsyncDataLoader.ICallBackData {

	private TextView toDefListBt;
	private LinearLayout curtMileageLayout;
	/**
	 * Maintenance entries for the car's model (CamID) with iStatus 1, loaded once in initView.
	 */
	private List<CarTypeMaintain> carTypeMatintainDatas;
	/**
	 * Holds all status-1 items from initCarDefMaintaindatas until initMaintainDetail reloads it
	 * without the delete-flagged ones.
	 */
	private List<CarDefMaintain> carDefMaintaindatas;
	/**
	 * Live records of the car, newest first; initMaintainDetail relies on this order to find each
	 * item's latest service.
	 */
	private List<MaintainRecord> mMaintainRecords;
	private ListView mMaintainList;
	private NMaintainWarnAdapter mMaintainWarnAdapter;
	private Car mDefaultCar;
	/**
	 * Smallest target mileage among interval items, with 99999999 meaning none; static, so it is
	 * reset at the start of each rebuild.
	 */
	private static int min;
	private TextView mTxtCurrentMeter, mSuggestMeter;
	private List<MaintainItem> mMaintainItems;
	/**
	 * CmlIDs of the car model's maintenance entries, used only to set the inCarType flag.
	 */
	private Set<Long> carTypeMaintainIds;
	private List<Detail> mDetails;
	private DatabaseHelper databaseHelper;
	private List<MaintainRecord> mUpLoadMaintainRecords;
	private List<Detail> mUpLoadDetails;
	private List<CarDefMaintain> mUpLoadCarDefMaintains;
	/**
	 * CmlIDs of interval items with 500 km or less left, handed to NMaintainRecordActivity by the
	 * right top button.
	 */
	private Set<Long> addMatintainIds;
	private int mCurrentMeter;
	private List<MaintainRecord> mDeleteMaintainRecords;
	private List<CarDefMaintain> deleteCarDefMaintains;
	/**
	 * Copy of deleteCarDefMaintains taken when action 2 is sent, so its success handler deletes
	 * exactly the rows that were sent.
	 */
	private List<CarDefMaintain> mUpLoadDeleteCarDefMaintains = new ArrayList<CarDefMaintain>();
	/**
	 * Request payloads: ids and linkIds report the local link IDs to the two download calls.
	 */
	private List<Id> ids = new ArrayList<Id>();
	private List<LinkId> linkIds = new ArrayList<LinkId>();
	/**
	 * recordDeleteIds and deleteList carry the delete-flagged records and custom items to the two
	 * upload calls.
	 */
	private List<DeleteRecordId> recordDeleteIds = new ArrayList<DeleteRecordId>();
	private List<DeleteId> deleteList = new ArrayList<DeleteId>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.n_maintain_warn, true);
		setTitleText("保养提醒");
		setBtnRightVisiable(true);
		setBtnRightOnClickListener(this);
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		setBtnRightBackground(R.drawable.public_top_btn_record);
		// Runs first: it creates the collections and sets mDefaultCar, which the following queries
		// and requests all read.
		initView();
		initMaintainRecords();
		initDeleteRecords();
		initCarDefMaintaindatas();
		// Sends what the three init calls before it collected; the request bodies are built as
		// strings here, so later clears of those lists don't change them.
		asyncUpload();
		downloadRecords();
		downloadDefMaintain();
	}

	private void initView() {
		curtMileageLayout = (LinearLayout) findViewById(R.id.n_maintain_warn_curtmileage);
		mMaintainList = (ListView) findViewById(R.id.n_maintain_warn_list);
		toDefListBt = (TextView) findViewById(R.id.n_maintain_warn_btn_record_def);
		mTxtCurrentMeter = (TextView) findViewById(R.id.n_maintain_warn_current_meter);
		mSuggestMeter = (TextView) findViewById(R.id.n_maintain_warn_txt_suggest_meter2);
		toDefListBt.setOnClickListener(this);
		curtMileageLayout.setOnClickListener(this);
		carTypeMaintainIds = new HashSet<Long>();
		mUpLoadMaintainRecords = new ArrayList<MaintainRecord>();
		mUpLoadDetails = new ArrayList<Detail>();
		mUpLoadCarDefMaintains = new ArrayList<CarDefMaintain>();
		addMatintainIds = new HashSet<Long>();
		deleteCarDefMaintains = new ArrayList<CarDefMaintain>();
		// Precondition: DataManager.current_car must be set, since every query and request body
		// dereferences mDefaultCar.
		mDefaultCar = DataManager.current_car;
		min = 99999999;
		initMaintainItem();
		initCarTypeMatintainDatas();
	}

	// 初始化自定义保养
	private void initCarDefMaintaindatas() {
		try {
			// Unlike initMaintainDetail, this query keeps delete-flagged rows, so they can reach
			// deleteList.
			carDefMaintaindatas = getDatabaseHelper()
					.getCarDefMaintainDao()
					.queryBuilder()
					.where()
					.eq("CDM_CARID", mDefaultCar.getCarId())
					.and()
					.eq("CDM_ISTATUS", 1).query();
			for (CarDefMaintain c : carDefMaintaindatas) {
				// Rows with a null or empty link ID are left out of the list sent to the download
				// call.
				if (!StringUtil.isNullOrEmpty(c.getLinkID())) {
					linkIds.add(new LinkId(c.getLinkID()));
				}
			}
			for (CarDefMaintain c : carDefMaintaindatas) {
				// Unsent items (isUpload 0) go to the action 2 upload.
				if (c.getIsUpload() == 0) {
					mUpLoadCarDefMaintains.add(c);
				}
				// Items flagged for deletion are sent by CmlID and kept so they can be deleted
				// locally once the upload succeeds.
				if (c.getFlag() == 1) {
					deleteList.add(new DeleteId(c.getCmlID()));
					deleteCarDefMaintains.add(c);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	// 初始化要删除的保养记录
	private void initDeleteRecords() {
		try {
			// Each DeleteFlag 1 record becomes a (link ID, car ID) entry in the action 1 delete
			// list; the local rows are removed only after that upload succeeds.
			mDeleteMaintainRecords = getDatabaseHelper().getMaintainDao()
					.queryBuilder().where().eq("CarID", mDefaultCar.getCarId())
					.and().eq("DeleteFlag", 1).query();
			for (MaintainRecord maintainRecord : mDeleteMaintainRecords) {
				recordDeleteIds.add(new DeleteRecordId(maintainRecord
						.getLinkID(), mDefaultCar.getCarId()));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 初始化保养记录
	private void initMaintainRecords() {
		try {
			// Sorting by MainDt and then LinkID, both descending, puts the newest record first.
			mMaintainRecords = getDatabaseHelper().getMaintainDao()
					.queryBuilder().orderBy("MainDt", false)
					.orderBy("LinkID", false).where()
					.eq("CarID", mDefaultCar.getCarId()).and()
					.eq("DeleteFlag", 0).query();
			for (MaintainRecord maintainRecord : mMaintainRecords) {
				ids.add(new Id(maintainRecord.getLinkID()));
			}
			// Filled only when the list is empty; initDatas clears it before calling here, so
			// repeated refreshes don't add duplicates.
			if (mUpLoadMaintainRecords.size() == 0) {
				for (MaintainRecord m : mMaintainRecords) {
					if (m.getIsUpload() == 0) {
						// Uses the field directly, which getDatabaseHelper set a few lines
						// earlier; each unsent record gets its own detail list attached before it
						// is serialized.
						mUpLoadDetails = databaseHelper.getDetailDao()
		                        .queryForEq("maintainRecord_id", m.getAutoId());
		                m.setDetail(mUpLoadDetails);
						mUpLoadMaintainRecords.add(m);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the per-refresh lists and then reloads details and records.
	 */
	private void initDatas() {
		mUpLoadCarDefMaintains.clear();
		addMatintainIds.clear();
		mUpLoadMaintainRecords.clear();
		deleteCarDefMaintains.clear();
		recordDeleteIds.clear();
		initDetails();
		initMaintainRecords();

	}

	// 初始化保养细节
	private void initDetails() {
		try {
			// Loads details for all cars; initMaintainDetail matches them to this car's records
			// through maintainRecordId.
			mDetails = getDatabaseHelper().getDetailDao().queryBuilder()
					.orderBy("ID", false).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	// 得到车型保养表
	private void initCarTypeMatintainDatas() {
		try {
			carTypeMatintainDatas = getDatabaseHelper()
					.getCarTypeMaintainDao().queryBuilder().where()
					.eq("CamID", mDefaultCar.getCamID()).and().eq("iStatus", 1)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 初始化保养细节表
	private void initMaintainDetail() {
		// The static min still holds the previous rebuild's value, so it is reset to the sentinel.
		min = 99999999;
		List<MaintainDetail> maintainDetails = new ArrayList<MaintainDetail>();
		List<MaintainWarnItem> warnItems = new ArrayList<MaintainWarnItem>();
		try {
			// Delete-flagged items (CDM_DELETE_FLAG 1) are left out, so items waiting for a delete
			// upload don't appear in the list.
			carDefMaintaindatas = getDatabaseHelper()
					.getCarDefMaintainDao()
					.queryBuilder()
					.where()
					.eq("CDM_CARID", mDefaultCar.getCarId())
					.and()
					.eq("CDM_DELETE_FLAG", 0)
					.and()
					.eq("CDM_ISTATUS", 1).query();
			// Filled only on the first rebuild; carTypeMatintainDatas is loaded once.
			if (carTypeMaintainIds.size() == 0) {
				for (CarTypeMaintain c : carTypeMatintainDatas) {
					carTypeMaintainIds.add((long) c.getCmlID());
				}
			}
			for (CarDefMaintain carDefMaintain : carDefMaintaindatas) {
				// With records present, the item is looked up among them; otherwise the else
				// branch treats it as never serviced.
				if (mMaintainRecords.size() > 0) {
					boolean notFound = true;
					MaintainDetail maintainDetail;
					// stop at the first detail of any record that matches this item
					outer: for (MaintainRecord maintainRecord : mMaintainRecords) {
						for (Detail detail : mDetails) {
							// The detail's CmlID is parsed with Integer.valueOf before it is
							// compared with the item's numeric CmlID.
							if (Integer.valueOf(detail.getCmlID()) == carDefMaintain
									.getCmlID()
									&& detail.getMaintainRecordId() == maintainRecord
											.getAutoId()) {
								notFound = false;
								// Looks up the display name; if no MaintainItem matches, nothing
								// is added, and because notFound is already false the item is left
								// out of the list.
								for (MaintainItem maintainItem : mMaintainItems) {
									if (maintainItem.getAutoID().equals(
											Long.valueOf(detail.getCmlID()))) {
										maintainDetail = new MaintainDetail();
										maintainDetail.setName(maintainItem
												.getName());
										maintainDetail
												.setfMeter(carDefMaintain
														.getfMainByM());
										maintainDetail
												.setsMeter(carDefMaintain
														.gettMainByM());
										maintainDetail
												.setMeter(carDefMaintain
														.getMainMileage());
										maintainDetail
												.setCarDefMaintain(carDefMaintain);
										maintainDetail.setCanFound(true);
										// The matched record's mileage becomes this item's last
										// service mileage (minMeter below).
										maintainDetail
												.setCurrentMaintainMeter(Integer
														.valueOf(maintainRecord
																.getMainMileage()));
										// "b" marks items with no mileage interval and "a" marks
										// interval items; SortComparator orders on this value.
										if (carDefMaintain.getMainMileage() == 0) {
											maintainDetail.setShortStr("b");
										} else {
											maintainDetail.setShortStr("a");
										}
										if (carTypeMaintainIds
												.contains(maintainItem
														.getAutoID())) {
											maintainDetail.setInCarType(true);
										} else {
											maintainDetail.setInCarType(false);
										}
										maintainDetails.add(maintainDetail);
										break;
									}
								}
								// Leaves both loops, so only the newest record containing the item
								// counts.
								break outer;
							}
						}
					}
					// No record contains this item: it is listed with canFound false and no last
					// service mileage is set.
					if (notFound) {
						for (MaintainItem mItem : mMaintainItems) {
							if (carDefMaintain.getCmlID() == mItem.getAutoID()) {
								maintainDetail = new MaintainDetail();
								maintainDetail.setName(mItem.getName());
								maintainDetail.setfMeter(carDefMaintain
										.getfMainByM());
								maintainDetail.setsMeter(carDefMaintain
										.gettMainByM());
								maintainDetail.setMeter(carDefMaintain
										.getMainMileage());
								maintainDetail
										.setCarDefMaintain(carDefMaintain);
								maintainDetail.setCanFound(false);
								if (carDefMaintain.getMainMileage() == 0) {
									maintainDetail.setShortStr("b");
								} else {
									maintainDetail.setShortStr("a");
								}
								if (carTypeMaintainIds.contains(mItem
										.getAutoID())) {
									maintainDetail.setInCarType(true);
								} else {
									maintainDetail.setInCarType(false);
								}
								maintainDetails.add(maintainDetail);
								break;
							}
						}
					}
				} else {
					// The car has no live records, so every item is built the same way as the
					// notFound case.
					for (MaintainItem mItem : mMaintainItems) {
						if (carDefMaintain.getCmlID() == mItem.getAutoID()) {
							MaintainDetail maintainDetail = new MaintainDetail();
							maintainDetail.setName(mItem.getName());
							maintainDetail.setfMeter(carDefMaintain
									.getfMainByM());
							maintainDetail.setsMeter(carDefMaintain
									.gettMainByM());
							maintainDetail.setMeter(carDefMaintain
									.getMainMileage());
							maintainDetail.setCarDefMaintain(carDefMaintain);
							maintainDetail.setCanFound(false);
							if (carDefMaintain.getMainMileage() == 0) {
								maintainDetail.setShortStr("b");
							} else {
								maintainDetail.setShortStr("a");
							}
							if (carTypeMaintainIds.contains(mItem.getAutoID())) {
								maintainDetail.setInCarType(true);
							} else {
								maintainDetail.setInCarType(false);
							}
							maintainDetails.add(maintainDetail);
							break;
						}
					}
				}
			}

			mCurrentMeter = mDefaultCar.getCurtMileage();
			for (MaintainDetail maintainDetail : maintainDetails) {
				MaintainWarnItem warnItem = new MaintainWarnItem();
				int maxMeter = 0;
				int leftMeter = 0;
				// minMeter is the last service mileage, or 0 when none is known.
				int minMeter = maintainDetail.getCurrentMaintainMeter() > 0 ? Integer
						.valueOf(maintainDetail.getCurrentMaintainMeter()) : 0;
				if (minMeter > 0) {
					// While the last service is more than 1100 km below a fixed milestone (fMeter
					// first, then sMeter), that milestone is the target; otherwise the target is
					// the last service plus the interval.
					if (minMeter + 1100 < maintainDetail.getfMeter()
							&& mCurrentMeter < maintainDetail.getfMeter()) {
						maxMeter = maintainDetail.getfMeter();
						leftMeter = maintainDetail.getfMeter() - mCurrentMeter;
					} else if (minMeter + 1100 < maintainDetail.getfMeter()
							&& mCurrentMeter >= maintainDetail.getfMeter()) {
						// Once the milestone has been passed, the target is clamped to the current
						// mileage, and leftMeter becomes zero or negative.
						maxMeter = mCurrentMeter;
						leftMeter = maintainDetail.getfMeter() - mCurrentMeter;
					} else if (minMeter + 1100 < maintainDetail.getsMeter()
							&& mCurrentMeter >= maintainDetail.getsMeter()) {
						maxMeter = mCurrentMeter;
						leftMeter = maintainDetail.getsMeter() - mCurrentMeter;
					} else if (minMeter + 1100 < maintainDetail.getsMeter()
							&& mCurrentMeter < maintainDetail.getsMeter()) {
						maxMeter = maintainDetail.getsMeter();
						leftMeter = maintainDetail.getsMeter() - mCurrentMeter;
					} else {
						// Example: last service 12000, fMeter 5000, sMeter 10000, interval 5000,
						// current 16700: neither milestone passes the 1100 test, so maxMeter is
						// 17000 and leftMeter is 300.
						maxMeter = minMeter + maintainDetail.getMeter();
						leftMeter = maintainDetail.getMeter() + minMeter
								- mCurrentMeter;
					}
				} else {
					// Never serviced: only fMeter is used. For example, fMeter 5000 and current
					// 3200 give maxMeter 5000 and leftMeter 1800.
					if (mCurrentMeter < maintainDetail.getfMeter()) {
						maxMeter = maintainDetail.getfMeter();
						leftMeter = maintainDetail.getfMeter() - mCurrentMeter;
					} else if (mCurrentMeter >= maintainDetail.getfMeter()) {
						maxMeter = mCurrentMeter;
						leftMeter = maintainDetail.getfMeter() - mCurrentMeter;
					}
				}
				// Progress is the distance driven since the last service, measured over the span
				// from last service to target.
				int meter = mCurrentMeter - minMeter;
				int level = 0;
				// A zero span, for example when target and last service are both 0, gives level 0
				// instead of a division by zero.
				if (maxMeter - minMeter == 0) {
					level = 0;
				} else {
					// The scale is 10000 for the whole span; the long cast keeps meter*10000 from
					// overflowing an int (300000 km × 10000 is already above Integer.MAX_VALUE).
					// Example: last service 3000, current 4200, target 5000 gives 1200*10000/2000
					// = 6000.
					level = (int) ((long) meter * 10000 / (maxMeter - minMeter));
				}
				// Net effect: interval items with 500 km or less left are marked as due for the
				// record screen.
				if (leftMeter <= 1000) {
					if (leftMeter <= 500) {
						if (maintainDetail.getMeter() != 0) {
							addMatintainIds.add((long) maintainDetail
									.getCarDefMaintain().getCmlID());
						}
					}
				}
				// Items without an interval don't affect the suggested next service mileage.
				if (maintainDetail.getMeter() != 0) {
					if (maxMeter < min) {
						min = maxMeter;
					}
				}

				warnItem.setShortStr(maintainDetail.getShortStr());
				warnItem.setMileage(maintainDetail.getMeter());
				warnItem.setStartMileage(minMeter);
				warnItem.setEndMileage(maxMeter);
				warnItem.setName(maintainDetail.getName());
				warnItem.setLevel(level);
				warnItem.setLeftMileage(leftMeter);
				warnItems.add(warnItem);
			}
			// The sentinel means no interval item was found, so 0 is shown.
			if (min == 99999999) {
				mSuggestMeter.setText("注：建议下次保养里程为0公里");
			} else {
				mSuggestMeter.setText("注：建议下次保养里程为" + min + "公里");
			}
			// Collections.sort is stable, so after the second sort the "a" group comes before the
			// "b" group and each group keeps MaintainWarnItem's natural order.
			Collections.sort(warnItems);
			Collections.sort(warnItems, new SortComparator());
			// The adapter gets the sorted warnItems and the maintainDetails list in its build
			// order.
			mMaintainWarnAdapter = new NMaintainWarnAdapter(
					NMaintainWarnActivity.this, warnItems);
			mMaintainWarnAdapter.setData(maintainDetails);
			mMaintainList.setAdapter(mMaintainWarnAdapter);
			mTxtCurrentMeter.setText(mCurrentMeter + "");
			mMaintainWarnAdapter.notifyDataSetChanged();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Orders items by shortStr, so interval items ("a") come before "b" items.
	 */
	private class SortComparator implements Comparator<MaintainWarnItem> {

		@Override
		public int compare(MaintainWarnItem lmw, MaintainWarnItem rmw) {
			return lmw.getShortStr().compareTo(rmw.getShortStr());
		}
	}

	/**
	 * Refreshes the lists from the database and then rebuilds the list view; onResume and both
	 * download handlers call it.
	 */
	private void initCarTypeMaintain() {
		initDatas();
		initMaintainDetail();
	}

	// 得到车型定义保养的名称
	private void initMaintainItem() {
		try {
			// All maintenance item definitions, used to look up display names by autoID.
			mMaintainItems = getDatabaseHelper().getMaintainItemDao()
					.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.n_maintain_warn_btn_record_def:// 自定义记录
			Intent intent2 = new Intent();
			intent2.setClass(this, NMaintainRecordDefListActivity.class);
			startActivity(intent2);
			break;
		case R.id.n_maintain_warn_curtmileage:
			toActivity(NMaintainRecordCurtMileageActivity.class);
			break;
		case R.id.btn_topbar_left:
			finish();
			break;
		case R.id.btn_topbar_right:
			Intent intent = new Intent();
			intent.putExtra("car", mDefaultCar);
			// The due-item CmlIDs travel as a Serializable extra; HashSet implements Serializable.
			intent.putExtra("addMatintainIds", (Serializable) addMatintainIds);
			intent.setClass(this, NMaintainRecordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the helper lazily, so the init methods can use it before anything else has created it.
	 */
	public DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper.getInstance(getApplicationContext());

		}
		return databaseHelper;
	}

	/**
	 * Setting the field to null makes a later getDatabaseHelper call open it again.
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

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds on every resume, which includes right after onCreate and returning from the
		// record screens.
		initCarTypeMaintain();
	}

	@Override
	public void run() {
		// Requires initMaintainDetail to have created the adapter; it updates views, so it must
		// run on the UI thread.
		mTxtCurrentMeter.setText(Integer.toString(mMaintainWarnAdapter
				.getCurrentMenter()));
		mMaintainWarnAdapter.notifyDataSetChanged();
	}

	// 上传保养记录到服务器上
	private void asyncUpload() {
		// Action 1 is sent only when there are unsent records or records to delete.
		if (mUpLoadMaintainRecords.size() > 0 || recordDeleteIds.size()>0) {
			AsyncDataLoader asy = new AsyncDataLoader(this, this);
			asy.setCallBack(this);
			asy.setAction(1);
			HttpInfo httpInfo = new HttpInfo(
					"http://obd.example:8888/OBDS/Car/UploadCarMainLog", "{\"CarID\":"
							+ mDefaultCar.getCarId() + ",\"Mainloglist\":"
							+ GsonHelper.toJson(mUpLoadMaintainRecords)
							+ ",\"DeleteList\":"
							+ GsonHelper.toJson(recordDeleteIds) + "}");
			asy.execute(new HttpInfo[] { httpInfo });
		}
		if (mUpLoadCarDefMaintains.size() > 0 || deleteList.size() >0) {
			// Snapshot taken before sending, because onResume's initDatas clears
			// deleteCarDefMaintains before the response arrives.
			mUpLoadDeleteCarDefMaintains = new ArrayList<CarDefMaintain>(
					deleteCarDefMaintains);
			AsyncDataLoader asy = new AsyncDataLoader(this, this);
			asy.setCallBack(this);
			asy.setAction(2);
			HttpInfo httpInfo = new HttpInfo(
					"http://obd.example:8888/OBDS/Car/UploadCarDefMainRem", "{\"CarID\":"
							+ mDefaultCar.getCarId() + ",\"MainRemList\":"
							+ GsonHelper.toJson(mUpLoadCarDefMaintains)
							+ ",\"DeleteList\":"
							+ GsonHelper.toJson(deleteList) + "}");
			asy.execute(new HttpInfo[] { httpInfo });
		}
	}

	// 下载保养记录
	private void downloadRecords() {
		// Sends the local record link IDs as Locallog; the reply is handled as action 3.
		AsyncDataLoader asy = new AsyncDataLoader(this, this);
		asy.setAction(3);
		asy.setShow(true);
		HttpInfo httpInfo = new HttpInfo(
				"http://obd.example:8888/OBDS/Car/DownloadCarMainLog", "{\"CarID\":"
						+ mDefaultCar.getCarId() + ",\"Locallog\":"
						+ GsonHelper.toJson(ids) + "}");
		asy.setCallBack(this);
		asy.execute(new HttpInfo[] { httpInfo });
	}

	// 下载自定义保养
	private void downloadDefMaintain() {
		// Same pattern for custom items, sending the link IDs collected in
		// initCarDefMaintaindatas; the reply is handled as action 4.
		AsyncDataLoader asy = new AsyncDataLoader(this, this);
		asy.setAction(4);
		asy.setShow(true);
		HttpInfo httpInfo = new HttpInfo(
				"http://obd.example:8888/OBDS/Car/DownCarDefMainRem", "{\"CarID\":"
						+ mDefaultCar.getCarId() + ",\"Locallog\":"
						+ GsonHelper.toJson(linkIds) + "}");
		asy.setCallBack(this);
		asy.execute(new HttpInfo[] { httpInfo });
	}

	@Override
	public void handleData(Message msg, int action, String result) {
		// A null result is ignored, and any parse or database exception is only printed, so the
		// local data stays as it was.
		if (result != null) {
			switch (action) {
			case 1:// 上传保养记录
				try {
					JSONObject json = new JSONObject(result);
					int status_code = json.getInt("status_code");
					if (status_code == Const.CODE_SUCCESS) {
						// On success, every unsent record of this car is marked uploaded and the
						// delete-flagged records are removed locally.
						getDatabaseHelper()
								.getMaintainDao()
								.executeRawNoArgs(
										"update MAINTAIN set IsUpload = 1 where IsUpload = 0 and CarID ="
												+ mDefaultCar.getCarId());
						getDatabaseHelper().getMaintainDao().delete(
								mDeleteMaintainRecords);
						Log.i("pan", "上传保养成功");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:// 上传自定义保养
				try {
					JSONObject json = new JSONObject(result);
					int status_code = json.getInt("status_code");
					if (status_code == Const.CODE_SUCCESS) {
						// Deletes the snapshot rows and then marks this car's unsent custom items
						// as uploaded.
						getDatabaseHelper().getCarDefMaintainDao().delete(
								mUpLoadDeleteCarDefMaintains);
						getDatabaseHelper()
								.getCarDefMaintainDao()
								.executeRawNoArgs(
										"update CARDEFMAINLI_CDM set CDM_ISUPLOAD = 1 where CDM_ISUPLOAD = 0 and CDM_CARID ="
												+ mDefaultCar.getCarId());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:// 下载保养记录
				try {
					JSONObject json = new JSONObject(result);
					int status_code = json.getInt("status_code");
					if (status_code == Const.CODE_SUCCESS) {
						Type type = new TypeToken<List<MaintainRecord>>() {
						}.getType();
						List<MaintainRecord> maintainRecords = GsonHelper
								.fromJson(json.getString("mainloglist"), type);
						for (MaintainRecord maintainRecord : maintainRecords) {
							// Downloaded rows are stored as already uploaded, so they aren't sent
							// back; createIfNotExists skips rows whose id is already stored.
							maintainRecord.setIsUpload(1);
							getDatabaseHelper().getMaintainDao()
									.createIfNotExists(maintainRecord);
							for (Detail detail : maintainRecord.getDetail()) {
								detail.setMaintainRecord(maintainRecord);
								// The details are linked through the record's autoId, which is the
								// key initMaintainDetail joins on.
								detail.setMaintainRecordId(maintainRecord
										.getAutoId());
								getDatabaseHelper().getDetailDao()
										.createIfNotExists(detail);
							}
						}
						Log.i("pan", "下载保养记录成功");
						initCarTypeMaintain();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					JSONObject json = new JSONObject(result);
					int status_code = json.getInt("status_code");
					if (status_code == Const.CODE_SUCCESS) {
						Type type = new TypeToken<List<CarDefMaintain>>() {
						}.getType();
						List<CarDefMaintain> carDefMaintains = GsonHelper
								.fromJson(json.getString("mainloglist"), type);
						for (CarDefMaintain c : carDefMaintains) {
							c.setIsUpload(1);
							getDatabaseHelper().getCarDefMaintainDao()
									.createIfNotExists(c);
						}
						// MainDelList holds the link IDs of custom items to delete locally, each
						// removed by CDM_LINKID.
						Type typeLinkIds = new TypeToken<List<LinkId>>() {
						}.getType();
						// This local list hides the linkIds field within this block.
						List<LinkId> linkIds = GsonHelper.fromJson(
								json.getString("MainDelList"), typeLinkIds);
						Dao<CarDefMaintain, Long> dao = getDatabaseHelper()
								.getCarDefMaintainDao();
						for (LinkId link : linkIds) {
							Log.i("pan", "---delete---->" + link.getLinkID());
							DeleteBuilder<CarDefMaintain, Long> delete = dao
									.deleteBuilder();
							Where<CarDefMaintain, Long> where = delete.where()
									.eq("CDM_LINKID", link.getLinkID());
							delete.setWhere(where);
							delete.delete();
						}
						Log.i("pan", "下载自定义成功");
						initCarTypeMaintain();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * The classes below are only request or response payloads; their field names are the JSON
	 * keys.
	 */
	private class Id {
		private String id;

		public Id(String id) {
			this.id = id;
		}
	}

	/**
	 * Also read back from the MainDelList response, so linkID must match the server's key.
	 */
	private class LinkId {
		private String linkID;

		public LinkId(String linkID) {
			this.linkID = linkID;
		}

		public String getLinkID() {
			return linkID;
		}
	}

	/**
	 * One delete-list entry for action 1.
	 */
	private class DeleteRecordId {
		private long CarID;
		private String linkid;

		public DeleteRecordId(String linkid, long CarID) {
			this.CarID = CarID;
			this.linkid = linkid;
		}
	}

	/**
	 * One delete-list entry for action 2, identified by CmlID.
	 */
	private class DeleteId {
		private long CmlID;

		public DeleteId(long CmlID) {
			this.CmlID = CmlID;
		}
	}
}
