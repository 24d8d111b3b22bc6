/*
 * Runs a car check over an OBD link, shows its progress, score and findings, stores the outcome
 * locally and, when a license key is present, posts it as JSON to a remote service. checkRun
 * either asks for Bluetooth, reconnects to the saved device address, or calls beginDetection.
 * beginDetection resets all run state and requests the speed; each reply in onReciverOBDData
 * triggers the next request: fault codes go through detectFaultSystem, which sorts them into
 * power, chassis, body and network findings, then supported risk commands go through
 * detectRiskSystem until the reply for endCmdCode posts the end message. Worker code changes
 * detectionDatas, detectionProgress and the result lists, then posts a state code to
 * mDetectionHandler, which redraws from them and records that code in detectionState. endDetection
 * saves the run on a background thread; getPreDetectionResult reloads the newest stored record
 * whenever no live run is shown.
 */
package com.rennovex.car.ui.activity.detection;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.data.GlobalData;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.GsonHelper;
import com.rennovex.car.common.helper.SharePreferencesHelper;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.car.common.util.DataUtil;
import com.rennovex.car.common.util.HttpUtil;
import com.rennovex.car.common.util.ListUtil;
import com.rennovex.car.common.util.ScreenShotUtil;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.detection.CarCheckRecord;
import com.rennovex.car.entity.detection.CarErrorCode;
import com.rennovex.car.entity.detection.CarSys;
import com.rennovex.car.entity.detection.CheckList;
import com.rennovex.car.entity.detection.CheckListDetail;
import com.rennovex.car.entity.detection.ComdSupSepCar;
import com.rennovex.car.entity.detection.ComdSupSepParmErr;
import com.rennovex.car.entity.detection.ComdSupSepPram;
import com.rennovex.car.entity.detection.ComdSupSepSort;
import com.rennovex.car.entity.detection.ScoreLevel;
import com.rennovex.car.entity.detection.SysParam;
import com.rennovex.car.entity.vo.DetectionResultVo;
import com.rennovex.car.entity.vo.DetectionVo;
import com.rennovex.car.entity.vo.UploadDetectionCldVo;
import com.rennovex.car.entity.vo.UploadDetectionCliVo;
import com.rennovex.car.entity.vo.UploadDetectionVo;
import com.rennovex.car.ui.activity.more.NLoginActivity;
import com.rennovex.car.ui.activity.other.BluetoothDeviceListActivity;
import com.rennovex.car.ui.adapter.DetectionAdapter;
import com.rennovex.car.ui.view.CustomDialog;
import com.rennovex.car.ui.view.DialogImage;
import com.rennovex.obdapi.OBDClient;
import com.rennovex.obdapi.OBDConnectionListener;
import com.rennovex.obdapi.OBDListener;
import com.rennovex.obdapi.data.CommandType;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.io.File;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 汽车检测
 */
public class DetectionActivity2 extends BaseActivity implements View.OnClickListener, OBDConnectionListener,
        OBDListener, AdapterView.OnItemClickListener {

    private View detection_doing_rl, detection_end_rl;
    private TextView detection_state_tv, detection_score_tv, detection_level_tv, detection_desc_tv, detection_tip_tv,
            detection_operate_tv, detction_progress_tv;
    private Button detection_detect_btn, detection_faultCode_btn, detection_share_btn;
    private ImageView detection_sys_iv;
    private AnimationDrawable adSystem;
    private DatabaseHelper databaseHelper;
    private ProgressBar detection_progress_pb;
    /**
     * True when the car is judged to be moving. Only the speed reply changes it, and only while
     * detectionState is BEGIN or END. It picks run-state or idle thresholds in detectRiskSystem
     * and becomes the car status that is saved and uploaded: 1 for moving, 0 for idle.
     */
    private boolean isRun = true;
    /**
     * Reset to 100 at each run and only lowered after that, by faultBuckleScore and
     * detectRiskSystem. It can drop below zero, so the display, the level lookup and the upload
     * clamp it to 0.
     */
    private float detectionScore = 100;
    /**
     * endCmdCode is the command value of the last risk request queued by doObdScanDatas; its reply
     * ends the run. detectionProgress is the percentage on screen. The handler caps it at 99, and
     * only endDetection shows 100.
     */
    private int endCmdCode = -1, detectionProgress;
    private String licenseKey;
    private Long userID, carID;
    /**
     * Risk command codes already scored in this run. A repeated reply for the same code is not
     * scored or counted toward progress a second time.
     */
    private List<Integer> cmdReceiveList = new ArrayList<Integer>();

    /**
     * Exactly five rows in a fixed order, built once by initSysList: 0 power, 1 chassis, 2 body, 3
     * network, 4 other risks. Every method indexes rows by these positions, and onItemClick maps
     * list positions the same way.
     */
    private List<DetectionVo> detectionDatas;
    private ListView detection_sys_lv;
    private DetectionAdapter detectionAdapter;

    /**
     * The first four lists hold the raw fault codes, sorted by parent system in detectFaultSystem.
     * otherSysList instead holds the scan entries whose values are sent as risk command requests.
     * Its size sets the progress step for each risk reply.
     */
    private List<OBDInfo> bodySysList = new ArrayList<OBDInfo>(),
            chassisSysList = new ArrayList<OBDInfo>(),
            netSysList = new ArrayList<OBDInfo>(),
            powerSysList = new ArrayList<OBDInfo>(),
            otherSysList = new ArrayList<OBDInfo>();

    /**
     * Findings per system. They give the fault counts on the rows, the detail screen contents, the
     * stored result rows and the score-independent fault count. beginDetection clears them, and so
     * does getPreDetectionResult, which then refills them from storage.
     */
    private List<DetectionResultVo> bodySysResultList = new ArrayList<DetectionResultVo>(),
            chassisSysResultList = new ArrayList<DetectionResultVo>(),
            netSysResultList = new ArrayList<DetectionResultVo>(),
            powerSysResultList = new ArrayList<DetectionResultVo>(),
            otherSysResultList = new ArrayList<DetectionResultVo>();

    /**
     * Scratch list handed to the detail screen. onItemClick refills it from one system's findings
     * on each tap.
     */
    private ArrayList<DetectionResultVo> detectionResultList = new ArrayList<DetectionResultVo>();

    /**
     * Upload payload entries. addFaultCodeToUpload resets the list to hold only the fault-code
     * entry, and each later risk command appends its own entry through addRiskToUpload.
     */
    private ArrayList<UploadDetectionCliVo> detectionUploadList = new ArrayList<UploadDetectionCliVo>();

    private ProgressDialog progressDialog;

    /**
     * Message codes for mDetectionHandler and the values of detectionState. Codes 1 to 5 are also
     * the sysType stored on each result and the key used to reload results by system, so
     * renumbering them would stop saved records from matching.
     */
    private final int DETECTION_SYS_POWER = 1, DETECTION_SYS_CHASSIS = 2, DETECTION_SYS_BODY = 3, DETECTION_SYS_NET = 4,
            DETECTION_SYS_OTHER = 5, DETECTION_SYS_BEGIN = 6, DETECTION_SYS_RUNSTATE = 7, DETECTION_SYS_END = 8,
            DETECTION_SYS_CLEAR_FAULTCODE = 9;
    /**
     * Starts at BEGIN, and every handled message overwrites it with that message's code, RUNSTATE
     * included. Since messages are queued, it reflects the last message handled, not the last one
     * posted. Replies are accepted or ignored based on it.
     */
    private int detectionState = DETECTION_SYS_BEGIN;
    private FlowReceiver flowReceiver;
    /**
     * Row states for DetectionVo, as set on detectionDatas entries: untouched, in progress, has
     * findings, finished without findings.
     */
    private final int DETECTION_STATE_DEFAULT = 0;
    private final int DETECTION_STATE_DOING = 1;
    private final int DETECTION_STATE_ERROR = 2;
    private final int DETECTION_STATE_FINISH = 3;

    private CarApplication mApplication;
    /**
     * beginDetectionDate is set when a run starts. endDetectionDate is set when a run ends, or
     * taken from the newest stored record. It is the date that is saved, uploaded and passed to
     * the detail screen.
     */
    private Date beginDetectionDate, endDetectionDate;
    /**
     * Support-sort id used for risk checks, from getDefaultCarCssId. It is -1 when no car or sort
     * row exists, and then risk commands are not scored.
     */
    private long defaultCssId;
    /**
     * isClearFaultCode is set after a successful clear and feeds the stored clear flag.
     * isActivityNotDestroy lets late reloads skip their toast after onDestroy. isDetection is true
     * only during a live run, and worker steps check it to stop after a cancel.
     */
    private boolean isClearFaultCode, isActivityNotDestroy, isDetection;
    /**
     * Level text computed in endDetection. It is stored with the record and sent in the upload.
     */
    private String detectionLevelDesc;

    /**
     * Created with the no-argument constructor during field setup on the main thread, so its
     * messages run on the main looper. Work done in OBD callbacks reaches the views only through
     * this handler.
     */
    private final Handler mDetectionHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The five system codes only relabel the status text and swap the car picture for that
            // system. The row states they show were already set in detectionDatas by the sender.
            switch (msg.what) {
                case DETECTION_SYS_POWER:
                    detection_state_tv.setText("正在检测……");
                    toDetectionView(DETECTION_SYS_POWER);
                    break;
                case DETECTION_SYS_CHASSIS:
                    detection_state_tv.setText("正在检测……");
                    toDetectionView(DETECTION_SYS_CHASSIS);
                    break;
                case DETECTION_SYS_BODY:
                    detection_state_tv.setText("正在检测……");
                    toDetectionView(DETECTION_SYS_BODY);
                    break;
                case DETECTION_SYS_NET:
                    detection_state_tv.setText("正在检测……");
                    toDetectionView(DETECTION_SYS_NET);
                    break;
                case DETECTION_SYS_OTHER:
                    detection_state_tv.setText("正在检测……");
                    toDetectionView(DETECTION_SYS_OTHER);
                    break;
                // Switches from the result layout back to the in-progress layout and zeroes the
                // visible progress for a fresh run.
                case DETECTION_SYS_BEGIN:
                    detection_end_rl.setVisibility(View.GONE);
                    detection_share_btn.setVisibility(View.GONE);
                    detection_tip_tv.setVisibility(View.GONE);
                    detection_doing_rl.setVisibility(View.VISIBLE);

                    detection_progress_pb.setProgress(0);
                    detction_progress_tv.setText("0%");
                    detection_state_tv.setText("正在检查：车辆行驶状态…");
                    detection_operate_tv.setText("取消");
                    toDetectionView(DETECTION_SYS_BEGIN);
                    break;
                // The visible change is only the button label. The shared tail below still sets
                // detectionState to RUNSTATE, which is one of the two states that let the
                // fault-code reply through.
                case DETECTION_SYS_RUNSTATE:
                    detection_operate_tv.setText("取消");
                    break;
                case DETECTION_SYS_END:
                    detectionState = DETECTION_SYS_END;
                    endDetection();
                    break;
                // arg1 carries the clear reply's state, and 1 means success. On success outside a
                // just-finished run, the newest stored record is marked as cleared. The tail then
                // sets detectionState to CLEAR_FAULTCODE, a state saveDetecionRecord also accepts.
                case DETECTION_SYS_CLEAR_FAULTCODE:
                    if (msg.arg1 == 1) {
                        if (detectionState != DETECTION_SYS_END)
                            savePreDetectionResult();
                        getAlertDialog("清除故障码成功，请重新检测！", "").show();
                        isClearFaultCode = true;
                        detection_faultCode_btn.setVisibility(View.GONE);
                    } else {
                        getAlertDialog("清除故障码失败，请重试！", "").show();
                        isClearFaultCode = false;
                    }
                    break;
            }
            // Runs for every message. Progress of 100 or more is rewritten to 99 in the field
            // itself. For example, 80 plus 20 from otherNoProblemDetection gives 100, which shows
            // as 99 until endDetection writes 100 to the views.
            detectionState = msg.what;
            detectionProgress = detectionProgress >= 100 ? 99 : detectionProgress;
            detection_progress_pb.setProgress(detectionProgress);
            detction_progress_tv.setText(detectionProgress + "%");
            detectionAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Sets isActivityNotDestroy before anything can post the delayed reload, and builds views
     * before initDatas, because initSysList and checkRun write to those views at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActivityNotDestroy = true;
        baseSetBodyView(R.layout.detection2, true);
        setTitleText("汽车检测");
        setBtnLeftVisiable(true);
        setBtnLeftOnClickListener(this);
        setBtnRightVisiable(true);
        setBtnRightText("历史记录");
        setBtnRightOnClickListener(this);
        initViews();
        initDatas();
    }

    private void initViews() {
        detection_doing_rl = findViewById(R.id.detection_doing_rl);
        detection_end_rl = findViewById(R.id.detection_end_rl);
        detection_sys_iv = (ImageView) findViewById(R.id.detection_sys_iv);
        detection_state_tv = (TextView) findViewById(R.id.detection_state_tv);
        detection_operate_tv = (TextView) findViewById(R.id.detection_operate_tv);
        detection_progress_pb = (ProgressBar) findViewById(R.id.detection_progress_pb);
        detection_score_tv = (TextView) findViewById(R.id.detection_score_tv);
        detection_level_tv = (TextView) findViewById(R.id.detection_level_tv);
        detection_detect_btn = (Button) findViewById(R.id.detection_detect_btn);
        detection_faultCode_btn = (Button) findViewById(R.id.detection_faultCode_btn);
        detection_desc_tv = (TextView) findViewById(R.id.detection_desc_tv);
        detection_tip_tv = (TextView) findViewById(R.id.detection_tip_tv);
        detection_share_btn = (Button) findViewById(R.id.detection_share_btn);
        detection_sys_lv = (ListView) findViewById(R.id.detection_sys_lv);
        detction_progress_tv = (TextView) findViewById(R.id.detction_progress_tv);

        detection_detect_btn.setOnClickListener(this);
        detection_faultCode_btn.setOnClickListener(this);
        detection_share_btn.setOnClickListener(this);
        detection_operate_tv.setOnClickListener(this);
        detection_sys_lv.setOnItemClickListener(this);
    }

    /**
     * Registers this activity with the shared OBD client for both data and connection events,
     * lowers the request timeout to 1000 and turns fast mode on. onDestroy sets them back to 500
     * and off.
     */
    private void initDatas() {
        mApplication = (CarApplication) getApplication();

        OBDClient.getInstance().registerOBDListener(this);
        OBDClient.getInstance().registerOBDConnectionListener(this);
        OBDClient.getInstance().setRequestTimeout(1000);
        OBDClient.getInstance().setFastMode(true);
        IntentFilter flowFilter = new IntentFilter();
        // The receiver for this action is unregistered in onDestroy, so the two must stay paired.
        flowFilter.addAction("com.rennovex.car.flow.end");
        flowReceiver = new FlowReceiver();
        registerReceiver(flowReceiver, flowFilter);

        // The sort id is taken once here, and again only when login returns through
        // onActivityResult.
        defaultCssId = getDefaultCarCssId();

        // Used as a busy indicator while connecting. The connection callbacks show and dismiss it.
        progressDialog = new DialogImage(this);

        detectionDatas = new ArrayList<DetectionVo>();
        licenseKey = ((CarApplication) getApplication()).getLicenseKey();
        userID = DataTypeUtil.getLong(((CarApplication) getApplication()).getUserID());
        // carID is -1 when there is no current car or it has no id. That -1 is sent as is in the
        // upload.
        carID = DataManager.current_car == null ? -1l
                : (DataManager.current_car.getCarId() == null ? -1l : DataManager.current_car.getCarId());

        // initSysList must come first: checkRun can reach beginDetection or getPreDetectionResult,
        // and both index rows 0 to 4.
        initSysList();
        checkRun();
        checkDetectionHistory();
    }

    /**
     * Decides how to start. If Bluetooth is off, it shows the last stored result and asks to
     * enable Bluetooth with request code 12, and onActivityResult calls this again on success. If
     * there is no connection, it shows the last result and connects to the saved address, and
     * connectionSuccessful then starts the run. If already connected, it starts at once.
     */
    private void checkRun() {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            getPreDetectionResult();
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 12);
        } else if (!OBDClient.getInstance().isConnected()) {
            getPreDetectionResult();
            String address = SharePreferencesHelper.getInstance(this).getString("bluetooth_address", "");
            if (!StringUtil.isNullOrEmpty(address))
                OBDClient.getInstance().connect(address);
            else
                showTips("请先连接设备，谢谢！");
        } else {
            beginDetection();
        }
    }

    /**
     * Like checkRun, but with no saved address it offers the device picker, and when connected but
     * logged out it offers login first. Either dialog can still lead to beginDetection.
     */
    private void checkConnection() {
        if (!OBDClient.getInstance().isConnected()) {
            String address = SharePreferencesHelper.getInstance(this).getString("bluetooth_address", "");
            if (!StringUtil.isNullOrEmpty(address))
                OBDClient.getInstance().connect(address);
            else
                obdConnectionDialog();
        } else if (!mApplication.isLogin()) {
            loginDialog();
        } else {
            beginDetection();
        }
    }

    private void requestSpeedCmd() {
        OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_CAR_SPEED);
    }

    private void requestFaultCmd() {
        OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_FAULT_CODE);
    }

    private void requestClearFaultCmd() {
        // The reply comes back as COMMAND_OBD_CLEAN_ONE_FAULT_CODE and is turned into a
        // CLEAR_FAULTCODE message for the handler.
        OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_CLEAN_ONE_FAULT_CODE);
    }

    /**
     * Starts the risk stage. The OTHER message, once handled, sets detectionState to OTHER, which
     * the scan reply needs before onReciverOBDData accepts it. A cached scan from DataManager
     * skips the request and is processed directly.
     */
    private void requestScanCmd() {
        detectionDatas.get(4).setState(DETECTION_STATE_DOING);
        mDetectionHandler.sendEmptyMessage(DETECTION_SYS_OTHER);
        if (DataManager.obdScanData != null) {
            doObdScanDatas(DataManager.obdScanData);
        } else {
            OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_CAR_CONFIG_SCAN);
        }
    }

    /**
     * Any speed above 0 counts as moving, but isRun changes only while detectionState is BEGIN or
     * END. The RUNSTATE message posted next is what lets the following fault-code reply through,
     * since that reply is accepted only in BEGIN or RUNSTATE.
     */
    private void checkDrivingState(int speed) {
        if (speed > 0) {
            if (detectionState == DETECTION_SYS_BEGIN || detectionState == DETECTION_SYS_END)
                isRun = true;
        } else {
            if (detectionState == DETECTION_SYS_BEGIN || detectionState == DETECTION_SYS_END)
                isRun = false;
        }
        mDetectionHandler.sendEmptyMessage(DETECTION_SYS_RUNSTATE);
        requestFaultCmd();
    }

    /**
     * Puts every piece of per-run state back to its start value, so nothing from an earlier run or
     * a reload leaks into scoring or the upload. Clearing queued commands drops replies still
     * expected from a previous run. Re-registering the listener undoes the unregister done by
     * cancelDeteion.
     */
    private void beginDetection() {
        detectionScore = 100;
        isDetection = true;
        isClearFaultCode = false;
        beginDetectionDate = new Date();
        detectionProgress = 0;
        detectionDatas.get(0).setState(DETECTION_STATE_DEFAULT);
        detectionDatas.get(1).setState(DETECTION_STATE_DEFAULT);
        detectionDatas.get(2).setState(DETECTION_STATE_DEFAULT);
        detectionDatas.get(3).setState(DETECTION_STATE_DEFAULT);
        detectionDatas.get(4).setState(DETECTION_STATE_DEFAULT);

        powerSysList.clear();
        chassisSysList.clear();
        bodySysList.clear();
        netSysList.clear();
        otherSysList.clear();

        powerSysResultList.clear();
        chassisSysResultList.clear();
        bodySysResultList.clear();
        netSysResultList.clear();
        otherSysResultList.clear();

        detectionResultList.clear();

        cmdReceiveList.clear();
        detectionUploadList.clear();

        // 检测开始，设置车辆状态
        detectionState = DETECTION_SYS_BEGIN;
        // The handler switches to the in-progress layout. detectionState was set just above so
        // that the speed reply, which may arrive before this message is handled, is already
        // accepted.
        mDetectionHandler.sendEmptyMessage(detectionState);

        OBDClient.getInstance().removeAllRequestCmd();
        OBDClient.getInstance().registerOBDListener(this);

        // Starts the reply chain: speed, then fault codes, then the risk scan.
        requestSpeedCmd();
    }

    /**
     * Shows the finished view. The level must be computed before asyncSaveDetectionRecord, because
     * the save and upload read detectionLevelDesc and the final score.
     */
    private void endDetection() {
        endDetectionDate = new Date();
        // Whole seconds, truncated. For example, 186,200 ms between start and end gives 186.
        long second = (endDetectionDate.getTime() - beginDetectionDate.getTime()) / 1000l;
        detection_doing_rl.setVisibility(View.GONE);
        detection_end_rl.setVisibility(View.VISIBLE);
        detection_share_btn.setVisibility(View.VISIBLE);
        detection_tip_tv.setVisibility(View.VISIBLE);

        detection_progress_pb.setProgress(100);
        detction_progress_tv.setText("100%");
        detectionLevelDesc = getScoreLevel(detectionScore);
        detection_level_tv.setText(detectionLevelDesc);
        // DecimalFormat("0") rounds half-even, so 87.5 shows 88 and 86.5 shows 86. A negative
        // score shows 0.
        detection_score_tv.setText((detectionScore < 0 ? 0 : new DecimalFormat("0").format(detectionScore)) + "");
        detection_desc_tv.setText("检测完成共耗时" + second + "秒");
        detection_operate_tv.setText("重新检测");
        detection_detect_btn.setText("重新检测");
        detection_tip_tv.setText("注：检测结果仅供参考，如有疑问请详询专业检测机构");

        isDetection = false;

        // The clear-fault button appears only when one of the four fault-code systems has
        // findings. Findings in other risks alone do not show it.
        if (powerSysResultList.isEmpty() && chassisSysResultList.isEmpty() && bodySysResultList.isEmpty()
                && netSysResultList.isEmpty()) {
            detection_faultCode_btn.setVisibility(View.GONE);
        } else {
            detection_faultCode_btn.setVisibility(View.VISIBLE);
        }
        asyncSaveDetectionRecord();
    }

    /**
     * Clamps the score at 0, then returns the description of the first stored level whose
     * inclusive min to max range holds it. As a side effect it colours the score and level views.
     * A level with a null description returns an empty string and changes no colours. No matching
     * level, or a query error, also returns an empty string.
     */
    private String getScoreLevel(float detectionScore) {
        try {
            detectionScore = detectionScore < 0 ? 0 : detectionScore;
            List<ScoreLevel> scoreLevelList = getDatabaseHelper().getScoreLevelDao().queryForAll();
            for (ScoreLevel scoreLevel : scoreLevelList) {
                // Both bounds are inclusive. If two stored ranges share an edge, such as 60 to 80
                // and 80 to 100, a score of 80 gets whichever level the query returns first.
                if (detectionScore >= scoreLevel.getMinScore() && detectionScore <= scoreLevel.getMaxScore()) {
                    if (scoreLevel.getScoreLeveDesc() == null)
                        return "";
                    if ("良好".equals(scoreLevel.getScoreLeveDesc())) {
                        detection_score_tv.setBackgroundResource(R.drawable.detection_score_green_bg);
                        detection_level_tv.setTextColor(Color.parseColor("#B7D238"));
                    } else if ("及格".equals(scoreLevel.getScoreLeveDesc())) {
                        detection_score_tv.setBackgroundResource(R.drawable.detection_score_orange_bg);
                        detection_level_tv.setTextColor(Color.parseColor("#FEB500"));
                    } else {
                        detection_score_tv.setBackgroundResource(R.drawable.detection_score_red_bg);
                        detection_level_tv.setTextColor(Color.parseColor("#FE1E00"));
                    }
                    return scoreLevel.getScoreLeveDesc();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * During a run it sets the animation list for the system and starts it. Otherwise it sets the
     * static picture. Only codes 1 to 6 change the picture. The handler calls this only with those
     * codes, so RUNSTATE and the end code never reach it.
     */
    private void toDetectionView(int type) {
        detection_sys_iv.clearAnimation();
        if (isDetection) {
            switch (type) {
                case DETECTION_SYS_POWER:
                    detection_sys_iv.setBackgroundResource(R.anim.detection_car_power_sys);
                    break;
                case DETECTION_SYS_CHASSIS:
                    detection_sys_iv.setBackgroundResource(R.anim.detection_car_chassis_sys);
                    break;
                case DETECTION_SYS_BODY:
                    detection_sys_iv.setBackgroundResource(R.anim.detection_car_body_sys);
                    break;
                case DETECTION_SYS_NET:
                    detection_sys_iv.setBackgroundResource(R.anim.detection_car_net_sys);
                    break;
                case DETECTION_SYS_OTHER:
                    detection_sys_iv.setBackgroundResource(R.anim.detection_car_other_sys);
                    break;
                case DETECTION_SYS_BEGIN:
                    detection_sys_iv.setBackgroundResource(R.anim.detection_car_all_sys);
                    break;
            }
            // The cast holds because every running-case resource above is an animation list. A
            // code with no matching case would leave the previous background in place.
            adSystem = (AnimationDrawable) detection_sys_iv.getBackground();
            adSystem.start();
        } else {
            switch (type) {
                case DETECTION_SYS_POWER:
                    detection_sys_iv.setBackgroundResource(R.drawable.car_power_sys_bg);
                    break;
                case DETECTION_SYS_CHASSIS:
                    detection_sys_iv.setBackgroundResource(R.drawable.car_chassis_sys_bg);
                    break;
                case DETECTION_SYS_BODY:
                    detection_sys_iv.setBackgroundResource(R.drawable.car_body_sys_bg);
                    break;
                case DETECTION_SYS_NET:
                    detection_sys_iv.setBackgroundResource(R.drawable.car_net_sys_bg);
                    break;
                case DETECTION_SYS_OTHER:
                    detection_sys_iv.setBackgroundResource(R.drawable.car_other_sys_bg);
                    break;
                case DETECTION_SYS_BEGIN:
                    detection_sys_iv.setBackgroundResource(R.drawable.car_all_sys_bg);
                    break;
            }
        }
    }

    /**
     * Appends the five rows in the order that every index in this file relies on. It is called
     * once, from initDatas, and a second call would add five more rows.
     */
    private void initSysList() {
        detection_end_rl.setVisibility(View.GONE);
        detection_share_btn.setVisibility(View.GONE);
        detection_tip_tv.setVisibility(View.GONE);

        detection_progress_pb.setProgress(0);
        detection_state_tv.setText("为您的爱车进行全方位的检测！");
        DetectionVo detection = new DetectionVo("动力系统", R.drawable.car_power_sys_icon, DETECTION_SYS_POWER);
        detectionDatas.add(detection);
        detection = new DetectionVo("底盘系统", R.drawable.car_chassis_sys_icon, DETECTION_SYS_CHASSIS);
        detectionDatas.add(detection);
        detection = new DetectionVo("车身系统", R.drawable.car_body_sys_icon, DETECTION_SYS_BODY);
        detectionDatas.add(detection);
        detection = new DetectionVo("网络系统", R.drawable.car_net_sys_icon, DETECTION_SYS_NET);
        detectionDatas.add(detection);
        detection = new DetectionVo("其他风险", R.drawable.car_other_sys_icon, DETECTION_SYS_OTHER);
        detectionDatas.add(detection);

        if (detectionAdapter == null) {
            detectionAdapter = new DetectionAdapter(this, detectionDatas);
            detection_sys_lv.setAdapter(detectionAdapter);
            ListUtil.setListViewHeight(detection_sys_lv);
        } else {
            detectionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the history button when no stored check record exists. A database error leaves the
     * button as it is.
     */
    private void checkDetectionHistory() {
        try {
            if (getDatabaseHelper().getCarCheckRecordDao().countOf() <= 0)
                setBtnRightVisiable(false);
            else
                setBtnRightVisiable(true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel shows the last stored result. Connect opens the device picker with request code 0;
     * nothing in onActivityResult handles that code, so the chosen device takes effect only
     * through the OBD client's own connection callbacks.
     */
    private void obdConnectionDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setTitleText("OBD设备连接");
        dialog.setContentText("是否连接OBD设备？");
        dialog.setBtnSureText("连接");
        dialog.setBtnCancelText("取消");

        dialog.setBtnCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    getPreDetectionResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setBtnSureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivityForResult(new Intent(DetectionActivity2.this, BluetoothDeviceListActivity.class), 0);
            }
        });
        dialog.show();
    }

    /**
     * Cancel still starts a run with the current defaultCssId. Login asks the login screen to
     * return with the detection result code, and onActivityResult then refreshes the sort id and
     * starts the run.
     */
    private void loginDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setTitleText("登录");
        dialog.setContentText("是否进行登录？");
        dialog.setBtnSureText("登录");
        dialog.setBtnCancelText("取消");

        dialog.setBtnCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showTips("不登录注册车辆,检测以通用标准进行!");
                beginDetection();
            }
        });
        dialog.setBtnSureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent loginIntent = new Intent();
                loginIntent.setClass(DetectionActivity2.this, NLoginActivity.class);
                loginIntent.putExtra("dest_intent", GlobalData.INTENT_DETECTION);
                startActivityForResult(loginIntent, 0);
            }
        });
        dialog.show();
    }

    /**
     * Each action that talks to the device first checks the connection and otherwise only shows a
     * tip. The fault-clear and restart paths re-register the listener, because a cancel may have
     * removed it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detection_detect_btn:
                if (OBDClient.getInstance().isConnected()) {
                    beginDetection();
                } else {
                    showTips("请先连接设备，谢谢！");
                }
                break;
            case R.id.detection_faultCode_btn:
                if (OBDClient.getInstance().isConnected()) {
                    OBDClient.getInstance().registerOBDListener(this);
                    requestClearFaultCmd();
                } else {
                    showTips("请先连接设备，谢谢！");
                }
                break;
            case R.id.detection_operate_tv:
                if (OBDClient.getInstance().isConnected()) {
                    // The same view acts as Cancel during a run and as Restart afterwards.
                    // isDetection decides which.
                    if (isDetection) {
                        cancelDeteion();
                    } else {
                        OBDClient.getInstance().registerOBDListener(this);
                        beginDetection();
                    }
                } else {
                    showTips("请先连接设备，谢谢！");
                }
                break;
            case R.id.detection_share_btn:
                share();
                break;
            case R.id.btn_topbar_left:
                finish();
                break;
            case R.id.btn_topbar_right:
                toActivity(DetectionHistoryActivity.class);
                break;
        }
    }

    /**
     * Does nothing once the run has ended. Otherwise it stops listening, so later replies are
     * ignored, and clears isDetection, so detectFaultSystem returns at its next check. It marks
     * the current row from its partial findings, then shows the newest stored record in place of
     * the partial run. onDestroy and connectionFailed also call it.
     */
    private void cancelDeteion() {
        if (detectionState != DETECTION_SYS_END) {
            OBDClient.getInstance().unRegisterOBDListener(this);
            isDetection = false;
            detection_operate_tv.setText("重新检测");
            detection_state_tv.setText("手动取消，检测未完成");
            // detectionState is the last handled message. If that is BEGIN or RUNSTATE, no case
            // matches and only the reload below runs.
            switch (detectionState) {
                case DETECTION_SYS_POWER:
                    if (!powerSysResultList.isEmpty()) {
                        detectionDatas.get(0).setState(DETECTION_STATE_ERROR);
                        detectionDatas.get(0).setFaultCount(powerSysResultList.size());
                    } else {
                        detectionDatas.get(0).setState(DETECTION_STATE_DEFAULT);
                    }
                    mDetectionHandler.sendEmptyMessage(DETECTION_SYS_POWER);
                    break;
                case DETECTION_SYS_CHASSIS:
                    if (!chassisSysResultList.isEmpty()) {
                        detectionDatas.get(1).setState(DETECTION_STATE_ERROR);
                        detectionDatas.get(1).setFaultCount(chassisSysResultList.size());
                    } else {
                        detectionDatas.get(1).setState(DETECTION_STATE_DEFAULT);
                    }
                    mDetectionHandler.sendEmptyMessage(DETECTION_SYS_CHASSIS);
                    break;
                case DETECTION_SYS_BODY:
                    if (!bodySysResultList.isEmpty()) {
                        detectionDatas.get(2).setState(DETECTION_STATE_ERROR);
                        detectionDatas.get(2).setFaultCount(bodySysResultList.size());
                    } else {
                        detectionDatas.get(2).setState(DETECTION_STATE_DEFAULT);
                    }
                    break;
                case DETECTION_SYS_NET:
                    if (!netSysResultList.isEmpty()) {
                        detectionDatas.get(3).setState(DETECTION_STATE_ERROR);
                        detectionDatas.get(3).setFaultCount(netSysResultList.size());
                    } else {
                        detectionDatas.get(3).setState(DETECTION_STATE_DEFAULT);
                    }
                    mDetectionHandler.sendEmptyMessage(DETECTION_SYS_NET);
                    break;
                case DETECTION_SYS_OTHER:
                    if (!otherSysResultList.isEmpty()) {
                        detectionDatas.get(4).setState(DETECTION_STATE_ERROR);
                        detectionDatas.get(4).setFaultCount(otherSysResultList.size());
                    } else {
                        detectionDatas.get(4).setState(DETECTION_STATE_DEFAULT);
                    }
                    mDetectionHandler.sendEmptyMessage(DETECTION_SYS_OTHER);
                    break;
            }
            // Delayed by 200 ms, so the row message posted above is handled before
            // getPreDetectionResult clears the lists and resets every row.
            mDetectionHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    getPreDetectionResult();
                }
            }, 200);
        }
    }

    /**
     * Positions 0 to 4 match the row order. A row with no findings opens nothing. The date shown
     * is the end date, or the start date when the end date's string is empty.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        detectionResultList.clear();
        switch (position) {
            case 0:
                if (!powerSysResultList.isEmpty())
                    detectionResultList.addAll(0, powerSysResultList);
                else
                    return;
                break;
            case 1:
                if (!chassisSysResultList.isEmpty())
                    detectionResultList.addAll(0, chassisSysResultList);
                else
                    return;
                break;
            case 2:
                if (!bodySysResultList.isEmpty())
                    detectionResultList.addAll(0, bodySysResultList);
                else
                    return;
                break;
            case 3:
                if (!netSysResultList.isEmpty())
                    detectionResultList.addAll(0, netSysResultList);
                else
                    return;
                break;
            case 4:
                if (!otherSysResultList.isEmpty())
                    detectionResultList.addAll(0, otherSysResultList);
                else
                    return;
                break;

            default:
                break;
        }
        Intent intentDetail = new Intent(this, DetectionDetailActivity2.class);
        intentDetail.putExtra("Date", StringUtil.isNullOrEmpty(DataTypeUtil.getDateString(endDetectionDate)) ? DataTypeUtil.getDateString(beginDetectionDate)
                : DataTypeUtil.getDateString(endDetectionDate));
        intentDetail.putParcelableArrayListExtra("ResultList", detectionResultList);
        startActivity(intentDetail);
    }

    /**
     * Builds a send intent with a fixed promotional text and a file Uri for share.png in a folder
     * at the external storage root. This method only calls the screenshot helper and does not
     * create the file itself.
     */
    private void share() {
        ScreenShotUtil.shoot(this);
        File sdCardDir = Environment.getExternalStorageDirectory();// 获取根目录
        File saveDir = new File(sdCardDir.getAbsolutePath(), "rennovex_car");
        File saveFile = new File(saveDir, "share.png");
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.setType("image/*");
        intentShare.putExtra(Intent.EXTRA_SUBJECT, "汽车精灵");

        String extraText = "油耗特么高？爱车是林妹纸，娇气又毛病不断？故障是火星文？半路抛锚和维修师傅鸡同鸭 讲？坑爹的保养项目特么多……我有开车好助手#汽车精灵#APP，车况自检、故障扫描、油耗分析，保养建议……够实用推荐给车友你，下载地址 http://www.carcheck.example/download.html ";

        intentShare.putExtra(Intent.EXTRA_TEXT, extraText);
        intentShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(saveFile));
        intentShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intentShare, "分享"));
    }

    /**
     * Builds a summary of the default car's brand, series and model (when a default car exists),
     * the end date, the number of fault findings from the four fault-code systems, and the number
     * of risk findings.
     */
    private void share2() {
        ScreenShotUtil.shoot(this);
        File sdCardDir = Environment.getExternalStorageDirectory();// 获取根目录
        String text = "";
        try {
            int fuCount = bodySysResultList.size() + netSysResultList.size() + chassisSysResultList.size()
                    + powerSysResultList.size();
            int riCount = otherSysResultList.size();
            List<Car> cardefault = getDatabaseHelper().getCarDao().queryForFieldValues(
                    DataUtil.getQueryMap("CARDEFAULT", 1));
            if (!DataUtil.isListEmptyOrNull(cardefault)) {
                text = "汽车型号：" + cardefault.get(0).getCarBrand() + "/" + cardefault.get(0).getCarSet() + "/" + cardefault.get(0).getCarModel()
                        + "，检测时间：" + DataTypeUtil.getDateString(endDetectionDate) + ",评级指数： 故障" + fuCount + "条，风险"
                        + riCount + "条";
            } else {
                text = "检测时间：" + DataTypeUtil.getDateString(endDetectionDate) + ",评级指数： 故障" + fuCount + "条，风险"
                        + riCount + "条";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isActivityNotDestroy is cleared before cancelDeteion, so the delayed reload it posts shows
     * no toast. The OBD client settings changed in initDatas are put back, and the receiver
     * registered there is unregistered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityNotDestroy = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        cancelDeteion();
        OBDClient.getInstance().removeAllRequestCmd();
        OBDClient.getInstance().unRegisterOBDListener(this);
        OBDClient.getInstance().unRegisterOBDConnectionListener(this);
        OBDClient.getInstance().setRequestTimeout(500);
        OBDClient.getInstance().setFastMode(false);
        OBDClient.getInstance().removeAllRequestCmd();
        unregisterReceiver(flowReceiver);
    }

    /**
     * Moves the database writes and the HTTP upload off the main thread, where Android refuses
     * network calls. Any failure is only printed.
     */
    private void asyncSaveDetectionRecord() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    saveDetecionRecord();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The switch is on resultCode, so any screen that returns the detection code refreshes the
     * sort id and starts a run, whatever the request code was. Request 12 is the Bluetooth enable
     * prompt from checkRun.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case GlobalData.INTENT_DETECTION:
                defaultCssId = getDefaultCarCssId();
                beginDetection();
                break;
        }
        if (requestCode == 12 && resultCode == RESULT_OK) {
            checkRun();
        }
    }

    /**
     * Registered for the flow-end action in initDatas and unregistered in onDestroy. Its onReceive
     * has an empty body, so the broadcast changes nothing in this activity.
     */
    private class FlowReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Created lazily from the application context and then reused for every query in this
     * activity.
     */
    private DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        }
        return databaseHelper;
    }

    /**
     * The UI work is posted with runOnUiThread, so the dialog and toast run on the main thread
     * whichever thread the OBD client calls from. The same holds for the other three connection
     * callbacks.
     */
    @Override
    public void connecting() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                showTips("连接L-CAR中...");
            }
        });
    }

    /**
     * A failed connect also runs cancelDeteion, which shows the newest stored record if a run was
     * under way.
     */
    @Override
    public void connectionFailed(Exception e) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showTips("连接失败！");
                cancelDeteion();
            }
        });
    }

    /**
     * Completes the connect started by checkRun or checkConnection by starting the run. Any other
     * successful connect also starts one.
     */
    @Override
    public void connectionSuccessful() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showTips("已连接L-CAR");
                beginDetection();
            }
        });
    }

    /**
     * Only hides the busy dialog and shows a tip. Run state is left as it was.
     */
    @Override
    public void connectionClosed() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showTips("连接已关闭！");
            }
        });
    }

    /**
     * Routes each reply by command type. It returns false for every non-null reply and true only
     * for null. The speed case returns early but also yields false.
     */
    @Override
    public boolean onReciverOBDData(OBDData obdData) {
        boolean isPass = true;
        if (obdData != null) {
            switch (obdData.getCommandType()) {
                case CommandType.COMMAND_OBD_CAR_SPEED:
                    if (detectionState == DETECTION_SYS_BEGIN) {
                        // Only the first info value is read, parsed as a double and truncated to
                        // int. For example, 0.6 becomes 0, which counts as standing still.
                        checkDrivingState(DataTypeUtil.getDouble(obdData.getObdInfos().get(0).getValue()).intValue());
                        return false;
                    }
                    break;
                case CommandType.COMMAND_OBD_FAULT_CODE:
                    try {
                        // Fault codes are taken only right after the speed step. Once the risk
                        // stage sets OTHER, a late fault reply is ignored here and also inside
                        // detectFaultSystem.
                        if (detectionState == DETECTION_SYS_BEGIN || detectionState == DETECTION_SYS_RUNSTATE) {
                            detectFaultSystem(obdData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CommandType.COMMAND_OBD_CLEAN_ONE_FAULT_CODE:
                    Message faultMsg = new Message();
                    faultMsg.what = DETECTION_SYS_CLEAR_FAULTCODE;
                    faultMsg.arg1 = obdData.getState();
                    mDetectionHandler.sendMessage(faultMsg);
                    break;
                case CommandType.COMMAND_OBD_CAR_CONFIG_SCAN:
                    // The reply is cached in DataManager, so later runs use it through
                    // requestScanCmd instead of asking again.
                    if (detectionState == DETECTION_SYS_OTHER) {
                        DataManager.initObdScanData(obdData);
                        doObdScanDatas(obdData);
                    }
                    break;
                default:
                    // Risk replies are command codes from 0x1C up with state 1, each scored once
                    // per run. The progress step is the integer part of 20 / n, plus one when
                    // rounding does not raise it. With n = 3: step 6, round(6.67) = 7, so +7 each
                    // for 21 in total. With n = 4: step 5, round 5, so +6 each for 24 in total.
                    if (obdData.getCommandType() >= 0x1C && obdData.getState() == 1
                            && !cmdReceiveList.contains(obdData.getCommandType())) {
                        try {
                            // After a cancel, a risk reply returns before scoring and before it is
                            // recorded in cmdReceiveList.
                            if (!isDetection)
                                return false;
                            detectRiskSystem(obdData, defaultCssId);
                            int step = (20 / otherSysList.size());
                            int otherDetectionProgress = Math.round(20f / otherSysList.size());
                            detectionProgress += otherDetectionProgress <= step ? otherDetectionProgress + 1
                                    : otherDetectionProgress;
                            mDetectionHandler.sendEmptyMessage(DETECTION_SYS_OTHER);
                            // Blocks the calling thread for 500 ms after each risk reply.
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Recorded even when scoring threw, so a failing command is not retried on
                        // a repeated reply.
                        cmdReceiveList.add(obdData.getCommandType());
                    }

                    // Checked for every reply that reaches this branch, whatever its state, so the
                    // reply for the last queued code ends the run even when it reports failure.
                    // Pending requests are dropped, row 4 is set to findings or finished, and then
                    // END is posted.
                    if (obdData.getCommandType() == endCmdCode) {
                        OBDClient.getInstance().removeAllRequestCmd();
                        if (!otherSysResultList.isEmpty()) {
                            detectionDatas.get(4).setState(DETECTION_STATE_ERROR);
                            detectionDatas.get(4).setFaultCount(otherSysResultList.size());
                            mDetectionHandler.sendEmptyMessage(DETECTION_SYS_OTHER);
                        } else {
                            otherNoProblemDetection();
                        }
                        mDetectionHandler.sendEmptyMessage(DETECTION_SYS_END);
                    }
                    break;
            }
            isPass = false;
        }
        return isPass;
    }

    /**
     * With state 1, each info value is a risk command code. Codes whose check-list status is 1 or
     * 2 are queued. When none qualify, or the scan failed, the risk row finishes at once and the
     * run ends.
     */
    private void doObdScanDatas(OBDData obdData) {
        if (obdData.getState() == 1) {
            for (OBDInfo obdInfo : obdData.getObdInfos()) {
                if (getDetectionState(DataTypeUtil.getInteger(obdInfo.getValue()))) {
                    otherSysList.add(obdInfo);
                }
            }

            for (OBDInfo cmdInfo : otherSysList) {
                OBDClient.getInstance().requestOBDData(DataTypeUtil.getInteger(cmdInfo.getValue()));
            }
            if (!otherSysList.isEmpty()) {
                // The run ends on the reply for this last code, so it ends only if that reply
                // arrives.
                endCmdCode = DataTypeUtil.getInteger(otherSysList.get(otherSysList.size() - 1).getValue());
            } else {
                otherNoProblemDetection();
                mDetectionHandler.sendEmptyMessage(DETECTION_SYS_END);
            }
        } else {
            otherNoProblemDetection();
            mDetectionHandler.sendEmptyMessage(DETECTION_SYS_END);
        }
    }

    private void faultNoProblemDetection() {
        // Used when fault checking is turned off or has no configuration. Progress jumps to 80 and
        // all five rows read finished. requestScanCmd then puts row 4 back to in progress for the
        // risk stage.
        detectionProgress = 80;
        detectionDatas.get(0).setState(DETECTION_STATE_FINISH);
        mDetectionHandler.sendEmptyMessage(DETECTION_SYS_POWER);
        detectionDatas.get(1).setState(DETECTION_STATE_FINISH);
        mDetectionHandler.sendEmptyMessage(DETECTION_SYS_CHASSIS);
        detectionDatas.get(2).setState(DETECTION_STATE_FINISH);
        mDetectionHandler.sendEmptyMessage(DETECTION_SYS_BODY);
        detectionDatas.get(3).setState(DETECTION_STATE_FINISH);
        mDetectionHandler.sendEmptyMessage(DETECTION_SYS_NET);
        detectionDatas.get(4).setState(DETECTION_STATE_FINISH);
        mDetectionHandler.sendEmptyMessage(DETECTION_SYS_OTHER);
    }

    private void otherNoProblemDetection() {
        // Adds 20. From 80 this reaches 100, which the handler shows as 99 until endDetection.
        detectionProgress = detectionProgress += 20;
        detectionDatas.get(4).setState(DETECTION_STATE_FINISH);
        mDetectionHandler.sendEmptyMessage(DETECTION_SYS_OTHER);
    }

    /**
     * Builds the check-list key from the code in upper-case hex after the fixed "0x00" prefix: 28
     * gives "1c", then "1C", then "0x001C". Returns true only when the first matching row has
     * status 1 or 2; a missing row or a query error returns false.
     */
    private boolean getDetectionState(int cmdCode) {
        try {
            Map<String, Object> queryCheckListMap = new HashMap<String, Object>();
            queryCheckListMap.put("CLI_CCOMMAND", "0x00" + Integer.toHexString(cmdCode).toUpperCase());
            List<CheckList> checkListList = getDatabaseHelper().getCheckListDao().queryForFieldValues(
                    queryCheckListMap);
            if (checkListList != null && !checkListList.isEmpty()) {
                int status = checkListList.get(0).getStatus();
                if (status == 1 || status == 2) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void detectFaultSystem(OBDData faultObdData) throws Exception {
        // Guards against a fault reply that arrives after the risk stage has started or the run
        // has ended.
        if (detectionState == DETECTION_SYS_END || detectionState == DETECTION_SYS_OTHER)
            return;

        // 0x16 is 22, so this is the same key getDetectionState would build for the fault command.
        List<CheckList> cli16List = getDatabaseHelper().getCheckListDao().queryForFieldValues(
                DataUtil.getQueryMap("CLI_CCOMMAND", "0x0016"));

        if (!DataUtil.isListEmptyOrNull(cli16List)) {
            // Status 0 or 3 skips fault scoring entirely and goes straight to the risk stage, the
            // same as a missing row. Detail rows use the same status rule.
            if (cli16List.get(0).getStatus() == 0 || cli16List.get(0).getStatus() == 3) {
                faultNoProblemDetection();
                requestScanCmd();
                return;
            }

            // ScorePer is stored as a percentage. For example, 80 gives a factor of 0.8.
            float cli16Score = cli16List.get(0).getScorePer() / 100.0f;
            long cli16ID = cli16List.get(0).getAutoID();
            List<CheckListDetail> cld16List = getDatabaseHelper().getCheckListDetailDao().queryForFieldValues(
                    DataUtil.getQueryMap("CLD_CLIID", cli16List.get(0).getAutoID()));
            if (!DataUtil.isListEmptyOrNull(cld16List)) {
                long cld16ID = cld16List.get(0).getAutoID();
                // The fault codes are added to the upload before the detail status check, so they
                // are sent even when scoring is turned off.
                addFaultCodeToUpload(faultObdData, cli16ID, cld16ID);
                if (cld16List.get(0).getStatus() == 0 || cld16List.get(0).getStatus() == 3) {
                    faultNoProblemDetection();
                    requestScanCmd();
                    return;
                }

                float cld16Score = cld16List.get(0).getScorePer() / 100.0f;
                // The weight applied to every fault deduction. For example, 0.8 × 0.5 gives 0.4.
                float linkScore = cli16Score * cld16Score;

                List<OBDInfo> faultCodes = faultObdData.getObdInfos();
                if (!DataUtil.isListEmptyOrNull(faultCodes)) {
                    for (OBDInfo obdInfo : faultCodes) {
                        // A code is sorted by its error row, then its system, then that system's
                        // parent name. A code that fails any lookup, or whose parent name is not
                        // one of the four fault systems, is left out of all lists.
                        List<CarErrorCode> errorCodes = getDatabaseHelper().getCarErrorCodeDao().queryForFieldValues(
                                DataUtil.getQueryMap("CEC_CCODE", obdInfo.getValue()));
                        if (!DataUtil.isListEmptyOrNull(errorCodes)) {
                            List<CarSys> carSyses = getDatabaseHelper().getCarSysDao().queryForFieldValues(
                                    DataUtil.getQueryMap("CST_AUTOID", errorCodes.get(0).getCstID()));
                            if (!DataUtil.isListEmptyOrNull(carSyses)) {
                                List<CarSys> parentSyses = getDatabaseHelper().getCarSysDao().queryForFieldValues(
                                        DataUtil.getQueryMap("CST_AUTOID", carSyses.get(0).getParentID()));
                                if (!DataUtil.isListEmptyOrNull(parentSyses)) {
                                    if ("动力系统".equals(parentSyses.get(0).getName())) {
                                        powerSysList.add(obdInfo);
                                    } else if ("底盘系统".equals(parentSyses.get(0).getName())) {
                                        chassisSysList.add(obdInfo);
                                    } else if ("车身系统".equals(parentSyses.get(0).getName())) {
                                        bodySysList.add(obdInfo);
                                    } else if ("网络系统".equals(parentSyses.get(0).getName())) {
                                        netSysList.add(obdInfo);
                                    }

                                }
                            }
                        }
                    }
                }

                // Each system step below follows the same pattern. The row is marked in progress,
                // the thread sleeps 1.5 s, then each fault is scored with a 1 s sleep between.
                // Between steps, isDetection is checked, so a cancel returns before requestScanCmd
                // and no risk stage starts.
                if (!isDetection)
                    return;
                detectionDatas.get(0).setState(DETECTION_STATE_DOING);
                mDetectionHandler.sendEmptyMessage(DETECTION_SYS_POWER);
                Thread.sleep(1500);
                for (OBDInfo obdInfo : powerSysList) {
                    if (!isDetection)
                        return;
                    faultBuckleScore(DETECTION_SYS_POWER, obdInfo, linkScore, cli16ID, cld16ID);
                    // Each fault adds round(20 / n), capped at the top of this system's band: 20,
                    // 40, 60 or 80. For example, 3 faults from 0 give 7, 14, then 20 after the
                    // cap.
                    detectionProgress += Math.round(20f / (powerSysList.size()));
                    detectionProgress = detectionProgress > 20 ? 20 : detectionProgress;
                    mDetectionHandler.sendEmptyMessage(DETECTION_SYS_POWER);
                    Thread.sleep(1000);
                }
                // With findings, progress jumps to the band's top. The row's redraw waits for the
                // next message, here the chassis step's. Without findings, handlerEmptyStep adds
                // the band's 20 in steps.
                if (!powerSysResultList.isEmpty()) {
                    if (!isDetection)
                        return;
                    detectionProgress = 20;
                    detectionDatas.get(0).setState(DETECTION_STATE_ERROR);
                    detectionDatas.get(0).setFaultCount(powerSysResultList.size());
                } else {
                    if (!isDetection)
                        return;
                    handlerEmptyStep(DETECTION_SYS_POWER);
                    detectionDatas.get(0).setState(DETECTION_STATE_FINISH);
                    mDetectionHandler.sendEmptyMessage(DETECTION_SYS_POWER);
                }

                if (!isDetection)
                    return;
                detectionDatas.get(1).setState(DETECTION_STATE_DOING);
                mDetectionHandler.sendEmptyMessage(DETECTION_SYS_CHASSIS);
                Thread.sleep(1500);
                for (OBDInfo obdInfo : chassisSysList) {
                    if (!isDetection)
                        return;
                    faultBuckleScore(DETECTION_SYS_CHASSIS, obdInfo, linkScore, cli16ID, cld16ID);
                    detectionProgress += Math.round(20f / (chassisSysList.size()));
                    detectionProgress = detectionProgress > 40 ? 40 : detectionProgress;
                    mDetectionHandler.sendEmptyMessage(DETECTION_SYS_CHASSIS);
                    Thread.sleep(1000);
                }
                if (!chassisSysResultList.isEmpty()) {
                    if (!isDetection)
                        return;
                    detectionProgress = 40;
                    detectionDatas.get(1).setState(DETECTION_STATE_ERROR);
                    detectionDatas.get(1).setFaultCount(chassisSysResultList.size());
                } else {
                    if (!isDetection)
                        return;
                    handlerEmptyStep(DETECTION_SYS_CHASSIS);
                    detectionDatas.get(1).setState(DETECTION_STATE_FINISH);
                    mDetectionHandler.sendEmptyMessage(DETECTION_SYS_CHASSIS);
                }

                if (!isDetection)
                    return;
                detectionDatas.get(2).setState(DETECTION_STATE_DOING);
                mDetectionHandler.sendEmptyMessage(DETECTION_SYS_BODY);
                Thread.sleep(1500);
                for (OBDInfo obdInfo : bodySysList) {
                    if (!isDetection)
                        return;
                    faultBuckleScore(DETECTION_SYS_BODY, obdInfo, linkScore, cli16ID, cld16ID);
                    detectionProgress += Math.round(20f / (bodySysList.size()));
                    detectionProgress = detectionProgress > 60 ? 60 : detectionProgress;
                    mDetectionHandler.sendEmptyMessage(DETECTION_SYS_BODY);
                    Thread.sleep(1000);
                }
                if (!bodySysResultList.isEmpty()) {
                    if (!isDetection)
                        return;
                    detectionProgress = 60;
                    detectionDatas.get(2).setState(DETECTION_STATE_ERROR);
                    detectionDatas.get(2).setFaultCount(bodySysResultList.size());
                } else {
                    if (!isDetection)
                        return;
                    handlerEmptyStep(DETECTION_SYS_BODY);
                    detectionDatas.get(2).setState(DETECTION_STATE_FINISH);
                    mDetectionHandler.sendEmptyMessage(DETECTION_SYS_BODY);
                }

                if (!isDetection)
                    return;
                detectionDatas.get(3).setState(DETECTION_STATE_DOING);
                mDetectionHandler.sendEmptyMessage(DETECTION_SYS_NET);
                Thread.sleep(1500);
                for (OBDInfo obdInfo : netSysList) {
                    if (!isDetection)
                        return;
                    faultBuckleScore(DETECTION_SYS_NET, obdInfo, linkScore, cli16ID, cld16ID);
                    detectionProgress += Math.round(20f / (netSysList.size()));
                    detectionProgress = detectionProgress > 80 ? 80 : detectionProgress;
                    mDetectionHandler.sendEmptyMessage(DETECTION_SYS_NET);
                    Thread.sleep(1000);
                }
                if (!netSysResultList.isEmpty()) {
                    if (!isDetection)
                        return;
                    detectionProgress = 80;
                    detectionDatas.get(3).setState(DETECTION_STATE_ERROR);
                    detectionDatas.get(3).setFaultCount(netSysResultList.size());
                } else {
                    if (!isDetection)
                        return;
                    handlerEmptyStep(DETECTION_SYS_NET);
                    detectionDatas.get(3).setState(DETECTION_STATE_FINISH);
                    mDetectionHandler.sendEmptyMessage(DETECTION_SYS_NET);
                }

            } else {
                faultNoProblemDetection();
            }
        } else {
            faultNoProblemDetection();
        }
        requestScanCmd();
    }

    /**
     * Adds 20 in four steps of 5, with three 500 ms sleeps between redraws. This fills a system's
     * band only when that band started at its bottom.
     */
    private void handlerEmptyStep(int detectionSys) throws Exception {
        detectionProgress += 5;
        mDetectionHandler.sendEmptyMessage(detectionSys);
        Thread.sleep(500);
        detectionProgress += 5;
        mDetectionHandler.sendEmptyMessage(detectionSys);
        Thread.sleep(500);
        detectionProgress += 5;
        mDetectionHandler.sendEmptyMessage(detectionSys);
        Thread.sleep(500);
        detectionProgress += 5;
        mDetectionHandler.sendEmptyMessage(detectionSys);
    }

    /**
     * Only error rows with status 1 deduct and produce a finding. The deduction is DedScore ×
     * linkScore, or when DedScore is 0, the error level's parameter fValue × linkScore. For
     * example, DedScore 10 with a linkScore of 0.4 lowers the score by 4.
     */
    private void faultBuckleScore(int detectionSys, OBDInfo obdInfo, float linkScore, long cli16ID, long cld16ID)
            throws Exception {
        List<CarErrorCode> errorCodes = getDatabaseHelper().getCarErrorCodeDao().queryForFieldValues(
                DataUtil.getQueryMap("CEC_CCODE", obdInfo.getValue()));
        if (!DataUtil.isListEmptyOrNull(errorCodes)) {
            if (errorCodes.get(0).getStatus() != 1)
                return;

            float buckleScore = 0;
            if (errorCodes.get(0).getDedScore() == 0) {
                List<SysParam> sysParams = getDatabaseHelper().getSysParamDao().queryForFieldValues(
                        DataUtil.getQueryMap("SYP_IVALUE,SYP_CKEY1", errorCodes.get(0).getErrorLevel(), "ERRLEV"));
                if (!DataUtil.isListEmptyOrNull(sysParams)) {
                    buckleScore = sysParams.get(0).getfValue() * linkScore;
                }
            } else {
                buckleScore = errorCodes.get(0).getDedScore() * linkScore;
            }
            detectionScore -= buckleScore;
        }
        DetectionResultVo detectionResult = new DetectionResultVo();
        detectionResult.setCause(errorCodes.get(0).getName());
        detectionResult.setCode(errorCodes.get(0).getCode());
        detectionResult.setKnowledge(errorCodes.get(0).getBkDesc());
        detectionResult.setSuggest(errorCodes.get(0).getSuggest());
        detectionResult.setSysType(detectionSys);
        detectionResult.setCheckListID(cli16ID);
        detectionResult.setCheckListDetailID(cld16ID);
        List<CarSys> carSys = getDatabaseHelper().getCarSysDao().queryForFieldValues(
                DataUtil.getQueryMap("CST_AUTOID", errorCodes.get(0).getCstID()));
        if (!DataUtil.isListEmptyOrNull(carSys)) {
            detectionResult.setPlace(carSys.get(0).getName());
        }
        List<SysParam> sysParams = getDatabaseHelper().getSysParamDao().queryForFieldValues(
                DataUtil.getQueryMap("SYP_IVALUE,SYP_CKEY1", errorCodes.get(0).getErrorLevel(), "ERRLEV"));
        if (!DataUtil.isListEmptyOrNull(sysParams)) {
            detectionResult.setLevel(sysParams.get(0).getRemark());
        }

        // The finding goes to the list for the system being stepped through. Other codes are not
        // added to any list.
        switch (detectionSys) {
            case DETECTION_SYS_POWER:
                powerSysResultList.add(detectionResult);
                break;
            case DETECTION_SYS_CHASSIS:
                chassisSysResultList.add(detectionResult);
                break;
            case DETECTION_SYS_BODY:
                bodySysResultList.add(detectionResult);
                break;
            case DETECTION_SYS_NET:
                netSysResultList.add(detectionResult);
                break;
        }
    }

    /**
     * Prefers the default car's sort id. Without a default car, it uses the first sort row of type
     * 0. It returns -1 when neither exists or a query fails, which turns off risk scoring for the
     * run.
     */
    private long getDefaultCarCssId() {
        try {
            List<Car> carList = getDatabaseHelper().getCarDao().queryForFieldValues(
                    DataUtil.getQueryMap("CARDEFAULT", 1));
            if (!DataUtil.isListEmptyOrNull(carList)) {
                return carList.get(0).getCssID();
            } else {
                List<ComdSupSepSort> cssList = getDatabaseHelper().getComdSupSepSortDao().queryForFieldValues(
                        DataUtil.getQueryMap("CSS_ISORTTYPE", 0));
                if (!DataUtil.isListEmptyOrNull(cssList)) {
                    return cssList.get(0).getAutoID();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Scores one risk reply. The reply's check-list row, then the car-support row for this sort
     * id, then per-index detail rows, parameter rows and error rows are read in turn. Each matched
     * reply value becomes an upload value. A finding is added when an error row's range or text
     * matches, and the score drops by error score × parameter factor × support factor. For
     * example, 10 × 0.5 × 0.8 gives 4.
     */
    private void detectRiskSystem(OBDData riskObdData, long cssId) throws Exception {
        if (cssId == -1)
            return;
        List<CheckList> cliList = getDatabaseHelper().getCheckListDao().queryForFieldValues(
                DataUtil.getQueryMap("CLI_CCOMMAND", "0x00" + Integer.toHexString(riskObdData.getCommandType()).toUpperCase()));
        if (!DataUtil.isListEmptyOrNull(cliList)) {
            CheckList cliEntity = cliList.get(0);
            long cliID = cliList.get(0).getAutoID();
            List<ComdSupSepCar> cscList = getDatabaseHelper().getComdSupSepCarDao().queryForFieldValues(
                    DataUtil.getQueryMap("CSC_CSSID,CSC_CLIID", cssId, cliID));
            // A missing support row, or one with status 0 or 3, skips the whole command: no
            // finding and no upload entry.
            if (!DataUtil.isListEmptyOrNull(cscList) && cscList.get(0).getStatus() != 0
                    && cscList.get(0).getStatus() != 3) {
                float cscScore = cscList.get(0).getScorePer() / 100.0f;
                List<UploadDetectionCldVo> cldUploadList = new ArrayList<UploadDetectionCldVo>();
                long cscID = cscList.get(0).getAutoID();
                List<CheckListDetail> cldList = getDatabaseHelper().getCheckListDetailDao().queryForFieldValues(
                        DataUtil.getQueryMap("CLD_CLIID", cliID));

                List<OBDInfo> riskInfos = riskObdData.getObdInfos();
                for (OBDInfo riskInfo : riskInfos) {

                    for (CheckListDetail cldEntity : cldList) {
                        // Reply values and detail rows are paired by index. A value with no
                        // matching detail row is neither checked nor uploaded.
                        if (cldEntity.getIndex() == riskInfo.getIndex()) {
                            long cldID = cldEntity.getAutoID();
                            UploadDetectionCldVo uploadCld = new UploadDetectionCldVo();
                            uploadCld.setCldID(cldID);
                            // Detail parameter type 1 keeps the value as text. Any other type
                            // parses it as a number for the upload.
                            if (cldEntity.getCmdPaType() == 1) {
                                uploadCld.setStrVal(riskInfo.getValue());
                            } else {
                                uploadCld.setNumVal(DataTypeUtil.getDouble(riskInfo.getValue()));
                            }

                            List<ComdSupSepPram> cspList = getDatabaseHelper().getComdSupSepPramDao()
                                    .queryForFieldValues(DataUtil.getQueryMap("CSP_CSCID,CSP_CLDID", cscID, cldID));
                            // With no parameter row, the value is uploaded without any check.
                            if (DataUtil.isListEmptyOrNull(cspList)) {
                                cldUploadList.add(uploadCld);
                                continue;
                            }

                            ComdSupSepPram cspEntity = cspList.get(0);
                            // A parameter row with status 0 or 3 skips this value, including its
                            // upload.
                            if (cspEntity.getStatus() == 0 || cspEntity.getStatus() == 3)
                                continue;

                            float cspScore = cspEntity.getScorePer() / 100.0f;
                            long cspId = cspEntity.getAutoID();
                            List<ComdSupSepParmErr> cpeList = getDatabaseHelper().getComdSupSepParmErrDao()
                                    .queryForFieldValues(DataUtil.getQueryMap("CPE_CSPID", cspId));
                            if (!DataUtil.isListEmptyOrNull(cpeList)) {
                                if (cldEntity.getCmdPaType() == 1) {
                                    String riskValue = riskInfo.getValue();
                                    boolean riskValid = false;
                                    for (ComdSupSepParmErr cpeEntity : cpeList) {
                                        // Each error row is tested on its own, so one value can
                                        // yield several findings. Rows with status 1 or 2 can make
                                        // findings, but only when both the parameter row and the
                                        // error row have status 1 is the score lowered.
                                        if (cpeEntity.getStatus() == 1 || cpeEntity.getStatus() == 2)
                                            riskValid = true;
                                        else
                                            riskValid = false;
                                        // Text values count as a finding when the run or idle
                                        // string, chosen by isRun, contains the reply text as a
                                        // substring.
                                        if (isRun) {
                                            if (riskValid && cpeEntity.getValidRunStr() != null
                                                    && cpeEntity.getValidRunStr().contains(riskValue)) {
                                                if (cspEntity.getStatus() == 1 && cpeEntity.getStatus() == 1) {
                                                    detectionScore -= cpeEntity.getScore() * cspScore * cscScore;
                                                }
                                                DetectionResultVo detectionResult = new DetectionResultVo();
                                                detectionResult.setCode(cliEntity.getCommand());
                                                detectionResult.setDesc(cliEntity.getCmdName());
                                                detectionResult.setValue(riskInfo.getValue());
                                                detectionResult.setRange(cspEntity.getValidRunStr());
                                                detectionResult.setKnowledge(cpeEntity.getExp());
                                                detectionResult.setSuggest(cpeEntity.getSuggest());
                                                detectionResult.setSysType(DETECTION_SYS_OTHER);
                                                detectionResult.setCheckListID(cliID);
                                                detectionResult.setCheckListDetailID(cldID);
                                                otherSysResultList.add(detectionResult);
                                            }
                                        } else {
                                            if (riskValid && cpeEntity.getValidIdlStr() != null
                                                    && cpeEntity.getValidIdlStr().contains(riskValue)) {
                                                if (cspEntity.getStatus() == 1 && cpeEntity.getStatus() == 1) {
                                                    detectionScore -= cpeEntity.getScore() * cspScore * cscScore;
                                                }
                                                DetectionResultVo detectionResult = new DetectionResultVo();
                                                detectionResult.setCode(cliEntity.getCommand());
                                                detectionResult.setDesc(cliEntity.getCmdName());
                                                detectionResult.setValue(riskInfo.getValue());
                                                detectionResult.setRange(cspEntity.getValidIdlStr());
                                                detectionResult.setKnowledge(cpeEntity.getExp());
                                                detectionResult.setSuggest(cpeEntity.getSuggest());
                                                detectionResult.setSysType(DETECTION_SYS_OTHER);
                                                detectionResult.setCheckListID(cliID);
                                                detectionResult.setCheckListDetailID(cldID);
                                                otherSysResultList.add(detectionResult);
                                            }
                                        }
                                    }
                                } else {
                                    double riskValue = DataTypeUtil.getDouble(riskInfo.getValue());
                                    boolean riskValid = false;
                                    for (ComdSupSepParmErr cpeEntity : cpeList) {
                                        if (cpeEntity.getStatus() == 1 || cpeEntity.getStatus() == 2)
                                            riskValid = true;
                                        else
                                            riskValid = false;
                                        if (isRun) {
                                            // For numbers, both bounds 0 in the current mode makes
                                            // the method return at once. The rest of this reply is
                                            // then skipped, and no upload entry is added for the
                                            // command.
                                            if (cpeEntity.getMinRunVal() != 0.0 || cpeEntity.getMaxRunVal() != 0.0) {
                                                // The bounds are exclusive. For example, with min 10
                                                // and max 20, only values strictly between them,
                                                // such as 15, count; 10 and 20 do not.
                                                if (riskValid && riskValue > cpeEntity.getMinRunVal()
                                                        && riskValue < cpeEntity.getMaxRunVal()) {
                                                    if (cspEntity.getStatus() == 1 && cpeEntity.getStatus() == 1) {
                                                        detectionScore -= cpeEntity.getScore() * cspScore * cscScore;
                                                    }
                                                    DetectionResultVo detectionResult = new DetectionResultVo();
                                                    detectionResult.setCode(cliEntity.getCommand());
                                                    detectionResult.setDesc(cliEntity.getCmdName());
                                                    detectionResult.setValue(riskInfo.getValue() + " " + cldEntity.getCmdPrUnint());
                                                    // The shown range comes from the parameter row's
                                                    // bounds, not the error row's. When both are 0, a
                                                    // no-data text is shown instead.
                                                    if (cspEntity.getMinRunVal() == 0.0 && cspEntity.getMaxRunVal() == 0.0) {
                                                        detectionResult.setRange("暂无数据！");
                                                    } else {
                                                        detectionResult.setRange(cspEntity.getMinRunVal() + "~" + cspEntity.getMaxRunVal() + " "
                                                                + cldEntity.getCmdPrUnint());
                                                    }
                                                    detectionResult.setKnowledge(cpeEntity.getExp());
                                                    detectionResult.setSuggest(cpeEntity.getSuggest());
                                                    detectionResult.setSysType(DETECTION_SYS_OTHER);
                                                    detectionResult.setCheckListID(cliID);
                                                    detectionResult.setCheckListDetailID(cldID);
                                                    otherSysResultList.add(detectionResult);
                                                }
                                            } else
                                                return;
                                        } else {
                                            if (cpeEntity.getMinIdlVal() != 0.0 || cpeEntity.getMaxIdlVal() != 0.0) {
                                                if (riskValid && riskValue > cpeEntity.getMinIdlVal()
                                                        && riskValue < cpeEntity.getMaxIdlVal()) {
                                                    if (cspEntity.getStatus() == 1 && cpeEntity.getStatus() == 1) {
                                                        detectionScore -= cpeEntity.getScore() * cspScore * cscScore;
                                                    }
                                                    DetectionResultVo detectionResult = new DetectionResultVo();
                                                    detectionResult.setCode(cliEntity.getCommand());
                                                    detectionResult.setDesc(cliEntity.getCmdName());
                                                    detectionResult.setValue(riskInfo.getValue() + " " + cldEntity.getCmdPrUnint());
                                                    if (cspEntity.getMinIdlVal() == 0.0 && cspEntity.getMaxIdlVal() == 0.0) {
                                                        detectionResult.setRange("暂无数据！");
                                                    } else {
                                                        detectionResult.setRange(cspEntity.getMinIdlVal() + "~" + cspEntity.getMaxIdlVal() + " "
                                                                + cldEntity.getCmdPrUnint());
                                                    }
                                                    detectionResult.setKnowledge(cpeEntity.getExp());
                                                    detectionResult.setSuggest(cpeEntity.getSuggest());
                                                    detectionResult.setSysType(DETECTION_SYS_OTHER);
                                                    detectionResult.setCheckListID(cliID);
                                                    detectionResult.setCheckListDetailID(cldID);
                                                    otherSysResultList.add(detectionResult);
                                                }
                                            } else
                                                return;
                                        }
                                    }
                                }
                            }
                            cldUploadList.add(uploadCld);
                        }
                    }
                }
                // Added even when no value qualified, so each scored command sends an entry, which
                // may have no values.
                addRiskToUpload(cliID, cldUploadList);
            }
        }

    }

    /**
     * Shows the newest stored check in place of a live run. The five result lists are cleared and
     * refilled from that record's rows, by system code. With no record, it shows a placeholder
     * using the current detectionScore, which is 100 before any run.
     */
    private void getPreDetectionResult() {
        powerSysResultList.clear();
        chassisSysResultList.clear();
        bodySysResultList.clear();
        netSysResultList.clear();
        otherSysResultList.clear();

        detectionResultList.clear();
        try {
            // Newest by check date: the date field sorted descending, first row.
            CarCheckRecord ccr = getDatabaseHelper().getCarCheckRecordDao().queryBuilder()
                    .orderBy("CBC_DCHECKDT", false).queryForFirst();
            if (ccr == null) {
                detection_doing_rl.setVisibility(View.GONE);
                detection_end_rl.setVisibility(View.VISIBLE);
                detection_share_btn.setVisibility(View.VISIBLE);
                detection_level_tv.setText("优秀");
                detection_score_tv.setBackgroundResource(R.drawable.detection_score_green_bg);
                detection_level_tv.setTextColor(Color.parseColor("#B7D238"));
                // The placeholder uses the field's score, so after a cancelled run it shows
                // whatever that run had deducted so far.
                detection_score_tv.setText((detectionScore < 0 ? 0 : new DecimalFormat("0").format(detectionScore))
                        + "");
                detection_desc_tv.setText("您还没有对爱车检测哦，快来试试吧");
                detection_detect_btn.setText("开始检测");
                detection_share_btn.setVisibility(View.GONE);
                detection_tip_tv.setVisibility(View.VISIBLE);
                detection_tip_tv.setText("注：检测结果仅供参考，如有疑问请详询专业检测机构");
                if (isActivityNotDestroy)
                    showTips("您还没有对爱车检测哦，快来试试吧");
            } else {
                long cbcID = ccr.getAutoID();
                float score = DataTypeUtil.getFloat(ccr.getScore());
                // Reused as the date passed to the detail screen when rows from this stored record
                // are opened.
                endDetectionDate = ccr.getCheckDate();

                List<DetectionResultVo> powerSysResultsTmpList = getDatabaseHelper().getDetectionResultDao()
                        .queryForFieldValues(DataUtil.getQueryMap("cbcID,sysType", cbcID, DETECTION_SYS_POWER));
                List<DetectionResultVo> chassisSysResultsTmpList = getDatabaseHelper().getDetectionResultDao()
                        .queryForFieldValues(DataUtil.getQueryMap("cbcID,sysType", cbcID, DETECTION_SYS_CHASSIS));
                List<DetectionResultVo> bodySysResultsTmpList = getDatabaseHelper().getDetectionResultDao()
                        .queryForFieldValues(DataUtil.getQueryMap("cbcID,sysType", cbcID, DETECTION_SYS_BODY));
                List<DetectionResultVo> netSysResultsTmpList = getDatabaseHelper().getDetectionResultDao()
                        .queryForFieldValues(DataUtil.getQueryMap("cbcID,sysType", cbcID, DETECTION_SYS_NET));
                List<DetectionResultVo> otherSysResultsTmpList = getDatabaseHelper().getDetectionResultDao()
                        .queryForFieldValues(DataUtil.getQueryMap("cbcID,sysType", cbcID, DETECTION_SYS_OTHER));

                powerSysResultList.addAll(powerSysResultsTmpList);
                chassisSysResultList.addAll(chassisSysResultsTmpList);
                bodySysResultList.addAll(bodySysResultsTmpList);
                netSysResultList.addAll(netSysResultsTmpList);
                otherSysResultList.addAll(otherSysResultsTmpList);

                detection_doing_rl.setVisibility(View.GONE);
                detection_end_rl.setVisibility(View.VISIBLE);
                detection_share_btn.setVisibility(View.VISIBLE);
                detection_tip_tv.setVisibility(View.VISIBLE);
                // A record flagged as cleared hides the clear button. The button is not made
                // visible here otherwise.
                if (ccr.getIsClearCode() != 0)
                    detection_faultCode_btn.setVisibility(View.GONE);
                detection_level_tv.setText(getScoreLevel(score));
                detection_score_tv.setText((score < 0 ? 0 : new DecimalFormat("0").format(score)) + "");
                detection_detect_btn.setText("重新检测");
                detection_desc_tv.setText("上次检测时间：" + DataTypeUtil.getDateString(ccr.getCheckDate()));
                detection_tip_tv.setText("注：检测结果仅供参考，如有疑问请详询专业检测机构");

            }

            // Rows with findings show their counts. Each finished row also posts its code, and
            // once handled, that code becomes detectionState.
            if (!powerSysResultList.isEmpty()) {
                detectionDatas.get(0).setState(DETECTION_STATE_ERROR);
                detectionDatas.get(0).setFaultCount(powerSysResultList.size());
            } else {
                detectionDatas.get(0).setState(DETECTION_STATE_FINISH);
                mDetectionHandler.sendEmptyMessage(DETECTION_SYS_POWER);
            }
            if (!chassisSysResultList.isEmpty()) {
                detectionDatas.get(1).setState(DETECTION_STATE_ERROR);
                detectionDatas.get(1).setFaultCount(chassisSysResultList.size());
            } else {
                detectionDatas.get(1).setState(DETECTION_STATE_FINISH);
                mDetectionHandler.sendEmptyMessage(DETECTION_SYS_CHASSIS);
            }
            if (!bodySysResultList.isEmpty()) {
                detectionDatas.get(2).setState(DETECTION_STATE_ERROR);
                detectionDatas.get(2).setFaultCount(bodySysResultList.size());
            } else {
                detectionDatas.get(2).setState(DETECTION_STATE_FINISH);
                mDetectionHandler.sendEmptyMessage(DETECTION_SYS_BODY);
            }
            if (!netSysResultList.isEmpty()) {
                detectionDatas.get(3).setState(DETECTION_STATE_ERROR);
                detectionDatas.get(3).setFaultCount(netSysResultList.size());
            } else {
                detectionDatas.get(3).setState(DETECTION_STATE_FINISH);
                mDetectionHandler.sendEmptyMessage(DETECTION_SYS_NET);
            }
            if (!otherSysResultList.isEmpty()) {
                detectionDatas.get(4).setState(DETECTION_STATE_ERROR);
                detectionDatas.get(4).setFaultCount(otherSysResultList.size());
            } else {
                detectionDatas.get(4).setState(DETECTION_STATE_FINISH);
                mDetectionHandler.sendEmptyMessage(DETECTION_SYS_OTHER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the newest stored record as cleared. With no record, the resulting exception is
     * printed and nothing changes.
     */
    private void savePreDetectionResult() {
        try {
            CarCheckRecord ccr = getDatabaseHelper().getCarCheckRecordDao().queryBuilder()
                    .orderBy("CBC_DCHECKDT", false).queryForFirst();
            ccr.setIsClearCode(1);
            getDatabaseHelper().getCarCheckRecordDao().update(ccr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveDetecionRecord() throws Exception {
        // Runs only when the handler's last state is END or CLEAR_FAULTCODE. This field is read
        // from the background save thread.
        if (detectionState != DETECTION_SYS_END && detectionState != DETECTION_SYS_CLEAR_FAULTCODE) {
            return;
        }
        // A local list that shadows the field of the same name and collects every finding for
        // storage.
        List<DetectionResultVo> detectionResultList = new ArrayList<DetectionResultVo>();
        detectionResultList.addAll(powerSysResultList);
        detectionResultList.addAll(chassisSysResultList);
        detectionResultList.addAll(bodySysResultList);
        detectionResultList.addAll(netSysResultList);
        detectionResultList.addAll(otherSysResultList);
        // Counts only the four fault-code systems. Risk findings do not keep the clear flag at 0.
        int faultCount = powerSysResultList.size() + chassisSysResultList.size() + bodySysResultList.size()
                + netSysResultList.size();
        CarCheckRecord lastCcr = getDatabaseHelper().getCarCheckRecordDao().queryBuilder()
                .orderBy("CBC_DCHECKDT", false).queryForFirst();
        if (lastCcr != null) {
            List<DetectionResultVo> results = getDatabaseHelper().getDetectionResultDao().queryForFieldValues(
                    DataUtil.getQueryMap("cbcID", lastCcr.getAutoID()));
            // When the newest stored check and this run both have no findings, that record is
            // updated with this run's date, score and level instead of adding a new one. A series
            // of clean checks therefore keeps one record.
            if (DataUtil.isListEmptyOrNull(results) && DataUtil.isListEmptyOrNull(detectionResultList)) {
                lastCcr.setCarStatus(isRun ? 1 : 0);
                lastCcr.setCheckDate(endDetectionDate);
                lastCcr.setScore(detectionScore + "");
                lastCcr.setScoreLevelDesc(detectionLevelDesc);
                // 0 only when fault findings exist and were not cleared. For example, 2 faults
                // with no clear gives 0, and 0 faults gives 1.
                lastCcr.setIsClearCode((faultCount != 0 && !isClearFaultCode) ? 0 : 1);
                getDatabaseHelper().getCarCheckRecordDao().update(lastCcr);
                return;
            }
        }

        CarCheckRecord ccr = new CarCheckRecord();
        ccr.setCarStatus(isRun ? 1 : 0);
        ccr.setCheckDate(endDetectionDate);
        ccr.setScore(detectionScore + "");
        ccr.setScoreLevelDesc(detectionLevelDesc);
        ccr.setIsClearCode((faultCount != 0 && !isClearFaultCode) ? 0 : 1);
        getDatabaseHelper().getCarCheckRecordDao().createOrUpdate(ccr);
        for (DetectionResultVo detectionResultVo : detectionResultList) {
            // Each finding is linked to the new record before it is written. The cbcID column used
            // in the queries refers to this record.
            detectionResultVo.setCheckRecord(ccr);
            getDatabaseHelper().getDetectionResultDao().createOrUpdate(detectionResultVo);
        }

        // keep at most 10 check records: drop the oldest one and its results
        if (getDatabaseHelper().getCarCheckRecordDao().countOf() > 10) {
            CarCheckRecord firstCcr = getDatabaseHelper().getCarCheckRecordDao().queryBuilder()
                    .orderBy("CBC_DCHECKDT", true).queryForFirst();
            if (lastCcr != null) {
                List<DetectionResultVo> results = getDatabaseHelper().getDetectionResultDao().queryForFieldValues(
                        DataUtil.getQueryMap("cbcID", firstCcr.getAutoID()));
                if (!DataUtil.isListEmptyOrNull(results)) {
                    for (DetectionResultVo detectionResultVo : results) {
                        getDatabaseHelper().getDetectionResultDao().delete(detectionResultVo);
                    }
                }
            }
            getDatabaseHelper().getCarCheckRecordDao().delete(firstCcr);
        }

        // An empty or null license key skips the upload. The record is still saved locally.
        if (!StringUtil.isNullOrEmpty(licenseKey)) {
            uploadDetecionRecord();
        }
    }

    /**
     * Wraps the fault codes as one upload entry under the fault check-list and detail ids. The
     * loop starts at index 1, so the first info entry is skipped. For example, 4 infos give 3
     * values. Empty infos add nothing and leave the list as it was.
     */
    private void addFaultCodeToUpload(OBDData faultObdData, long cliID, long cldID) {
        if (!DataUtil.isListEmptyOrNull(faultObdData.getObdInfos())) {
            List<UploadDetectionCldVo> cldList = new ArrayList<UploadDetectionCldVo>();
            for (int i = 1; i < faultObdData.getObdInfos().size(); i++) {
                UploadDetectionCldVo cldVo = new UploadDetectionCldVo();
                cldVo.setCldID(cldID);
                cldVo.setStrVal(faultObdData.getObdInfos().get(i).getValue());
                cldList.add(cldVo);
            }
            UploadDetectionCliVo faultCliEntity = new UploadDetectionCliVo(cliID, cldList);
            // Clearing first keeps a single fault entry, placed ahead of the risk entries added
            // later.
            detectionUploadList.clear();
            detectionUploadList.add(faultCliEntity);
        }
    }

    private void addRiskToUpload(long cliID, List<UploadDetectionCldVo> cldList) {
        UploadDetectionCliVo cliEntity = new UploadDetectionCliVo(cliID, cldList);
        detectionUploadList.add(cliEntity);
    }

    /**
     * Sends the payload: user id, car id (-1 when none), license key, car status, end time in
     * milliseconds, score clamped at 0, level text and upload entries. It is serialized to JSON
     * and posted with a text/json content type. The response is only printed. It runs on the save
     * thread, never on the main thread.
     */
    private void uploadDetecionRecord() throws Exception {
        UploadDetectionVo uploadVo = new UploadDetectionVo();
        uploadVo.setCouID(userID);
        uploadVo.setCarID(carID);
        uploadVo.setLicenseKey(licenseKey);
        uploadVo.setCarStatus(isRun ? 1 : 0);
        uploadVo.setCheckDate(endDetectionDate.getTime());
        uploadVo.setScore((detectionScore < 0) ? 0 : detectionScore);
        uploadVo.setScoreLevel(detectionLevelDesc);
        uploadVo.setCliarray(detectionUploadList);

        String json = GsonHelper.toJson(uploadVo);
        String result = HttpUtil.sendRequest("POST", "http://api.carcheck.example:8888/OBDS/Check/ValCarCheckBody",
                "text/json; charset=UTF-8", json);
        System.out.println(result);
    }

    /**
     * An empty message leaves the content text unset. Every caller here passes only a title.
     */
    private Dialog getAlertDialog(String title, String message) {
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setTitleText(title);
        if (!"".equals(message)) {
            customDialog.setContentText(message);
        }
        customDialog.setBtnSureText("确定");
        return customDialog;
    }

    /**
     * This connection event is not acted on.
     */
    @Override
    public void connectionFireOff() {
    }

}
