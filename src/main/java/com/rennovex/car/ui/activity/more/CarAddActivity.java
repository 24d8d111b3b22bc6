/*
 * Form for registering a car with the server. When an OBD device is connected, it asks the device
 * for the serial, VIN and engine ID and prefills the mileage. The replies arrive through
 * onReciverOBDData and are stored in fields. The chosen model lives in public static carType and
 * camID. These are reset before CarBrandActivity opens and shown again in onResume. Saving
 * validates the form, posts it, and on success stores a Car locally, marking it default if it is
 * the first. It then starts background threads for maintenance defaults and a firmware check and
 * finishes with result 111.
 */
package com.rennovex.car.ui.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.GsonHelper;
import com.rennovex.car.common.helper.JsonEncoderHelper;
import com.rennovex.car.common.helper.SharePreferencesHelper;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.common.util.ValidateUtil;
import com.rennovex.car.entity.Result;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.logic.AddMaintainThread;
import com.rennovex.car.logic.DownFirmwareThread;
import com.rennovex.car.ui.view.CustomDialog;
import com.rennovex.obdapi.OBDClient;
import com.rennovex.obdapi.OBDListener;
import com.rennovex.obdapi.data.CommandType;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * 添加车辆
 */
public class CarAddActivity extends BaseActivity implements View.OnClickListener, AsyncDataLoader.ICallBackData,
        OBDListener {
    /**
     * A value of -1 means no model has been chosen, and validateDatas rejects it. Because the
     * field is static it outlives this instance, so initDatas and the type button both reset it.
     */
    public static int camID = -1;
    private Spinner car_add_num_sp;
    private EditText car_add_num_et;
    private Button car_add_type_btn;
    private EditText car_add_capacity_et;// 油箱容量
    private EditText car_add_mileage_et;
    private EditText car_add_sn_et;
    private Button car_add_save_btn;
    private TextView car_add_type_tv;
    /**
     * vin and engineID start empty and are filled only by OBD replies. They are sent as they are,
     * even if no reply has arrived.
     */
    private String vin = "";
    private String engineID = "";
    private int userId;
    /**
     * Expected to be slash-separated text; doAddCarResult splits it into brand, series and model.
     */
    public static String carType;
    private String carNum;
    /**
     * Static. onResume writes it back into the capacity field, showing 0 as blank.
     */
    public static float oilVal;// 油箱容量
    private int mileage;// 里程记录
    /**
     * Set only from the OBD serial reply, so it stays null when no reply comes. It is sent as
     * obdSeq.
     */
    private String carSN;
    private int isDef;
    public static String obdKey;// obd key
    /**
     * Intent extra "from". A value of 2 hides the back button and turns the back key into a
     * double-press app exit.
     */
    private int from;
    private DatabaseHelper databaseHelper = null;
    /**
     * Time of the last back press. exitApp compares it against a 2000 ms window.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetBodyView(R.layout.car_add, true);
        setTitleText("增加车辆");
        from = getIntent().getIntExtra("from", 0);
        initViews();
        initDatas();

    }

    private void initViews() {
        car_add_num_sp = (Spinner) findViewById(R.id.car_add_num_sp);
        car_add_num_et = (EditText) findViewById(R.id.car_add_num_et);
        car_add_type_btn = (Button) findViewById(R.id.car_add_type_btn);
        car_add_capacity_et = (EditText) findViewById(R.id.car_add_capacity_et);
        car_add_mileage_et = (EditText) findViewById(R.id.car_add_mileage_et);
        car_add_sn_et = (EditText) findViewById(R.id.car_add_sn_et);
        car_add_save_btn = (Button) findViewById(R.id.car_add_save_btn);
        car_add_type_tv = (TextView) findViewById(R.id.car_add_type_tv);
        car_add_type_btn.setOnClickListener(this);
        car_add_save_btn.setOnClickListener(this);
        // This reads the extra again instead of using from; the value is the same.
        if (getIntent().getIntExtra("from", 0) != 2) {
            setBtnLeftVisiable(true);
            setBtnLeftOnClickListener(this);
        }
    }

    private void initDatas() {
        // Clears choices left over from an earlier visit, since these fields are static.
        carType = "";
        camID = -1;
        oilVal = 0;
        userId = ((CarApplication) getApplication()).getUserID();
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this,
                R.array.car_num_citys,
                R.layout.simple_list_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        car_add_num_sp.setAdapter(adapter);

        // The listener is registered before the requests so no reply is missed. Replies arrive
        // later through onReciverOBDData, and with no connection all OBD fields stay at their
        // defaults.
        if (OBDClient.getInstance().isConnected()) {
            OBDClient.getInstance().registerOBDListener(this);
            OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_SN);
            OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_CAR_VIN);
            OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_CAR_ENGINE_ID);
            
            car_add_mileage_et.setText(OBDClient.getInstance().getOBDCurrentMileage() + "");

        }
    }

    private String getLicenseKey() {
        return ((CarApplication) getApplication()).getLicenseKey();
    }

    /**
     * Checks run in this order: login, plate present, plate format, model chosen, user id. The
     * first failure shows a tip and returns false. Capacity and mileage are parsed only after
     * every check passes.
     */
    private boolean validateDatas() {
        if (StringUtil.isNullOrEmpty(getLicenseKey())) {
            showTips("请先登录！");
            return false;
        }

        String numStr = car_add_num_et.getText().toString();
        if (numStr != null && !"".equals(numStr)) {
            // The full plate is the selected spinner prefix followed by the typed text. Only the
            // typed part is checked by ValidateUtil.isCarNum.
            carNum = car_add_num_sp.getSelectedItem().toString() + numStr;
        } else {
            showTips("请输入车牌号！");
            return false;
        }
        if (!ValidateUtil.isCarNum(numStr)) {
            showTips("请输入正确的车牌号！");
            return false;
        }
        if ("".equals(carType) || camID == -1) {
            showTips("请选择车型！");
            return false;
        }
        if (userId <= 0) {
            showTips("数据错误，请重新登录!");
            return false;
        }

        oilVal = DataTypeUtil.getFloat(car_add_capacity_et.getText());
        mileage = DataTypeUtil.getInteger(car_add_mileage_et.getText());
        
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.car_add_type_btn:
                // Resetting before the picker opens means that returning without a choice fails
                // validation.
                carType = ""; // 重置车型数据
                camID = -1;
                toActivity(CarBrandActivity.class);
                break;
            case R.id.car_add_save_btn:
                if (validateDatas()) {
                    // linkId is the current epoch millis plus the user id; for example,
                    // 1700000000000 + 42 gives 1700000000042.
                    asyncAddCar(userId, camID, carNum, oilVal, mileage, carSN, isDef,
                            new Date().getTime() + userId, getLicenseKey());
                }
                break;
            case R.id.btn_topbar_left:
                // Result code 113 marks leaving through the top-bar back button.
                setResult(113);
                finish();
                break;
        }

    }

    /** 添加车辆 */
    private void asyncAddCar(int userId, int camId, String carNum, float oilVal, int mileage, String obdSeq,
            int isDef, long linkId, String licenseKey) {
        // The save button's view id doubles as the request action, which handleData switches on.
        AsyncDataLoader asy = new AsyncDataLoader(this, this, R.id.car_add_save_btn);
        HttpInfo httpInfo = new HttpInfo("http://api.example:8888/OBDS/Car/addHAppCar", JsonEncoderHelper.getInstance()
                .addCarDatas(userId, camId, carNum, oilVal, mileage, obdSeq, isDef, linkId, licenseKey, vin,
                        engineID));
        asy.setShow(true);
        asy.setCallBack(this);
        asy.execute(httpInfo);
    }

    @Override
    public void handleData(Message msg, int action, String result) {
        switch (action) {
            case R.id.car_add_save_btn:
            	// msg.what of -1 is treated as a network failure.
            	if(msg.what == -1) {
            		this.showTips("添加失败，请检查您的网络环境再重试！");
            		return;
            	}
                // An empty result, or a body Gson cannot parse, is ignored without a tip. A
                // non-success code shows the server's description.
                if (result != null && !"".equals(result)) {
                    Type jsonType = new TypeToken<Result<String>>() {
                    }.getType();
                    Result<String> body = GsonHelper.fromJson(result, jsonType);
                    if (body != null) {
                    	if(body.getCode() == Const.CODE_SUCCESS) {
	                    	doAddCarResult(body);
	                    } else {
	                    	this.showTips(body.getDesc());
	                    }
                    }
                }
                break;

        }
    }

    private void doAddCarResult(Result<String> result) {
        if (result.getCode() == Const.CODE_SUCCESS) {
            showTips("添加车辆成功！");
            
            //generate the car and save it into the car table
            Car car = new Car();
            car.setCarId(result.getAutoID());
            car.setObdKey(result.getOBDKey());
            car.setCarNum(carNum);
            // isDefault is always 1, while carDefault is set only for the first car in
            // saveCarDatas.
            car.setIsDefault(1);
            car.setObdSeq(carSN);
            car.setOilVal(oilVal);
            car.setStarMileage(mileage);
            car.setCamID(camID);
            car.setCurtMileage(mileage);
            
            // For example, "A/B/C" splits into three parts, which fill brand, series and model.
            // Fewer than three parts leaves all three unset.
            String[] carMult = carType.split("/");
            if(carMult.length> 2) {
	            car.setCarBrand(carMult[0]);
	            car.setCarSet(carMult[1]);
	            car.setCarModel(carMult[2]);
            }
            
            saveCarDatas(car);
            setResult(RESULT_OK);
            // 异步设置车型保养默认数据
            if (!StringUtil.isNullOrEmpty(getLicenseKey())) {
                // Maintenance defaults are fetched only when a license key exists. This thread and
                // the firmware thread both run detached from the activity.
                new Thread(new AddMaintainThread(getApplicationContext(), car
                        .getCamID(), getLicenseKey()))
                        .start();
            }
            
            // check the firmware update
            new Thread(new DownFirmwareThread(getApplicationContext(), "0")).start();
            // This replaces the RESULT_OK set above, so the caller receives 111.
            setResult(111);
            finish();
        } else {
            showTips(result.getDesc());
        }
    }


    protected void onResume() {
        super.onResume();
        if (carType != null && !"".equals(carType)) {
            car_add_type_tv.setVisibility(View.VISIBLE);
            car_add_type_tv.setText(carType);
        } else {
            car_add_type_tv.setVisibility(View.GONE);
        }
        // Any capacity typed before leaving is overwritten by the static oilVal on return.
        car_add_capacity_et.setText(oilVal == 0 ? "" : oilVal + "");
    }

    private void saveCarDatas(Car car) {
        try {
            // the first car becomes the default car
            long count = this.getDatabaseHelper().getCarDao().countOf();
        	if(count == 0) {
        		car.setCarDefault(1);
        	}
        
        	if(count == 0) {
            	doDefaultCarNotify(car);
            }

            this.getDatabaseHelper().getCarDao().createOrUpdate(car);

            
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Stores the car's id, plate, OBD key, serial and model id in preferences, then broadcasts the
     * default-car action. The broadcast is sent even when car is null.
     */
    private void doDefaultCarNotify(Car car) {
    	if(car!=null) {
	    	DataManager.initCar(car);
			SharePreferencesHelper.getInstance(this).saveLong("car_id", car.getCarId());
			SharePreferencesHelper.getInstance(this).saveString("car_num", car.getCarNum());
			SharePreferencesHelper.getInstance(this).saveString("car_obd", car.getObdKey());
			SharePreferencesHelper.getInstance(this).saveString("car_sn", car.getObdSeq());
			SharePreferencesHelper.getInstance(this).saveInteger("car_type_id", car.getCamID());
    	}

    	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction("com.rennovex.car.default.car");
    	this.sendBroadcast(broadcastIntent);		
    }
    
    @Override
    public void onBackPressed() {
        if (from == 2) {
            exitApp();
        } else {
            finish();
        }
    }
    

    /**
     * Created lazily. closeDatabaseHelper nulls the field, so a later call fetches a fresh
     * instance.
     */
    private DatabaseHelper getDatabaseHelper() {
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

    @Override
    protected void onDestroy() {
    	closeDatabaseHelper();
        // Unregistering stops OBD callbacks from reaching this destroyed activity.
        OBDClient.getInstance().unRegisterOBDListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onReciverOBDData(OBDData obdData) {
        if (obdData.getCommandType() == CommandType.COMMAND_OBD_SN) {
            List<OBDInfo> obdInfos = obdData.getObdInfos();
            if (obdInfos != null && !obdInfos.isEmpty()) {
                final String sn = obdInfos.get(0).getValue();
                carSN = sn;
            }
        } else if (obdData.getCommandType() == CommandType.COMMAND_OBD_CAR_MILEAGE) {
            List<OBDInfo> obdInfos = obdData.getObdInfos();
            if (obdInfos != null && !obdInfos.isEmpty()) {
                final String mileage = obdInfos.get(0).getValue();
                runOnUiThread(new Runnable() {
                    public void run() {
                        car_add_mileage_et
                                .setText(DataTypeUtil.getInteger(mileage) <= 0 ? DataManager.current_mileage + "" : mileage);
                    }
                });
            }
        } else if (obdData.getCommandType() == CommandType.COMMAND_OBD_CAR_VIN) {
            List<OBDInfo> obdInfos = obdData.getObdInfos();
            if (obdInfos != null && !obdInfos.isEmpty()) {
                vin = obdInfos.get(0).getValue();
            }
        } else if (obdData.getCommandType() == CommandType.COMMAND_OBD_CAR_ENGINE_ID) {
            List<OBDInfo> obdInfos = obdData.getObdInfos();
            if (obdInfos != null && !obdInfos.isEmpty()) {
                engineID = obdInfos.get(0).getValue();
            }
        }
        return false;
    }
    
    private void showTipDialog() { 
    	final CustomDialog dialog = new CustomDialog(this);
        dialog.setTitleText("温馨提示");
        // The prompt shows the mileage stored by the last successful validateDatas.
        dialog.setContentText("请确认当前输入的里程["+mileage+"]与实车仪表盘上显示的总里程值一致?");
        dialog.setBtnSureText("确定");
        dialog.setBtnCancelText("取消");
        dialog.setBtnSureOnClickListener(new View.OnClickListener() {

        	@Override
        	public void onClick(View v) {
        		dialog.dismiss();
        		// Confirming sends the same request that the save button sends. Cancelling returns
        		// focus to the mileage field.
        		asyncAddCar(userId, camID, carNum, oilVal, mileage, carSN, isDef, new Date().getTime() + userId, getLicenseKey());
        	}
        });
        dialog.setBtnCancelOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		dialog.dismiss();
        		car_add_mileage_et.requestFocus();
        	}
        });
        dialog.show();
        
    }
    public void exitApp() {
        // exitTime starts at 0, so the first press always just shows the tip. For example, a first
        // press at 10000 ms and a second at 11500 ms gives a gap of 1500 ≤ 2000, so the app exits.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            showTips("再按一次退出汽车精灵");
            exitTime = System.currentTimeMillis();
        } else {
            exitAll();
        }
    }

}
