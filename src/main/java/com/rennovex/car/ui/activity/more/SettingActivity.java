/*
 * Shows the settings screen with the app version, stored firmware version, current car and city,
 * and links to the account, car, feedback and about screens. It makes two server calls through
 * AsyncDataLoader, with this activity as the callback: a version check (action 1) and a logout
 * (action 1003). handleData tells their JSON replies apart by that action code. A found update
 * stores mDownloadUrl and opens a confirm dialog, which starts AsyncDownloadTask; the task streams
 * the APK to storage, drives the shared ProgressDialog, and opens the installer only if the file's
 * signatures match the installed app. Logout empties the local database tables, stored preferences
 * and DataManager state.
 */
package com.rennovex.car.ui.activity.more;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.core.AsyncDataLoader.ICallBackData;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.data.GlobalData;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.SharePreferencesHelper;
import com.rennovex.car.common.util.FileUtil;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.ui.view.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * Acts both as the click listener for the title-bar back button and as the ICallBackData receiver
 * for both server calls.
 */
public class SettingActivity extends BaseActivity implements OnClickListener, ICallBackData {
    private TextView mTxtSoftware, mTxtFirm, mTxtCar;
    private Button mbtnQuit;
    private TextView mCurrentCity;
    /**
     * Created once in initValue and reused by every download; its 0–100 range matches the
     * percentages published by AsyncDownloadTask.
     */
    private ProgressDialog mProgressDialog;
    private CustomDialog mAlertDialog;
    /**
     * Shown when the progress dialog is cancelled; its buttons either resume showing progress or
     * cancel the running download.
     */
    private CustomDialog mAlertCancelDialog;
    private CustomDialog mQuitDialog;
    /**
     * versionName of the installed package; it stays null if the lookup in initValue fails, and
     * asyncGetVersion reads it.
     */
    private String mVersion;
    /**
     * Set only by a successful version-check reply, and read when the user confirms the update.
     */
    private String mDownloadUrl;
    CarApplication mApplication;

    /**
     * A new task is created for each confirmed download because an AsyncTask can execute only
     * once; the cancel dialog acts on the latest one.
     */
    AsyncDownloadTask mAsynDownload;

    /**
     * Obtained lazily by getDatabaseHelper, then closed and cleared in onDestroy.
     */
    private DatabaseHelper databaseHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseSetBodyView(R.layout.setting, true);
        setTitleText("设置");

        setBtnLeftVisiable(true);
        setBtnLeftOnClickListener(this);

        // initView must run first because initValue writes into the views it looks up.
        initView();
        initValue();
    }

    private void initView() {
        mTxtSoftware = (TextView) findViewById(R.id.setting_txt_software_version);
        mTxtFirm = (TextView) findViewById(R.id.setting_txt_firm_version);
        mTxtCar = (TextView) findViewById(R.id.setting_txt_car);
        mbtnQuit = (Button) findViewById(R.id.setting_btn_quit);
        mCurrentCity = (TextView) findViewById(R.id.setting_city_current_tv);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mApplication is already set here because onCreate runs initValue before onResume. The
        // check is repeated on every resume, so a login made on another screen shows the quit
        // button on return.
        if (mApplication.isLogin()) {
            mbtnQuit.setVisibility(View.VISIBLE);
        } else {
            mbtnQuit.setVisibility(View.GONE);
        }

        // Re-read on each resume so that a car chosen in the car manager appears; the text is
        // empty when no car is current.
        TextView txtCar = (TextView) findViewById(R.id.setting_txt_car);
        txtCar.setText(DataManager.current_car == null ? "" : DataManager.current_car.getCarNum());
    }

    @SuppressLint("NewApi")
    private void initValue() {
        mApplication = (CarApplication) this.getApplication();

        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            mVersion = info.versionName;
            mTxtSoftware.setText("V " + mVersion);
        } catch (NameNotFoundException e) {
            showTips(e.getMessage());
        }

        // The themed constructor needs API 11, so older devices get the default theme; the
        // SuppressLint on this method covers this branch.
        if (Build.VERSION.SDK_INT >= 11) {
            mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        } else {
            mProgressDialog = new ProgressDialog(this);
        }

        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        // Cancelling the progress dialog (for example with back) does not stop the download; it
        // hides the progress and asks for confirmation through mAlertCancelDialog.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
                mAlertCancelDialog.show();
            }
        });

        mAlertDialog = new CustomDialog(this);
        mAlertDialog.setTitleText("检测有新的版本，是否升级？");
        mAlertDialog.setBtnSureText("确定");
        mAlertDialog.setBtnCancelText("取消");
        mAlertDialog.setBtnCancelOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        mAlertDialog.setBtnSureOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    mAlertDialog.dismiss();

                    // mkdir creates only this last folder, so the storage path must already exist.
                    // The APK always goes to the same file name, and each download overwrites it
                    // because the output stream is opened without append.
                    File tempFile = new File(FileUtil.getSDPath() + File.separator + "CarGenius");
                    if (!tempFile.exists()) {
                        tempFile.mkdir();
                    }
                    File saveFile = new File(tempFile, "CarGenius.apk");

                    // Progress is reset to 0 so the reused dialog does not show the value left by
                    // a previous run.
                    mProgressDialog.show();
                    mProgressDialog.setProgress(0);

                    mAsynDownload = new AsyncDownloadTask();
                    // The argument order, URL first and then target path, must match params[0] and
                    // params[1] in doInBackground.
                    mAsynDownload.execute(mDownloadUrl, saveFile.getAbsolutePath());

                } catch (IOException e) {
                    showTips(e.getMessage());
                } catch (Exception e) {
                    showTips(e.getMessage());
                }
            }

        });
        mAlertCancelDialog = new CustomDialog(this);
        mAlertCancelDialog.setContentText("软件正在升级中，是否取消下载");
        // Not cancelable, so the user has to pick one of the two buttons.
        mAlertCancelDialog.setCancelable(false);
        mAlertCancelDialog.setBtnSureText("确定");
        mAlertCancelDialog.setBtnCancelText("取消");
        mAlertCancelDialog.setBtnCancelOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel here means "keep downloading": the progress dialog comes back while the
                // task keeps running.
                mProgressDialog.show();
                mAlertCancelDialog.dismiss();
            }
        });
        mAlertCancelDialog.setBtnSureOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mAlertCancelDialog.dismiss();
                mProgressDialog.dismiss();
                // After cancel(true) the download loop sees isCancelled after its current chunk
                // and stops; onCancelled then deletes the partial file.
                mAsynDownload.cancel(true);
            }
        });

        mQuitDialog = new CustomDialog(this);
        mQuitDialog.setTitleText("您是否要退出登录？");
        mQuitDialog.setBtnSureText("确定");
        mQuitDialog.setBtnCancelText("取消");
        // Only the confirm button gets a listener here; it dismisses the dialog and then starts
        // the logout request.
        mQuitDialog.setBtnSureOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mQuitDialog.dismiss();
                asyncQuit();
            }
        });

        // A city the user picked takes priority over the cached city; if both are empty the label
        // stays empty.
        String selectCity = SharePreferencesHelper.getInstance(SettingActivity.this).getString(
                "select_city_cache", "");
        if (!StringUtil.isNullOrEmpty(selectCity)) {
            mCurrentCity.setText(selectCity);
        } else {
            mCurrentCity.setText(SharePreferencesHelper.getInstance(SettingActivity.this).getString(
                    "city_cache", ""));
        }
        // Falls back to a placeholder text when no firmware version has been stored.
        mTxtFirm.setText(SharePreferencesHelper.getInstance(SettingActivity.this).getString(
                "firmware_version", "未连接"));
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Routes row clicks by view id; ids not listed fall to default and do nothing.
     */
    public void doSettingClick(View view) {
        switch (view.getId()) {
        case R.id.setting_layout_person:
            if (mApplication.isLogin()) {
                toActivity(PersonActivity.class);
            } else {
                toActivity(NLoginActivity.class);
            }

            break;
        case R.id.setting_layout_city_select:
            Intent intent = new Intent(this, ProvinceSelectListActivity.class);
            startActivityForResult(intent, 0);
            break;
        case R.id.setting_layout_car_manager:
            // When not logged in, login starts for a result with a dest_intent extra; if login
            // returns INTENT_MORE_CAR_MANAGE as its result code, onActivityResult opens the car
            // manager.
            if (!mApplication.isLogin()) {
                Intent loginIntent = new Intent();
                loginIntent.setClass(SettingActivity.this, NLoginActivity.class);
                loginIntent.putExtra("dest_intent", GlobalData.INTENT_MORE_CAR_MANAGE);
                startActivityForResult(loginIntent, 0);
                showTips("请先登录，谢谢！");
            } else {
                toActivity(NCarManageActivity.class);
            }
            break;
        case R.id.setting_layout_software:
            asyncGetVersion();
            break;
        case R.id.setting_layout_feedback:
            toActivity(FeedBackActivity.class);
            break;
        case R.id.setting_layout_about_us:
            toActivity(AboutUsActivity.class);
            break;
        case R.id.setting_btn_quit:
            mQuitDialog.show();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any dialog still showing so none outlives the activity's window, and closes
        // the database helper only if doLogout opened it.
        super.onDestroy();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        if (mAlertCancelDialog != null && mAlertCancelDialog.isShowing()) {
            mAlertCancelDialog.dismiss();
        }
        if (mQuitDialog != null && mQuitDialog.isShowing()) {
            mQuitDialog.dismiss();
        }

        if (databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
        }
    }

    private void asyncQuit() {
        AsyncDataLoader asy = new AsyncDataLoader(this, this);
        // Action 1003 lets handleData tell the logout reply apart from the version reply (action
        // 1).
        asy.setAction(1003);
        asy.setShow(true);
        // The request body is a JSON object with the user id as a number and the license key as a
        // string.
        HttpInfo httpInfo = new HttpInfo("http://obd.example:8888/OBDS/HUser/Logout"
                , "{\"UserID\":" + mApplication.getUserID() + ", \"licenseKey\":\"" + mApplication.getLicenseKey() + "\"}");
        asy.setShowMessage("正在注销中，请稍后...");
        asy.setCallBack(this);
        asy.execute(httpInfo);
    }

    private void asyncGetVersion() {
        AsyncDataLoader asy = new AsyncDataLoader(this, this);
        asy.setAction(1);
        asy.setShow(true);
        // Dots are removed before sending, so versionName "1.2.3" is sent as "123".
        String version = mVersion.replaceAll("\\.", "");
        HttpInfo httpInfo = new HttpInfo("http://obd.example:8888/OBDS/Update/downAppSoft"
                , "{\"SysType\":0, \"ComVer\":0, \"AppVer\":\"" + version + "\"}");
        asy.setShowMessage("正在获取版本信息，请稍后...");
        asy.setCallBack(this);
        asy.execute(httpInfo);
    }

    @Override
    public void handleData(Message msg, int action, String result) {
        // A null result is treated as a network failure for both actions.
        if (result == null) {
            showTips("请检查网络连接");
        } else {
            if (action == 1) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A status other than 1 is thrown with the server's message, so the catch
                    // below shows it as a tip, the same way as a JSON parse error.
                    if (json.getInt("status_code") != 1) {
                        throw new Exception(json.getString("custmsg"));
                    } else {
                        // Only the first entry of downAppSoft is used; a missing or empty array
                        // means the app is already up to date.
                        if (!json.isNull("downAppSoft") && json.getJSONArray("downAppSoft").length() > 0) {
                            JSONObject resultData = json.getJSONArray("downAppSoft").getJSONObject(0);
                            mDownloadUrl = resultData.getString("SAU_CFILEPATH");
                            mAlertDialog.show();
                        } else {
                            showTips("当前版本已是最新！");
                        }
                    }
                } catch (Exception e) {
                    showTips(e.getMessage());
                }
            }
            if (action == 1003) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Statuses 1 and 9 both end the login locally; any other status only shows the
                    // server message and changes no state.
                    if (json.getInt("status_code") != 1
                            && json.getInt("status_code") != 9) {
                        showTips(json.getString("custmsg"));
                    } else {
                        // With status 9 the local data is cleared but the screen stays open; with
                        // status 1 it also opens login and finishes this activity.
                        if (json.getInt("status_code") == 9) {

                            showTips("未登录！");
                            mbtnQuit.setVisibility(View.GONE);
                            mApplication.setLogin(false);

                            doLogout();
                        } else {
                            showTips("注销成功");

                            mbtnQuit.setVisibility(View.GONE);
                            mApplication.setLogin(false);
                            toActivity(NLoginActivity.class);
                            finish();

                            // doLogout still runs after finish(), because finish only schedules
                            // the activity's teardown.
                            doLogout();
                        }

                    }
                } catch (Exception e) {
                    showTips(e.getMessage());
                }
            }
        }
    }

    private void doLogout() {
        // If any delete throws SQLException, the remaining steps are skipped, including the
        // preference resets, DataManager.clear and the JPush update.
        try {
            // 删除所有数据库数据
            getDatabaseHelper().getCarDao().deleteBuilder().delete();
            getDatabaseHelper().getCarCheckRecordDao().deleteBuilder().delete();
            getDatabaseHelper().getCarCheckRecordDetailDao().deleteBuilder().delete();
            getDatabaseHelper().getCarCheckRecordDetailParamDao().deleteBuilder().delete();
            getDatabaseHelper().getMsgDao().deleteBuilder().delete();
            getDatabaseHelper().getMsgTypeDao().deleteBuilder().delete();
            getDatabaseHelper().getCarDefMaintainDao().deleteBuilder().delete();

            // Cached car and account values are overwritten with reset values: empty strings, -1
            // for car_id and car_type_id, and 0 for userId.
            SharePreferencesHelper.getInstance(getApplicationContext())
                    .saveString("car_num", "");
            SharePreferencesHelper.getInstance(getApplicationContext())
                    .saveLong("car_id", -1L);
            SharePreferencesHelper.getInstance(getApplicationContext())
                    .saveString("car_obd", "");
            SharePreferencesHelper.getInstance(getApplicationContext())
                    .saveString("car_sn", "");
            SharePreferencesHelper.getInstance(getApplicationContext())
                    .saveString("car_obd", "");
            SharePreferencesHelper.getInstance(SettingActivity.this)
            .saveInteger("car_type_id", -1);
            SharePreferencesHelper.getInstance(getApplicationContext())
                    .saveString("password", "");
            SharePreferencesHelper.getInstance(getApplicationContext())
                    .saveString("license", "");
            SharePreferencesHelper.getInstance(getApplicationContext())
                    .saveInteger("userId", 0);
            SharePreferencesHelper.getInstance(getApplicationContext())
            	.saveString("question", "");
            DataManager.clear();
            // The JPush alias is replaced with the fixed value "_", with null tags, on the
            // application context.
            JPushInterface.setAliasAndTags(getApplicationContext(), "_", null, null);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on first use; doLogout then reuses the same instance for all of its DAOs.
     */
    private DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        }
        return databaseHelper;
    }

    /**
     * Parameters are the URL and the target path, progress values are percentages, and the result
     * is the number of bytes written.
     */
    private class AsyncDownloadTask extends AsyncTask<String, Integer, Long> {
        private String mDownloadFilePath;

        @Override
        protected Long doInBackground(String... params) {
            String downloadUrl = params[0];
            mDownloadFilePath = params[1];
            int currentSize = 0;
            InputStream in = null;
            FileOutputStream out = null;
            HttpURLConnection httpConnection = null;
            long downloadSize = 0;

            try {

                URL url = new URL(downloadUrl);
                httpConnection = (HttpURLConnection) url.openConnection();

                // Asking for identity encoding keeps the content length equal to the bytes
                // actually read, which the percentage calculation needs.
                httpConnection.setRequestProperty("Accept-Encoding", "identity");
                httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
                if (currentSize > 0) {
                    httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
                }
                // Connecting may take up to 10 s, and each read may wait up to 20 s.
                httpConnection.setConnectTimeout(10000);
                httpConnection.setReadTimeout(20000);
                int updateTotalSize = 0;

                int responseCode = httpConnection.getResponseCode();
                // Only 404 is rejected explicitly; for other error codes getInputStream throws an
                // IOException, which the catch below handles.
                if (responseCode == 404) {
                    throw new Exception("fail!");
                } else {
                    in = httpConnection.getInputStream();
                    // getContentLength returns -1 when the length is unknown; in that case no
                    // progress is published and the bar stays at 0.
                    updateTotalSize = httpConnection.getContentLength();
                    out = new FileOutputStream(mDownloadFilePath, false);
                }

                byte[] buffer = new byte[4096];
                int readsize = 0;

                while ((readsize = in.read(buffer)) > 0) {
                    out.write(buffer, 0, readsize);
                    downloadSize += readsize;

                    if (updateTotalSize > 0) {
                        // The multiplication happens on a long before dividing; for example 2048
                        // of 8192 bytes gives 204800 / 8192 = 25.
                        publishProgress((int) ((downloadSize * 100) / updateTotalSize));
                    }

                    // Checked after each 4096-byte chunk. Once the task is cancelled, onCancelled
                    // runs instead of onPostExecute, so the returned 0 is never examined.
                    if (isCancelled()) {
                        return 0L;
                    }
                }
            } catch (Exception e) {
                // An exception ends the download; the method still returns the bytes written so
                // far, and onPostExecute checks that count and the file's signatures.
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early return on cancel, so the connection and
                // both streams are always released.
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return downloadSize;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread, so it can update the dialog directly.
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Long result) {
            // Installs only if bytes were written and the archive is signed by the same
            // certificates as the running app.
            if (result > 0 && isSignedLikeThisApp(new File(mDownloadFilePath))) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Intent intent = new Intent();
                // The installer is opened with ACTION_VIEW, a file URI and the package-archive
                // MIME type; NEW_TASK starts it as its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                File file = new File(mDownloadFilePath);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                startActivity(intent);
            } else {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                showTips("下载失败");
            }
        }

        @Override
        protected void onCancelled() {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            deleteFile();
            showTips("下载已取消");
        }

        private void deleteFile() {
            File file = new File(mDownloadFilePath);
            if (file.exists()) {
                file.delete();
            }
        }

        /**
         * Requires the same package name and the same set of signers; comparing HashSets ignores
         * order and duplicates. Any lookup failure or missing signature gives false.
         */
        private boolean isSignedLikeThisApp(File file) {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            try {
                PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                if (installed.signatures == null) {
                    return false;
                }
                return new HashSet<Signature>(Arrays.asList(archive.signatures))
                        .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
            } catch (NameNotFoundException e) {
                return false;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code, not the request code, because both launches use request
        // code 0. A city result is passed on to this screen's caller before it finishes.
        switch (resultCode) {
        case GlobalData.INTENT_MORE_CAR_MANAGE:
            toActivity(NCarManageActivity.class);
            break;
        case GlobalData.CODE_GET_CITY:
            if (data != null) {
                setResult(GlobalData.CODE_GET_CITY, data);
            }
            finish();
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
