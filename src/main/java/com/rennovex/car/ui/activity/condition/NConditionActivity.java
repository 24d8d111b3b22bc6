/*
 * Shows a live dashboard of OBD car data: a speed dial with a needle, three small gauges (coolant,
 * engine speed, and ambient or CPU temperature), and text readouts for voltage, fuel, odometer,
 * trip distance, trip average speed and trip time. onCreate binds the views, registers this
 * activity as OBD data and connection listener, loads per-parameter normal ranges and help texts
 * from the database, restores the last trip figures and starts a one-second timer. OBD callbacks
 * post their work to mHandler, where needles move and each value is colored blue or red against an
 * idle or running range, chosen by whether the last vehicle speed is zero. A configuration scan
 * fills mCommands, which decides which readouts exist and whether the voltage or fuel slot shows
 * CPU temperature instead. onStop saves the trip figures and onDestroy unregisters the listeners
 * and stores the odometer on the current car.
 */
package com.rennovex.car.ui.activity.condition;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.SharePreferencesHelper;
import com.rennovex.car.common.util.DataUtil;
import com.rennovex.car.common.util.ScreenUtil;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.detection.CheckList;
import com.rennovex.car.entity.detection.ComdSupSepCar;
import com.rennovex.car.entity.detection.ComdSupSepPram;
import com.rennovex.car.entity.detection.ComdSupSepSort;
import com.rennovex.car.logic.HandleCarDataThread;
import com.rennovex.car.ui.view.CustomDialog;
import com.rennovex.obdapi.OBDClient;
import com.rennovex.obdapi.OBDConnectionListener;
import com.rennovex.obdapi.OBDListener;
import com.rennovex.obdapi.data.CommandType;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 车况信息界面
 *
 */
public class NConditionActivity extends BaseActivity implements View.OnClickListener, OBDListener, OBDConnectionListener {

    /**
     * Speed 0 maps to this angle and speed 240 maps to 186, so the speed needle sweeps 192 degrees
     * in setSpeedMeter.
     */
    private final int BEGIN_POINT_BIG_METER = -6; // 速度表初始开始的角度

    /**
     * Coolant needle rests here for 40 or below and stops at 160 for 120 or above.
     */
    private final int BEGIN_POINT_COOLING = 20; // 冷却液的初始角度

    /**
     * Engine speed needle rests here for 0 rpm and reaches 215 at 10000 rpm, a 250-degree sweep.
     */
    private final int BEGIN_POINT_SPEED = -35; // 发动机速度初始角度

    /**
     * The same 20 to 160 degree scale serves both ambient temperature and CPU temperature on the
     * shared small gauge.
     */
    private final int BEGIN_POINT_TEMPERATURE = 20; // 环境温度的初始角度

    /**
     * The three STATE values are only switch keys for setVoltage, setFual, setCPU1 and setCPU2;
     * they need to differ, their size does not matter.
     */
    private final int STATE_NORMAL = 0x121; // 正常

    private final int STATE_WARN = 0x122; // 告警

    private final int STATE_UNSUPPORT = 0x123; // 不支持

    /**
     * 电压
     */
    private final String VE = "91";

    /**
     * 油量
     */
    private final String FUAL = "73";

    /**
     * cpu温度
     */
    private final String CPU = "26";

    /**
     * 环境温度
     */
    private final String TEM = "95";

    /**
     * 指针动画时长
     */
    public static final int ANIMATIONTIME = 290;

    /**
     * The shared OBDClient instance, assigned in initValue; onCreate reads it right after
     * initValue, so that call must come first.
     */
    private OBDClient mOBDClient;

    /**
     * Supplies the license key and user id passed to HandleCarDataThread.
     */
    private CarApplication mApplication;

    /**
     * mImgMeterDevice is the large dial resized in setUpView; the other four are the needles
     * rotated by the set...PointRotate methods.
     */
    private ImageView mImgMeterDevice, mImgBigPoint, mImgCoolingPoint, mImgRotateMeterPoint, mImgTemperaterPoint;

    /**
     * mTxtVoltage and mTxtFual double as CPU temperature readouts through setCPU1 and setCPU2 when
     * the scan leaves one of their own values out.
     */
    private TextView mTxtTotalMeter, mTxtVoltage, mTxtMotorSpeed, mTxtCoolTemperature, mTxtFual, mTxtSecTotalMeter,
            mTxtSecAvgSpeed, mTxtTemperature;

    /**
     * Posts mUpdateRunnable every 1000 ms; cancelled in onDestroy.
     */
    private Timer mTimer;

    private TextView mTxtSecTime;

    /**
     * Created in initValue on the UI thread, so every runnable posted here from OBD callbacks or
     * the timer thread may touch views.
     */
    private Handler mHandler;

    private SecondRunnable mUpdateRunnable;

    /**
     * Last angle given to the big, cooling, engine speed and temperature needles; each new
     * rotation starts from it so a needle turns from where it stopped.
     */
    private int mDegree1, mDegree2, mDegree3, mDegree4;

    /**
     * Trip average: trip distance times 3600 divided by elapsed seconds, kept to one decimal.
     */
    private float mAvgSpeed;

    /**
     * mTotalMeter is the odometer shown, mMeter the trip distance, mCurrentMeter the last raw
     * mileage from OBD, mSpeed the last vehicle speed (zero selects idle ranges), mIndex the slot
     * shown by the dialog.
     */
    private int mTotalMeter, mMeter, mCurrentMeter, mSpeed, mIndex;

    /**
     * Odometer shown before the first OBD sample arrives.
     */
    private int mCurtMeter;

    /**
     * Trip duration text as h:mm:ss, or mm:ss under an hour.
     */
    private String mTime;

    /**
     * Normal range rows keyed by slot 0 to 5; a missing key means no range, and readings of that
     * slot then count as normal.
     */
    private Map<Integer, ComdSupSepPram> mData;

    private CustomDialog mDescribeDialog;

    /**
     * mHasTemperature follows whether the scan lists TEM; mIsFirstLoad is true while a scan has
     * been requested and no result applied; mHasCpu is set true in initValue and doSuccessScan.
     */
    private boolean mHasCpu, mHasTemperature, mIsFirstLoad;

    private TextView mTxtNormalRange, mTxtCurrentValue, mTxtSuggest, mTxtDescribe;

    /**
     * Built in onCreate only when a current car exists, and closed in onDestroy.
     */
    private HandleCarDataThread carDataThread;

    /**
     * While true, SecondRunnable stops computing trip figures and each OBD sample restarts the
     * trip baseline; set by connectionFireOff or a sample with zero speed and zero rpm.
     */
    private boolean mIsFire;

    /**
     * Values listed by the last configuration scan; VE, FUAL and TEM are looked up here.
     */
    List<String> mCommands;

    /**
     * Fetched lazily by getDatabaseHelper and released in closeDatabaseHelper.
     */
    private DatabaseHelper databaseHelper;

    /**
     * Slots used by all three arrays, as titled in doClick: 0 voltage, 1 fuel, 2 coolant, 3 engine
     * speed, 4 ambient temperature, 5 CPU temperature.
     */
    private String[] mSuggests = new String[6];

    /**
     * Latest value with unit per slot, filled only from OBD samples, so entries stay null until
     * the first sample.
     */
    private String mCurrent[] = new String[6];

    private String[] mDescribe = new String[6];


    /**
     * Set true by doSuccessConnect and cleared after the first OBD sample; while true
     * SecondRunnable skips its calculation so no trip figures come from a missing baseline.
     */
    private boolean mFirstRead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The body layout must be set before setUpView looks up its views.
        super.onCreate(savedInstanceState);
        baseSetBodyView(R.layout.n_condition, true);

        // setUpView must run before initValue, which rotates needles and writes the odometer text.
        initTitle();
        setUpView();
        initValue();

        // Without a connection, voltage and fuel show N/A until OBD replies replace them.
        if (!mOBDClient.isConnected()) {
            setVoltage(0, STATE_UNSUPPORT);
            setFual(0, STATE_UNSUPPORT);
        }

        if (DataManager.current_car != null) {
            // A car without an id is passed as -1; the thread is built for any current car but
            // started only when already connected.
            carDataThread = new HandleCarDataThread(getApplicationContext(), mApplication.getLicenseKey(), mApplication.getUserID(),
                    DataManager.current_car.getCarId() == null ? -1 : DataManager.current_car.getCarId());
            if (OBDClient.getInstance().isConnected()) {
                new Thread(carDataThread).start();
            }
        }
        // Runs last so any connect or cached scan it triggers finds mCommands, mHandler and the
        // ranges ready.
        checkConnection();
    }

    /**
     * 初始化标题栏
     *
     */
    private void initTitle() {
        // The left button finishes the screen and the right one opens the parameter screen, both
        // through onClick.
        setBtnLeftVisiable(true);
        setBtnRightVisiable(true);
        setBtnLeftOnClickListener(this);
        setBtnRightOnClickListener(this);
        setBtnRightBackground(R.drawable.public_top_btn_more_param);
        setTitleText(getResources().getString(R.string.codition_main_title));
    }

    /**
     * 处理范围提示数据
     *
     * @throws SQLException
     */
    private void initRangeData() throws SQLException {
        // Picks the car series used for range lookup: a current car with a brand gives its own css
        // id; otherwise the first sort row of type 0 ordered by CSS_IORDER ascending; with neither
        // it stays 0.
        int cssId = 0;
        Car car = DataManager.current_car;
        if (null != car && null != car.getCarBrand()) {
            cssId = car.getCssID();
        } else {
            List<ComdSupSepSort> cs = getDatabaseHelper().getComdSupSepSortDao().queryBuilder().orderBy("CSS_IORDER", true).where().eq("CSS_ISORTTYPE", 0)
                    .query();
            if (null != cs && cs.size() > 0) {
                cssId = cs.get(0).getAutoID().intValue();
            }
        }

        // Each of the six blocks follows one pattern: find the check-list row for a command code,
        // copy its suggestion and explanation into one slot, find the active (status 1) car row
        // for this series and check item, then take its first parameter row as that slot's range.
        // Only the first match is used at each step, and a miss leaves the slot empty.
        List<CheckList> checkLists = getDatabaseHelper().getCheckListDao().queryBuilder().where().eq("CLI_CCOMMAND", "0x001A").query();
        if (checkLists != null && checkLists.size() > 0) {
            mSuggests[5] = checkLists.get(0).getSuggest();
            mDescribe[5] = checkLists.get(0).getExp();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("CSC_CSSID", cssId);
            params.put("CSC_ISTATUS", 1);
            params.put("CSC_CLIID", checkLists.get(0).getAutoID());
            List<ComdSupSepCar> ComdSupSepCars = getDatabaseHelper().getcComdSupSepCarDao().queryForFieldValues(params);

            if (ComdSupSepCars != null && ComdSupSepCars.size() > 0) {
                List<ComdSupSepPram> ComdSupSepPram = getDatabaseHelper().getComdSupSepPramDao().queryForEq("CSP_CSCID", ComdSupSepCars.get(0).getAutoID());
                if (ComdSupSepPram != null && ComdSupSepPram.size() > 0) {
                    mData.put(5, ComdSupSepPram.get(0));
                }
            }
        }

        // Fills slot 4, which doClick shows as ambient temperature.
        checkLists = getDatabaseHelper().getCheckListDao().queryBuilder().where().eq("CLI_CCOMMAND", "0x005F").query();
        if (checkLists != null && checkLists.size() > 0) {
            mSuggests[4] = checkLists.get(0).getSuggest();
            mDescribe[4] = checkLists.get(0).getExp();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("CSC_CSSID", cssId);
            params.put("CSC_ISTATUS", 1);
            params.put("CSC_CLIID", checkLists.get(0).getAutoID());
            List<ComdSupSepCar> ComdSupSepCars = getDatabaseHelper().getcComdSupSepCarDao().queryForFieldValues(params);

            if (ComdSupSepCars != null && ComdSupSepCars.size() > 0) {
                List<ComdSupSepPram> ComdSupSepPram = getDatabaseHelper().getComdSupSepPramDao().queryForEq("CSP_CSCID", ComdSupSepCars.get(0).getAutoID());
                if (ComdSupSepPram != null && ComdSupSepPram.size() > 0) {
                    mData.put(4, ComdSupSepPram.get(0));
                }
            }
        }

        // Fills slot 3, which doClick shows as engine speed.
        checkLists = getDatabaseHelper().getCheckListDao().queryBuilder().where().eq("CLI_CCOMMAND", "0x0027").query();
        if (checkLists != null && checkLists.size() > 0) {
            mSuggests[3] = checkLists.get(0).getSuggest();
            mDescribe[3] = checkLists.get(0).getExp();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("CSC_CSSID", cssId);
            params.put("CSC_ISTATUS", 1);
            params.put("CSC_CLIID", checkLists.get(0).getAutoID());
            List<ComdSupSepCar> ComdSupSepCars = getDatabaseHelper().getcComdSupSepCarDao().queryForFieldValues(params);

            if (ComdSupSepCars != null && ComdSupSepCars.size() > 0) {
                List<ComdSupSepPram> ComdSupSepPram = getDatabaseHelper().getComdSupSepPramDao().queryForEq("CSP_CSCID", ComdSupSepCars.get(0).getAutoID());
                if (ComdSupSepPram != null && ComdSupSepPram.size() > 0) {
                    mData.put(3, ComdSupSepPram.get(0));
                }
            }
        }

        // Fills slot 2, which doClick shows as coolant temperature.
        checkLists = getDatabaseHelper().getCheckListDao().queryBuilder().where().eq("CLI_CCOMMAND", "0x0020").query();
        if (checkLists != null && checkLists.size() > 0) {
            mSuggests[2] = checkLists.get(0).getSuggest();
            mDescribe[2] = checkLists.get(0).getExp();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("CSC_CSSID", cssId);
            params.put("CSC_ISTATUS", 1);
            params.put("CSC_CLIID", checkLists.get(0).getAutoID());
            List<ComdSupSepCar> ComdSupSepCars = getDatabaseHelper().getcComdSupSepCarDao().queryForFieldValues(params);

            if (ComdSupSepCars != null && ComdSupSepCars.size() > 0) {
                List<ComdSupSepPram> ComdSupSepPram = getDatabaseHelper().getComdSupSepPramDao().queryForEq("CSP_CSCID", ComdSupSepCars.get(0).getAutoID());
                if (ComdSupSepPram != null && ComdSupSepPram.size() > 0) {
                    mData.put(2, ComdSupSepPram.get(0));
                }
            }
        }

        // Fills slot 1, which doClick shows as fuel.
        checkLists = getDatabaseHelper().getCheckListDao().queryBuilder().where().eq("CLI_CCOMMAND", "0x0049").query();
        if (checkLists != null && checkLists.size() > 0) {
            mSuggests[1] = checkLists.get(0).getSuggest();
            mDescribe[1] = checkLists.get(0).getExp();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("CSC_CSSID", cssId);
            params.put("CSC_ISTATUS", 1);
            params.put("CSC_CLIID", checkLists.get(0).getAutoID());
            List<ComdSupSepCar> ComdSupSepCars = getDatabaseHelper().getcComdSupSepCarDao().queryForFieldValues(params);

            if (ComdSupSepCars != null && ComdSupSepCars.size() > 0) {
                List<ComdSupSepPram> ComdSupSepPram = getDatabaseHelper().getComdSupSepPramDao().queryForEq("CSP_CSCID", ComdSupSepCars.get(0).getAutoID());
                if (ComdSupSepPram != null && ComdSupSepPram.size() > 0) {
                    mData.put(1, ComdSupSepPram.get(0));
                }
            }
        }

        // Fills slot 0, which doClick shows as voltage.
        checkLists = getDatabaseHelper().getCheckListDao().queryBuilder().where().eq("CLI_CCOMMAND", "0x005B").query();
        if (checkLists != null && checkLists.size() > 0) {
            mSuggests[0] = checkLists.get(0).getSuggest();
            mDescribe[0] = checkLists.get(0).getExp();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("CSC_CSSID", cssId);
            params.put("CSC_ISTATUS", 1);
            params.put("CSC_CLIID", checkLists.get(0).getAutoID());
            List<ComdSupSepCar> ComdSupSepCars = getDatabaseHelper().getcComdSupSepCarDao().queryForFieldValues(params);

            if (ComdSupSepCars != null && ComdSupSepCars.size() > 0) {
                List<ComdSupSepPram> ComdSupSepPram = getDatabaseHelper().getComdSupSepPramDao().queryForEq("CSP_CSCID", ComdSupSepCars.get(0).getAutoID());
                if (ComdSupSepPram != null && ComdSupSepPram.size() > 0) {
                    mData.put(0, ComdSupSepPram.get(0));
                }
            }
        }

        getDatabaseHelper().getComdSupSepPramDao().queryBuilder().where().eq("CSP_ISTATUS", 1).query();
        getDatabaseHelper().getCheckListDao().queryForAll();
        getDatabaseHelper().getCheckListDetailDao().queryForAll();
    }

    private void setUpView() {
        mImgMeterDevice = (ImageView) findViewById(R.id.n_condition_img_meter_device);
        mImgBigPoint = (ImageView) findViewById(R.id.n_condition_img_meter_point);
        mImgCoolingPoint = (ImageView) findViewById(R.id.n_condition_img_cooling_point);
        mImgRotateMeterPoint = (ImageView) findViewById(R.id.n_condition_img_rotate_meter_point);
        mImgTemperaterPoint = (ImageView) findViewById(R.id.n_condition_img_temperater_point);

        mTxtTotalMeter = (TextView) findViewById(R.id.n_condition_txt_total_meter);
        mTxtVoltage = (TextView) findViewById(R.id.n_condition_txt_voltage);
        mTxtMotorSpeed = (TextView) findViewById(R.id.n_condition_txt_rotate_meter_value);
        mTxtCoolTemperature = (TextView) findViewById(R.id.n_condition_txt_cooling_value);
        mTxtTemperature = (TextView) findViewById(R.id.n_condition_txt_temperater_value);
        mTxtFual = (TextView) findViewById(R.id.n_condition_txt_oil);

        mTxtSecTotalMeter = (TextView) findViewById(R.id.n_condition_txt_sec_total_meter);
        mTxtSecAvgSpeed = (TextView) findViewById(R.id.n_condition_txt_sec_avg_speed);
        mTxtSecTime = (TextView) findViewById(R.id.n_condition_txt_sec_time);

        // 设置仪表的宽、高
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImgMeterDevice.getLayoutParams();
        // The dial spans the screen width and keeps a 480:261 aspect; a 1080 px wide screen gives
        // 1080 * 261 / 480 = 587 px high after integer division.
        lp.width = ScreenUtil.screenWidth;
        lp.height = ScreenUtil.screenWidth * 261 / 480;
        mImgMeterDevice.setLayoutParams(lp);

        // 设置仪表指针的初始位置
        lp = (RelativeLayout.LayoutParams) mImgBigPoint.getLayoutParams();
        // Places the needle so its pivot, 122 dp by 18 dp inside the image as used by
        // setBigPointRotate, sits on the horizontal center and at 23/48 of the screen width from
        // the top.
        lp.leftMargin = (int) (ScreenUtil.screenWidth / 2 - 122 * ScreenUtil.dipTopx);
        lp.topMargin = (int) (ScreenUtil.screenWidth * 23 / 48 - 18 * ScreenUtil.dipTopx);
        mImgBigPoint.setLayoutParams(lp);
    }

    private void initValue() {
        // Starts with trip updates enabled so the first timer tick after connecting can compute
        // figures.
        mIsFire = false;
        mHasTemperature = true;
        mHasCpu = true;
        mCommands = new ArrayList<String>();
        mOBDClient = OBDClient.getInstance();
        // Both registrations are undone in onDestroy.
        mOBDClient.registerOBDConnectionListener(this);
        mOBDClient.registerOBDListener(this);
        // Bound to the UI thread's looper because initValue runs from onCreate.
        mHandler = new Handler();
        mApplication = (CarApplication) getApplication();
        mTimer = new Timer();
        mData = new HashMap<Integer, ComdSupSepPram>();
        mUpdateRunnable = new SecondRunnable();
        // The TimerTask runs on the timer thread, so it only posts the runnable; delay 0 queues
        // the first update right away and it runs once the UI thread is free.
        mTimer.schedule(new TimerTask() {
            public void run() {
                mHandler.post(mUpdateRunnable);
            }
        }, 0, 1000);

        // 设置仪表的默认位置
        setBigPointRotate(BEGIN_POINT_BIG_METER, true);
        // isFast leaves the duration at zero, so all needles jump straight to their rest angles,
        // starting from the initial mDegree values of 0.
        setCoolingPointRotate(BEGIN_POINT_COOLING, true);
        setSpeedPointRotate(BEGIN_POINT_SPEED, true);
        setTemperatePointRotate(BEGIN_POINT_TEMPERATURE, true);
        // The dialog and its text views must exist before doClick can fill them.
        initDialog();
        // A database error is only printed; the slots then stay empty and every reading counts as
        // normal.
        try {
            initRangeData();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        // 从数据库中取得平均速度、当时时间、时间
        if (null == DataManager.current_car || TextUtils.isEmpty(DataManager.current_car.getRecordDate())) {

            // With no car, or a car without a record date, the last trip comes from the app
            // preferences, the same keys onStop writes when no car exists; defaults are 0, 0 and
            // 00:00.
            SharedPreferences share = getSharedPreferences("rennovex_car", 0);
            mAvgSpeed = share.getFloat("avg_speed", 0);
            mMeter = share.getInt("total_meter", 0);
            mTime = share.getString("connect_time", "00:00");
            mCurtMeter = 0;
            if (DataManager.current_car != null) {
                mCurtMeter = DataManager.current_car.getCurtMileage();
            }
        } else {
            // Otherwise the trip is read from the row marked CARDEFAULT = 1, not from
            // DataManager.current_car; with no such row or a query error a new Car object supplies
            // the fields.
            Car car = new Car();
            try {
                List<Car> cars = getDatabaseHelper().getCarDao().queryForEq("CARDEFAULT", 1);
                if (!DataUtil.isListEmptyOrNull(cars)) {
                    car = cars.get(0);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            mAvgSpeed = car.getRecordSpeed();
            mMeter = car.getRecordMileage();
            mTime = car.getRecordDate();
            mCurtMeter = car.getCurtMileage();
        }

        // Six digits, zero padded, negatives shown as 0; 1234 becomes 001234.
        mTxtTotalMeter.setText(String.format("%06d", mCurtMeter < 0 ? 0 : mCurtMeter));
    }

    /**
     * 初始化参数说明对话框
     */
    private void initDialog() {
        // Builds the dialog once; later calls keep the same view and text fields.
        if (mDescribeDialog == null) {
            mDescribeDialog = new CustomDialog(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.n_condition_custom_dialog_view, null, false);
            mTxtNormalRange = (TextView) view.findViewById(R.id.custom_dialog_view_noraml_range);
            mTxtCurrentValue = (TextView) view.findViewById(R.id.custom_dialog_view_current_value);
            mTxtSuggest = (TextView) view.findViewById(R.id.custom_dialog_view_suggest);
            mTxtDescribe = (TextView) view.findViewById(R.id.custom_dialog_view_describe);

            mDescribeDialog.addContentView(view, 1);
            mDescribeDialog.setBtnSureText("确定");
        }
    }

    /**
     * Picks a slot from the clicked view, shows the dialog, then fills its suggestion, current
     * value, explanation and range rows from that slot; nothing happens while disconnected.
     */
    public void doClick(View view) {

        if (!mOBDClient.isConnected()) {
            return;
        }

        switch (view.getId()) {
            case R.id.n_condition_txt_voltage:
                // The voltage view shows voltage when the scan lists VE; otherwise, with ambient
                // temperature present and a scan result applied, it is taken as the CPU slot,
                // matching dealCPU's use of setCPU1.
                if (mCommands.contains(VE)) {
                    mIndex = 0;
                    mDescribeDialog.setTitleText("电压");
                    mDescribeDialog.show();
                } else if (mHasCpu && mHasTemperature && !mIsFirstLoad) {
                    mIndex = 5;
                } else {
                    return;
                }
                break;
            case R.id.n_condition_txt_oil:
                // The fuel view shows fuel when the scan lists FUAL; otherwise, when VE and
                // ambient temperature are present, it is the CPU slot, matching dealCPU's use of
                // setCPU2.
                if (mCommands.contains(FUAL)) {
                    mIndex = 1;
                    mDescribeDialog.setTitleText("油量");
                    mDescribeDialog.show();
                } else if (mCommands.contains(VE) && mHasCpu && mHasTemperature) {
                    mIndex = 5;
                } else {
                    return;
                }
                break;
            case R.id.n_condition_img_cooling:
                mIndex = 2;
                mDescribeDialog.setTitleText("发动机水温");
                mDescribeDialog.show();
                break;
            case R.id.n_condition_img_rotate_meter:
                mIndex = 3;
                mDescribeDialog.setTitleText("发动机转速");
                mDescribeDialog.show();
                break;
            case R.id.n_condition_img_temperater:
                // The shared gauge shows ambient temperature when the scan lists TEM; otherwise
                // dealCPU puts CPU temperature there, so slot 5 is used.
                if (mHasTemperature) {
                    mIndex = 4;
                    mDescribeDialog.setTitleText("环境温度");
                    mDescribeDialog.show();
                } else if (mHasCpu) {
                    mIndex = 5;
                } else {
                    return;
                }
                break;
            // Any other view leaves mIndex at the previous click's slot, and the rows below are
            // filled from that slot.
            default:
                break;
        }

        // Title and show for the CPU slot are done here because three branches above can choose
        // slot 5.
        if (mIndex == 5) {
            mDescribeDialog.setTitleText("cpu温度");
            mDescribeDialog.show();
        }

        ComdSupSepPram data = mData.get(mIndex);

        // layout_03 holds the suggestion, layout_02 the explanation and layout_01 the normal
        // range; each is hidden when its content is empty or null.
        if (TextUtils.isEmpty(mSuggests[mIndex])) {
            mDescribeDialog.findViewById(R.id.layout_03).setVisibility(View.GONE);
        } else {
            mDescribeDialog.findViewById(R.id.layout_03).setVisibility(View.VISIBLE);
            mTxtSuggest.setText(mSuggests[mIndex]);

        }

        mTxtCurrentValue.setText(mCurrent[mIndex]);

        if (TextUtils.isEmpty(mDescribe[mIndex])) {
            mDescribeDialog.findViewById(R.id.layout_02).setVisibility(View.GONE);
        } else {
            mDescribeDialog.findViewById(R.id.layout_02).setVisibility(View.VISIBLE);
            mTxtDescribe.setText(mDescribe[mIndex]);
        }

        if (data == null) {
            mDescribeDialog.findViewById(R.id.layout_01).setVisibility(View.GONE);
        } else {
            mDescribeDialog.findViewById(R.id.layout_01).setVisibility(View.VISIBLE);

            // A zero speed selects the idle range, any other speed the running range; equal bounds
            // show as one value with a percent sign and are hidden when zero, so min 50 and max 50
            // show 50%, while min 11 and max 14 show 11~14.
            if (mSpeed == 0) {
                if (data.getMinIdlVal() == data.getMaxIdlVal()) {
                    mTxtNormalRange.setText(data.getMinIdlVal() + "%");
                    if (data.getMinIdlVal() == 0) {
                        mDescribeDialog.findViewById(R.id.layout_01).setVisibility(View.GONE);
                    } else {
                        mDescribeDialog.findViewById(R.id.layout_01).setVisibility(View.VISIBLE);

                    }
                } else {
                    mDescribeDialog.findViewById(R.id.layout_01).setVisibility(View.VISIBLE);
                    mTxtNormalRange.setText(data.getMinIdlVal() + "~" + data.getMaxIdlVal());
                }
            } else {
                if (data.getMinRunVal() == data.getMaxRunVal()) {
                    mTxtNormalRange.setText(data.getMinRunVal() + "%");
                    if (data.getMinRunVal() == 0) {
                        mDescribeDialog.findViewById(R.id.layout_01).setVisibility(View.GONE);
                    } else {
                        mDescribeDialog.findViewById(R.id.layout_01).setVisibility(View.VISIBLE);

                    }
                } else {
                    mDescribeDialog.findViewById(R.id.layout_01).setVisibility(View.VISIBLE);
                    mTxtNormalRange.setText(data.getMinRunVal() + "~" + data.getMaxRunVal());

                }
            }
        }
    }

    /**
     * Runs once a second on the UI thread and refreshes the trip distance, average speed and
     * duration.
     */
    private class SecondRunnable implements Runnable {

        @Override
        public void run() {
            // Computes only when connected and not paused by mIsFire; otherwise it shows the
            // stored or last computed values.
            if (mOBDClient.isConnected() && !mIsFire) {
                // Reset each tick, so the trip distance reads 0 until raw mileage is known.
                mMeter = 0;
                if (!mFirstRead) {
                    // Trip distance is raw mileage minus the baseline in
                    // DataManager.current_mileage, clamped at 0; 10250 against a baseline of 10200
                    // gives 50.
                    if (mCurrentMeter > 0) {
                        mMeter = mCurrentMeter - DataManager.current_mileage;
                        mMeter = mMeter > 0 ? mMeter : 0;
                        mTxtSecTotalMeter.setText(Integer.toString(mMeter));
                    }

                    // Seconds since the trip start date; with no start date, or a zero result, sec
                    // becomes 1 so the division below never divides by zero.
                    int sec = 0;
                    if (DataManager.soft_begin_mileage_date != null) {
                        sec = (int) ((new Date().getTime() - DataManager.soft_begin_mileage_date.getTime()) / 1000);
                    }
                    sec = sec > 0 ? sec : 1;
                    // 设置速度
                    mAvgSpeed = Float.valueOf(String.format(Locale.US, "%.1f", mMeter * 3600.0f / sec));
                    mTxtSecAvgSpeed.setText(Float.toString(mAvgSpeed));

                    // 设置时间
                    StringBuffer sb = new StringBuffer("");
                    // Hours appear only from one hour up: 3725 seconds gives 1:02:05, 125 seconds
                    // gives 02:05.
                    if (sec / 3600 != 0) {
                        sb.append(sec / 3600).append(":");
                    }

                    sb.append(String.format("%02d", sec / 60 % 60)).append(":")

                            .append(String.format("%02d", sec % 60));
                    mTime = sb.toString();
                    mTxtSecTime.setText(mTime);
                }
            } else {
                mTxtSecTotalMeter.setText(Integer.toString(mMeter));
                mTxtSecAvgSpeed.setText(Float.toString(mAvgSpeed));
                mTxtSecTime.setText(mTime);
            }
        }
    }

    /**
     * 每次进入界面时，需要重新开启OBDData开关
     *
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Paired with onPause, so the OBD data stream is on only while this screen is in front.
        OBDClient.getInstance().setOBDDataOn(true);
    }

    /**
     * 按钮监听
     *
     */
    @Override
    public void onClick(View v) {
        // The left button closes this screen; the right one opens NConditionParamActivity.
        switch (v.getId()) {
            case R.id.btn_topbar_left:
                this.finish();
                break;
            case R.id.btn_topbar_right:
                toActivity(NConditionParamActivity.class);
            default:
                break;
        }
    }

    @Override
    public boolean onReciverOBDData(final OBDData datas) {
        // A successful live sample; the code reads seven entries by position: 0 raw mileage, 1
        // ambient temperature, 2 fuel, 3 coolant, 4 engine speed, 5 vehicle speed, 6 CPU
        // temperature.
        if (datas.getState() == 1 && datas.getCommandType() == CommandType.COMMAND_OBD_DATA) {
            // The sample's description is stored in DataManager for other code.
            DataManager.obdCarData = datas.getObdDesc();
            // Final so the posted runnable can read the sample later on the UI thread.
            final ArrayList<OBDInfo> data = datas.getObdInfos();
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // 获得速度
                    mSpeed = Float.valueOf(data.get(5).getValue()).intValue();

                    // 设置仪表速度
                    setSpeedMeter(mSpeed);

                    // 设置冷却液温度
                    setCoolTemperature(Float.valueOf(data.get(3).getValue()).intValue());

                    // 设置发动机转速
                    setMotorSpeed(Float.valueOf(data.get(4).getValue()).intValue());

                    // 获得油量值
                    ComdSupSepPram dat = mData.get(1);
                    // Fuel is colored only when the scan lists FUAL; otherwise the fuel view is
                    // left alone, since it may be showing CPU temperature.
                    float mFual = Float.valueOf(data.get(2).getValue());
                    if (mCommands.contains(FUAL)) {
                        if (dat != null) {
                            if (mSpeed == 0) {
                                // Range rule for fuel, voltage and CPU: both bounds equal to zero
                                // mean no range and count as normal; otherwise only values
                                // strictly between the bounds are normal, so with an idle range of
                                // 10 to 90 a reading of exactly 10 warns.
                                if (dat.getMaxIdlVal() == dat.getMinIdlVal() && dat.getMinIdlVal() == 0) {
                                    setFual(mFual, STATE_NORMAL);
                                } else if (mFual < dat.getMaxIdlVal() && mFual > dat.getMinIdlVal()) {
                                    setFual(mFual, STATE_NORMAL);
                                }
                                else {
                                    setFual(mFual, STATE_WARN);
                                }
                            } else {
                                if (dat.getMaxRunVal() == dat.getMinRunVal() && dat.getMinRunVal() == 0) {
                                    setFual(mFual, STATE_NORMAL);
                                } else if (mFual < dat.getMaxRunVal() && mFual > dat.getMinRunVal()) {
                                    setFual(mFual, STATE_NORMAL);
                                }
                                else {
                                    setFual(mFual, STATE_WARN);
                                }
                            }
                        }
                        else {
                            // No range row for slot 1, so any fuel value counts as normal.
                            setFual(mFual, STATE_NORMAL);
                        }
                    }

                    // 获得总里程
                    if (DataManager.current_mileage == 0 && mFirstRead) {
                        // On the first sample after connecting, an unset baseline takes the
                        // current raw mileage, so trip distance starts at 0.
                        DataManager.current_mileage = Integer.valueOf(data.get(0).getValue());
                        Log.e("NCondition", "run");
                    }

                    if (DataManager.current_car != null) {
                        // Cars flagged as supporting total mileage show the raw value directly;
                        // others add the raw distance since the last exit to the stored mileage:
                        // stored 50000, raw 1200 and saved raw 1000 give 50200.
                        if (DataManager.current_car.getIsSupTolMile() == 1) {
                            mTotalMeter = Integer.valueOf(data.get(0).getValue());
                        } else if (mFirstRead) {
                            mFirstRead = false;
                            mTotalMeter = DataManager.current_car.getCurtMileage()
                                    + Integer.valueOf(data.get(0).getValue())
                                    - (DataManager.current_car.getConOBDMileage() == null ? 0 : DataManager.current_car.getConOBDMileage());

                        } else {
                            mTotalMeter = DataManager.current_car.getCurtMileage()
                                    + Integer.valueOf(data.get(0).getValue())
                                    - (DataManager.current_car.getConOBDMileage() == null ? 0 : DataManager.current_car.getConOBDMileage());
                        }
                    } else {
                        // Without a current car the raw mileage is shown as the odometer.
                        mTotalMeter = Integer.valueOf(data.get(0).getValue());
                    }
                    // Cleared after the first sample on every path, so SecondRunnable starts
                    // calculating on its next tick.
                    if (mFirstRead) {
                        mFirstRead = false;
                    }

                    // 记录点火是否成功，用来计算里程 产生数据的条件：速度和转速都不等于0
                    if (Float.valueOf(data.get(4).getValue()).equals(0f) && Float.valueOf(data.get(5).getValue()).equals(0f)) {
                        // A sample with zero engine speed and zero vehicle speed pauses trip
                        // figures.
                        mIsFire = true;
                    }

                    // 如果没有点火，需要重置拿到的里程及日期
                    if (mIsFire) {
                        // While paused, every sample moves the trip start to now and the baseline
                        // to the current raw mileage, so the trip restarts once driving resumes.
                        DataManager.soft_begin_mileage_date = new Date();
                        DataManager.current_mileage = Integer.valueOf(data.get(0).getValue());

                        // The pause ends only when engine speed and vehicle speed are both
                        // non-zero in the same sample.
                        if (!Float.valueOf(data.get(4).getValue()).equals(0f) && !Float.valueOf(data.get(5).getValue()).equals(0f)) {
                            mIsFire = false;
                        }
                    }

                    // Latest raw mileage, read by SecondRunnable each second.
                    mCurrentMeter = Integer.valueOf(data.get(0).getValue());

                    // 设置环境温度
                    if (mHasTemperature) {
                        // Skipped when the scan does not list TEM, leaving the gauge for CPU
                        // temperature.
                        setTemperature(Float.valueOf(data.get(1).getValue()).intValue());
                    }

                    // 显示总里程，如果里程小于0则显示000000
                    mTxtTotalMeter.setText(String.format("%06d", mTotalMeter < 0 ? 0 : mTotalMeter));

                    // Value-with-unit text per slot for the dialog's current value row.
                    mCurrent[1] = new StringBuilder(String.valueOf(data.get(2).getValue())).append(data.get(2).getUnit()).toString();
                    mCurrent[2] = new StringBuilder(String.valueOf(data.get(3).getValue())).append(data.get(3).getUnit()).toString();
                    mCurrent[3] = new StringBuilder(String.valueOf(data.get(4).getValue())).append(data.get(4).getUnit()).toString();
                    mCurrent[4] = new StringBuilder(String.valueOf(data.get(1).getValue())).append(data.get(1).getUnit()).toString();
                    mCurrent[5] = new StringBuilder(String.valueOf(data.get(6).getValue())).append(data.get(6).getUnit()).toString();

                    // CPU temperature is shown only when ambient temperature, fuel or voltage is
                    // missing, because it needs one of their free readouts; dealCPU runs in a
                    // later posted runnable.
                    if (mHasCpu) {
                        if (!mHasTemperature || !mCommands.contains(FUAL) || !mCommands.contains(VE)) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    dealCPU(Float.valueOf(data.get(6).getValue()));
                                }
                            });
                        }
                    }
                }

            });

        }

        // A voltage reply is colored against slot 0 with the same bounds rule as fuel and then
        // triggers another request 3000 ms later, so voltage is polled every three seconds while
        // replies succeed.
        if (datas.getState() == 1 && datas.getCommandType() == CommandType.COMMAND_OBD_CAR_BATTERY_VOLTAGE) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    ArrayList<OBDInfo> data = datas.getObdInfos();
                    // Stores value with unit for the dialog before coloring.
                    mCurrent[0] = new StringBuilder(String.valueOf(data.get(0).getValue())).append(data.get(0).getUnit()).toString();
                    ComdSupSepPram dat = mData.get(0);
                    float mVoltage = Float.valueOf(data.get(0).getValue());
                    if (dat != null) {
                        if (mSpeed == 0) {
                            if (dat.getMaxIdlVal() == dat.getMinIdlVal() && dat.getMinIdlVal() == 0) {
                                setVoltage(mVoltage, STATE_NORMAL);
                            } else if (mVoltage < dat.getMaxIdlVal() && mVoltage > dat.getMinIdlVal()) {
                                setVoltage(mVoltage, STATE_NORMAL);
                            }
                            else {
                                setVoltage(mVoltage, STATE_WARN);
                            }
                        } else {
                            if (dat.getMaxRunVal() == dat.getMinRunVal() && dat.getMaxRunVal() == 0) {
                                setVoltage(mVoltage, STATE_NORMAL);
                            } else if (mVoltage < dat.getMaxRunVal() && mVoltage > dat.getMinRunVal()) {
                                setVoltage(mVoltage, STATE_NORMAL);
                            }
                            else {
                                setVoltage(mVoltage, STATE_WARN);
                            }
                        }
                    }
                    else {
                        // No range row for slot 0, so the voltage counts as normal.
                        setVoltage(mVoltage, STATE_NORMAL);
                    }

                    // Schedules the next voltage request; this is the repeat step of the polling
                    // loop that doSuccessScan starts.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            mOBDClient.requestOBDData(CommandType.COMMAND_OBD_CAR_BATTERY_VOLTAGE);
                        }
                    }, 3000);
                }
            });
        }

        // A failed voltage reply shows N/A and requests voltage again at once.
        if (datas.getState() == 0 && datas.getCommandType() == CommandType.COMMAND_OBD_CAR_BATTERY_VOLTAGE) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mOBDClient.requestOBDData(CommandType.COMMAND_OBD_CAR_BATTERY_VOLTAGE);
                    setVoltage(0, STATE_UNSUPPORT);


                }
            });
        }

        // A successful scan is applied and cached in DataManager, so doSuccessConnect can reuse it
        // later without scanning again; this call runs on the callback thread, not through
        // mHandler.
        if (datas.getState() == 1 && datas.getCommandType() == CommandType.COMMAND_OBD_CAR_CONFIG_SCAN) {
            doSuccessScan(datas);
            DataManager.obdScanData = datas;
        }

        // A failed scan clears queued requests and asks for the scan again.
        if (datas.getState() == 0 && datas.getCommandType() == CommandType.COMMAND_OBD_CAR_CONFIG_SCAN) {
            mOBDClient.removeAllRequestCmd();
            mOBDClient.requestOBDData(CommandType.COMMAND_OBD_CAR_CONFIG_SCAN);
        }

        // Returns false for every message.
        return false;
    }

    /**
     * Finds the CPU state with the strict-bounds rule on slot 5, then chooses a readout: the
     * shared gauge when ambient temperature is missing, else the fuel view when VE is listed, else
     * the voltage view when FUAL is listed; with none of these nothing is shown.
     */
    private void dealCPU(final float value) {
        int state;
        ComdSupSepPram dat = mData.get(5);
        final float mCPU = value;
        if (dat != null) {
            if (mSpeed == 0) {
                if (dat.getMaxIdlVal() == dat.getMinIdlVal() && dat.getMaxIdlVal() == 0) {
                    state = STATE_NORMAL;
                } else if (mCPU < dat.getMaxIdlVal() && mCPU > dat.getMinIdlVal()) {
                    state = STATE_NORMAL;
                }
                else {
                    state = STATE_WARN;
                }
            } else {
                if (dat.getMaxRunVal() == dat.getMinRunVal() && dat.getMaxRunVal() == 0) {
                    state = STATE_NORMAL;
                } else if (mCPU < dat.getMaxRunVal() && mCPU > dat.getMinRunVal()) {
                    state = STATE_NORMAL;
                }
                else {
                    state = STATE_WARN;
                }
            }
        }
        else {
            state = STATE_NORMAL;
        }

        if (!mHasTemperature) {
            // setCPUTemperature computes its own state with inclusive bounds, so the state found
            // above is not used on this path.
            setCPUTemperature(mCPU);
        } else if (mCommands.contains(VE)) {
            setCPU2(mCPU, state);
        } else if (mCommands.contains(FUAL)) {
            setCPU1(mCPU, state);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (carDataThread != null) {
            // Closes the data thread, whether or not onCreate started it.
            carDataThread.close();
        }

        // Matches the registrations in initValue so no more callbacks reach this finished
        // activity.
        mOBDClient.unRegisterOBDListener(this);
        mOBDClient.unRegisterOBDConnectionListener(this);
        mTimer.cancel();

        if (mDescribeDialog != null) {
            mDescribeDialog.dismiss();
        }

        mTimer.cancel();

        // Only a positive odometer is stored, and the current raw OBD mileage is saved alongside
        // it so the next session's formula continues from this point; both changes are made on the
        // in-memory current car.
        if (mTotalMeter > 0 && DataManager.current_car != null) {
            DataManager.current_car.setCurtMileage(mTotalMeter);
            DataManager.current_car.setConOBDMileage(OBDClient.getInstance().getOBDCurrentMileage());

        }
        mIsFire = false;

        // Released last; a later getDatabaseHelper call would fetch a new helper.
        closeDatabaseHelper();

    }

    /**
     * 设置速度仪表位置,-6~186
     *
     * @param speed
     */
    private void setSpeedMeter(int speed) {
        // Clamps speed to 0..240 and maps it linearly onto -6..186 degrees; 120 gives 120 / 240 *
        // 192 - 6 = 90.
        int degree;

        if (speed <= 0) {
            degree = BEGIN_POINT_BIG_METER;

        } else if (speed >= 240) {
            degree = 186;
        } else {
            degree = (int) (speed * 1.0f / 240 * 192 + BEGIN_POINT_BIG_METER);
        }

        setBigPointRotate(degree, false);
    }

    /**
     * 发动机转速
     *
     * @param speed
     */
    private void setMotorSpeed(int speed) {
        // Colors engine speed against slot 3 with inclusive bounds, zero-zero meaning no range;
        // the check also requires at least four slots loaded in mData.
        boolean state = true;
        if (mData.size() > 3 && mData.get(3) != null) {
            ComdSupSepPram csp = mData.get(3);
            if (mSpeed == 0) {
                if (csp.getMinIdlVal() == 0 && csp.getMaxIdlVal() == 0) {
                    state = true;
                } else {
                    if (speed >= csp.getMinIdlVal() && speed <= csp.getMaxIdlVal()) {
                        state = true;
                    } else {
                        state = false;
                    }
                }
            } else {
                if (csp.getMinRunVal() == 0 && csp.getMaxRunVal() == 0) {
                    state = true;
                } else {
                    if (speed >= csp.getMinRunVal() && speed <= csp.getMaxRunVal()) {
                        state = true;
                    } else {
                        state = false;
                    }
                }
            }
        }

        int degree;
        if (speed <= 0) {
            degree = BEGIN_POINT_SPEED;

        } else if (speed >= 10000) {
            degree = 215;
        } else {
            // 250 degrees per 10000 rpm from -35; 3000 rpm gives 3000 * 250 / 10000 - 35 = 40.
            degree = (int) (speed * 250 * 1.0f / 10 / 1000 + BEGIN_POINT_SPEED);
        }

        setSpeedPointRotate(degree, false);

        mTxtMotorSpeed.setText(new StringBuilder(String.valueOf(speed)).append("rpm").toString());
        if (state) {
            mTxtMotorSpeed.setTextColor(getResources().getColor(R.color.common_color_light_blue));
        } else {
            mTxtMotorSpeed.setTextColor(getResources().getColor(R.color.common_color_warn_red));

        }
    }

    /**
     * 冷却液温度
     *
     * @param value
     */
    private void setCoolTemperature(int value) {
        // Colors coolant against slot 2 with inclusive bounds; the check also requires at least
        // three slots loaded in mData.
        boolean state = true;
        if (mData.size() > 2 && mData.get(2) != null) {
            ComdSupSepPram csp = mData.get(2);
            if (mSpeed == 0) {
                if (csp.getMinIdlVal() == 0 && csp.getMaxIdlVal() == 0) {
                    state = true;
                } else {
                    if (value >= csp.getMinIdlVal() && value <= csp.getMaxIdlVal()) {
                        state = true;
                    } else {
                        state = false;
                    }
                }
            } else {
                if (csp.getMinRunVal() == 0 && csp.getMaxRunVal() == 0) {
                    state = true;
                } else {
                    if (value >= csp.getMinRunVal() && value <= csp.getMaxRunVal()) {
                        state = true;
                    } else {
                        state = false;
                    }
                }
            }
        }

        int degree;
        if (value <= 40) {
            degree = BEGIN_POINT_COOLING;
        } else if (value >= 120) {
            degree = 160;
        } else {
            // Maps 40..120 onto 20..160 degrees; 80 gives (80 - 40) * 140 / 80 + 20 = 90.
            degree = (int) ((value - 40) * (160 - BEGIN_POINT_COOLING) * 1.0f / (120 - 40) + BEGIN_POINT_COOLING);
        }

        setCoolingPointRotate(degree, false);

        mTxtCoolTemperature.setText(new StringBuilder(String.valueOf(value)).append("℃").toString());
        if (state) {
            mTxtCoolTemperature.setTextColor(getResources().getColor(R.color.common_color_light_blue));
        } else {
            mTxtCoolTemperature.setTextColor(getResources().getColor(R.color.common_color_warn_red));

        }
    }

    /**
     * 环境温度
     *
     */
    private void setTemperature(int value) {

        // Colors ambient temperature against slot 4 with inclusive bounds; the check also requires
        // at least five slots loaded in mData.
        boolean state = true;
        if (mData.size() > 4 && mData.get(4) != null) {
            ComdSupSepPram csp = mData.get(4);
            if (mSpeed == 0) {
                if (csp.getMinIdlVal() == 0 && csp.getMaxIdlVal() == 0) {
                    state = true;
                } else {
                    if (value >= csp.getMinIdlVal() && value <= csp.getMaxIdlVal()) {
                        state = true;
                    } else {
                        state = false;
                    }
                }
            } else {
                if (csp.getMinRunVal() == 0 && csp.getMaxRunVal() == 0) {
                    state = true;
                } else {
                    if (value >= csp.getMinRunVal() && value <= csp.getMaxRunVal()) {
                        state = true;
                    } else {
                        state = false;
                    }
                }
            }
        }
        // Restores the ambient temperature icon, which setCPUTemperature replaces.
        findViewById(R.id.n_condition_img_temperater).setBackgroundResource(R.drawable.n_condition_temperater_img_bg);
        int degree;

        if (value <= -20) {
            degree = 20;
        } else if (value >= 60) {
            degree = 160;
        } else {
            // Maps -20..60 onto 20..160 degrees; 20 gives (20 + 20) * 140 / 80 + 20 = 90.
            degree = (int) ((value + 20) * (160 - 20) * 1.0f / (60 + 20) + 20);
        }

        setTemperatePointRotate(degree, false);

        mTxtTemperature.setText(new StringBuilder(String.valueOf(value)).append("℃").toString());
        if (state) {
            mTxtTemperature.setTextColor(getResources().getColor(R.color.common_color_light_blue));
        } else {
            mTxtTemperature.setTextColor(getResources().getColor(R.color.common_color_warn_red));

        }
    }

    /**
     * cpu温度
     *
     * @param value
     */
    private void setCPUTemperature(float value) {
        // Colors CPU temperature against slot 5 with inclusive bounds; the check also requires all
        // six slots loaded in mData.
        boolean state = true;
        if (mData.size() > 5 && mData.get(5) != null) {
            ComdSupSepPram csp = mData.get(5);
            if (mSpeed == 0) {
                if (csp.getMinIdlVal() == 0 && csp.getMaxIdlVal() == 0) {
                    state = true;
                } else {
                    if (value >= csp.getMinIdlVal() && value <= csp.getMaxIdlVal()) {
                        state = true;
                    } else {
                        state = false;
                    }
                }
            } else {
                if (csp.getMinRunVal() == 0 && csp.getMaxRunVal() == 0) {
                    state = true;
                } else {
                    if (value >= csp.getMinRunVal() && value <= csp.getMaxRunVal()) {
                        state = true;
                    } else {
                        state = false;
                    }
                }
            }
        }
        // Switches the shared gauge's icon and label to CPU temperature.
        findViewById(R.id.n_condition_img_temperater).setBackgroundResource(R.drawable.n_condition_cpu_img_bg);
        ((TextView) findViewById(R.id.n_condition_txt_temperater)).setText("cpu温度");
        int degree;
        if (value <= 20) {
            degree = BEGIN_POINT_TEMPERATURE;
        } else if (value >= 100) {
            degree = 160;
        } else {
            // Maps 20..100 onto 20..160 degrees; 60 gives (60 - 20) * 140 / 80 + 20 = 90.
            degree = (int) ((value - 20) * (160 - BEGIN_POINT_TEMPERATURE) * 1.0f / (100 - 20) + BEGIN_POINT_TEMPERATURE);
        }

        setTemperatePointRotate(degree, false);

        mTxtTemperature.setText(new StringBuilder(String.valueOf(value)).append("℃").toString());
        if (state) {
            mTxtTemperature.setTextColor(getResources().getColor(R.color.common_color_light_blue));
        } else {
            mTxtTemperature.setTextColor(getResources().getColor(R.color.common_color_warn_red));
        }
    }

    /**
     * 设置电压
     *
     */
    private void setVoltage(float value, int state) {
        // Normal and warn show the value with a v suffix, for example 12.6v, differing only in
        // background and color; unsupported ignores the value and shows N/A in gray.
        switch (state) {
            case STATE_NORMAL:
                mTxtVoltage.setBackgroundResource(R.drawable.n_condition_voltage_normal_bg);
                mTxtVoltage.setTextColor(getResources().getColor(R.color.common_color_light_blue));
                mTxtVoltage.setText(new StringBuilder(String.valueOf(value)).append("v").toString());
                break;
            case STATE_WARN:
                mTxtVoltage.setBackgroundResource(R.drawable.n_condition_voltage_warn_bg);
                mTxtVoltage.setTextColor(getResources().getColor(R.color.common_color_warn_red));
                mTxtVoltage.setText(new StringBuilder(String.valueOf(value)).append("v").toString());
                break;
            case STATE_UNSUPPORT:
                mTxtVoltage.setBackgroundResource(R.drawable.n_condition_voltage_unsupport_bg);
                mTxtVoltage.setTextColor(getResources().getColor(R.color.gray));
                mTxtVoltage.setText("N/A");
                break;
            default:
                break;
        }
    }

    /**
     * cpu温度
     *
     */
    private void setCPU1(float value, int state) {
        // Writes CPU temperature into the voltage view, used by dealCPU when ambient temperature
        // is present, VE is missing and FUAL is listed.
        switch (state) {
            case STATE_NORMAL:
                mTxtVoltage.setBackgroundResource(R.drawable.n_condition_cpu_normal_bg);
                mTxtVoltage.setTextColor(getResources().getColor(R.color.common_color_light_blue));
                mTxtVoltage.setText(new StringBuilder(String.valueOf(value)).append("℃").toString());
                break;
            case STATE_WARN:
                mTxtVoltage.setBackgroundResource(R.drawable.n_condition_cpu_warn_bg);
                mTxtVoltage.setTextColor(getResources().getColor(R.color.common_color_warn_red));
                mTxtVoltage.setText(new StringBuilder(String.valueOf(value)).append("℃").toString());
                break;
            case STATE_UNSUPPORT:
                mTxtVoltage.setBackgroundResource(R.drawable.n_condition_cpu_unsupport_bg);
                mTxtVoltage.setTextColor(getResources().getColor(R.color.gray));
                mTxtVoltage.setText("N/A");
                break;
            default:
                break;
        }
    }

    /**
     * cpu温度
     *
     */
    private void setCPU2(float value, int state) {

        // Writes CPU temperature into the fuel view, used by dealCPU when ambient temperature and
        // VE are both present.
        switch (state) {
            case STATE_NORMAL:
                mTxtFual.setBackgroundResource(R.drawable.n_condition_cpu_normal_bg);
                mTxtFual.setTextColor(getResources().getColor(R.color.common_color_light_blue));
                mTxtFual.setText(new StringBuilder(String.valueOf(value)).append("℃").toString());
                break;
            case STATE_WARN:
                mTxtFual.setBackgroundResource(R.drawable.n_condition_cpu_warn_bg);
                mTxtFual.setTextColor(getResources().getColor(R.color.common_color_warn_red));
                mTxtFual.setText(new StringBuilder(String.valueOf(value)).append("℃").toString());
                break;
            case STATE_UNSUPPORT:
                mTxtFual.setBackgroundResource(R.drawable.n_condition_cpu_unsupport_bg);
                mTxtFual.setTextColor(getResources().getColor(R.color.gray));
                mTxtFual.setText("N/A");
                break;
            default:
                break;
        }
    }

    /**
     * 剩余油量
     *
     */
    private void setFual(float value, int state) {

        // Fuel is shown as the bare number with no unit; unsupported ignores the value and shows
        // N/A in gray.
        switch (state) {
            case STATE_NORMAL:
                mTxtFual.setBackgroundResource(R.drawable.n_condition_oil_normal_bg);
                mTxtFual.setTextColor(getResources().getColor(R.color.common_color_light_blue));
                mTxtFual.setText(String.valueOf(value));
                break;
            case STATE_WARN:
                mTxtFual.setBackgroundResource(R.drawable.n_condition_oil_warn_bg);
                mTxtFual.setTextColor(getResources().getColor(R.color.common_color_warn_red));
                mTxtFual.setText(String.valueOf(value));
                break;
            case STATE_UNSUPPORT:
                mTxtFual.setBackgroundResource(R.drawable.n_condition_oil_unsupport_bg);
                mTxtFual.setTextColor(getResources().getColor(R.color.gray));
                mTxtFual.setText("N/A");
                break;
            default:
                break;
        }
    }

    /**
     * 每次退出的时候，关闭OBDData开关
     *
     */
    @Override
    protected void onPause() {
        // Stops the OBD data stream before the activity leaves the foreground; onResume turns it
        // back on.
        OBDClient.getInstance().setOBDDataOn(false);
        super.onPause();
    }

    /**
     * 设置大仪表的旋转角度
     *
     */
    private void setBigPointRotate(int degree, boolean isFast) {
        // Pivot type 0 is Animation.ABSOLUTE, so the needle turns about the pixel point 122 dp by
        // 18 dp inside its image; fill-after keeps it at the end angle, and without a duration the
        // turn is instant.
        RotateAnimation animation = new RotateAnimation(mDegree1, degree, 0, 122 * ScreenUtil.dipTopx, 0, 18 * ScreenUtil.dipTopx);
        animation.setFillAfter(true);
        if (!isFast) {
            animation.setDuration(ANIMATIONTIME);
        }
        mImgBigPoint.startAnimation(animation);
        mDegree1 = degree;
    }

    /**
     * 设置冷却液仪表的旋转角度
     *
     */
    private void setCoolingPointRotate(int degree, boolean isFast) {
        // Same scheme as the big needle, with the pivot 24 dp by 6 dp inside the image.
        RotateAnimation animation = new RotateAnimation(mDegree2, degree, 0, 24 * ScreenUtil.dipTopx, 0, 6 * ScreenUtil.dipTopx);
        animation.setFillAfter(true);
        if (!isFast) {
            animation.setDuration(ANIMATIONTIME);
        }
        mImgCoolingPoint.startAnimation(animation);
        mDegree2 = degree;
    }

    /**
     * 设置环境温度仪表的旋转角度 20,160
     *
     */
    private void setTemperatePointRotate(int degree, boolean isFast) {
        // Shared by ambient and CPU temperature, so mDegree4 follows whichever value was drawn
        // last.
        RotateAnimation animation = new RotateAnimation(mDegree4, degree, 0, 24 * ScreenUtil.dipTopx, 0, 6 * ScreenUtil.dipTopx);
        animation.setFillAfter(true);
        if (!isFast) {
            animation.setDuration(ANIMATIONTIME);
        }
        mImgTemperaterPoint.startAnimation(animation);
        mDegree4 = degree;
    }

    /**
     * 设置转速仪表的旋转角度 -35~215
     *
     */
    private void setSpeedPointRotate(int degree, boolean isFast) {
        // Moves the engine speed needle from its last angle in mDegree3.
        RotateAnimation animation = new RotateAnimation(mDegree3, degree, 0, 24 * ScreenUtil.dipTopx, 0, 6 * ScreenUtil.dipTopx);
        animation.setFillAfter(true);
        if (!isFast) {
            animation.setDuration(ANIMATIONTIME);
        }
        mImgRotateMeterPoint.startAnimation(animation);
        mDegree3 = degree;
    }

    public DatabaseHelper getDatabaseHelper() {
        // Fetched on first use and again after closeDatabaseHelper has cleared it.
        if (databaseHelper == null) {
            databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        }

        return databaseHelper;
    }

    private void closeDatabaseHelper() {
        if (databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
        }
    }

    private void checkConnection() {
        // With Bluetooth off, asks the user to enable it under request code 12; onActivityResult
        // runs this method again after the user accepts.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE), 12);
        } else {
            // Not connected: connects to the address saved under bluetooth_address, and does
            // nothing when none is saved.
            if (!OBDClient.getInstance().isConnected()) {

                String address = SharePreferencesHelper.getInstance(this).getString(
                        "bluetooth_address", "");

                if (!StringUtil.isNullOrEmpty(address)) {

                    OBDClient.getInstance().connect(address);

                    showTips("正在连接");
                }

            } else {
                // Already connected: trip updates resume and the scan or its cached result is
                // applied at once.
                mIsFire = false;
                doSuccessConnect();
            }
        }
    }

    @Override
    public void connecting() {
        // Connection callbacks post their messages through mHandler so the tips appear on the UI
        // thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                showTips("正在连接中");
            }
        });

    }

    /**
     * No action is taken when the connection closes.
     */
    @Override
    public void connectionClosed() {

    }

    @Override
    public void connectionFailed(Exception e) {
        // Only shows a tip; no reconnect is tried here.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showTips("请先连接设备，谢谢！");
            }
        });
    }


    @Override
    public void connectionSuccessful() {
        // After the tip is posted, the trip clock restarts and doSuccessConnect runs on the
        // callback thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                showTips("连接成功");
            }
        });

        mIsFire = false;

        DataManager.soft_begin_mileage_date = new Date();

        doSuccessConnect();

    }

    @Override
    protected void onStop() {
        super.onStop();

        /**
         * 没有车辆信息的情况下，会添加一条平均速度数据
         */
        if (null == DataManager.current_car) {
            // With no car, the trip is written to the preferences keys that initValue reads back;
            // commit writes synchronously.
            SharedPreferences share = getSharedPreferences("rennovex_car", 0);
            SharedPreferences.Editor edit = share.edit();
            edit.putFloat("avg_speed", mAvgSpeed);
            edit.putInt("total_meter", mMeter);
            edit.putString("connect_time", mTime);
            edit.commit();

        } else {
            // With a car, the trip fields are copied onto the current car and written through the
            // car DAO on a separate thread, keeping the database write off the UI thread.
            new Thread() {
                public void run() {
                    DataManager.current_car.setRecordMileage(mMeter);
                    DataManager.current_car.setRecordDate(mTime);
                    DataManager.current_car.setRecordSpeed(mAvgSpeed);
                    try {
                        getDatabaseHelper().getCarDao().update(DataManager.current_car);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        }
    }

    public void doSuccessConnect() {
        // Marks the next OBD sample as the first one, so it can set the trip baseline while
        // SecondRunnable waits.
        mFirstRead = true;
        // A cached non-empty scan result is reused; otherwise queued requests are cleared, a scan
        // is requested and mIsFirstLoad stays true until doSuccessScan runs.
        if (null != DataManager.obdScanData && null != DataManager.obdScanData.getObdInfos() && DataManager.obdScanData.getObdInfos().size() > 0) {
            doSuccessScan(DataManager.obdScanData);
        } else {
            mOBDClient.removeAllRequestCmd();
            mOBDClient.requestOBDData(CommandType.COMMAND_OBD_CAR_CONFIG_SCAN);
            mIsFirstLoad = true;
        }
    }

    public void doSuccessScan(OBDData datas) {
        // Rebuilds mCommands from the values of the scan entries, replacing any earlier list.
        mIsFirstLoad = false;
        mCommands.clear();

        for (int i = 0; i < datas.getObdInfos().size(); i++) {
            mCommands.add(datas.getObdInfos().get(i).getValue());
        }

        // Starts the voltage polling loop only when the scan lists VE.
        if (mCommands.contains(VE)) {
            mOBDClient.requestOBDData(CommandType.COMMAND_OBD_CAR_BATTERY_VOLTAGE);

        }
        // The ambient temperature flag follows the new scan each time, so a rescan can turn the
        // shared gauge back to ambient temperature.
        if (!mCommands.contains(TEM)) {
            mHasTemperature = false;
        } else {
            mHasTemperature = true;
        }

        mHasCpu = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 12 is the Bluetooth enable request from checkConnection; on success the connection
        // check runs again.
        switch (requestCode) {
            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    checkConnection();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void connectionFireOff() {
        // Pauses trip updates until an OBD sample with non-zero engine speed and vehicle speed
        // clears the flag.
        mIsFire = true;

    }

}
