/*
 * Lets the user correct the current car's mileage and reports it to the server. A TextView shows
 * the mileage of DataManager.current_car, and tapping it swaps in an EditText with the soft
 * keyboard open. changeCurtMileage commits the typed value into that same car object and saves the
 * car row. Both topbar buttons commit first and then upload, so the request reads the edited
 * value. The back key uploads without committing. The upload runs through AsyncDataLoader with
 * action 1, and handleData saves the car row again once the reply arrives.
 */
package com.rennovex.car.ui.activity.maintain;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.JsonEncoderHelper;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.obdapi.OBDClient;

import java.sql.SQLException;
import java.util.Date;

import org.json.JSONObject;

public class NMaintainRecordCurtMileageActivity extends BaseActivity implements View.OnClickListener,
        AsyncDataLoader.ICallBackData{
    private TextView curtMileageTv;
    private EditText curtMileageEt;
    private DatabaseHelper mDatabaseHelper;
    /**
     * Same object as DataManager.current_car, so setting mileage here changes what updateCarDatas
     * later reads from current_car.
     */
    private Car mDefaultCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetBodyView(R.layout.n_maintain_record_change_curtmileage, true);
        setTitleText("里程校准");
        setBtnLeftVisiable(true);
        setBtnLeftOnClickListener(this);
        setBtnRightVisiable(true);
        setBtnRightOnClickListener(this);
        setBtnRightBackground(R.drawable.public_top_btn_submit);
        initViews();
        initDatas();
    }

    private void initDatas() {
        mDefaultCar = DataManager.current_car;
        mDatabaseHelper = DatabaseHelper.getInstance(this);
        // Appending "" turns the number into text; passing the bare int would pick setText(int),
        // which looks up a string resource id.
        curtMileageTv.setText(mDefaultCar.getCurtMileage() + "");
        curtMileageEt.setText(mDefaultCar.getCurtMileage() + "");
    }

    private void initViews() {
        curtMileageTv = (TextView) findViewById(R.id.n_maintain_record_change_curtmileage_tv);
        curtMileageEt = (EditText) findViewById(R.id.n_maintain_record_change_curtmileage_et);
        curtMileageTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.n_maintain_record_change_curtmileage_tv:
                curtMileageTv.setVisibility(View.GONE);
                curtMileageEt.setVisibility(View.VISIBLE);
                curtMileageEt.setFocusable(true);
                curtMileageEt.setText(mDefaultCar.getCurtMileage() + "");
                curtMileageEt.setFocusableInTouchMode(true);
                curtMileageEt.requestFocus();
                // Puts the cursor after the last digit; for a mileage of 12345 the length is 5, so
                // the selection is at index 5.
                curtMileageEt.setSelection(String.valueOf(mDefaultCar.getCurtMileage()).length());
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.btn_topbar_left:
            case R.id.btn_topbar_right:
                // Must run before updateCarDatas, because the upload reads current_car, which this
                // call updates from the EditText.
                changeCurtMileage();
                // The OBD reading is sent only while the OBD client is connected; otherwise null
                // goes in its place. finish() below does not wait for the reply, so handleData
                // runs after the screen closes.
                updateCarDatas(DataManager.current_car.getCarId(), DataManager.current_car.getCurtMileage(), new Date().getTime(),
                        (OBDClient.getInstance().isConnected()) ? Integer.valueOf(OBDClient.getInstance().getOBDCurrentMileage()) : null,
                        null, null);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view consumes reach the activity, so tapping outside the field ends
        // editing and saves.
        changeCurtMileage();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // This path skips changeCurtMileage and uploads whatever mileage current_car already
            // holds.
            updateCarDatas(DataManager.current_car.getCarId(), DataManager.current_car.getCurtMileage(), new Date().getTime(),
                    (OBDClient.getInstance().isConnected()) ? Integer.valueOf(OBDClient.getInstance().getOBDCurrentMileage()) : null,
                    null, null);
            finish();
        }
        return false;
    }

    private void updateCarDatas(long carId, Integer curtTolMile, long readMileDt, Integer obdMile, String obdSeq, String vin){
        AsyncDataLoader asy = new AsyncDataLoader(this, this);
        asy.setCanceled(false);
        asy.setCallBack(this);
        // Action 1 is the key that handleData switches on to recognise this request's reply.
        asy.setAction(1);
        HttpInfo httpInfo = new HttpInfo("http://api.example:8888/OBDS/Car/UpCarInfo",
                JsonEncoderHelper.getInstance().carUpdateDatas(carId, curtTolMile, readMileDt, obdMile, obdSeq, vin, 1));
        asy.execute(httpInfo);
    }

    private void changeCurtMileage(){
        // Runs only while the EditText holds focus, which happens after the TextView was tapped.
        if (curtMileageEt.isFocused()) {
            curtMileageTv.setVisibility(View.VISIBLE);
            curtMileageEt.setVisibility(View.GONE);
            // Empty input keeps the old mileage, but the views still swap back and the car row is
            // still written.
            if (!StringUtil.isNullOrEmpty(curtMileageEt.getText().toString())) {
                // The text must parse as an int; non-numeric or overflowing text throws
                // NumberFormatException, which is not caught here.
                mDefaultCar.setCurtMileage(Integer.valueOf(curtMileageEt.getText().toString()));
                // Stores the OBD reading at calibration time, or 0 when no OBD device is
                // connected.
                mDefaultCar.setConOBDMileage(OBDClient.getInstance().isConnected() ?
                        OBDClient.getInstance().getOBDCurrentMileage() : 0);
                curtMileageTv.setText(curtMileageEt.getText().toString());
            }
            try {
                mDatabaseHelper.getCarDao().update(mDefaultCar);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
            mDatabaseHelper = null;
        }
    }

    @Override
    public void handleData(Message msg, int action, String result) {
        switch (action) {
            case 1:
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("status_code") == Const.CODE_SUCCESS) {
                        Log.i("pan", "上传里程成功");
                    }
                    // Runs whatever status_code is returned, but only if the reply parses and has
                    // an integer status_code; otherwise the exception skips it.
                    DatabaseHelper.getInstance(getApplicationContext()).getCarDao().update(mDefaultCar);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
