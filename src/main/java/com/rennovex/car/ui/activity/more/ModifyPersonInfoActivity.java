/*
 * Lets a signed-in user change display name, email and sex for the user held in CarApplication.
 * initValue fills the form from getUser_2. On confirm, validate checks the email format and
 * asyncModifyPersonInfo posts a hand-built JSON body as action 1. When the reply succeeds,
 * handleData copies the edits into the application's user object and closes the screen. A
 * Handler-driven Runnable keeps a countdown label on the verification button, and an action 2
 * reply path resets that button when sending a code fails.
 */
package com.rennovex.car.ui.activity.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.util.ValidateUtil;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.entity.user.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so that this activity can post itself to mHandler as a once-per-second
 * countdown tick.
 */
public class ModifyPersonInfoActivity extends BaseActivity implements View.OnClickListener,
        AsyncDataLoader.ICallBackData,Runnable{
    private TextView mTxtAccount;
    private EditText mEditName;
    private EditText mEditEmail;
    private EditText mEditVerification;
    private RadioGroup mRadioGroup;
    private CarApplication mApplication;
    private User mUser;
    private String mOrinPhone;
    private Button mBtnVerify;
    /**
     * When true, the next countdown tick does nothing, which stops the countdown.
     */
    private boolean mSendVerify;
    /**
     * Holds the seconds left on the countdown; it starts at 30 and back resets it to 30.
     */
    private int mCount;
    private Handler mHandler;
    private TableRow mTableRow1;
    private TableRow mTableRow2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetBodyView(R.layout.modify_person_info, true);
        this.setTitleText("资料修改");
        this.setBtnLeftVisiable(true);
        this.setBtnLeftOnClickListener(this);
        initView();
        initValue();
    }

    private void initView(){
        mTxtAccount=(TextView)findViewById(R.id.modify_person_info_txt_account);
        mEditName=(EditText)findViewById(R.id.modify_person_info_edit_name);
        mEditEmail=(EditText)findViewById(R.id.modify_person_info_edit_email);
        mEditVerification=(EditText)findViewById(R.id.modify_person_info_edit_verification);
        mRadioGroup=(RadioGroup)findViewById(R.id.modify_person_info_radio_group);
        mBtnVerify=(Button)findViewById(R.id.modify_person_info_btn_verification);
        mTableRow1=(TableRow)findViewById(R.id.modify_person_info_table_row1);
        mTableRow2=(TableRow)findViewById(R.id.modify_person_info_table_row2);
    }

    private void initValue(){
        mSendVerify=false;
        mCount=30;
        mApplication=(CarApplication)this.getApplication();
        // Created on the main thread in onCreate, so posted ticks update the button on the UI
        // thread.
        mHandler=new Handler();
        mUser=mApplication.getUser_2();
        // Shows "--" when the account is null or empty.
        mTxtAccount.setText(TextUtils.isEmpty(mUser.getAccount())?"--":mUser.getAccount());
        mEditName.setText(mUser.getUsername());
        mEditEmail.setText(mUser.getEmail());
        // Sex 0 selects male and any other value selects female, matching the mapping used when
        // saving.
        if(mUser.getSex()==0){
            RadioButton mRadio=(RadioButton)findViewById(R.id.radioMale);
            mRadio.setChecked(true);
        }else{
            RadioButton mRadio=(RadioButton)findViewById(R.id.radioFemale);
            mRadio.setChecked(true);
        }
        mOrinPhone=mUser.getPhone();
    }

    @Override
    public void handleData(Message msg, int action, String result) {
        // Unlike the login screen, this checks only for a null body, not msg.what.
        if(result==null){
            showTips("请检查网络连接");
        }else{
            if(action==1){
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    if(json.getInt("status_code")==Const.CODE_SUCCESS){
                        showTips("信息更新成功");
                        // Edits the application's user object in place and then hands it back
                        // through setUser.
                        User user=mApplication.getUser_2();
                        user.setEmail(mEditEmail.getText().toString());
                        user.setUsername(mEditName.getText().toString());
                        if(mRadioGroup.getCheckedRadioButtonId()==R.id.radioMale){
                            user.setSex(0);
                        }else{
                            user.setSex(1);
                        }
                        mApplication.setUser(user);
                        finish();
                    }else{
                        showTips(json.getString("custmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showTips("信息更新失败");
                }
            }
            // A separate if rather than else-if. A failed or unparsable verification reply stops
            // the countdown and restores the button.
            if(action==2){
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    if(json.getInt("status_code")==Const.CODE_SUCCESS){
                        showTips("验证码已发送，请注意查收");
                    }else{
                        showTips("验证码发送失败");
                        mSendVerify=true;
                        back();
                    }
                } catch (JSONException e) {
                    showTips("短信发送失败");
                    mSendVerify=true;
                    back();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Registered only on the left top button, so any click here closes the screen.
        this.finish();
    }

    private void asyncModifyPersonInfo(){
        AsyncDataLoader asy=new AsyncDataLoader(this,this);
        asy.setAction(1);
        asy.setShow(true);
        // Builds the body by hand. Each field ends with a comma and licenseKey closes the object,
        // so new fields must go before it.
        StringBuffer sb=new StringBuffer("{\"UserID\":"+mApplication.getUserID()+",");
        sb.append("\"username\":"+JSONObject.quote(mEditName.getText().toString())+",");
        if(!TextUtils.equals(mUser.getEmail(), mEditEmail.getText())){
            sb.append("\"email\":"+JSONObject.quote(mEditEmail.getText().toString())+",");
        }
        // Sex is always sent, as 0 for male and 1 otherwise.
        if(mRadioGroup.getCheckedRadioButtonId()==R.id.radioMale){
            sb.append("\"sex\":0,");
        }else{
            sb.append("\"sex\":1,");
        }
        sb.append("\"licenseKey\":\""+mApplication.getLicenseKey()+"\"}");
        HttpInfo httpInfo=new HttpInfo("http://api.example:8888/OBDS/HUser/Modify",sb.toString());
        asy.setShowMessage("正在更新信息，请稍后...");
        asy.setCallBack(this);
        asy.execute(httpInfo);
    }

    /**
     * An empty email passes; only a non-empty one has to satisfy ValidateUtil.isEmail.
     */
    private boolean validate(){
        boolean result=false;
        if(!TextUtils.isEmpty(mEditEmail.getText())&&!ValidateUtil.isEmail(mEditEmail.getText().toString())){
            showTips("邮箱格式不对");
        }else{
            result=true;
        }
        
        return result;
    }

    public void doClick(View view){
        switch (view.getId()){
            case R.id.modify_person_info_btn_ok:
                if(this.validate()){
                    asyncModifyPersonInfo();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void run() {
        if(!mSendVerify){
            mBtnVerify.setText("请等待"+mCount--+"秒");
            if(mCount>=0){
                mHandler.postDelayed(this, 1000);
            }else{
                back();
            }
        }
    }
    
    /**
     * Re-enables the button and resets the count, but leaves mSendVerify unchanged.
     */
    private void back(){
        mBtnVerify.setText("获取验证码");
        mBtnVerify.setEnabled(true);
        mCount=30;
    }
}
