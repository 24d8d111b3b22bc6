/*
 * Shows the signed-in user's profile: account, name, phone, email, and a head image chosen by sex.
 * It also refreshes that profile from the server until one fetch succeeds. On each resume it first
 * paints whatever user the application object holds, then, if no fetch has succeeded yet, starts
 * an asynchronous request whose JSON reply comes back to handleData under action code 2. A
 * successful reply builds a new User, stores it back in the application object and repaints the
 * views, so later resumes and other screens see the fresh data. The top-bar left button closes the
 * screen and the right one opens password reset.
 */
package com.rennovex.car.ui.activity.more;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.entity.user.User;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonActivity extends BaseActivity implements View.OnClickListener,
        AsyncDataLoader.ICallBackData {

    private TextView mTxtAccount;
    private TextView mTxtName;
    private TextView mTxtPhone;
    private TextView mTxtEmail;
    private ImageView mImgHead;
    private CarApplication mApplication;
    /**
     * Set to true only after a successful fetch in handleData. While it stays false, every
     * onResume starts another request, so a rejected or unparsable reply is retried the next time
     * the screen resumes.
     */
    private boolean mIsAfterFirstGet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetBodyView(R.layout.person, true);
        setTitleText("个人中心");
        setBtnRightVisiable(true);
        setBtnRightOnClickListener(this);
        setBtnLeftVisiable(true);
        setBtnLeftOnClickListener(this);
        setBtnRightBackground(R.drawable.public_top_btn_change_pwd);
        // initView must run before onResume because setUser writes to these view fields; onCreate
        // always precedes onResume in the activity lifecycle.
        initView();
        initValue();
    }

    private void initView() {
        mTxtAccount = (TextView) findViewById(R.id.person_txt_account);
        mTxtName = (TextView) findViewById(R.id.person_txt_name);
        mTxtPhone = (TextView) findViewById(R.id.person_txt_phone);
        mTxtEmail = (TextView) findViewById(R.id.person_txt_email);
        mImgHead = (ImageView) findViewById(R.id.person_img_head);
    }

    private void initValue() {
        mApplication = (CarApplication) getApplication();
        mIsAfterFirstGet = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topbar_left:
                finish();
                break;
            case R.id.btn_topbar_right:
                toActivity(PassResetActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Painting the cached user first keeps the screen filled while the request runs.
        // Substituting an empty User when none is cached keeps setUser from dereferencing null.
        User user = mApplication.getUser_2();
        if (user == null) {
            user = new User();
        }
        setUser(user);
        // Returning from the password or profile-edit screens calls onResume again. After the
        // first successful fetch, this screen shows only the application's cached user, so changes
        // appear here only through that cached user.
        if (!mIsAfterFirstGet)
            asyncGetUserInfo();
    }

    /**
     * Null or empty strings display as "--". A sex of 0 selects the male image, and any other
     * value, such as 1 or -1, selects the female one.
     */
    private void setUser(User user) {
        mTxtName.setText(TextUtils.isEmpty(user.getUsername()) ? "--" : user
                .getUsername());
        mTxtPhone.setText(TextUtils.isEmpty(user.getPhone()) ? "--" : user
                .getPhone());
        mTxtEmail.setText(TextUtils.isEmpty(user.getEmail()) ? "--" : user
                .getEmail());
        mTxtAccount.setText(TextUtils.isEmpty(user.getAccount()) ? "--" : user
                .getAccount());
        if (user.getSex() == 0)
            mImgHead.setImageResource(R.drawable.male_headpic);
        else
            mImgHead.setImageResource(R.drawable.female_headpic);
    }

    /**
     * Public with a single View parameter, the signature a layout's onClick attribute needs; it
     * opens the profile edit screen.
     */
    public void doClick(View view) {
        toActivity(ModifyPersonInfoActivity.class);
    }

    private void asyncGetUserInfo() {
        // setShow(true) asks the loader to show its progress indicator; action 2 is the tag
        // handleData checks to recognise this reply.
        AsyncDataLoader asy = new AsyncDataLoader(this, this);
        asy.setShow(true);
        asy.setAction(2);
        // The request body is assembled by hand from the user ID and license key held by the
        // application object.
        HttpInfo httpInfo = new HttpInfo(
                "http://api.example:8888/OBDS/HUser/getUserInfo",
                "{\"UserID\":\"" + mApplication.getUserID()
                        + "\", \"licenseKey\":\""
                        + mApplication.getLicenseKey() + "\"}");
        asy.setCallBack(this);
        asy.execute(httpInfo);
    }

    @Override
    public void handleData(Message msg, int action, String result) {
        try {
            if (action == 2) {
                JSONObject json = new JSONObject(result);
                // On a non-success status, the server's custmsg is shown and mIsAfterFirstGet
                // stays false, so the next resume fetches again.
                if (json.getInt("status_code") != Const.CODE_SUCCESS) {
                    showTips(json.getString("custmsg"));
                    return;
                } else {
                    mIsAfterFirstGet = true;
                    User user = new User();
                    // username is read with getString, so a missing username key throws
                    // JSONException into the catch. The optional fields below fall back to "" or
                    // sex 0 when they are missing or JSON null.
                    user.setUsername(json.getString("username"));
                    if (!json.isNull("phone"))
                        user.setPhone(json.getString("phone"));
                    else
                        user.setPhone("");
                    if (!json.isNull("sex"))
                        user.setSex(json.getInt("sex"));
                    else
                        user.setSex(0);
                    if (!json.isNull("email"))
                        user.setEmail(json.getString("email"));
                    else
                        user.setEmail("");
                    if (!json.isNull("account"))
                        user.setAccount(json.getString("account"));
                    else
                        user.setAccount("");
                    // Storing the user in the application object lets later resumes show it
                    // without fetching again.
                    mApplication.setUser(user);
                    setUser(user);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse failures only show a tip; the views keep whatever was painted in onResume.
            showTips("获取个人信息失败");
        }
    }

}
