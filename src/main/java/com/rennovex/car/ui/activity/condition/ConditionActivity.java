/*
 * Shows live OBD readings on a dashboard with three rotating needle images, two clip-drawable bars
 * (rpm and battery voltage) and two mileage texts. initValue scales the needle geometry from a
 * 480-px-wide design and starts a car-data thread when a car is set and the client is connected.
 * initViews then places the needles and sets their start angles. onResume registers this activity
 * as the OBD listener and asks for voltage, and onReciverOBDData posts the UI updates to the
 * main-thread handler. Each voltage reply schedules the next request 5 s later, and onPause stops
 * that cycle.
 */
package com.rennovex.car.ui.activity.condition;

import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.util.ScreenUtil;
import com.rennovex.car.logic.HandleCarDataThread;
import com.rennovex.obdapi.OBDClient;
import com.rennovex.obdapi.OBDListener;
import com.rennovex.obdapi.data.CommandType;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.util.ArrayList;

/**
 * 实时车况Activity
 */
public class ConditionActivity extends BaseActivity implements View.OnClickListener, OBDListener {

    private static final String TAG = "ConditionActivity";
    /**
     * Needle animation duration in milliseconds.
     */
    private static final int ANIMATIONTIME = 290;
    private ImageView mImgMeter;
    private ImageView mImgFual;
    private ImageView mImgTemperature;
    private ImageView mImgSpeed;
    private ImageView mImgVoltage;
    private TextView mTxtTotalMeter;
    private TextView mTxtCurrentMeter;
    private TextView mTxtSpeed;
    private TextView mTxtVoltage;

    private ClipDrawable mSpeedDrawable;
    private ClipDrawable mVoltageDrawable;

    private OBDClient mOBDClient;
    private Handler mHandler;
    private float mScreenScale;
    private PointCenter mPoint1;
    private PointCenter mPoint2;
    private PointCenter mPoint3;
    private int mPointWidth;
    private int mPointHeight;

    /**
     * Current needle angles, in degrees. Each setter animates from the stored angle and then saves
     * the new one, so the next move starts where the last one ended.
     */
    private int mDegree1;
    private int mDegree2;
    private int mDegree3;

    private CarApplication mApplication;

    private HandleCarDataThread carDataThread;

    /**
     * Re-requests the battery voltage. It is rescheduled from each voltage reply and removed in
     * onPause.
     */
    private final Runnable mVoltageRequest = new Runnable() {

        @Override
        public void run() {
            mOBDClient.requestOBDData(CommandType.COMMAND_OBD_CAR_BATTERY_VOLTAGE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        baseSetBodyView(R.layout.condition, true);
        setBtnLeftVisiable(true);
        setBtnRightVisiable(true);
        setBtnLeftOnClickListener(this);
        setBtnRightOnClickListener(this);
        setBtnRightBackground(R.drawable.public_top_btn_more_param);
        setTitleText(getResources().getString(R.string.codition_main_title));

        this.initValue();
        this.initViews();
    }

    private void initViews() {
        mTxtTotalMeter = (TextView)this.findViewById(R.id.condition_txt_total_meter);
        mTxtCurrentMeter = (TextView)this.findViewById(R.id.condition_txt_current_meter);
        mImgTemperature = (ImageView)this.findViewById(R.id.condition_img_temperature);
        mImgMeter = (ImageView)this.findViewById(R.id.condition_img_meter);
        mImgFual = (ImageView)this.findViewById(R.id.condition_img_fuel);
        mImgSpeed = (ImageView)this.findViewById(R.id.condition_img_speed);
        mImgVoltage = (ImageView)this.findViewById(R.id.condition_img_voltage);
        mTxtSpeed = (TextView)findViewById(R.id.condition_txt_speed);
        mTxtVoltage = (TextView)findViewById(R.id.condition_txt_voltage);

        LinearLayout ll = (LinearLayout)findViewById(R.id.condition_ll);
        RelativeLayout.LayoutParams topScrollRp = (RelativeLayout.LayoutParams)ll.getLayoutParams();
        // With screenWidth 720 the height is 90 px, and the top margin is 294 px plus 10 dip.
        topScrollRp.height = ScreenUtil.screenWidth * 60 / 480;
        topScrollRp.setMargins(0, (int)(ScreenUtil.screenWidth * 196 / 480 + 10 * ScreenUtil
                                        .getDipTopx()), 0, 0);
        ll.setLayoutParams(topScrollRp);

        RelativeLayout rl = (RelativeLayout)findViewById(R.id.condition_rl1);
        RelativeLayout.LayoutParams meterRl = (RelativeLayout.LayoutParams)rl.getLayoutParams();
        meterRl.width = ScreenUtil.screenWidth;
        meterRl.height = (int)(ScreenUtil.screenWidth * 250 / 480 + 10 * ScreenUtil.dipTopx);
        rl.setLayoutParams(meterRl);

        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)mImgTemperature
                .getLayoutParams();
        lp1.width = mPointWidth;
        lp1.height = mPointHeight;
        // The left margin is point.x minus the image width minus 10*scale, and the rotation pivot
        // below sits at width plus 10*scale. Together they put the pivot exactly on mPoint1. With
        // scale 1.5 that gives a margin of 118 - 90 - 15 = 13 and a pivot x of 105.
        lp1.setMargins((int)(mPoint1.x - lp1.width - 10 * mScreenScale), mPoint1.y - lp1.height / 2,
                       0, 0);
        mImgTemperature.setLayoutParams(lp1);
        RotateAnimation animation1 = new RotateAnimation(0, mDegree1, Animation.ABSOLUTE,
                mPointWidth + 10 * mScreenScale, Animation.ABSOLUTE, mPointHeight / 2);
        animation1.setFillAfter(true);
        mImgTemperature.startAnimation(animation1);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)mImgMeter.getLayoutParams();
        lp2.width = mPointWidth;
        lp2.height = mPointHeight;
        // The middle needle uses a 90*scale offset, so its pivot lies 90*scale to the right of the
        // image while still landing on mPoint2.
        lp2.setMargins((int)(mPoint2.x - lp2.width - 90 * mScreenScale), mPoint2.y - lp2.height / 2,
                       0, 0);
        mImgMeter.setLayoutParams(lp2);
        RotateAnimation animation2 = new RotateAnimation(0, mDegree2, Animation.ABSOLUTE,
                mPointWidth + 90 * mScreenScale, Animation.ABSOLUTE, mPointHeight / 2);
        animation2.setFillAfter(true);
        mImgMeter.startAnimation(animation2);

        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams)mImgFual.getLayoutParams();
        lp3.width = mPointWidth;
        lp3.height = mPointHeight;
        lp3.setMargins((int)(mPoint3.x - lp3.width - 10 * mScreenScale), mPoint3.y - lp3.height / 2,
                       0, 0);
        mImgFual.setLayoutParams(lp3);
        RotateAnimation animation3 = new RotateAnimation(0, mDegree3, Animation.ABSOLUTE,
                mPointWidth + 10 * mScreenScale, Animation.ABSOLUTE, mPointHeight / 2);
        animation3.setFillAfter(true);
        mImgFual.startAnimation(animation3);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mTxtTotalMeter
                .getLayoutParams();
        lp.width = ScreenUtil.screenWidth;
        lp.height = ScreenUtil.screenWidth * 250 / 480;
        mTxtTotalMeter.setLayoutParams(lp);
        // With screenWidth 720 the top padding is 210 px.
        mTxtTotalMeter.setPadding(0, ScreenUtil.screenWidth * 14 / 48, 0, 0);

        mSpeedDrawable = (ClipDrawable)mImgSpeed.getDrawable();
        mVoltageDrawable = (ClipDrawable)mImgVoltage.getDrawable();
    }

    private void initValue() {
        // Every design coordinate below is in a 480-px-wide space and is multiplied by this
        // factor.
        mScreenScale = 1f * ScreenUtil.screenWidth / 480;
        mPoint1 = new PointCenter((int)(79 * mScreenScale),
                (int)(161 * mScreenScale + ScreenUtil.dipTopx * 10));
        mPoint2 = new PointCenter((int)(241 * mScreenScale),
                (int)(149 * mScreenScale + ScreenUtil.dipTopx * 10));
        mPoint3 = new PointCenter((int)(402 * mScreenScale),
                (int)(161 * mScreenScale + ScreenUtil.dipTopx * 10));

        mDegree1 = -10;
        mDegree2 = -10;
        mDegree3 = 190;

        mPointWidth = (int)(60 * mScreenScale);
        mPointHeight = (int)(14 * mScreenScale);

        mOBDClient = OBDClient.getInstance();
        mHandler = new Handler();
        mApplication = (CarApplication)this.getApplication();
        // No car-data thread is made without a current car. A car with a null id is passed as -1.
        if (DataManager.current_car != null) {
            carDataThread = new HandleCarDataThread(getApplicationContext(),
                    mApplication.getLicenseKey(), mApplication.getUserID(), DataManager.current_car
                            .getCarId()
                            == null ? -1L : DataManager.current_car.getCarId().longValue());
            if (OBDClient.getInstance().isConnected()) {
                new Thread(carDataThread).start();
            }
        }

    }

    private void setSpeed(int level) {
        // The rpm value is used as the ClipDrawable level (0 to 10000), so 3000 rpm shows 30% of
        // the bar.
        mSpeedDrawable.setLevel(level);
        mTxtSpeed.setText(level + "rpm");
    }

    private void setVoltage(float level) {
        // 20 V fills the bar. For example, 12.6 V gives 12.6/20*10000 = 6300.
        mVoltageDrawable.setLevel((int)(level / 20 * 10000));
        mTxtVoltage.setText(level + "V");
    }

    private void setTemperature(int temperature) {
        int destDegree;
        if (temperature > 130) {
            destDegree = 100;
        } else if (temperature < 50) {
            destDegree = -10;
        } else {
            // Maps 50 to 130 onto -10 to 100 degrees. For example, 90 gives 40*110/80 - 10 = 45.
            destDegree = (temperature - 50) * 110 / 80 - 10;
        }
        RotateAnimation animation = new RotateAnimation(mDegree1, destDegree, Animation.ABSOLUTE,
                mPointWidth + 10 * mScreenScale, Animation.ABSOLUTE, mPointHeight / 2);
        animation.setFillAfter(true);
        animation.setDuration(ANIMATIONTIME);
        mImgTemperature.startAnimation(animation);
        mDegree1 = destDegree;
    }

    private void setMeter(int meter) {
        int destDegree;
        if (meter > 240) {
            destDegree = 190;
        } else if (meter < 0) {
            destDegree = -10;
        } else {
            // Maps 0 to 240 onto -10 to 190 degrees. For example, 120 gives 100 - 10 = 90.
            destDegree = meter * 200 / 240 - 10;
        }
        RotateAnimation animation = new RotateAnimation(mDegree2, destDegree, Animation.ABSOLUTE,
                mPointWidth + 90 * mScreenScale, Animation.ABSOLUTE, mPointHeight / 2);
        animation.setFillAfter(true);
        animation.setDuration(ANIMATIONTIME);
        mImgMeter.startAnimation(animation);
        mDegree2 = destDegree;

    }

    private void setFual(float fual) {
        int destDegree;
        if (fual > 100) {
            destDegree = 80;
        } else if (fual < 0) {
            destDegree = 190;
        } else {
            // This needle turns the other way: 0 gives 190, 100 gives 80, and 50 gives 190 - 55 =
            // 135.
            destDegree = (int)(190 - fual / 100 * 110);
        }
        RotateAnimation animation = new RotateAnimation(mDegree3, destDegree, Animation.ABSOLUTE,
                mPointWidth + 10 * mScreenScale, Animation.ABSOLUTE, mPointHeight / 2);
        animation.setFillAfter(true);
        animation.setDuration(ANIMATIONTIME);
        mImgFual.startAnimation(animation);
        mDegree3 = destDegree;
    }

    @Override
    protected void onResume() {
        // Turns the OBD data stream on while visible; onPause turns it off.
        OBDClient.getInstance().setOBDDataOn(true);
        super.onResume();
        mOBDClient.registerOBDListener(this);
        if (!mOBDClient.isConnected()) {
            showTips("请先连接设备，谢谢！");
        } else {
            mOBDClient.requestOBDData(CommandType.COMMAND_OBD_CAR_BATTERY_VOLTAGE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topbar_left:
                finish();
                break;
            case R.id.btn_topbar_right:
                toActivity(ConditionParamActivity.class);
                break;
        }
    }

    @Override
    public boolean onReciverOBDData(final OBDData datas) {
        // The data is stored in DataManager on the calling thread, while the views are only
        // touched inside the posted runnable. Indexes are 5 for setMeter, 3 for temperature, 4 for
        // rpm, 2 for fuel and 0 for mileage.
        if (datas.getState() == 1 && datas.getCommandType() == CommandType.COMMAND_OBD_DATA) {
            DataManager.obdCarData = datas.getObdDesc();
            final ArrayList<OBDInfo> data = datas.getObdInfos();
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    setMeter(Math.round(Float.valueOf(data.get(5)
                            .getValue())));
                    setTemperature(Math.round(Float.valueOf(data.get(
                            3).getValue())));
                    setSpeed(Float.valueOf(data.get(4) //速度
                            .getValue()).intValue());
                    setFual(Float.valueOf(data.get(2).//油量
                            getValue()));

                    // A "0" reading shows N/A. Otherwise "12345" becomes "012345", and with
                    // current_mileage 12000 the current text reads "345km".
                    if (TextUtils.equals(data.get(0).getValue(),
                            "0")) {
                        mTxtTotalMeter.setText("N/A");
                        mTxtCurrentMeter.setText("N/A");
                    } else {
                        mTxtTotalMeter.setText(String.format("%06d",
                                Integer.valueOf(data.get(0)
                                        .getValue())));

                        mTxtCurrentMeter.setText(String.format("%d",
                                Integer.valueOf(data.get(0)
                                        .getValue()) - DataManager.current_mileage)
                                + "km");
                    }

                }
            });
        }
        if (datas.getState() == 1 && datas.getCommandType() == CommandType.COMMAND_OBD_CAR_BATTERY_VOLTAGE) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    ArrayList<OBDInfo> data = datas.getObdInfos();
                    setVoltage(Float.valueOf(data.get(0).getValue()));
                    // Removing the old request first keeps at most one voltage request pending.
                    mHandler.removeCallbacks(mVoltageRequest);
                    mHandler.postDelayed(mVoltageRequest, 5000);
                }
            });
        }
        // Always returns false, whichever command arrived.
        return false;
    }

    @Override
    protected void onDestroy() {
        if (carDataThread != null) {
            carDataThread.close();
        }
        super.onDestroy();
        // Unregistered here, matching the registration in onResume.
        mOBDClient.unRegisterOBDListener(this);
    }

    @Override
    protected void onPause() {
        OBDClient.getInstance().setOBDDataOn(false);
        mHandler.removeCallbacks(mVoltageRequest);
        super.onPause();
    }

    /**
     * A needle pivot point in screen pixels.
     */
    private class PointCenter {
        private int x;
        private int y;

        PointCenter(int x, int y) {
            this.x = x;
            this.y = y;
        }

        PointCenter() {

        }
    }
}
