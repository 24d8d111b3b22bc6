/*
 * Shows maintenance reminders for one selected car: the maintenance items its car type calls for,
 * the mileage at which each was last serviced, and the car's current mileage. onCreate loads the
 * stored cars, picks a default car and loads the maintenance item catalogue. onResume, and any
 * pick from the car drop-down, rebuild the reminder rows from three sources: the car-type plan,
 * the car's saved maintenance records and their per-item details. Current mileage comes live from
 * the shared OBDClient when the connected device belongs to the car. Otherwise it comes from the
 * per-car cache in DataManager, or the car's starting mileage. OBD callbacks store the reading and
 * post this activity as a Runnable to the Handler to refresh the label and list.
 */
package com.rennovex.car.ui.activity.maintain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.SharePreferencesHelper;
import com.rennovex.car.common.util.ScreenUtil;
import com.rennovex.car.common.util.ViewUtil;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.maintain.CarTypeMaintain;
import com.rennovex.car.entity.maintain.Detail;
import com.rennovex.car.entity.maintain.MaintainDetail;
import com.rennovex.car.entity.maintain.MaintainItem;
import com.rennovex.car.entity.maintain.MaintainRecord;
import com.rennovex.car.ui.adapter.CarBrandAdapter;
import com.rennovex.car.ui.adapter.MaintainWarnAdapter;
import com.rennovex.obdapi.OBDClient;
import com.rennovex.obdapi.OBDListener;
import com.rennovex.obdapi.data.CommandType;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 保养提醒.
 */
public class MaintainWarnActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener,
        AdapterView.OnItemClickListener, OBDListener, Runnable {

    /**
     * List shown inside the popup; its rows come from mCarBrandAdapter, which is given mCarList,
     * so a clicked position indexes mCarList directly.
     */
    private ListView mDropDownListView;
    private ListView mMaintainList;
    private CarBrandAdapter mCarBrandAdapter;
    private MaintainWarnAdapter mMaintainWarnAdapter;
    /**
     * Obtained lazily by getDatabaseHelper and closed and cleared in onDestroy.
     */
    private DatabaseHelper databaseHelper;
    // 车
    private List<Car> mCarList;
    private PopupWindow mPopupWindow;
    private TextView mTxtSelectCar;
    private TextView mTxtCurrentMeter;
    // 默认车
    private Car mDefaultCar;
    // 车车保养明细
    private List<MaintainItem> mMaintainItems;
    /**
     * Every maintenance detail row, highest ID first; loaded once and reused for every later
     * rebuild.
     */
    private List<Detail> mDetails;
    /**
     * Saved maintenance records of the current car, newest first; empty or null means the car has
     * never been serviced.
     */
    private List<MaintainRecord> mMaintainRecord;
    private OBDClient mOBDClient;
    /**
     * Created in initValue on the thread running onCreate; OBD updates reach the views by posting
     * this activity to it.
     */
    private Handler mHandler;
    /**
     * OBD device name saved in preferences under "obd_name"; compared with the car's ObdSeq to
     * decide whether live readings belong to this car.
     */
    private String mObdName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetBodyView(R.layout.maintain_warn, true);
        setTitleText("保养提醒");
        setBtnRightVisiable(true);
        setBtnRightOnClickListener(this);
        setBtnLeftVisiable(true);
        setBtnLeftOnClickListener(this);

        // Looked up before initValue and initView because initView writes the current mileage into
        // it.
        mTxtCurrentMeter = (TextView) findViewById(R.id.maintain_warn_current_meter);
        setBtnRightBackground(R.drawable.public_top_btn_record);
        // initValue must run first: initView attaches mMaintainWarnAdapter and builds the popup
        // over mCarBrandAdapter, both created there.
        initValue();
        initView();
    }

    /**
     * 初始化界面.
     */
    private void initView() {
        mTxtSelectCar = (TextView) findViewById(R.id.maintain_warn_txt_car_select);
        mMaintainList = (ListView) findViewById(R.id.maintain_warn_list);
        mMaintainList.setAdapter(mMaintainWarnAdapter);
        mMaintainWarnAdapter.notifyDataSetChanged();
        mTxtCurrentMeter.setText(Integer.toString(mMaintainWarnAdapter.getCurrentMenter()));
        if (mDefaultCar != null) {
            mTxtSelectCar.setText(mDefaultCar.getCarNum());
        }
        // Built after initCarBrand so the drop-down list already has its adapter and car data.
        initPopupWindow();
    }

    /**
     * 加载车品牌.
     */
    private void initCarBrand() {
        // DataManager.current_car is preferred. It is replaced by the first stored car when it is
        // null or has no brand, and it stays null when there are no cars, in which case onResume
        // loads nothing.
        mDefaultCar = DataManager.current_car;
        mCarBrandAdapter = new CarBrandAdapter(this);
        try {
            // If the query throws, mCarList keeps its previous value (null on first load) and that
            // is what the adapter receives.
            mCarList = getDatabaseHelper().getCarDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // 设置默认车辆信息
        if (mDefaultCar == null || mDefaultCar.getCarBrand() == null) {
            if (mCarList != null && mCarList.size() > 0) {
                mDefaultCar = mCarList.get(0);
            }
        }
        mCarBrandAdapter.setData(mCarList);
    }

    /**
     * 初始化车品牌选择框.
     */
    private void initPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDropDownListView = (ListView) inflater.inflate(R.layout.carbrand_select_list, null, false);
        mDropDownListView.setAdapter(mCarBrandAdapter);
        mDropDownListView.setOnItemClickListener(this);
        // This activity is passed as the dismiss listener, so onDismiss resets the selector
        // background when the popup closes.
        mPopupWindow = ViewUtil.getPopupWindow(MaintainWarnActivity.this, mDropDownListView, this);
    }

    @SuppressLint("UseSparseArrays")
    private void initValue() {
        // The listener is registered here and removed in onDestroy, so callbacks can arrive for
        // the whole life of the activity.
        mHandler = new Handler();
        mOBDClient = OBDClient.getInstance();
        mOBDClient.registerOBDListener(this);
        initCarBrand();
        mMaintainWarnAdapter = new MaintainWarnAdapter(this);
        initMaintainItem();
    }

    private void initDetail() {
        try {
            // Ordered by ID descending; a failed query leaves mDetails null, so
            // initCarTypeMaintain tries again on its next call.
            mDetails = getDatabaseHelper().getDetailDao().queryBuilder().orderBy("ID", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void initMaintainWarnAdapterData() {
        try {
            // Only rows whose DeleteFlag is 1 are read. They are sorted by date, newest first,
            // with AutoID descending to break ties. initMaintainDetail relies on this order and
            // takes the first matching record as the latest service.
            GenericRawResults<MaintainRecord> rawResults =
                    getDatabaseHelper().getMaintainDao().queryRaw(
                            "select * from MAINTAIN where CarID = ?"
                                    + " and DeleteFlag = 1 order by mainDt desc, AutoID desc", new RawRowMapper<MaintainRecord>() {

                                @Override
                                public MaintainRecord mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                                    MaintainRecord maintain = new MaintainRecord();
                                    // 按列名取值, select * 的列顺序随建表而定
                                    List<String> names = Arrays.asList(columnNames);
                                    maintain.setRmk(resultColumns[names.indexOf("Rmk")]);
                                    maintain.setCarID(resultColumns[names.indexOf("CarID")]);
                                    maintain.setMainMileage(resultColumns[names.indexOf("MainMileage")]);
                                    maintain.setMainDt(resultColumns[names.indexOf("MainDt")]);
                                    maintain.setLinkID(resultColumns[names.indexOf("LinkID")]);
                                    // 保养成本转为double
                                    maintain.setMainPrice(Double.valueOf(resultColumns[names.indexOf("MainPrice")]));
                                    // 是否上传
                                    maintain.setIsUpload(Integer.valueOf(resultColumns[names.indexOf("IsUpload")]));
                                    maintain.setAutoId(Long.valueOf(resultColumns[names.indexOf("AutoID")]));
                                    return maintain;
                                }
                            }, String.valueOf(mDefaultCar.getCarId()));
            mMaintainRecord = rawResults.getResults();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化保养明细.
     */
    private void initMaintainDetail() {
        List<MaintainDetail> maintainDetails = new ArrayList<MaintainDetail>();
        try {
            // Plan rows for the car's CamID; each active row yields at most one reminder row,
            // named after the catalogue item whose AutoID equals its CmlID.
            List<CarTypeMaintain> datas = getDatabaseHelper().getCarTypeMaintainDao().queryForEq("CamID", mDefaultCar.getCamID());
            for (int t = 0; t < datas.size(); t++) {
                // Plan rows with iStatus 0 are skipped and produce no reminder.
                if (datas.get(t).getiStatus() == 0) {
                    continue;
                }
                // With no records, every active plan item is listed with last-service mileage 0
                // and canFound false, as long as the catalogue has a matching item.
                if (mMaintainRecord == null || mMaintainRecord.size() <= 0) {
                    for (int j = 0; mMaintainItems != null && j < mMaintainItems.size(); j++) {
                        if (datas.get(t).getCmlID() == mMaintainItems.get(j).getAutoID()) {
                            MaintainDetail maintainDetail = new MaintainDetail();
                            maintainDetail.setName(mMaintainItems.get(j).getName());
                            maintainDetail.setfMeter(datas.get(t).getfMainByM());
                            maintainDetail.setsMeter(datas.get(t).gettMainByM());
                            maintainDetail.setMeter(datas.get(t).getMainMileage());
                            maintainDetail.setCurrentMaintainMeter(0);
                            maintainDetail.setCanFound(false);
                            maintainDetails.add(maintainDetail);
                            break;
                        }

                    }
                    continue;
                }
                // Stays true until some record is found to contain this plan item.
                boolean isCanFound = true;
                // Records are walked newest first, so the first hit is the latest service.
                // Example: an item recorded at 20000 km in the newest record and at 10000 km in an
                // older one gets 20000.
                for (int i = 0; i < mMaintainRecord.size(); i++) {
                    MaintainRecord maintainRecord = mMaintainRecord.get(i);
                    for (int j = 0; j < mDetails.size(); j++) {
                        // A detail matches when it belongs to this record and its CmlID, stored as
                        // text and parsed here, equals the plan row's CmlID.
                        if (maintainRecord.getAutoId() == mDetails.get(j).getMaintainRecord().getAutoId()
                                && datas.get(t).getCmlID() == Integer.valueOf(mDetails.get(j).getCmlID())) {
                            isCanFound = false;
                            for (int z = 0; z < mMaintainItems.size(); z++) {
                                if (Long.valueOf(mDetails.get(j).getCmlID()).equals(mMaintainItems.get(z).getAutoID())) {
                                    MaintainDetail maintainDetail = new MaintainDetail();
                                    maintainDetail.setName(mMaintainItems.get(z).getName());
                                    maintainDetail.setfMeter(datas.get(t).getfMainByM());
                                    maintainDetail.setsMeter(datas.get(t).gettMainByM());
                                    maintainDetail.setMeter(datas.get(t).getMainMileage());
                                    maintainDetail.setCurrentMaintainMeter(Integer.valueOf(maintainRecord.getMainMileage()));
                                    maintainDetail.setCanFound(true);
                                    maintainDetails.add(maintainDetail);
                                    break;
                                }

                            }
                            // Only the first matching detail of the record is used.
                            break;
                        }
                    }
                    if (!isCanFound) {
                        break;
                    }
                }
                // No record contained this item, so it is listed as never serviced, with mileage 0
                // and canFound false.
                if (isCanFound) {
                    for (int z = 0; z < mMaintainItems.size(); z++) {
                        if (datas.get(t).getCmlID() == mMaintainItems.get(z).getAutoID()) {
                            MaintainDetail maintainDetail = new MaintainDetail();
                            maintainDetail.setName(mMaintainItems.get(z).getName());
                            maintainDetail.setfMeter(datas.get(t).getfMainByM());
                            maintainDetail.setsMeter(datas.get(t).gettMainByM());
                            maintainDetail.setMeter(datas.get(t).getMainMileage());
                            maintainDetail.setCurrentMaintainMeter(0);
                            maintainDetail.setCanFound(false);
                            maintainDetails.add(maintainDetail);
                            break;
                        }
                    }
                }
            }
            mMaintainWarnAdapter.setData(maintainDetails);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The empty default never equals a non-null ObdSeq unless the car's ObdSeq is also empty.
        mObdName = SharePreferencesHelper.getInstance(this).getString("obd_name", "");
        int currentMeter;
        // Three cases: connected to this car's device (live data on), connected to another device,
        // or not connected. The last two turn live data off and show the cached or starting
        // mileage.
        if (mOBDClient.isConnected()) {
            if (!(mDefaultCar.getObdSeq() != null && mDefaultCar.getObdSeq().equals(mObdName))) {
                mOBDClient.setOBDDataOn(false);
                if (DataManager.carsCurrentMeter.containsKey(mDefaultCar)) {
                    currentMeter = DataManager.carsCurrentMeter.get(mDefaultCar);
                } else {
                    currentMeter = mDefaultCar.getStarMileage();
                }
                mMaintainWarnAdapter.setCurrentMenter(currentMeter);
                mTxtCurrentMeter.setText(Integer.toString(currentMeter));
                mMaintainWarnAdapter.notifyDataSetChanged();
            } else {
                // Live mileage then arrives through onReciverOBDData; until the first reading, the
                // label keeps its previous value.
                mOBDClient.setOBDDataOn(true);
            }
        } else {
            mOBDClient.setOBDDataOn(false);
            if (DataManager.carsCurrentMeter.containsKey(mDefaultCar)) {
                currentMeter = DataManager.carsCurrentMeter.get(mDefaultCar);
            } else {
                currentMeter = mDefaultCar.getStarMileage();
            }
            mMaintainWarnAdapter.setCurrentMenter(currentMeter);
            mTxtCurrentMeter.setText(Integer.toString(currentMeter));
            mMaintainWarnAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 车辆保养明细.
     */
    private void initCarTypeMaintain() {
        // Details are loaded only on the first call, while records and rows are rebuilt on every
        // call.
        if (mDetails == null) {
            initDetail();
        }
        initMaintainWarnAdapterData();
        initMaintainDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped when no car could be chosen, because every loader below dereferences
        // mDefaultCar.
        if (mDefaultCar != null) {
            initCarTypeMaintain();
        }
    }

    private void initMaintainItem() {
        try {
            mMaintainItems = getDatabaseHelper().getMaintainItemDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Opens MaintainRecordActivity with the current car under the extra "car".
        case R.id.btn_topbar_right:// 保养记录
            Intent intent = new Intent();
            intent.putExtra("car", mDefaultCar);
            intent.setClass(MaintainWarnActivity.this, MaintainRecordActivity.class);
            startActivity(intent);
            break;
        case R.id.btn_topbar_left:// 左上角返回
            finish();
            break;
        }
    }

    /**
     * Only the car selector id is handled; other views passed in are ignored.
     */
    public void doClick(View v) {
        switch (v.getId()) {
        case R.id.maintain_warn_txt_car_select:// 选择车品牌
            showWindow(v);
            break;
        }
    }

    public void showWindow(View v) {
        // The popup is 30 dp per car, scaled by ScreenUtil.dipTopx, with one row of height when
        // the list is empty. For example, 3 cars give 90 times dipTopx pixels.
        int carSize = 1;
        if (mCarBrandAdapter.getCount() != 0) {
            carSize = mCarBrandAdapter.getCount();
        }
        ViewUtil.showWindow(mPopupWindow, v, v.getWidth(), (int) (30 * ScreenUtil.dipTopx * carSize));
    }

    public DatabaseHelper getDatabaseHelper() {
        // Uses the application context, so the helper is not tied to this activity instance.
        if (databaseHelper == null) {
            databaseHelper = DatabaseHelper.getInstance(this.getApplicationContext());
        }
        return databaseHelper;
    }

    private void closeDatabaseHelper() {
        if (databaseHelper != null) {
            databaseHelper.close();
            // Cleared so a later getDatabaseHelper call fetches a fresh instance instead of a
            // closed one.
            databaseHelper = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDatabaseHelper();
        // Stops the data stream and unregisters, so the shared client no longer calls back into
        // this finished activity.
        mOBDClient.setOBDDataOn(false);
        mOBDClient.unRegisterOBDListener(this);
    }

    @Override
    public void onDismiss() {
        // Restores the selector's normal background once the drop-down closes.
        mTxtSelectCar.setBackgroundResource(R.drawable.public_carbrand_select_bg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mPopupWindow.dismiss();
        // The position maps straight into mCarList because the drop-down adapter was given the
        // same list. The rows and mileage are then rebuilt for the chosen car.
        mDefaultCar = mCarList.get(position);
        mTxtSelectCar.setText(mDefaultCar.getCarNum());
        initCarTypeMaintain();
    }

    @Override
    public boolean onReciverOBDData(OBDData obdData) {
        // Only OBD data packets with state 1 are handled; everything else is ignored.
        if (obdData.getState() == 1 && obdData.getCommandType() == CommandType.COMMAND_OBD_DATA) {
            int currentMeter;
            if (mDefaultCar.getObdSeq() != null && mDefaultCar.getObdSeq().equals(mObdName)) {
                // Only the first OBD value is read, and it is added to the starting mileage. For
                // example, a reading of 1200 with a start of 5000 gives 6200.
                currentMeter = Integer.valueOf(obdData.getObdInfos().get(0).getValue()) + mDefaultCar.getStarMileage();
            } else {
                // The reading is not from this car's device, so the stream is turned off and the
                // cached or starting mileage is used.
                mOBDClient.setOBDDataOn(false);
                if (DataManager.carsCurrentMeter.containsKey(mDefaultCar)) {
                    currentMeter = DataManager.carsCurrentMeter.get(mDefaultCar);
                } else {
                    currentMeter = mDefaultCar.getStarMileage();
                }
            }
            mMaintainWarnAdapter.setCurrentMenter(currentMeter);
            // Views are not touched here; run() performs the label and list refresh on the
            // Handler's thread.
            mHandler.post(this);
            // The cache is keyed by the Car object, so later rebuilds without live data show this
            // last mileage.
            DataManager.carsCurrentMeter.put(mDefaultCar, currentMeter);
        }
        // Always returns false, whatever the packet.
        return false;
    }

    @Override
    public void run() {
        // Reads back the mileage that onReciverOBDData stored in the adapter.
        mTxtCurrentMeter.setText(Integer.toString(mMaintainWarnAdapter.getCurrentMenter()));
        mMaintainWarnAdapter.notifyDataSetChanged();
    }
}
