/*
 * Drives the chain of checks that runs after an OBD device connects, and reacts to each reply the
 * device sends. Replies arrive one at a time through handleFlow. Each successful step asks the
 * device for the next one: compatibility, then config scan, then VIN, then serial number. A
 * mismatch stops the chain at a dialog, and some dialog choices resume it. The instance keeps the
 * device key and firmware version between calls, and it shares the current car, mileage and match
 * flag through DataManager's static fields. Changes are written to the local car table and also
 * posted to the server on background threads.
 */
package com.rennovex.car.logic.flow;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.rennovex.car.R;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.JsonEncoderHelper;
import com.rennovex.car.common.helper.SharePreferencesHelper;
import com.rennovex.car.common.util.DataUtil;
import com.rennovex.car.common.util.HttpUtil;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.other.Firmware;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.ui.MainActivity;
import com.rennovex.car.ui.activity.more.NCarAddActivity;
import com.rennovex.car.ui.activity.more.NCarManageActivity;
import com.rennovex.car.ui.view.CustomDialog;
import com.rennovex.obdapi.OBDClient;
import com.rennovex.obdapi.data.CommandType;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds state that one reply stores and a later reply reads, so the same instance must receive the
 * whole sequence of replies for a connection.
 */
public class OBDConnectionFlow
{
    /**
     * Cached lazily by getDatabaseHelper; always read it through that method, never directly.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Used as the context for preferences, database, dialogs, started activities and broadcasts.
     * Dialog code is posted to its UI thread.
     */
    private Activity mActivity;
    /**
     * Receives the firmware-upgrade message built in doUpgradeFirmware.
     */
    private Handler mHandler;
    /**
     * Set by the firmware reply and read later by doUpgradeFirmware. It stays null until a
     * firmware reply with data arrives.
     */
    private String firmwareVersion;

    // 车的钥匙
    private String obdKey = "";

    /**
     * Keeps both references as given; nothing is queried until the first reply is handled.
     */
    public OBDConnectionFlow(Activity activity, Handler handler)
    {
        this.mActivity = activity;
        this.mHandler = handler;
    }

    /**
     * Dispatches on the reply's command type and treats state 1 as success. isLogin is read only
     * for the compatibility reply, and bluetoothAddress is saved only when the serial number
     * matches the bound one. Other command types are ignored.
     */
    public void handleFlow(OBDData data, boolean isLogin, String bluetoothAddress)
    {
        switch (data.getCommandType())
        {
            /** 固件版本 */
            case CommandType.COMMAND_OBD_FIRMWARE:
                if (data.getState() == 1)
                {
                    // Only the first info value is used. With an empty list, the previous
                    // firmwareVersion is kept and saved again.
                    if (!DataUtil.isListEmptyOrNull(data.getObdInfos()))
                    {
                        firmwareVersion = data.getObdInfos().get(0).getValue();
                    }
                    SharePreferencesHelper.getInstance(mActivity).saveString(
                            "firmware_version", firmwareVersion);
                }
                break;
            // 序列号
            case CommandType.COMMAND_OBD_SN:
                if (data.getState() == 1)
                {
                    // Defaults to "" when the reply carries no value, so it cannot equal a
                    // non-empty bound serial and leads to the mismatch dialog.
                    String sn = "";
                    if (!DataUtil.isListEmptyOrNull(data.getObdInfos()))
                    {
                        sn = data.getObdInfos().get(0).getValue();
                    }
                    // Without a current car, the serial reply is dropped and the chain ends
                    // silently.
                    if (DataManager.current_car != null)
                    {
                        if (!StringUtil
                                .isNullOrEmpty(DataManager.current_car.getObdSeq()))
                        {
                            // On a match, the address is saved, mileage is updated, isSameOBD is
                            // set, and the firmware is checked with isUpgrade true, which sends
                            // the upgrade message only when the stored firmware is newer.
                            if (sn.equals(DataManager.current_car.getObdSeq()))
                            {
                                /** 保存当前蓝牙地址 */
                                SharePreferencesHelper.getInstance(mActivity).saveString(
                                        "bluetooth_address", bluetoothAddress);
                                // Wrapped so that a database failure during the mileage update
                                // still lets the match flag and the firmware check run.
                                try
                                {
                                    /** 更新车辆里程 */
                                    updateMileageFlow();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                DataManager.isSameOBD = true;
                                doUpgradeFirmware(DataManager.current_car.getCarId(),
                                        true);
                            }
                            else
                            {
                                // 不是默认OBD
                                DataManager.isSameOBD = false;
                                // Leaves isSameOBD false and hands the decision to the user; the
                                // chain resumes only from that dialog.
                                showSnDialogOnUiThread(sn,
                                        DataManager.current_car.getObdSeq());
                            }
                        }
                        else
                        {
                            // 没有绑定OBD序列号情况，进行默认绑定
                            updateCarSnLocalDatas(sn);
                            // Adopts the reported serial as the binding, first locally and then on
                            // the server, passing -1 and nulls for the fields not being changed.
                            // No further device request follows, so the chain ends here.
                            updateCarDatas(DataManager.current_car.getCarId(), null,
                                    -1, null, sn, null);
                        }
                    }
                }
                break;
            // VIN码
            case CommandType.COMMAND_OBD_CAR_VIN:
                if (data.getState() == 1)
                {
                    // Same "" default as the serial case, so an empty reply never matches a stored
                    // VIN.
                    String vin = "";
                    if (!DataUtil.isListEmptyOrNull(data.getObdInfos()))
                    {
                        vin = data.getObdInfos().get(0).getValue();
                    }
                    if (DataManager.current_car != null)
                    {
                        if (!StringUtil.isNullOrEmpty(DataManager.current_car.getVin()))
                        {
                            // A matching VIN moves the chain on to the serial-number check.
                            if (vin.equals(DataManager.current_car.getVin()))
                            {
                                OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_SN);
                            }
                            else
                            {
                                // 不是默认车辆
                                showVinDialogOnUiThread(vin);
                            }
                        }
                        else
                        {
                            // With no VIN stored yet, the reported one is taken as the car's VIN,
                            // and the chain continues to the serial-number check without asking
                            // the user.
                            updateCarVinLocalDatas(vin);
                            updateCarDatas(DataManager.current_car.getCarId(), null,
                                    -1, null, null, vin);
                            OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_SN);
                        }
                    }
                }
                break;

            case CommandType.COMMAND_OBD_CAR_COMPATIBLE:
                // 绑定OBD设备
                if (data.getState() == 1)
                {
                    if (!DataUtil.isListEmptyOrNull(data.getObdInfos()))
                    {
                        // Stored for the config-scan reply, which compares it with the current
                        // car's key. If the list is empty, the previous key is kept.
                        obdKey = data.getObdInfos().get(0).getValue();
                    }

                    // The key is already stored, but the chain stops here, with only a toast,
                    // until the user is logged in.
                    if (!isLogin)
                    {
                        showTipOnUiThread("请登录或注册，以便获得更多的服务", false);
                        return;
                    }

                    // Covers a missing car as well as a null or negative id. The add-car screen is
                    // opened with request code 100, and the chain does not continue.
                    if (DataManager.current_car == null
                            || DataManager.current_car.getCarId() == null
                            || DataManager.current_car.getCarId() < 0)
                    {
                        showTipOnUiThread("未添加车辆，请添加车辆", false);
                        Intent intent = new Intent(mActivity,
                                NCarAddActivity.class);
                        mActivity.startActivityForResult(intent, 100);
                    }
                    else
                    {
                        /** 发起扫描请求 */
                        OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_CAR_CONFIG_SCAN);
                    }
                }
                else
                {
                    // A failed compatibility reply gets a blocking dialog instead of a toast,
                    // because nothing further is requested.
                    showTipOnUiThread("OBD设备无响应,请拔下重新安装后再尝试", true);
                }

                break;

            case CommandType.COMMAND_OBD_CAR_CONFIG_SCAN:
                if (data.getState() == 1)
                {
                    // Scan data is stored before the key check, so it is kept even when the keys
                    // differ.
                    DataManager.initObdScanData(data);
                    if (obdKey != null)
                    {
                        // Keys are compared without regard to case; only a match goes on to the
                        // VIN request.
                        if (obdKey.equalsIgnoreCase(DataManager.current_car
                                .getObdKey()))
                        {
                            OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_CAR_VIN);
                        }
                        else
                        {
                            showBindErrDialogOnUiThread();
                        }
                    }
                }
                else
                {
                    // On a failed scan, a matching key is taken to mean the engine is off and only
                    // a toast is shown. A different key gets the same bind-error dialog as a
                    // successful scan would.
                    if (obdKey
                            .equalsIgnoreCase(DataManager.current_car.getObdKey()))
                    {
                        showTipOnUiThread("车辆已经熄火,OBD数据将无法读取!", false);
                    }
                    else
                    {
                        showBindErrDialogOnUiThread();
                    }
                }
                break;

            default:
                break;
        }
    }

    /** 更新车辆里程 */
    public void updateMileageFlow() throws Exception
    {
        /** 获取当前车辆 */
        List<Car> cars = getDatabaseHelper().getCarDao().queryForFieldValues(
                DataUtil.getQueryMap("CARDEFAULT", 1));
        // The default car row (CARDEFAULT = 1) is edited, but the branch is chosen from the
        // in-memory DataManager.current_car. Exceptions from the DAO propagate to the caller.
        if (DataManager.current_car.getIsSupTolMile() == 1)
        {
            // IsSupTolMile为1，总里程可以从ECU里面读 为0则不行
            if (!DataUtil.isListEmptyOrNull(cars))
            {
                Car car = cars.get(0);
                // Here the device reading is the car's total mileage, so it replaces the stored
                // value rather than being added to it.
                car.setCurtMileage(DataManager.current_mileage);
                if (DataManager.car_curt_meters == null)
                {
                    DataManager.car_curt_meters = new HashMap();
                }

                // A zero or negative reading is set on the object but never written to the
                // database or sent to the server.
                if (DataManager.current_mileage > 0)
                {
                    getDatabaseHelper().getCarDao().update(car);
                    // The current time in milliseconds is sent as the reading date;
                    // odometer-baseline and identity fields are passed as null.
                    updateCarDatas(car.getCarId(), DataManager.current_mileage, new Date()
                            .getTime(), null
                            , null, null);
                }
            }
        }
        else
        {
            /** 设备拔出过时，连接里程置0 */
            if (OBDClient.getInstance().isPullOut())
            {
                // After a pull-out the device counter restarts. The baseline is set to 0 on the
                // same Car instance that the next block reads, so the whole new reading counts.
                if (!DataUtil.isListEmptyOrNull(cars))
                {
                    Car car = cars.get(0);
                    car.setConOBDMileage(0);
                    getDatabaseHelper().getCarDao().update(car);
                }
            }
            if (!DataUtil.isListEmptyOrNull(cars))
            {
                Car car = cars.get(0);
                // Adds only the distance since the last read. Example: stored 10000, device 250,
                // baseline 200 gives 10050; after a pull-out the baseline is 0, so a reading of 30
                // gives 10030.
                int actualMileage = car.getCurtMileage() + DataManager.current_mileage
                        - (car.getConOBDMileage() == null ? 0 : car.getConOBDMileage());
                car.setCurtMileage(actualMileage);
                car.setReadMileDate(new Date());
                // The current reading becomes the baseline for the next call, so calling twice
                // with the same reading adds nothing the second time.
                car.setConOBDMileage(DataManager.current_mileage);
                getDatabaseHelper().getCarDao().update(car);
                /** 同时更新当前车的总里程信息 */
                DataManager.initCar(car);

                // Posts the recomputed total, the read date and the new baseline; VIN and serial
                // are left null.
                updateCarDatas(car.getCarId(), car.getCurtMileage(), car
                        .getReadMileDate().getTime(), car.getConOBDMileage(),
                        null, null);
            }
        }
    }

    /** VIN码错误 */
    private void showVinDialogOnUiThread(final String vin)
    {

        // Dialog creation is posted to the UI thread because handleFlow may be called from another
        // thread.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final CustomDialog dialog = new CustomDialog(mActivity);
                dialog.setTitleText("Vin码不一致");
                dialog.setContentText("系统检查到您已换车,是否添加或更换默认的车辆?");
                dialog.setBtnSureText("确定");
                dialog.setBtnCancelText("取消");
                dialog.setBtnSureOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Confirming opens car management with request code 100 and leaves the VIN
                        // unchanged; the chain stops here.
                        dialog.dismiss();
                        // 进入车辆管理
                        Intent toCarIntent = new Intent(mActivity,
                                NCarManageActivity.class);
                        mActivity.startActivityForResult(toCarIntent, 100);
                    }
                });
                dialog.setBtnCancelOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Cancelling keeps the current car but takes the new VIN locally and on
                        // the server, then resumes the chain at the serial-number check.
                        dialog.dismiss();
                        // 更新车辆
                        updateCarVinLocalDatas(vin);
                        /** 同时更新一下后台数据 */
                        updateCarDatas(DataManager.current_car.getCarId(), null, -1,
                                null, null
                                , vin);

                        OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_SN);
                    }
                });
                dialog.show();
            }
        });
    }

    /** OBDSN不正确 */
    private void showSnDialogOnUiThread(final String curSN, final String binSn)
    {

        // The message shows both the connected serial and the bound serial so the user can compare
        // them.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final CustomDialog dialog = new CustomDialog(mActivity);
                dialog.setTitleText("设备序号提示");
                dialog.setContentText("当前OBD设备[" + curSN + "]" + "与绑定[" + binSn
                        + "]的序列号不一致,是否重新绑定当前设备作为默认使用?");
                dialog.setBtnSureText("立即绑定");
                dialog.setBtnCancelText("取消");
                dialog.setBtnSureOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Binding saves the new serial and then restarts from the compatibility
                        // request. The whole chain runs again, and this time the serial check
                        // matches and reaches the mileage and firmware steps.
                        dialog.dismiss();
                        updateCarSnLocalDatas(curSN);
                        updateCarDatas(DataManager.current_car.getCarId(), null, -1,
                                null, curSN
                                , null);

                        OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_CAR_COMPATIBLE);
                    }
                });
                dialog.setBtnCancelOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Cancelling ends the flow with the end broadcast and keeps isSameOBD
                        // false.
                        dialog.dismiss();
                        // 不做处理，当前流程结束
                        sendFlowEndBroadcast();
                        DataManager.isSameOBD = false;
                    }
                });
                dialog.show();
            }
        });
    }

    /** 显示车辆错误 */
    private void showBindErrDialogOnUiThread()
    {
        // Shown for a key mismatch on either outcome of the config scan.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final CustomDialog dialog = new CustomDialog(mActivity);
                dialog.setTitleText("车辆绑定错误");
                dialog.setContentText("OBD设备固件不适用于当前绑定的车辆,是否添加或更换默认的车辆?");
                dialog.setBtnSureText("确定");
                dialog.setBtnCancelText("取消");
                dialog.setBtnSureOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Confirming opens car management with request code 100.
                        dialog.dismiss();
                        // 进入车辆管理
                        Intent toCarIntent = new Intent(mActivity,
                                NCarManageActivity.class);
                        mActivity.startActivityForResult(toCarIntent, 100);
                    }
                });
                dialog.setBtnCancelOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Cancelling checks firmware with isUpgrade false, which sends the upgrade
                        // message whenever a firmware record exists, whatever its version.
                        dialog.dismiss();
                        doUpgradeFirmware(DataManager.current_car.getCarId(), false);
                    }
                });
                dialog.show();
            }
        });
    }

    /** 做出升级提示 */
    private void doUpgradeFirmware(long carId, boolean isUpgrade)
    {
        // An id of -1 skips the whole check, leaving MainActivity.isUpgrade untouched.
        if (carId != -1)
        {
            Map<String, Object> firmwareMap = new HashMap<String, Object>();
            // Looks up firmware records by the OFW_CARID column; only the first row is used.
            firmwareMap.put("OFW_CARID", carId);
            /** 检测固件升级 */
            try
            {
                List<Firmware> firmwares = getDatabaseHelper().getFirmwareDao()
                        .queryForFieldValues(firmwareMap);
                if (firmwares != null && !firmwares.isEmpty())
                {
                    Firmware upgradeFirmware = firmwares.get(0);
                    /** 固件号转换 */
                    String subStr1 = "";
                    String subStr2 = "";
                    // Characters 1 to 8 of the stored version are joined into one number string.
                    // Shorter versions leave both parts empty.
                    if (upgradeFirmware.getVersion().length() >= 9)
                    {
                        subStr1 = upgradeFirmware.getVersion().substring(1, 5);
                        subStr2 = upgradeFirmware.getVersion().substring(5, 9);
                    }
                    if (isUpgrade)
                    {
                        /** 当前的固件版本 */
                        if (DataTypeUtil
                                .getDouble(firmwareVersion.replace("V", "")) + 0.0f < DataTypeUtil
                                .getDouble(subStr1 + subStr2) + 0.0f)
                        {
                            // A new Message with what 0x03 and the Firmware record as obj is
                            // handed to the caller's handler.
                            Message msg = new Message();
                            msg.what = 0x03;
                            msg.obj = upgradeFirmware;
                            mHandler.sendMessage(msg);
                        }
                    }
                    else
                    {
                        Message msg = new Message();
                        msg.what = 0x03;
                        msg.obj = upgradeFirmware;
                        mHandler.sendMessage(msg);
                    }

                }
                else
                {
                    // MainActivity.isUpgrade is cleared when no record exists or the query fails.
                    // An older record in the upgrade path leaves it unchanged.
                    MainActivity.isUpgrade = false;
                }
            }
            catch (Exception e)
            {
                MainActivity.isUpgrade = false;
                e.printStackTrace();
            }
        }
    }

    /** 显示提示：对话框或Toast */
    private void showTipOnUiThread(final String text, final boolean isDialog)
    {
        // Posted to the UI thread. With isDialog true it shows a dialog titled with the app name
        // and one confirm button; otherwise it shows a short toast.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (isDialog)
                {
                    CustomDialog dialog = new CustomDialog(mActivity);
                    dialog.setTitleText(mActivity.getResources().getString(R.string.app_name));
                    dialog.setContentText(text);
                    dialog.setBtnSureText("确定");
                    dialog.show();
                }
                else
                {
                    Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** 更新VIN数据 */
    private void updateCarVinLocalDatas(String vin)
    {
        try
        {
            List<Car> cars = getDatabaseHelper().getCarDao().queryForFieldValues(
                    DataUtil.getQueryMap("CARDEFAULT", 1));
            // Only the first default-car row is changed. DataManager.initCar then keeps the
            // in-memory current car in step with the database.
            if (!DataUtil.isListEmptyOrNull(cars))
            {
                Car car = cars.get(0);
                car.setVin(vin);
                getDatabaseHelper().getCarDao().update(car);
                /** 更新当前车 */
                DataManager.initCar(car);
            }
        }
        catch (Exception e)
        {
            // Failures are only logged, so callers go on to the server update even if the local
            // write failed.
            e.printStackTrace();
        }
    }

    /** 更新SN数据 */
    private void updateCarSnLocalDatas(String sn)
    {
        try
        {
            List<Car> cars = getDatabaseHelper().getCarDao().queryForFieldValues(
                    DataUtil.getQueryMap("CARDEFAULT", 1));
            if (!DataUtil.isListEmptyOrNull(cars))
            {
                Car car = cars.get(0);
                car.setObdSeq(sn);
                getDatabaseHelper().getCarDao().update(car);
                /** 更新当前车 */
                DataManager.initCar(car);
                // This toast is shown only when a default car row was found and updated.
                Toast.makeText(mActivity, "成功修改绑定!", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** 更新车辆信息 */
    private void updateCarDatas(long carId, Integer curtTolMile, long readMileDt,
                                Integer obdMile, String obdSeq, String vin)
    {
        // Builds the JSON payload from the six values plus a fixed 1. The send happens
        // asynchronously, and its outcome is never reported back to the flow.
        HttpInfo info = new HttpInfo("http://api.example:8888/OBDS/Car/UpCarInfo", JsonEncoderHelper.getInstance()
                .carUpdateDatas(carId, curtTolMile, readMileDt, obdMile, obdSeq, vin, 1));
        // Encodes the same payload a second time, only to print it.
        System.out.println(JsonEncoderHelper.getInstance()
                .carUpdateDatas(carId, curtTolMile, readMileDt, obdMile, obdSeq, vin, 1));
        doHttpRequest(info);
    }

    /** http请求 */
    protected void doHttpRequest(final HttpInfo httpInfo)
    {
        // Each request runs on its own new thread, so several updates sent close together have no
        // guaranteed arrival order.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Method, URL, content type and body all come from the HttpInfo. The response
                    // is only printed, and any exception is logged and swallowed.
                    String result = HttpUtil.sendRequest(httpInfo.getMethod(),
                            httpInfo.getUrl(), httpInfo.getType(), httpInfo.getRequest());
                    System.out.println("request: " + httpInfo.getRequest() + " result: " + result);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** 判断是否为默认OBD */
    public boolean isSameOBD()
    {
        // Compares the default car row with the VIN and serial that OBDClient currently holds.
        // Both must be non-null and equal; any error returns false.
        boolean isSame = false;
        try
        {
            List<Car> cars = getDatabaseHelper().getCarDao().queryForFieldValues(
                    DataUtil.getQueryMap("CARDEFAULT", 1));
            if (!DataUtil.isListEmptyOrNull(cars))
            {
                Car car = cars.get(0);
                if (car.getVin() != null
                        && car.getVin().equals(OBDClient.getInstance().getCurrentVin()))
                {
                    if (car.getObdSeq() != null
                            && car.getObdSeq().equals(OBDClient.getInstance()
                            .getCurrentSn()))
                    {
                        isSame = true;
                        // Only ever sets the shared flag to true; a mismatch here does not clear a
                        // value set earlier.
                        DataManager.isSameOBD = true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return isSame;
    }

    /** 发送结束流程的广播 */
    public void sendFlowEndBroadcast()
    {
        // Sends a broadcast that has only this action and no extras.
        Intent flow = new Intent();
        flow.setAction("com.rennovex.car.flow.end");
        mActivity.sendBroadcast(flow);
    }

    private DatabaseHelper getDatabaseHelper()
    {
        // Created on first use from the activity and reused for every later query.
        if (databaseHelper == null)
        {
            databaseHelper = DatabaseHelper.getInstance(mActivity);
        }

        return databaseHelper;
    }
}
