/*
 * Runs a vehicle check over an OBD connection and shows the outcome as a colored radar and two
 * result lists. A check goes in a fixed order: an optional fault-code request, then a
 * configuration scan whose returned command codes are each requested in turn. Each response is
 * scored against check-list tables in the local database, which lowers a score that starts at 100
 * and adds entries to the fault or risk lists. Scoring runs in the OBD callback, while list, radar
 * and button updates go through detectionHandler messages, and the shared detectionState field
 * records the current phase. When the page closes after a finished check, the result replaces the
 * stored record and, if a license key is set, is posted to a server. On open, the stored record is
 * replayed through the same scoring methods to rebuild the lists.
 */
package com.rennovex.car.ui.activity.detection;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.GsonHelper;
import com.rennovex.car.common.helper.SharePreferencesHelper;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.car.common.util.HttpUtil;
import com.rennovex.car.common.util.ListUtil;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.detection.CarCheckRecord;
import com.rennovex.car.entity.detection.CarCheckRecordDetail;
import com.rennovex.car.entity.detection.CarCheckRecordDetailParam;
import com.rennovex.car.entity.detection.CarErrorCode;
import com.rennovex.car.entity.detection.CarSys;
import com.rennovex.car.entity.detection.CheckList;
import com.rennovex.car.entity.detection.CheckListDetail;
import com.rennovex.car.entity.detection.CheckListDetailScore;
import com.rennovex.car.entity.detection.ScoreLevel;
import com.rennovex.car.entity.detection.SysParam;
import com.rennovex.car.entity.other.Mapping;
import com.rennovex.car.entity.vo.DetectionResultListVo;
import com.rennovex.car.entity.vo.DetectionResultVo;
import com.rennovex.car.entity.vo.UploadDetectionCldVo;
import com.rennovex.car.entity.vo.UploadDetectionCliVo;
import com.rennovex.car.entity.vo.UploadDetectionVo;
import com.rennovex.car.ui.adapter.CommonAdapter;
import com.rennovex.car.ui.view.CustomDialog;
import com.rennovex.car.ui.view.DialogImage;
import com.rennovex.obdapi.OBDClient;
import com.rennovex.obdapi.OBDListener;
import com.rennovex.obdapi.data.CommandType;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetectionActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,OBDListener{
	/**
	 * Filled lazily by getDatabaseHelper and closed and reset to null in onDestroy.
	 */
	private DatabaseHelper databaseHelper = null;
	private TextView detection_detectDate_tv;
	private TextView detection_faultLevel_tv;
	private ImageView detection_radar_iv;
	private ImageView detection_radar_pointer_iv;
	private ImageView detection_radar_point1_iv;
	private ImageView detection_radar_point2_iv;
	private ImageView detection_radar_point3_iv;
	
	private TextView detection_fault_tv;
	private TextView detection_risk_tv;
	
	private ListView detection_fault_lv;
	private ListView detection_risk_lv;

	/**
	 * Rows shown in the fault list, one map per counted fault code. The fault adapter holds this
	 * same list object, so it is cleared and refilled rather than replaced.
	 */
	private List<Map<String,Object>> faultDatas;
	/**
	 * Wraps the fault results passed to the detail page and saved to the database. doCarFault
	 * replaces its inner list each time it runs.
	 */
	private DetectionResultListVo faultResultList;
	/**
	 * Rows shown in the risk list, one map per matched score rule. The risk adapter holds this
	 * same list object.
	 */
	private List<Map<String,Object>> riskDatas;
	private DetectionResultListVo riskResultList;
	
	/**
	 * Risk results collected across all scanned commands. They are attached to riskResultList at
	 * init and when the last scanned command answers.
	 */
	private List<DetectionResultVo> riskResults;
	
	private Button detection_detect_btn;
	/**
	 * Radar color levels used by playRadarAnimation and set by getScoreLevel from the score-level
	 * description.
	 */
	private final int RADAR_BLUE = 1;
	private final int RADAR_YELLOW = 2;
	private final int RADAR_RED = 3;
	
	private AnimationDrawable adPoint1;
	private AnimationDrawable adPoint2;
	private AnimationDrawable adPoint3;
	
	/**
	 * These codes serve both as values of detectionState and as message codes for
	 * detectionHandler.
	 */
	private final int DETECTION_BEGIN = 1;
	private final int DETECTION_FAULT_DOING = 2;
	private final int DETECTION_RISK_DOING = 3;
	private final int DETECTION_FINISH = 4;
	private final int DETECTION_CLEAR_FAULTCODE = 5;
	private final int DETECTION_INIT_FINISH = 6;
	
	/**
	 * Set on each press of the detect button. It is compared with endDetectionDate to report how
	 * long a problem-free check took.
	 */
	private Date beginDetectionDate;
	private Date endDetectionDate;
	
	private int detectionState = DETECTION_BEGIN;
	/**
	 * Running score. Each counted deduction is subtracted from it, and it is reset to 100 when a
	 * check starts or is cancelled.
	 */
	private float detectionScore = 100.0f;
	
	private boolean isDetection;
	/**
	 * Radar level derived from the score by getScoreLevel, with 1 as the starting value.
	 */
	private int detectionLevel;
	/**
	 * Last level drawn while playing. It is set to -1 at the start of a check so the first play
	 * always redraws.
	 */
	private int lastDetectionLevel;
	private List<ScoreLevel> scoreLevelList;
	
	private String licenseKey;
	private Long userID;
	private Long carID;
	private UploadDetectionVo uploadDetectionVo;
	private ScrollView detection_detectResult_sv;
	
	/**
	 * Pause after each counted fault code while a live check runs. Cancelling sets it to 0, so a
	 * fault loop that is still running stops pausing on its next item.
	 */
	private int carFaultSleepTime = 800;
	private TextView detection_tip_tv;
	/**
	 * Chooses the run thresholds (true) or the idle thresholds (false) when risk values are
	 * scored. It is restored from the stored record and updated from real-time data outside the
	 * risk phase.
	 */
	private boolean isRun = true;
	private CommonAdapter faultAdapter;
	private CommonAdapter riskAdapter;
	
	/**
	 * Command code of the last scanned item requested. When a response with this code arrives, the
	 * check finishes. It starts at -1.
	 */
	private int endCmdCode = -1;

	/**
	 * Command codes already handled in the current check, so a repeated response is not scored
	 * twice. It is cleared when the detect button is pressed.
	 */
	private List<Integer> cmdReceiveList = new ArrayList<Integer>();
	/**
	 * Per-command upload entries built by doCarFault and doCarRisk and sent by
	 * uploadDetectionDatas.
	 */
	private List<UploadDetectionCliVo> uploadDetectionCliVos = new ArrayList<UploadDetectionCliVo>();
	
	/**
	 * Description of the score level that last matched in getScoreLevel. It is saved and uploaded
	 * with the result.
	 */
	private String detectionLevelDesc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views must be bound before initDatas, because the data load writes to the date text
		// and later messages touch every view.
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.detection,true);
		setTitleText("汽车检测");
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		initViews();
		initDatas();
	}
	
	/**
	 * 初始化页面控件
	 */
	private void initViews() {
		// Looks up every view used later and wires the detect, clear-fault-code and back buttons
		// plus both lists to this activity.
		detection_detectDate_tv = (TextView)findViewById(R.id.detection_detectDate_tv);
		
		detection_faultLevel_tv = (TextView)findViewById(R.id.detection_faultLevel_tv);
		
		detection_radar_iv = (ImageView)findViewById(R.id.detection_radar_iv);
		detection_radar_pointer_iv = (ImageView)findViewById(R.id.detection_radar_pointer_iv);
		detection_radar_point1_iv = (ImageView)findViewById(R.id.detection_radar_point1_iv);
		detection_radar_point2_iv = (ImageView)findViewById(R.id.detection_radar_point2_iv);
		detection_radar_point3_iv = (ImageView)findViewById(R.id.detection_radar_point3_iv);
		
		detection_fault_tv = (TextView)findViewById(R.id.detection_fault_tv);
		detection_risk_tv = (TextView)findViewById(R.id.detection_risk_tv);
		
		detection_fault_lv = (ListView)findViewById(R.id.detection_fault_lv);
		detection_risk_lv = (ListView)findViewById(R.id.detection_risk_lv);
		
		detection_detect_btn = (Button)findViewById(R.id.detection_detect_btn);
		detection_tip_tv = (TextView)findViewById(R.id.detection_tip_tv);
		detection_detectResult_sv = (ScrollView)findViewById(R.id.detection_detectResult_sv);
		
		detection_detect_btn.setOnClickListener(this);
		findViewById(R.id.detection_faultCode_btn).setOnClickListener(this);
		detection_fault_lv.setOnItemClickListener(this);
		detection_risk_lv.setOnItemClickListener(this);
	}

	/**
	 * 初始化页面数据
	 */
	private void initDatas() {
		// Creates the empty result holders, reads the license key, user and car IDs, shows a
		// loading dialog, and then loads the stored record on a background thread.
		faultDatas = new ArrayList<Map<String,Object>>();
		riskDatas = new ArrayList<Map<String,Object>>();
		faultResultList = new DetectionResultListVo();
		riskResultList = new DetectionResultListVo();
		riskResults = new ArrayList<DetectionResultVo>();
		detection_detectDate_tv.setText("请启动检测！");
		detectionLevel = 1;
		licenseKey = ((CarApplication)getApplication()).getLicenseKey();
		userID = DataTypeUtil.getLong(((CarApplication)getApplication()).getUserID());
		// The car ID falls back to -1 when there is no current car or it has no ID.
		carID = DataManager.current_car == null ? -1L : DataManager.current_car.getCarId() == null? -1L : DataManager.current_car.getCarId().longValue();
		// Dialog id 1 is built by onCreateDialog and removed when the DETECTION_INIT_FINISH
		// message is handled.
		showDialog(1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Replays the stored record into the fault and risk lists. Only after that are
					// the risk results attached and the finish message sent, so the UI refreshes
					// with the rebuilt data.
					queryDetectionDatas();
					riskResultList.setDetectionList(riskResults);
					detectionHandler.sendEmptyMessage(DETECTION_INIT_FINISH);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View view) {
		// Detect button: starts or cancels a check, but only while the device is connected and no
		// data sync is running. Fault-code button: sends a single clear-fault-code command whose
		// reply is handled in onReciverOBDData.
		switch (view.getId()) {
		case R.id.detection_detect_btn:
			if (OBDClient.getInstance().isConnected()) {
				if(!DataManager.isSyncing) {
					// The start time and the handled-command list are reset on every press,
					// including a press that cancels a running check.
					OBDClient.getInstance().setOBDDataOn(true);
					beginDetectionDate = new Date();
					cmdReceiveList.clear();
					handleCarFault();
				}else {
					showTips("正在初始化数据！");
				}
			}else {
				showTips("请先连接设备，谢谢！");
			}
			break;
		case R.id.detection_faultCode_btn:
			if (OBDClient.getInstance().isConnected()) {
				// The listener must be registered before the request so the clear result reaches
				// onReciverOBDData. Pending commands are dropped so the clear command is not
				// queued behind them.
				OBDClient.getInstance().registerOBDListener(this);
				OBDClient.getInstance().removeAllRequestCmd();
				OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_CLEAN_ONE_FAULT_CODE);
			}else {
				showTips("请先连接设备，谢谢！");
			}
			break;
		// The back button in the title bar closes the page, and onDestroy then handles saving.
		case R.id.btn_topbar_left:
			finish();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Opens the detail page for the tapped row with the finish date, whether the fault list
		// was tapped, the matching result list and the row position. Taps are ignored while that
		// result list is empty.
		Intent intent = new Intent(this, DetectionDetailActivity.class);
		intent.putExtra("Date", DataTypeUtil.getDateString(endDetectionDate));
		intent.putExtra("IsFault", parent == detection_fault_lv);
		if (parent == detection_fault_lv) {
			if (faultResultList == null || faultResultList.getDetectionList() == null || faultResultList.getDetectionList().isEmpty()) {
				return;
			}
			intent.putExtra("FaultResult", faultResultList);
		}else {
			if (riskResultList == null || riskResultList.getDetectionList() == null || riskResultList.getDetectionList().isEmpty()) {
				return;
			}
			intent.putExtra("FaultResult", riskResultList);
		}
		intent.putExtra("Position", position);
		startActivity(intent);
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        // Every dialog id produces the same image dialog. Only id 1 is used, for the loading step
        // in initDatas.
        ProgressDialog dialog;
        dialog = new DialogImage(this);
        return dialog;
    }
	
	/**
	 * 开始故障检测流程
	 */
	private void handleCarFault() {
		// Toggles the check. If one is running, it stops requests, unregisters the listener, stops
		// the radar and resets the score. Otherwise it clears all result lists, resets score and
		// level, starts the radar and sends the first request.
		if (OBDClient.getInstance().isConnected()) {
			// Clears the flag that a fault code was cleared, so after a new check the clear button
			// appears again whenever faults are found.
			SharePreferencesHelper.getInstance(DetectionActivity.this).saveBoolean("faultcode_clear", false);
			if (isDetection) {
				isDetection = false;
				carFaultSleepTime = 0;
				OBDClient.getInstance().removeAllRequestCmd();
				OBDClient.getInstance().unRegisterOBDListener(this);
				playRadarAnimation(false,detectionLevel);
				detection_detectDate_tv.setText("检测已取消");
				detection_detect_btn.setText("开始检测");
				detectionScore = 100.0f;
				detectionState = DETECTION_BEGIN;
			}else {
				isDetection = true;
				// All four lists are cleared before setCarFaultDatas and setCarRiskDatas run, so
				// both sections are hidden at the start of a new check.
				faultDatas.clear();
				riskDatas.clear();
				riskResults.clear();
				uploadDetectionCliVos.clear();
				setCarFaultDatas();
				setCarRiskDatas();
				findViewById(R.id.detection_faultCode_btn).setVisibility(View.GONE);
				detection_detectDate_tv.setText("检测中，请耐心等候...");
				lastDetectionLevel = -1;
				detection_detect_btn.setText("取消检测");
				detection_tip_tv.setVisibility(View.GONE);
				detection_tip_tv.setGravity(Gravity.LEFT);
				carFaultSleepTime = 800;
				detectionScore = 100.0f;
				detectionLevel = 1;
				playRadarAnimation(true,detectionLevel);
				OBDClient.getInstance().registerOBDListener(this);
				OBDClient.getInstance().removeAllRequestCmd();
				// Code 22 is formatted by getDetectionState as "0x0016", the same command string
				// doCarFault looks up. If that check item is not enabled, the fault step is
				// skipped and the configuration scan starts at once.
				if (getDetectionState(22)) {
					OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_FAULT_CODE);
				}else {
					handleCarRisk();
				}
			}
		}else {
			showTips("请先连接设备，谢谢！");
		}
	}
	
	/**
	 * 开始风险检测流程
	 */
	private void handleCarRisk() {
		// The scan response lists the command codes to check. onReciverOBDData filters and
		// requests them and finishes the check after the last one answers.
		OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_CAR_CONFIG_SCAN);
	}
	
	@SuppressLint("HandlerLeak") 
	private Handler detectionHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DETECTION_BEGIN:
				detectionState = DETECTION_BEGIN;
				break;
				
			case DETECTION_FAULT_DOING:
				detectionState = DETECTION_FAULT_DOING;
				setCarFaultDatas();
				// A fault message can still arrive after the check was cancelled, and then the
				// radar is redrawn in its stopped state.
				if (isDetection) {
					playRadarAnimation(true,detectionLevel);
				}else {
					playRadarAnimation(false,detectionLevel);
				}
				break;
				
			case DETECTION_RISK_DOING:
				detectionState = DETECTION_RISK_DOING;
				setCarRiskDatas();
				playRadarAnimation(true,detectionLevel);
				break;
				
			// Ends the check: the radar stops, the clear-fault-code button is shown when faults
			// exist, and a timed "no problems" tip appears when both lists are empty. Listening
			// and real-time data are then turned off. For example, a start at 10:00:00 and an end
			// at 10:00:42 shows 42 seconds.
			case DETECTION_FINISH:
				detectionState = DETECTION_FINISH;
				isDetection = false;
				playRadarAnimation(false, detectionLevel);
				detection_detect_btn.setText("开始检测");
				if (!faultDatas.isEmpty()) {
					findViewById(R.id.detection_faultCode_btn).setVisibility(View.VISIBLE);
				}
				endDetectionDate = new Date();
				detection_detectDate_tv.setText("检测完成！");
				if (faultDatas.isEmpty() && riskDatas.isEmpty()) {
					if (beginDetectionDate != null && endDetectionDate != null) {
						long second=(endDetectionDate.getTime() - beginDetectionDate.getTime()) / 1000;
						detection_tip_tv.setVisibility(View.VISIBLE);
						detection_tip_tv.setGravity(Gravity.CENTER_HORIZONTAL);
						detection_tip_tv.setText("检测完毕,没有发现任何问题,检测用时"+second+"秒");
					}
				}else {
					detection_tip_tv.setVisibility(View.GONE);
				}
				OBDClient.getInstance().unRegisterOBDListener(DetectionActivity.this);
				OBDClient.getInstance().setOBDDataOn(false);
				break;
				
			case DETECTION_CLEAR_FAULTCODE: 
				// arg1 carries the OBD response state, and 1 counts as success. On success the
				// flag saved here hides the clear button again the next time the page loads the
				// stored result.
				if (msg.arg1 == 1) {
					getAlertDialog("清除故障码成功，请重新检测！", "").show();
					findViewById(R.id.detection_faultCode_btn).setVisibility(View.GONE);
					SharePreferencesHelper.getInstance(DetectionActivity.this).saveBoolean("faultcode_clear", true);
				}else {
					getAlertDialog("清除故障码失败，请重试！", "").show();
				}
				OBDClient.getInstance().unRegisterOBDListener(DetectionActivity.this);
				break;	
				
			case DETECTION_INIT_FINISH:
				// With no start date and no end date (no stored record was found), the radar is
				// shown in its default, empty look. Otherwise the level is recomputed from the
				// restored score and the stored lists and the stopped radar are shown.
				detectionState = DETECTION_INIT_FINISH;
				removeDialog(1);
				if (beginDetectionDate == null && endDetectionDate == null) {
					detection_radar_iv.setImageResource(R.drawable.detection_radar_default_bg);
					detection_radar_pointer_iv.setImageDrawable(null);
					detection_radar_point1_iv.setBackgroundDrawable(null);
					detection_radar_point2_iv.setBackgroundDrawable(null);
					detection_radar_point3_iv.setBackgroundDrawable(null);
				}else {
					getScoreLevel(detectionScore);
					setCarFaultDatas();
					setCarRiskDatas();
					playRadarAnimation(false, detectionLevel);
					if (SharePreferencesHelper.getInstance(DetectionActivity.this).getBoolean("faultcode_clear",false)) {
						findViewById(R.id.detection_faultCode_btn).setVisibility(View.GONE);
					}else if (!faultDatas.isEmpty()) {
						findViewById(R.id.detection_faultCode_btn).setVisibility(View.VISIBLE);
					}
				}
				// The "last check found no problems" tip is shown only when a stored record exists
				// and both rebuilt lists are empty.
				if (faultDatas.isEmpty() && riskDatas.isEmpty()) {
					if (endDetectionDate != null) {
						detection_tip_tv.setVisibility(View.VISIBLE);
						detection_tip_tv.setGravity(Gravity.CENTER_HORIZONTAL);
						detection_tip_tv.setText("上次检测没有发现问题，请放心驾驶!");
					}
				}
				break;
				
			}
		}
	};
	
	/**
	 * Shows the fault header with a count, for example "(3)" for three rows, or hides the header
	 * and list when empty. The adapter is created once over faultDatas and later only notified.
	 * The list height is then set through ListUtil, and a scroll to the bottom is posted so it
	 * runs after the change is laid out.
	 */
	private void setCarFaultDatas() {
		if (!faultDatas.isEmpty()) {
			detection_fault_tv.setVisibility(View.VISIBLE);
			detection_fault_lv.setVisibility(View.VISIBLE);
			detection_fault_tv.setText("严重故障("+faultDatas.size()+")");
		}else {
			detection_fault_tv.setVisibility(View.GONE);
			detection_fault_lv.setVisibility(View.GONE);
		}
		
		if (faultAdapter == null) {
			faultAdapter = new CommonAdapter(detection_fault_lv, R.layout.detection_list_item, getMapings(), faultDatas);
			detection_fault_lv.setAdapter(faultAdapter);
		}else {
			faultAdapter.notifyDataSetChanged();
		}
		
		ListUtil.setListViewHeight(detection_fault_lv);
		
		detection_detectResult_sv.post(new Runnable() {
			@Override
			public void run() {
				detection_detectResult_sv.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}
	
	/**
	 * Same steps as setCarFaultDatas, but for the risk header, list and adapter over riskDatas.
	 */
	private void setCarRiskDatas() {
		if (!riskDatas.isEmpty()) {
			detection_risk_tv.setVisibility(View.VISIBLE);
			detection_risk_lv.setVisibility(View.VISIBLE);
			detection_risk_tv.setText("存在风险("+riskDatas.size()+")");
		}else {
			detection_risk_tv.setVisibility(View.GONE);
			detection_risk_lv.setVisibility(View.GONE);
		}
		
		if (riskAdapter == null) {
			riskAdapter = new CommonAdapter(detection_risk_lv, R.layout.detection_list_item, getMapings(), riskDatas);
			detection_risk_lv.setAdapter(riskAdapter);
		}else {
			riskAdapter.notifyDataSetChanged();
		}
		
		ListUtil.setListViewHeight(detection_risk_lv);
		
		detection_detectResult_sv.post(new Runnable() {
			@Override
			public void run() {
				detection_detectResult_sv.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}
	
	/**
	 * Tells CommonAdapter to bind only the map key "Name" of each row, to the item's name view.
	 * The other keys in a row map are not shown in the list.
	 */
	private List<Mapping> getMapings() {
		List<Mapping> mappings = new ArrayList<Mapping>();
		Mapping m = new Mapping();
		m.FieldName = "Name";
		m.ResId = R.id.detection_list_item_name;
		mappings.add(m);
		return mappings;
	}
	
	/**
	 * 播放雷达动画
	 * @param isPlay true播放，false停止
	 * @param type 1蓝色，2黄色，3红色
	 */
	private void playRadarAnimation(boolean isPlay,int type) {
		// Redraws only when the level changed or when stopping, so repeated progress messages at
		// the same level do not restart the animations. A level outside 1 to 3 keeps the current
		// images, but the start or stop below still runs.
		if (lastDetectionLevel != type || !isPlay) {
			lastDetectionLevel = type;
			if (type == RADAR_BLUE) {
				detection_faultLevel_tv.setText("良好");
				detection_radar_iv.setImageResource(R.drawable.detection_radar_blue_bg);
				detection_radar_pointer_iv.setImageResource(R.drawable.detection_radar_blue_pointer);
				detection_radar_point1_iv.setBackgroundResource(R.anim.detection_radar_blue_point1);
				detection_radar_point2_iv.setBackgroundResource(R.anim.detection_radar_blue_point1);
				detection_radar_point3_iv.setBackgroundResource(R.anim.detection_radar_blue_point1);
			}else if(type == RADAR_YELLOW) {
				detection_faultLevel_tv.setText("及格");
				detection_radar_iv.setImageResource(R.drawable.detection_radar_yellow_bg);
				detection_radar_pointer_iv.setImageResource(R.drawable.detection_radar_yellow_pointer);
				detection_radar_point1_iv.setBackgroundResource(R.anim.detection_radar_yellow_point1);
				detection_radar_point2_iv.setBackgroundResource(R.anim.detection_radar_yellow_point1);
				detection_radar_point3_iv.setBackgroundResource(R.anim.detection_radar_yellow_point1);
			}else if(type == RADAR_RED) {
				detection_faultLevel_tv.setText("危险");
				detection_radar_iv.setImageResource(R.drawable.detection_radar_red_bg);
				detection_radar_pointer_iv.setImageResource(R.drawable.detection_radar_red_pointer);
				detection_radar_point1_iv.setBackgroundResource(R.anim.detection_radar_red_point1);
				detection_radar_point2_iv.setBackgroundResource(R.anim.detection_radar_red_point1);
				detection_radar_point3_iv.setBackgroundResource(R.anim.detection_radar_red_point1);
			}
			if (!isPlay) {
				detection_radar_pointer_iv.clearAnimation();
				if (adPoint1 != null) {
					adPoint1.stop();
				}
				if (adPoint2 != null) {
					adPoint2.stop();
				}
				if (adPoint3 != null) {
					adPoint3.stop();
				}
			}else {
				// Each point background set above is cast to AnimationDrawable and started. The
				// pointer then gets an endless linear 360-degree spin around its center, taking
				// 3000 ms per turn.
				adPoint1 = (AnimationDrawable)detection_radar_point1_iv.getBackground();
				adPoint1.start();
				adPoint2 = (AnimationDrawable)detection_radar_point2_iv.getBackground();
				adPoint2.start();
				adPoint3 = (AnimationDrawable)detection_radar_point3_iv.getBackground();
				adPoint3.start();
				RotateAnimation raPointer = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				raPointer.setInterpolator(new LinearInterpolator());
				raPointer.setDuration(3000);
				raPointer.setRepeatCount(Animation.INFINITE);
				raPointer.setRepeatMode(Animation.RESTART);
				detection_radar_pointer_iv.startAnimation(raPointer);
			}
		}
	}

	@Override
	public boolean onReciverOBDData(OBDData obdData) {
		// Returns true only for null data. Every response is dispatched by command type, and the
		// check's own flow is driven entirely from here.
		boolean isStop = false;
		if (obdData == null) {
			return true;
		}
		List<OBDInfo> obdInfos = null;
		switch (obdData.getCommandType()) {
		case CommandType.COMMAND_OBD_FAULT_CODE:
			// A successful fault response is scored once per check. A failed one gives an empty
			// fault list. Either way the configuration scan follows.
			if (obdData.getState() == 1) {
				if (!cmdReceiveList.contains(obdData.getCommandType())) {
					try {
						doCarFault(obdData,true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					cmdReceiveList.add(obdData.getCommandType());
				}
			}else {
				faultResultList.setDetectionList(new ArrayList<DetectionResultVo>());
			}
			handleCarRisk();
			break;
		case CommandType.COMMAND_OBD_CAR_CONFIG_SCAN:
			if (obdData.getState() == 1) {
				obdInfos = new ArrayList<OBDInfo>();
				// Each value in the scan response is a command code. Only codes whose check item
				// has status 1 or 2 are requested, and the last one kept becomes endCmdCode. For
				// example, kept codes 26 and 31 make 31 the end code.
				for (OBDInfo obdInfo : obdData.getObdInfos()) {
					if (getDetectionState(DataTypeUtil.getInteger(obdInfo.getValue()))) {
						obdInfos.add(obdInfo);
					}
				}
				for (OBDInfo obdInfo : obdInfos) {
					OBDClient.getInstance().requestOBDData(DataTypeUtil.getInteger(obdInfo.getValue()));
				}
				if (!obdInfos.isEmpty()) {
					endCmdCode = DataTypeUtil.getInteger(obdInfos.get(obdInfos.size() - 1).getValue());
				}else {
					// When nothing is left to request, or the scan failed, the check finishes at
					// once.
					detectionHandler.sendEmptyMessage(DETECTION_FINISH);
				}
			}else {
				detectionHandler.sendEmptyMessage(DETECTION_FINISH);
			}
			break;
		case CommandType.COMMAND_OBD_CLEAN_ONE_FAULT_CODE:
			// The reply state is passed on unchanged as arg1 for the handler to read as success
			// (1) or failure.
			Message faultMsg = new Message();
			faultMsg.what = DETECTION_CLEAR_FAULTCODE;
			faultMsg.arg1 = obdData.getState();
			detectionHandler.sendMessage(faultMsg);
			break;
		default:
			// Any other successful non-real-time response is a scanned check item and is scored
			// once as a risk.
			if (obdData.getCommandType() != CommandType.COMMAND_OBD_DATA && obdData.getState() == 1) {
				if (!cmdReceiveList.contains(obdData.getCommandType())) {
					try {
						doCarRisk(obdData,true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					cmdReceiveList.add(obdData.getCommandType());
				}
			}else if (obdData.getCommandType() == CommandType.COMMAND_OBD_DATA && obdData.getState() == 1) {
				// 根据实时数据判断车辆运行状态
				if (DataTypeUtil.getDouble(obdData.getObdInfos().get(3).getValue()) < 102 && DataTypeUtil.getDouble(obdData.getObdInfos().get(3).getValue()) > 78 &&  DataTypeUtil.getDouble(obdData.getObdInfos().get(5).getValue()) == 0) {
					if (detectionState == DETECTION_INIT_FINISH || detectionState == DETECTION_BEGIN || detectionState == DETECTION_FINISH || detectionState == DETECTION_FAULT_DOING) {
						isRun = false;
					}
				}else {
					if (detectionState == DETECTION_INIT_FINISH || detectionState == DETECTION_BEGIN || detectionState == DETECTION_FINISH  || detectionState == DETECTION_FAULT_DOING) {
						isRun = true;
					}
				}
			}
			// This is checked after the state handling, so the end-code response finishes the
			// check even when its state is not 1. The risk results are attached before the finish
			// message.
			if (obdData.getCommandType() == endCmdCode) {
				OBDClient.getInstance().removeAllRequestCmd();
				riskResultList.setDetectionList(riskResults);
				detectionHandler.sendEmptyMessage(DETECTION_FINISH);
			}
			break;
		}
		return isStop;
	}
	
	/**
	 * 开始故障获取流程
	 * @param obdData
	 * @param isSleep true休眠，false不休眠
	 */
	private void doCarFault(OBDData obdData,boolean isSleep) {
		// Scores fault codes against the check-list row for command "0x0016" and its first detail
		// row. The detail status 0 or 3 skips everything. The per-fault deduction is scaled by the
		// product of both rows' scorePer over 100. It fills faultDatas and the upload entry and
		// always replaces faultResultList's inner list at the end, even after an exception.
		List<OBDInfo> faultCodes = obdData.getObdInfos();
		List<DetectionResultVo> faultCodeList = new ArrayList<DetectionResultVo>();
		try {
			Map<String, Object> queryMapFault = new HashMap<String, Object>();
			queryMapFault.put("CLI_CCOMMAND", "0x0016");
			List<CheckList> checkList = getDatabaseHelper().getCheckListDao().queryForFieldValues(queryMapFault);
			if (checkList != null && !checkList.isEmpty()) {
				float scoreCliRatio = checkList.get(0).getScorePer() / 100;
				Map<String, Object> queryMapCld = new HashMap<String, Object>();
				queryMapCld.put("CLD_CLIID", checkList.get(0).getAutoID());
				List<CheckListDetail> clds = getDatabaseHelper().getCheckListDetailDao().queryForFieldValues(queryMapCld);
				float scoreCldRatio = 0;
				if (clds != null && !clds.isEmpty()) {
					if (clds.get(0).getStatus() == 0 || clds.get(0).getStatus() == 3) {
						return;
					}
					scoreCldRatio = clds.get(0).getScorePer() / 100;
				}
				// If the detail query is empty, the detail ratio stays 0, so every scaled
				// deduction becomes 0.
				float scoreRatio = scoreCliRatio * scoreCldRatio;
				
				UploadDetectionCliVo uploadCliVo = new UploadDetectionCliVo();
				uploadCliVo.setCliID(checkList.get(0).getAutoID());
				List<UploadDetectionCldVo> uploadCldVos = new ArrayList<UploadDetectionCldVo>();
				// Each code is looked up by its value in the error-code table. Codes not in the
				// table are ignored entirely. Known codes always get an upload entry, but only
				// status 1 codes are deducted and listed.
				for (OBDInfo faultCode : faultCodes) {
					Map<String, Object> queryMap = new HashMap<String, Object>();
					queryMap.put("CEC_CCODE", faultCode.getValue());
					List<CarErrorCode> carErrorCodes = getDatabaseHelper().getCarErrorCodeDao().queryForFieldValues(queryMap);
					if (carErrorCodes != null && !carErrorCodes.isEmpty()) {
						if (carErrorCodes.get(0).getStatus() == 1) {
							float buckleScore = carErrorCodes.get(0).getDedScore();
							// A deduction of 0 means the error level's system parameter is used
							// instead. Its fValue is scaled by the same ratio, and if no parameter
							// row exists nothing is deducted. For example, with fValue 10 and a
							// ratio of 0.5, the score drops by 5.
							if (buckleScore == 0) {
								Map<String, Object> queryMap1 = new HashMap<String, Object>();
								queryMap1.put("SYP_IVALUE", carErrorCodes.get(0).getErrorLevel());
								queryMap1.put("SYP_CKEY1", "ERRLEV");
								List<SysParam> sysParams = getDatabaseHelper().getSysParamDao().queryForFieldValues(queryMap1);
								if (sysParams != null && !sysParams.isEmpty()) {
									buckleScore = sysParams.get(0).getfValue() * scoreRatio;
								}
							}else {
								buckleScore = carErrorCodes.get(0).getDedScore() * scoreRatio;
							}
							detectionScore -= buckleScore;
							getScoreLevel(detectionScore);
							Map<String, Object> itemMap = new HashMap<String, Object>();
							itemMap.put("Name", carErrorCodes.get(0).getName());
							itemMap.put("Code", carErrorCodes.get(0).getCode());
							itemMap.put("Cause", carErrorCodes.get(0).getName());
							itemMap.put("Knowledge", carErrorCodes.get(0).getBkDesc());
							itemMap.put("Suggest", carErrorCodes.get(0).getSuggest());
							faultDatas.add(itemMap);
							// In a live check the handler refreshes the fault list after each
							// code. During replay (isSleep false) no messages are sent.
							if (isSleep) {
								detectionHandler.sendEmptyMessage(DETECTION_FAULT_DOING);
							}
							
							DetectionResultVo detectionResult = new DetectionResultVo();
							detectionResult.setCause(carErrorCodes.get(0).getName());
							detectionResult.setCode(carErrorCodes.get(0).getCode());
							detectionResult.setKnowledge(carErrorCodes.get(0).getBkDesc());
							detectionResult.setSuggest(carErrorCodes.get(0).getSuggest());
							
							Map<String, Object> queryMap1 = new HashMap<String, Object>();
							// Location and level come from the car-system row and the error-level
							// parameter. Both use the first result without a size check.
							queryMap1.put("CST_AUTOID", carErrorCodes.get(0).getCstID());
							List<CarSys> carSys = getDatabaseHelper().getCarSysDao().queryForFieldValues(queryMap1);
							detectionResult.setPlace(carSys.get(0).getName());
							itemMap.put("Place", carSys.get(0).getName());
							
							Map<String, Object> queryMap2 = new HashMap<String, Object>();
							queryMap2.put("SYP_IVALUE", carErrorCodes.get(0).getErrorLevel());
							queryMap2.put("SYP_CKEY1", "ERRLEV");
							List<SysParam> sysParams = getDatabaseHelper().getSysParamDao().queryForFieldValues(queryMap2);
							detectionResult.setLevel(sysParams.get(0).getRemark());
							faultCodeList.add(detectionResult);
							
							// The tip text and pause run only in a live check, so replaying stored
							// faults at startup does not stop or touch the view.
							if (isSleep) {
								setTipText(obdData);
								Thread.sleep(carFaultSleepTime);
							}
						}
						UploadDetectionCldVo uploadCldVo = new UploadDetectionCldVo();
						uploadCldVo.setCldID(clds.get(0).getAutoID());
						uploadCldVo.setStrVal(faultCode.getValue());
						uploadCldVos.add(uploadCldVo);
					}
				}
				uploadCliVo.setCldarray(uploadCldVos);
				uploadDetectionCliVos.add(uploadCliVo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		faultResultList.setDetectionList(faultCodeList);
	}
	
	/**
	 * 开始故风险获取流程
	 * @param obdData
	 * @param isSleep true休眠，false不休眠
	 */
	private void doCarRisk(OBDData obdData,boolean isSleep) {
		// Scores one scanned command's response. Each detail row of its check-list row is paired
		// by position with the response value at the same index. A matching score rule adds a risk
		// entry and lowers the score by dedScore times the detail ratio times the item ratio, but
		// only when both statuses are 1.
		if (isSleep) {
			setTipText(obdData);
		}
		detectionState = DETECTION_RISK_DOING;
		try {
			Map<String, Object> queryMap1 = new HashMap<String, Object>();
			// Builds the stored command string from the code. For example, 26 becomes hex "1A" and
			// the string "0x001A".
			queryMap1.put("CLI_CCOMMAND", "0x00"+Integer.toHexString(obdData.getCommandType()).toUpperCase());
			List<CheckList> checkList = getDatabaseHelper().getCheckListDao().queryForFieldValues(queryMap1);
			if (checkList != null && !checkList.isEmpty()) {
				CheckList checkItem = checkList.get(0);
				// Check items with status 0 or 3 are skipped, and then no upload entry is recorded
				// for this command.
				if (checkItem.getStatus() == 0 || checkItem.getStatus() == 3) {
					return;
				}
				float scoreCliRatio = checkItem.getScorePer() / 100;
				
				UploadDetectionCliVo uploadCliVo = new UploadDetectionCliVo();
				uploadCliVo.setCliID(checkList.get(0).getAutoID());
				List<UploadDetectionCldVo> uploadCldVos = new ArrayList<UploadDetectionCldVo>();
				// 查询CheckListDetail表
				Map<String, Object> queryMap2 = new HashMap<String, Object>();
				queryMap2.put("CLD_CLIID", checkItem.getAutoID());
				List<CheckListDetail> clds = getDatabaseHelper().getCheckListDetailDao().queryForFieldValues(queryMap2);
				if (clds != null && !clds.isEmpty()) {
					for (int i = 0; i < clds.size(); i++) {
						// Detail rows beyond the number of returned values are skipped. A detail
						// with status 0 or 3 ends the whole method, so later details and the
						// upload entry for this command are dropped.
						if (obdData.getObdInfos().size() > i) {
							if (clds.get(i).getStatus() == 0 || clds.get(i).getStatus() == 3) {
								return;
							}
							float scoreCldRatio = clds.get(i).getScorePer() / 100;
							UploadDetectionCldVo uploadCldVo = new UploadDetectionCldVo();
							uploadCldVo.setCldID(clds.get(i).getAutoID());
							// A parameter type of 1 means the raw value is kept as a string. Any
							// other type is converted to a double for upload and for the range
							// checks.
							if (clds.get(i).getCmdPaType() == 1) {
								uploadCldVo.setStrVal(obdData.getObdInfos().get(i).getValue());
							}else {
								uploadCldVo.setNumVal(DataTypeUtil.getDouble(obdData.getObdInfos().get(i).getValue()));
							}
							uploadCldVos.add(uploadCldVo);
							
							Map<String, Object> queryMap3 = new HashMap<String, Object>();
							queryMap3.put("CLS_CLDID", clds.get(i).getAutoID());
							List<CheckListDetailScore> cldScores = getDatabaseHelper().getCheckListDetailScoreDao().queryForFieldValues(queryMap3);
							// String parameters match a score rule when the rule's run or idle
							// string (chosen by isRun) contains the value. Rules with status 1 or
							// 2 are eligible, but only status 1 on both the item and the detail
							// deducts points.
							if (clds.get(i).getCmdPaType() == 1) {
								String infoValueStr = obdData.getObdInfos().get(i).getValue();
								
								for (CheckListDetailScore cldScore : cldScores) {
									boolean cldScoreStatus = false;
									if (cldScore.getStatus() == 1 || cldScore.getStatus() == 2) {
										cldScoreStatus = true;
									}
									if (isRun) {
										if (cldScoreStatus && cldScore.getValidRunStr() != null && cldScore.getValidRunStr().contains(infoValueStr)) {
											// Worked example: dedScore 10 with a detail ratio of
											// 0.5 and an item ratio of 0.8 lowers the score by 4,
											// and the level is recomputed at once.
											if (checkItem.getStatus() == 1 && clds.get(i).getStatus() == 1) {
												detectionScore -= cldScore.getDedScore() * scoreCldRatio * scoreCliRatio;
												getScoreLevel(detectionScore);
											}
											Map<String, Object> itemMap = new HashMap<String, Object>();
											itemMap.put("Name", clds.get(i).getParName()+"异常");
											
											DetectionResultVo riskResult = new DetectionResultVo();
											riskResult.setCode(checkItem.getCommand());
											riskResult.setName(clds.get(i).getParName());
											riskResult.setEnName(clds.get(i).getParEnName());
											riskResult.setCheckListID(checkItem.getAutoID());
											riskResult.setChecListDetailID(clds.get(i).getAutoID());
											riskResult.setValue(obdData.getObdInfos().get(i).getValue());
											riskResult.setCompareType(clds.get(i).getCmdPaType());
											
											Map<String, Object> queryMap4 = new HashMap<String, Object>();
											queryMap4.put("SYP_IVALUE", cldScore.getErrLev());
											queryMap4.put("SYP_CKEY1", "ERRLEV");
											List<SysParam> sysParams = getDatabaseHelper().getSysParamDao().queryForFieldValues(queryMap4);
											if (sysParams != null && !sysParams.isEmpty()) {
												itemMap.put("Level",sysParams.get(0).getRemark());
												riskResult.setLevel(sysParams.get(0).getRemark());
											}
											itemMap.put("Suggest", cldScore.getExp());
											riskResult.setSuggest(cldScore.getExp());
											riskDatas.add(itemMap);
											riskResults.add(riskResult);
											
											// In a live check each match refreshes the risk list
											// and pauses 200 ms. During replay neither happens.
											if (isSleep) {
												detectionHandler.sendEmptyMessage(DETECTION_RISK_DOING);
												Thread.sleep(200);
											}
										}
									}else {
										if (cldScoreStatus && cldScore.getValidIdlStr() != null && cldScore.getValidIdlStr().contains(infoValueStr)) {
											if (checkItem.getStatus() == 1 && clds.get(i).getStatus() == 1) {
												detectionScore -= cldScore.getDedScore() * scoreCldRatio * scoreCliRatio;
												getScoreLevel(detectionScore);
											}
											Map<String, Object> itemMap = new HashMap<String, Object>();
											itemMap.put("Name", clds.get(i).getParName()+"异常");
											
											DetectionResultVo riskResult = new DetectionResultVo();
											riskResult.setCode(checkItem.getCommand());
											riskResult.setName(clds.get(i).getParName());
											riskResult.setEnName(clds.get(i).getParEnName());
											riskResult.setCheckListID(checkItem.getAutoID());
											riskResult.setChecListDetailID(clds.get(i).getAutoID());
											riskResult.setValue(obdData.getObdInfos().get(i).getValue());
											riskResult.setCompareType(clds.get(i).getCmdPaType());
											
											Map<String, Object> queryMap4 = new HashMap<String, Object>();
											queryMap4.put("SYP_IVALUE", cldScore.getErrLev());
											queryMap4.put("SYP_CKEY1", "ERRLEV");
											List<SysParam> sysParams = getDatabaseHelper().getSysParamDao().queryForFieldValues(queryMap4);
											if (sysParams != null && !sysParams.isEmpty()) {
												itemMap.put("Level",sysParams.get(0).getRemark());
												riskResult.setLevel(sysParams.get(0).getRemark());
											}
											itemMap.put("Suggest", cldScore.getExp());
											riskResult.setSuggest(cldScore.getExp());
											riskDatas.add(itemMap);
											riskResults.add(riskResult);
											
											if (isSleep) {
												detectionHandler.sendEmptyMessage(DETECTION_RISK_DOING);
												Thread.sleep(200);
											}
										}
									}
								}
							}else {
								// Numeric parameters match when the value is strictly inside the
								// rule's run or idle range. For example, with min 0 and max 10, a
								// value of 10 does not match but 9.5 does.
								double infoValue = DataTypeUtil.getDouble(obdData.getObdInfos().get(i).getValue());
								for (CheckListDetailScore cldScore : cldScores) {
									boolean cldScoreStatus = false;
									if (cldScore.getStatus() == 1 || cldScore.getStatus() == 2) {
										cldScoreStatus = true;
									}
									if (isRun) {
										if (cldScoreStatus && infoValue > cldScore.getMinRunVal() && infoValue < cldScore.getMaxRunVal()) {
											if (checkItem.getStatus() == 1 && clds.get(i).getStatus() == 1) {
												detectionScore -= cldScore.getDedScore() * scoreCldRatio * scoreCliRatio;
												getScoreLevel(detectionScore);
											}
											Map<String, Object> itemMap = new HashMap<String, Object>();
											itemMap.put("Name", clds.get(i).getParName()+"异常");
											
											DetectionResultVo riskResult = new DetectionResultVo();
											riskResult.setCode(checkItem.getCommand());
											riskResult.setName(clds.get(i).getParName());
											riskResult.setEnName(clds.get(i).getParEnName());
											riskResult.setCheckListID(checkItem.getAutoID());
											riskResult.setChecListDetailID(clds.get(i).getAutoID());
											riskResult.setValue(obdData.getObdInfos().get(i).getValue());
											riskResult.setCompareType(clds.get(i).getCmdPaType());
											
											Map<String, Object> queryMap4 = new HashMap<String, Object>();
											queryMap4.put("SYP_IVALUE", cldScore.getErrLev());
											queryMap4.put("SYP_CKEY1", "ERRLEV");
											List<SysParam> sysParams = getDatabaseHelper().getSysParamDao().queryForFieldValues(queryMap4);
											if (sysParams != null && !sysParams.isEmpty()) {
												itemMap.put("Level",sysParams.get(0).getRemark());
												riskResult.setLevel(sysParams.get(0).getRemark());
											}
											itemMap.put("Suggest", cldScore.getExp());
											riskResult.setSuggest(cldScore.getExp());
											riskDatas.add(itemMap);
											riskResults.add(riskResult);
											
											if (isSleep) {
												detectionHandler.sendEmptyMessage(DETECTION_RISK_DOING);
												Thread.sleep(200);
											}
										}
									}else {
										if (cldScoreStatus && infoValue > cldScore.getMinIdlVal() && infoValue < cldScore.getMaxIdlVal()) {
											if (checkItem.getStatus() == 1 && clds.get(i).getStatus() == 1) {
												detectionScore -= cldScore.getDedScore() * scoreCldRatio * scoreCliRatio;
												getScoreLevel(detectionScore);
											}
											Map<String, Object> itemMap = new HashMap<String, Object>();
											itemMap.put("Name", clds.get(i).getParName()+"异常");
											
											DetectionResultVo riskResult = new DetectionResultVo();
											riskResult.setCode(checkItem.getCommand());
											riskResult.setName(clds.get(i).getParName());
											riskResult.setEnName(clds.get(i).getParEnName());
											riskResult.setCheckListID(checkItem.getAutoID());
											riskResult.setChecListDetailID(clds.get(i).getAutoID());
											riskResult.setValue(obdData.getObdInfos().get(i).getValue());
											riskResult.setCompareType(clds.get(i).getCmdPaType());
											
											Map<String, Object> queryMap4 = new HashMap<String, Object>();
											queryMap4.put("SYP_IVALUE", cldScore.getErrLev());
											queryMap4.put("SYP_CKEY1", "ERRLEV");
											List<SysParam> sysParams = getDatabaseHelper().getSysParamDao().queryForFieldValues(queryMap4);
											if (sysParams != null && !sysParams.isEmpty()) {
												itemMap.put("Level",sysParams.get(0).getRemark());
												riskResult.setLevel(sysParams.get(0).getRemark());
											}
											itemMap.put("Suggest", cldScore.getExp());
											riskResult.setSuggest(cldScore.getExp());
											riskDatas.add(itemMap);
											riskResults.add(riskResult);
											
											if (isSleep) {
												detectionHandler.sendEmptyMessage(DETECTION_RISK_DOING);
												Thread.sleep(200);
											}
											uploadCliVo.setCldarray(uploadCldVos);
										}
									}
								}
							}
						}
					}
					// The collected detail values are attached once all pairs are processed, and
					// the item is then added to the upload list.
					uploadCliVo.setCldarray(uploadCldVos);
				}
				uploadDetectionCliVos.add(uploadCliVo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置当前正在检测项的文字提示
	 * @param obdData
	 */
	private void setTipText(final OBDData obdData) {
		// Can be called from the OBD side, so the view update is moved to the UI thread. It shows
		// the description of the item being checked.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (detection_tip_tv.getVisibility() != View.VISIBLE) {
					detection_tip_tv.setVisibility(View.VISIBLE);
				}
				detection_tip_tv.setText("正在检测【"+obdData.getObdDesc()+"】");
			}
		});
	}
	
	/**
	 * 通过不同的分数获取不同的分数等级
	 * @param score 分数
	 * @return 分数等级字符串
	 */
	private String getScoreLevel(float score) {
		// Clamps a negative score to 0 for the lookup only and does not change the field. It loads
		// the level table once and caches it. The first range containing the score, with both ends
		// inclusive, sets detectionLevelDesc and detectionLevel: "良好" gives blue, "及格" gives
		// yellow, and any other description gives red.
		try {
			if (score < 0) {
				score = 0;
			}
			if (scoreLevelList == null) {
				scoreLevelList = getDatabaseHelper().getScoreLevelDao().queryForAll();
			}
			for (ScoreLevel scoreLevel : scoreLevelList) {
				if (score >= scoreLevel.getMinScore() && score <= scoreLevel.getMaxScore()) {
					// A matching level without a description returns an empty string and leaves
					// the level fields unchanged. The same happens when no range matches.
					if (scoreLevel.getScoreLeveDesc() == null) {
						return "";
					}
					detectionLevelDesc = scoreLevel.getScoreLeveDesc();
					if ("良好".equals(scoreLevel.getScoreLeveDesc())) {
						detectionLevel = RADAR_BLUE;
					}else if ("及格".equals(scoreLevel.getScoreLeveDesc())) {
						detectionLevel = RADAR_YELLOW;
					}else {
						detectionLevel = RADAR_RED;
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
	 * 保存检测数据到数据库
	 * @throws Exception
	 */
	private void saveDetectionDatas() throws Exception {
		// All three record tables are emptied first, so only the latest check is kept.
		// queryDetectionDatas relies on this when it reads the first record.
		getDatabaseHelper().getCarCheckRecordDao().deleteBuilder().delete();
		getDatabaseHelper().getCarCheckRecordDetailDao().deleteBuilder().delete();
		getDatabaseHelper().getCarCheckRecordDetailParamDao().deleteBuilder().delete();
		
		CarCheckRecord ccr = new CarCheckRecord();
		ccr.setCarStatus(isRun ? 1 : 0);
		ccr.setCheckDate(endDetectionDate);
		ccr.setScore(detectionScore+"");
		ccr.setScoreLevelDesc(detectionLevelDesc);
		getDatabaseHelper().getCarCheckRecordDao().create(ccr);
		
		// Faults are saved under one detail linked to the "0x0016" check item. Each fault code
		// becomes a parameter row with the result "1".
		if (faultResultList.getDetectionList() != null && !faultResultList.getDetectionList().isEmpty()) {
			Map<String, Object> queryMap1 = new HashMap<String, Object>();
			queryMap1.put("CLI_CCOMMAND", "0x0016");
			List<CheckList> checkList = getDatabaseHelper().getCheckListDao().queryForFieldValues(queryMap1);
			
			CarCheckRecordDetail ccrd = new CarCheckRecordDetail();
			ccrd.setCarCheckRecord(ccr);
			ccrd.setCheckList(checkList.isEmpty() ? null : checkList.get(0));
			getDatabaseHelper().getCarCheckRecordDetailDao().create(ccrd);
			
			Map<String, Object> queryMap2 = new HashMap<String, Object>();
			queryMap2.put("CLD_CLIID", checkList.isEmpty() ? "-1" : checkList.get(0).getAutoID());
			List<CheckListDetail> clds = getDatabaseHelper().getCheckListDetailDao().queryForFieldValues(queryMap2);
			
			for (DetectionResultVo detectionResult : faultResultList.getDetectionList()) {
				CarCheckRecordDetailParam ccrdp = new CarCheckRecordDetailParam();
				ccrdp.setCheckListDetail(clds.isEmpty() ? null : clds.get(0));
				ccrdp.setCarCheckRecordDetail(ccrd);
				ccrdp.setStrVal(detectionResult.getCode());
				ccrdp.setResult("1");
				getDatabaseHelper().getCarCheckRecordDetailParamDao().create(ccrdp);
			}
		}
		
		if (riskResultList.getDetectionList() != null && !riskResultList.getDetectionList().isEmpty()) {
			// A detail is created whenever an entry's code differs from the previous entry's code.
			// The inner loop then saves every entry with that code as a parameter, keeping the
			// code in the remark so replay can recover the command.
			String  lastCode = "";
			for (DetectionResultVo detectionResult : riskResultList.getDetectionList()) {
				if (!detectionResult.getCode().equals(lastCode)) {
					CarCheckRecordDetail ccrd = new CarCheckRecordDetail();
					ccrd.setCarCheckRecord(ccr);
					ccrd.setCheckList(new CheckList(detectionResult.getCheckListID()));
					lastCode = detectionResult.getCode();
					getDatabaseHelper().getCarCheckRecordDetailDao().create(ccrd);
					for (DetectionResultVo detectionResult2 : riskResultList.getDetectionList()) {
						if (detectionResult2.getCode().equals(detectionResult.getCode())) {
							CarCheckRecordDetailParam ccrdp = new CarCheckRecordDetailParam();
							ccrdp.setCheckListDetail(new CheckListDetail(detectionResult2.getChecListDetailID()));
							ccrdp.setCarCheckRecordDetail(ccrd);
							ccrdp.setStrVal(detectionResult2.getValue());
							ccrdp.setRemark(detectionResult2.getCode());
							ccrdp.setResult(detectionResult2.getCompareType()+"");
							getDatabaseHelper().getCarCheckRecordDetailParamDao().create(ccrdp);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 获取最后一次保存的检测数据
	 * @throws Exception
	 */
	private void queryDetectionDatas() throws Exception {
		// Loads the saved record and rebuilds both lists by replaying its stored values through
		// doCarFault and doCarRisk with isSleep false. isRun is restored first, so the replay uses
		// the same run or idle thresholds as the original check.
		List<CarCheckRecord> recordList = getDatabaseHelper().getCarCheckRecordDao().queryForAll();
		CarCheckRecord record;
		if (recordList != null && !recordList.isEmpty()) {
			record = recordList.get(0);
			isRun = record.getCarStatus() == 1 ? true : false;
			// The date is set on the UI thread. This runnable is queued ahead of the
			// DETECTION_INIT_FINISH message, so the handler sees the restored end date.
			runOnUiThread(new Runnable() {
				public void run() {
					endDetectionDate = record.getCheckDate();
					detection_detectDate_tv.setText("上次检测："+DataTypeUtil.getShortDateString(endDetectionDate));
				};
			});
			Map<String, Object> queryMap1 = new HashMap<String, Object>();
			queryMap1.put("CBD_CBCID", record.getAutoID() == null ? "-1" : record.getAutoID());
			List<CarCheckRecordDetail> recordDetails = getDatabaseHelper().getCarCheckRecordDetailDao().queryForFieldValues(queryMap1);
			if (recordDetails != null && !recordDetails.isEmpty()) {
				
				for (CarCheckRecordDetail recordDetail : recordDetails) {
					OBDData risk = new OBDData();
					ArrayList<OBDInfo> faultCodes = new ArrayList<OBDInfo>();
					ArrayList<OBDInfo> risks = new ArrayList<OBDInfo>();
					Map<String, Object> queryMap2 = new HashMap<String, Object>();
					queryMap2.put("CLI_AUTOID", recordDetail.getCheckList() == null ? "-1" : recordDetail.getCheckList().getAutoID());
					List<CheckList> checkList = getDatabaseHelper().getCheckListDao().queryForFieldValues(queryMap2);
					if (!checkList.isEmpty()) {
						Map<String, Object> queryMap3 = new HashMap<String, Object>();
						queryMap3.put("CBP_CBDID", recordDetail.getAutoID() == null ? "-1" : recordDetail.getAutoID());
						List<CarCheckRecordDetailParam> recordDetailParams = getDatabaseHelper().getCarCheckRecordDetailParamDao().queryForFieldValues(queryMap3);
						// A code type of 1 marks the fault-code item, and its stored values are
						// replayed as fault codes under command 22. Other items are replayed as
						// risks.
						if (checkList.get(0).getCodeType() == 1) {
							for (CarCheckRecordDetailParam recordDetailParam : recordDetailParams) {
								OBDInfo obdInfo = new OBDInfo(recordDetailParam.getStrVal(), "", "");
								faultCodes.add(obdInfo);
							}
							OBDData fault = new OBDData();
							fault.setCommandType(22);
							fault.setObdInfos(faultCodes);
							try {
								doCarFault(fault, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else {
							for (CarCheckRecordDetailParam recordDetailParam : recordDetailParams) {
								OBDInfo obdInfo = new OBDInfo(recordDetailParam.getStrVal(), "", "");
								risks.add(obdInfo);
								if (recordDetailParam.getRemark() != null) {
									// The command is recovered from the hex remark. For example,
									// "0x001A" becomes "001A", which parses to 26 and matches the
									// lookup string that doCarRisk builds.
									risk.setCommandType(Integer.parseInt(recordDetailParam.getRemark().replace("0x", ""), 16));
								}
							}
							risk.setObdInfos(risks);
							try {
								doCarRisk(risk,false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			// Assigned after the replay, so the stored score replaces the deductions the replay
			// just subtracted from 100.
			detectionScore = DataTypeUtil.getFloat(record.getScore());
		}
		
	}
	
	/**
	 * 上传检测数据到服务器
	 * @throws Exception
	 */
	private void uploadDetectionDatas(long couID,long carID,String licenseKey) throws Exception {
		// Packs the result, with the score clamped at 0 and all per-command entries, into JSON and
		// sends it with a POST request. The response is only printed.
		uploadDetectionVo = new UploadDetectionVo();
		uploadDetectionVo.setCouID(couID);
		uploadDetectionVo.setCarID(carID);
		uploadDetectionVo.setLicenseKey(licenseKey);
		uploadDetectionVo.setCarStatus(isRun ? 1 : 0);
		uploadDetectionVo.setCheckDate(endDetectionDate.getTime());
		uploadDetectionVo.setScore(detectionScore < 0 ? 0 : detectionScore);
		uploadDetectionVo.setScoreLevel(detectionLevelDesc);
		uploadDetectionVo.setCliarray(uploadDetectionCliVos);
		String jsonStr = GsonHelper.toJson(uploadDetectionVo);
		String result = HttpUtil.sendRequest("POST", "http://api.example:8888/OBDS/Check/ValCarCheckBody", "text/json; charset=UTF-8", jsonStr);
		System.out.println(result);
	}
	
	/**
	 * 获取数据库帮助类
	 * @return DatabaseHelper
	 */
	private DatabaseHelper getDatabaseHelper() {
		// Obtained through DatabaseHelper.getInstance with the application context and cached
		// until onDestroy clears it.
		if (databaseHelper == null) {
			databaseHelper = 
					DatabaseHelper.getInstance(getApplicationContext());
		}
		return databaseHelper;
	}
	
	/**
	 * 根据检测项状态判断该检测命令是否需要执行
	 * @param cmdType
	 * @return
	 */
	private boolean getDetectionState(int cmdType) {
		// Formats the code as "0x00" plus uppercase hex, for example 22 as "0x0016". It returns
		// true only when a matching check item has status 1 or 2. A missing row or a query error
		// gives false.
		try {
			Map<String, Object> queryMap1 = new HashMap<String, Object>();
			queryMap1.put("CLI_CCOMMAND", "0x00"+Integer.toHexString(cmdType).toUpperCase());
			List<CheckList> checkList = getDatabaseHelper().getCheckListDao().queryForFieldValues(queryMap1);
			if (checkList != null && !checkList.isEmpty()) {
				int state = checkList.get(0).getStatus();
				if (state == 1 || state == 2) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 关闭页面销毁资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listening, pending commands and real-time data are stopped whether or not a check
		// finished.
		OBDClient.getInstance().unRegisterOBDListener(this);
		OBDClient.getInstance().removeAllRequestCmd();
		OBDClient.getInstance().setOBDDataOn(false);
		// Only a finished check is saved, on a background thread. isDetectionSaved becomes true
		// only after a save that succeeds, and the upload runs only when a license key is set.
		if (detectionState == DETECTION_FINISH) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						DataManager.isDetectionSaved = false;
						saveDetectionDatas();
						DataManager.isDetectionSaved = true;
						if (!StringUtil.isNullOrEmpty(licenseKey)) {
							uploadDetectionDatas(userID,carID,licenseKey);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}
	
	/**
	 * 普通提示对话框
	 * @param title 主标题
	 * @param content 次标题
	 */
	private Dialog getAlertDialog(String title,String content) {
		// Builds an alert dialog with the given title. The content line is set only when it is
		// non-empty, and the confirm button gets a fixed label.
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitleText(title);
		if (!"".equals(content)) {
			dialog.setContentText(content);
		}
		dialog.setBtnSureText("确定");
		return dialog;
	}
}
