/*
 * Signs a user in with account and password, then sets up session state for the rest of the app.
 * checkLogin guards the form, asyncLogin posts the credentials through AsyncDataLoader, and
 * handleData dispatches the reply by action code: 1003 for a normal login and 2 for a forced
 * re-login. A status-8 reply stores the returned UserID and licenseKey on CarApplication and shows
 * a conflict dialog. Confirming that dialog sends those same values back through
 * asyncConflictLogin. On success the activity saves the credentials, registers a push alias,
 * starts a background sync and finishes, setting a result code when the caller asked for one.
 */
package com.rennovex.car.ui.activity.more;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.data.GlobalData;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.SharePreferencesHelper;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.logic.SyncDataThread;
import com.rennovex.car.ui.view.CustomDialog;

import java.sql.SQLException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the top bar and the conflict dialog, as the loader's callback,
 * and as the push alias callback.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,AsyncDataLoader.ICallBackData,TagAliasCallback{
    private EditText mEditName;
    private EditText mEditPass;
    /**
     * Read from the "dest_intent" extra and defaulting to GlobalData.INTENT_MAIN. After a
     * successful login, any value other than INTENT_MAIN or 503 is returned to the caller through
     * setResult.
     */
    private int dest_intent_type;
    private CarApplication mApplication;
    private CustomDialog mConflictDialog;
    private DatabaseHelper databaseHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetBodyView(R.layout.login, true);
        setTitleText("用户登录");
        setBtnRightVisiable(true);
        // The right button opens RegisterActivity and the left one closes the screen, as routed in
        // onClick.
        setBtnRightOnClickListener(this);
        setBtnLeftVisiable(true);
        setBtnLeftOnClickListener(this);
        setBtnRightBackground(R.drawable.public_top_btn_register);
  
        // initView must run first because initValue writes the saved account into mEditName.
        initView();
        initValue();
    }
    
    private void initView(){
        mEditName=(EditText)findViewById(R.id.login_edit_name);
        mEditPass=(EditText)findViewById(R.id.login_edit_pass);
        initConflictDialog();
    }
    
    /**
     * Builds the dialog only once. onDestroy dismisses it so that no shown window outlives the
     * activity.
     */
    private void initConflictDialog(){
        if(mConflictDialog==null){
            mConflictDialog=new CustomDialog(this);
            mConflictDialog.setContentText("用户已在别处登陆，是否继续登陆?");
            mConflictDialog.setBtnSureText("登录");
            // The sure button reports the id custom_dialog_sure_btn to onClick, which starts
            // asyncConflictLogin. The cancel button gets no listener here.
            mConflictDialog.setBtnSureOnClickListener(this);
            mConflictDialog.setBtnCancelText("不登录");
        }
    }
    
    private void initValue(){
        mApplication=(CarApplication)getApplication();
        // Uses the same private preferences file that saveToShare writes, so the last successful
        // account is prefilled. The field is empty when no account has been saved.
        SharedPreferences shared=getSharedPreferences("rennovex_car", MODE_PRIVATE);
        String account=shared.getString("account", "");
        mEditName.setText(account);
        dest_intent_type=this.getIntent().getIntExtra("dest_intent",GlobalData.INTENT_MAIN);
        //登录超时
        if(dest_intent_type==503){
        	showTips("用户登录超时或已在别处登录!");
        }
    }
    
    /**
     * Returns true only when both fields are non-empty. The account is checked first, so only one
     * tip shows at a time. Whitespace-only input passes.
     */
    private boolean checkLogin(){
        boolean result=false;
        String name=mEditName.getText().toString();
        String pass=mEditPass.getText().toString();
        if(name==null||"".equals(name)){
           this.showTips("账号名不能为空");
        }else if(pass==null||"".equals(pass)){
           this.showTips("密码不能为空");
        }else{
             result=true;
        }
        return result;
    }
    
    private void asyncLogin(){
        AsyncDataLoader asy=new AsyncDataLoader(this,this);
        asy.setAction(1003);
        asy.setShow(true);
        // JSONObject.quote escapes the input and wraps it in quotes, so a quote or backslash typed
        // by the user keeps the body valid JSON. Action 1003 is the tag handleData checks.
        HttpInfo httpInfo=new HttpInfo("http://api.example:8888/OBDS/HUser/Login","{\"phone\":"+JSONObject.quote(mEditName.getText().toString())+", \"password\":"+JSONObject.quote(mEditPass.getText().toString())+"}");
        asy.setShowMessage("正在登录中，请稍后...");
        asy.setCallBack(LoginActivity.this);
        asy.execute(httpInfo);
    }
    
    private void asyncConflictLogin(){
        AsyncDataLoader asy=new AsyncDataLoader(this,this);
        asy.setAction(2);
        asy.setShow(true);
        // UserID goes in as a bare number and licenseKey as a quoted string. Both are the values
        // stored by the status-8 branch of handleData.
        HttpInfo httpInfo=new HttpInfo("http://api.example:8888/OBDS/HUser/AgainLogin","{\"phone\":"+JSONObject.quote(mEditName.getText().toString())+", " +
                "\"password\":"+JSONObject.quote(mEditPass.getText().toString())+"," +
                "\"UserID\":"+mApplication.getUserID()+"," +
                "\"licenseKey\":\""+mApplication.getLicenseKey()+"\"}");
        asy.setShowMessage("正在登录中，请稍后...");
        asy.setCallBack(LoginActivity.this);
        asy.execute(httpInfo);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Closes this screen whenever the application already reports a login, for example on
        // returning from another screen after signing in.
        if(mApplication.isLogin()){
            this.finish();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_topbar_left:
                this.finish();
                break;
            case R.id.btn_topbar_right:
                this.toActivity(RegisterActivity.class);
                break;
            case R.id.custom_dialog_sure_btn:
                this.asyncConflictLogin();
                break;
            default:
                break;
        }
    }
    
    /**
     * Handles the login button and the find-password link. A request goes out only when checkLogin
     * passes.
     */
    public void doClick(View v){
        switch (v.getId()){
            case R.id.login_btn_login:
                if(checkLogin()){
                    asyncLogin();
                }
                break;
            case R.id.login_txt_find_pass:
                this.toActivity(FindPassActivity.class);
                break;
            default:
                break;
        }
    }
    @Override
    public void handleData(Message msg, int action, String result) {
        // A what of -1 is treated as a network failure and checked before the result body is read.
        if(msg.what==-1){
            showTips("登录失败，请检查您的网络环境再重试！");
            return;
        }else{
            if(result==null){
                showTips("请检查网络连接");
            }else{
                if(action==1003){
                    JSONObject json;
                    try {
                        json = new JSONObject(result);
                        // getInt and getString throw JSONException when a key is missing; the
                        // catch below turns that into a generic failure tip.
                        if(json.getInt("status_code")==Const.CODE_SUCCESS){
                            mApplication.setLogin(true);
                            mApplication.setUserID(Integer.valueOf(json.getString("UserID")));
                            mApplication.setLicenseKey(json.getString("licenseKey"));
                            //删掉查看车辆信息表
                            try {
								// A delete builder with no where clause removes every row of the
								// car table. A failure is only printed and the login still
								// completes.
								getDatabaseHelper().getCarDao().deleteBuilder().delete();
							} catch (SQLException e) {
								e.printStackTrace();
							}
                            
                            this.saveToShare();
                            // Runs after the car table has been cleared, so DataManager starts
                            // from the car rebuilt out of preferences.
                            initDatas();
                            
                            // The first two branches behave the same. Only other destination types
                            // send their code back with setResult before finishing.
                            if(dest_intent_type==GlobalData.INTENT_MAIN){
                                this.finish();
                                showTips("登录成功！");
                            }else if(dest_intent_type==503){
                                this.finish();
                                showTips("登录成功！");
                            }else{
                                setResult(dest_intent_type);
                                this.finish();
                                showTips("登录成功！");
                            }
                            // The alias is the user id followed by an underscore, for example 42
                            // becomes "42_". Tags are null, and the outcome arrives in gotResult.
                            if(mApplication.getUserID()>0){
                                JPushInterface.setAliasAndTags(getApplicationContext(), String.valueOf(mApplication.getUserID())+"_", null, this);
                            }
                            // Runs on a plain new thread with the application context, so the sync
                            // does not depend on this finishing activity.
                            new Thread(new SyncDataThread(this.getApplicationContext(), mApplication.getUserID(),mApplication.getLicenseKey())).start();
                            
                        }else if(json.getInt("status_code")==8){
                            // 账号已在别处登录，确认后重新登录
                            mApplication.setUserID(Integer.valueOf(json.getString("UserID")));
                            mApplication.setLicenseKey(json.getString("licenseKey"));
                            // The stored id and key are reused by asyncConflictLogin once the user
                            // confirms.
                            mConflictDialog.show();
                        }else{
                            // Any other status shows the server-supplied message from custmsg.
                            showTips(json.getString("custmsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showTips("登录失败，请稍后再试！");
                    }
                }else if(action==2){
                    JSONObject json;
                    try {
                        json = new JSONObject(result);
                        if(json.getInt("status_code")==Const.CODE_SUCCESS){
                            mApplication.setLogin(true);
                            mApplication.setUserID(Integer.valueOf(json.getString("UserID")));
                            mApplication.setLicenseKey(json.getString("licenseKey"));
                            this.saveToShare();
                            if(dest_intent_type==GlobalData.INTENT_MAIN){
                                this.finish();
                                showTips("登录成功！");
                            }else{
                                setResult(dest_intent_type);
                                this.finish();
                                showTips("登录成功！");
                            }
                            
                            if(mApplication.getUserID()>0){
                                JPushInterface.setAliasAndTags(getApplicationContext(), String.valueOf(mApplication.getUserID())+"_", null, this);
                            }
                            new Thread(new SyncDataThread(this.getApplicationContext(), mApplication.getUserID(),mApplication.getLicenseKey())).start();
                        }else{
                            showTips(json.getString("custmsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    
    /**
     * Creates the helper lazily and caches it for this activity.
     */
    private DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        }
        return databaseHelper;
    }
    
    /**
     * Stores the account, password, license key and user id under fixed keys. commit writes
     * synchronously, and initValue reads "account" back on the next visit.
     */
    private void saveToShare(){
        SharedPreferences shared=getSharedPreferences("rennovex_car", MODE_PRIVATE);
        SharedPreferences.Editor editor=shared.edit();
        editor.putString("account", mEditName.getText().toString());
        editor.putString("password", mEditPass.getText().toString());
        editor.putString("license", mApplication.getLicenseKey());
        editor.putInt("userId", mApplication.getUserID());
        editor.commit();
    }
    
    @Override
    public void gotResult(int code, String alias, Set<String> tags) {
            String logs = null;
            switch (code) {
            case 0:
                logs = "Set tag and alias success, alias = " +  alias + "; tags = " + tags;
                break;
            default:
                logs = "Failed with errorCode = " + code + " alias = " +  alias + "; tags = " + tags;
            }
        System.out.println(logs);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mConflictDialog!=null){
            mConflictDialog.dismiss();
        }
    }
    
	/**
	 * Rebuilds the current car from preferences. A car_id of -1 means none is stored, so with
	 * car_id 7 the car is marked default (1) and with no stored id the flag stays unset.
	 */
	private void initDatas() {
		Car car = new Car();
		car.setCarId(SharePreferencesHelper.getInstance(this).getLong("car_id", -1));
		car.setCarNum(SharePreferencesHelper.getInstance(this).getString("car_num", ""));
		car.setObdKey(SharePreferencesHelper.getInstance(this).getString("car_obd", ""));
		car.setObdSeq(SharePreferencesHelper.getInstance(this).getString("car_sn", ""));
		if(car.getCarId() != null && car.getCarId() != -1){
			car.setCarDefault(1);
		}
		DataManager.initCar(car);
	}
}
