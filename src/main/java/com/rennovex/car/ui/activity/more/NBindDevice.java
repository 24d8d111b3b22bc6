/*
 * Binds a device serial to the car passed in the "car" extra. The serial is typed in or filled
 * from the scanner activity's result. The right top button posts the update as action 1. On
 * success, handleData writes the car to the local database and leaves the screen. The skip button,
 * a successful bind and the back key all leave the same way: to MainActivity when "from" is 2,
 * otherwise by returning result code 2.
 */
package com.rennovex.car.ui.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.JsonEncoderHelper;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.ui.MainActivity;

import java.util.Date;

import org.json.JSONObject;

/***
 * 绑定设备：手动输入或扫码获取序列号
 */
public class NBindDevice extends BaseActivity implements View.OnClickListener, AsyncDataLoader.ICallBackData {

	private EditText obdNumTv;
	private Car mCar;
	/**
	 * Read from the "from" extra with a default of 0. Only the value 2 sends the user on to
	 * MainActivity when leaving.
	 */
	private int from;
	private DatabaseHelper databaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.nn_bind_device, true);
		setTitleText("绑定设备");
		setBtnRightVisiable(true);
		setBtnRightOnClickListener(this);
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		setBtnLeftBackground(R.drawable.public_top_btn_skip);
		setBtnRightBackground(R.drawable.public_top_btn_bind);
		obdNumTv = (EditText) findViewById(R.id.n_bind_device_num_et);

		// onClick and handleData dereference mCar, so the caller must supply this extra.
		mCar = (Car) getIntent().getSerializableExtra("car");
		from = getIntent().getIntExtra("from", 0);
	}

	

	/**
	 * Moves the cursor to the end of the text; content must not be null.
	 */
	private void setText(String content) {
		obdNumTv.setText(content);
		obdNumTv.setSelection(content.length());
	}

	@Override
	public void onClick(View v) {
		String obdSeq;
		switch (v.getId()) {
		case R.id.btn_topbar_left:
			if(from == 2){
				toActivity(MainActivity.class); 
			}else{
				setResult(2); 
			}
			finish();
			break;

		case R.id.btn_topbar_right:
			obdSeq = obdNumTv.getText().toString();
			if (StringUtil.isNullOrEmpty(obdSeq)) {
				showTips("请先填写L-CAR序列号"); 
			} else {
				// Sends only the car id, the current time in epoch milliseconds and the serial,
				// with the other fields null. mCar gets the new serial right away, so the database
				// update in handleData stores it.
				updateCarDatas(mCar.getCarId(), null, (new Date()).getTime(), null, obdSeq, null);
				mCar.setObdSeq(obdSeq);
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Opens the scanner with request code 1, which onActivityResult matches.
	 */
	public void doClick(View v) {
		
		Intent intent = new Intent();
		intent.setClass(this, MipcaActivityCapture.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// On RESULT_OK the returned "result" string only fills the field; the user still
				// has to press bind.
				Bundle bundle = data.getExtras();
				Log.i("pan", "结果：" + bundle.getString("result"));
				String result = bundle.getString("result");
				setText(result);
			}
			break;
		default:
			break;
		}
	}

	private void updateCarDatas(long carId, Integer curtTolMile, long readMileDt, Integer obdMile, String obdSeq, String vin) {
		AsyncDataLoader asy = new AsyncDataLoader(this, this);
		asy.setCallBack(this);
		asy.setShow(true);
		asy.setAction(1);
		HttpInfo httpInfo = new HttpInfo("http://api.example:8888/OBDS/Car/UpCarInfo", JsonEncoderHelper.getInstance().carUpdateDatas(carId, curtTolMile, readMileDt, obdMile, obdSeq, vin, 1));
		asy.execute(httpInfo);
	}
	
	/**
	 * Creates the helper lazily; onDestroy closes it and clears the field.
	 */
	public DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        }
        return databaseHelper;
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
        }
    }

	@Override
	public void handleData(Message msg, int action, String result) {
		switch (action) {
		case 1:
			try {
                // Any exception, including a null body or a database error, is caught and reported
                // as a failed bind.
                JSONObject json=new JSONObject(result);
                if(json.getInt("status_code")==Const.CODE_SUCCESS){
                	showTips("绑定成功");
                	getDatabaseHelper().getCarDao().update(mCar);
                	if(from == 2){
                		toActivity(MainActivity.class);
                	}else{
                		setResult(2);
                	}
                	finish();
                }else{
                	showTips("绑定失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                showTips("绑定失败");
            }
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		if(from == 2){
			toActivity(MainActivity.class);
    	}else{
    		setResult(2);
    	}
		finish();
	}
}
