/*
 * Drives the settings screens under Robolectric, starting each test from MainActivity after the
 * launcher has logged in with the stored account. Each test opens SettingActivity through
 * settings() and works one screen with the click, typing and toast helpers from AccountJobsTest.
 * It then checks the toasts, whether screens finish, the shared preferences, row counts in the
 * app's database, or the stub backend's state. AppHost is started in up() and stopped in down()
 * around every test. Work that the app does off the main thread is awaited with AppHost.waitFor
 * instead of being assumed done.
 */
package com.rennovex.car.account;

import static com.rennovex.car.account.AccountJobsTest.API;
import static com.rennovex.car.account.AccountJobsTest.click;
import static com.rennovex.car.account.AccountJobsTest.clickText;
import static com.rennovex.car.account.AccountJobsTest.customDialog;
import static com.rennovex.car.account.AccountJobsTest.login;
import static com.rennovex.car.account.AccountJobsTest.prefs;
import static com.rennovex.car.account.AccountJobsTest.statusWith;
import static com.rennovex.car.account.AccountJobsTest.text;
import static com.rennovex.car.account.AccountJobsTest.toastAfter;
import static com.rennovex.car.account.AccountJobsTest.toastAfterText;
import static com.rennovex.car.account.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.rennovex.car.Accounts;
import com.rennovex.car.R;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.util.FileUtil;
import com.rennovex.car.entity.addr.CountryWide;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.msg.Msg;
import com.rennovex.car.entity.msg.MsgType;
import com.rennovex.car.ui.MainActivity;
import com.rennovex.car.ui.activity.more.AboutUsActivity;
import com.rennovex.car.ui.activity.more.CitySelectListActivity;
import com.rennovex.car.ui.activity.more.FeedBackActivity;
import com.rennovex.car.ui.activity.more.ModifyPersonInfoActivity;
import com.rennovex.car.ui.activity.more.NLoginActivity;
import com.rennovex.car.ui.activity.more.PassResetActivity;
import com.rennovex.car.ui.activity.more.PersonActivity;
import com.rennovex.car.ui.activity.more.ProvinceSelectListActivity;
import com.rennovex.car.ui.activity.more.SettingActivity;
import com.rennovex.car.ui.activity.msg.MsgReceiver;
import com.rennovex.car.ui.view.CustomDialog;
import com.rennovex.car.ui.view.SideBar;
import com.rennovex.stub.host.AppHost;
import com.rennovex.stub.server.BackendServer;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/** Setting jobs, from the launcher (the user logs in by the stored account) through MainActivity's settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    /**
     * Account created in up(); its UserID is what the backend lookups and the feedback check
     * compare against.
     */
    private JSONObject user;
    /**
     * Screen reached after launch; settings() and the city result chain start from and end at it.
     */
    private MainActivity main;

    @Before
    public void up() throws Exception {
        // The host has to be up before the account is made, stored and launched, and
        // next(MainActivity) expects the launcher to land on the main screen.
        AppHost.up();
        user = AccountJobsTest.userWithCarSignedOut();
        Accounts.store();
        AppHost.launch();
        main = AppHost.next(MainActivity.class);
    }

    @After
    public void down() throws Exception {
        AppHost.down();
    }

    /**
     * Each call taps the settings icon again and returns the newly started SettingActivity, so a
     * test that needs the same instance twice must keep it.
     */
    private SettingActivity settings() {
        click(main, R.id.main_settings_iv);
        return AppHost.next(SettingActivity.class);
    }

    /** Waits for the search list that the screen's thread reads; returns its field. */
    private static Field searchListLoaded(ProvinceSelectListActivity provinces) throws NoSuchFieldException {
        // Reflection on the private field allCountryWideList: renaming that field makes these
        // tests fail with NoSuchFieldException.
        Field all = ProvinceSelectListActivity.class.getDeclaredField("allCountryWideList");
        all.setAccessible(true);
        // Polls until the screen's thread has set the list; an IllegalAccessException becomes an
        // AssertionError so the test fails rather than keeps polling.
        AppHost.waitFor(() -> {
            try {
                return all.get(provinces) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The Field is returned so a caller can set the value back to null.
        return all;
    }

    /** Rows of the app's table (0 while the database is busy). */
    private static long count(Class<?> table) {
        try {
            // Any failure reads as 0 rows, so a waitFor on a count keeps polling while the
            // database is busy instead of failing the test.
            return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDao(table).countOf();
        } catch (Exception e) {
            return 0;
        }
    }

    @Test
    public void personCentreShowsTheProfileAndSavesItsChange() throws Exception {
        click(settings(), R.id.setting_layout_person);
        PersonActivity person = AppHost.next(PersonActivity.class);
        // Polls until the account label is filled, instead of reading it as soon as the screen
        // starts.
        AppHost.waitFor(() -> Accounts.ACCOUNT.equals(text(person, R.id.person_txt_account)));

        clickText(person, "修改资料");
        ModifyPersonInfoActivity modify = AppHost.next(ModifyPersonInfoActivity.class);
        assertEquals(Accounts.ACCOUNT, text(modify, R.id.modify_person_info_txt_account));
        type(modify, R.id.modify_person_info_edit_name, "小王");
        type(modify, R.id.modify_person_info_edit_email, "xiaowang");
        // An address without '@' is rejected with a toast and the screen stays open; only the
        // email is retyped before the second try.
        assertEquals("邮箱格式不对", toastAfter(modify, R.id.modify_person_info_btn_ok));
        type(modify, R.id.modify_person_info_edit_email, "xiaowang@example.com");
        // Choosing female is what the server reports below as sex 1.
        modify.findViewById(R.id.radioFemale).performClick();
        assertEquals("信息更新成功", toastAfter(modify, R.id.modify_person_info_btn_ok));
        assertTrue(modify.isFinishing());

        // Reads the profile straight from the backend, using the license key the app saved under
        // "license" in its preferences.
        JSONObject info = Accounts.post(API + "/HUser/getUserInfo", "{\"UserID\":\"" + user.getString("UserID")
                + "\",\"licenseKey\":\"" + prefs().getString("license", "") + "\"}");
        assertEquals("小王", info.getString("username"));
        assertEquals("xiaowang@example.com", info.getString("email"));
        assertEquals(1, info.getInt("sex"));
    }

    @Test
    public void changePasswordChecksTheOldOne() throws Exception {
        click(settings(), R.id.setting_layout_person);
        click(AppHost.next(PersonActivity.class), R.id.btn_topbar_right);
        PassResetActivity reset = AppHost.next(PassResetActivity.class);
        type(reset, R.id.pass_reset_edit_old_pass, "secret9");
        type(reset, R.id.pass_reset_edit_new_pass, "newpass1");
        type(reset, R.id.pass_reset_edit_confirm_pass, "newpass1");
        // Only the old-password field is wrong here; the new and confirm fields keep "newpass1"
        // for the second submit.
        assertEquals("密码错误", toastAfterText(reset, "确定"));
        type(reset, R.id.pass_reset_edit_old_pass, Accounts.PASSWORD);
        assertEquals("密码修改成功", toastAfterText(reset, "确定"));
        assertTrue(reset.isFinishing());
        // The login helper's status for the old password is compared with its status for the new
        // one.
        assertEquals(2, login(Accounts.ACCOUNT, Accounts.PASSWORD));
        assertEquals(8, login(Accounts.ACCOUNT, "newpass1")); // right password; the app's session is still live
    }

    @Test
    public void feedbackIsSent() throws Exception {
        click(settings(), R.id.setting_layout_feedback);
        FeedBackActivity feedback = AppHost.next(FeedBackActivity.class);
        // Submitting with an empty box only shows the prompt toast, so nothing reaches the backend
        // before the real submit.
        assertEquals("请输入反馈内容，谢谢！", toastAfterText(feedback, "提交"));
        type(feedback, R.id.feed_back_edit, "连接 很快\n谢谢");
        assertEquals("提交成功", toastAfterText(feedback, "提交"));
        // Takes the backend's first feedback row, which in this test is the one just sent.
        JsonObject row = BackendServer.backend().feedback.get(0);
        // The typed "连接 很快\n谢谢" is stored as "连接很快谢谢": the space and the newline are removed
        // before sending.
        assertEquals("连接很快谢谢", row.get("Content").getAsString());
        assertEquals(user.getInt("UserID"), row.get("UserID").getAsInt());
    }

    @Test
    public void searchTypedBeforeTheSearchListLoadsKeepsTheProvinces() throws Exception {
        // Waits for the area table from the login's sync, so the province list has its data.
        AppHost.waitFor(() -> count(CountryWide.class) == 7);
        click(settings(), R.id.setting_layout_city_select);
        ProvinceSelectListActivity provinces = AppHost.next(ProvinceSelectListActivity.class);
        Field all = searchListLoaded(provinces);
        all.set(provinces, null); // as while the screen's thread still reads it
        type(provinces, R.id.province_select_edit, "shen");
        // With no search list, typing "shen" still leaves the three provinces listed, the same
        // count shown before any filter.
        assertEquals(3, ((ListView) provinces.findViewById(R.id.province_select_lv)).getAdapter().getCount());
    }

    @Test
    public void aboutShowsTheCompany() {
        click(settings(), R.id.setting_layout_about_us);
        assertTrue(AppHost.screen(AppHost.next(AboutUsActivity.class)).contains("关于我们"));
    }

    @Test
    public void pickedCityIsShownOnMain() throws Exception {
        // the login's sync brings the area table
        AppHost.waitFor(() -> count(CountryWide.class) == 7);
        // Kept in a variable because it is one link in the result chain handed back to main below.
        SettingActivity setting = settings();
        click(setting, R.id.setting_layout_city_select);
        ProvinceSelectListActivity provinces = AppHost.next(ProvinceSelectListActivity.class);
        ListView list = provinces.findViewById(R.id.province_select_lv);
        // Three provinces are listed before any search.
        assertEquals(3, list.getAdapter().getCount());

        // the search list loads on a thread of the screen: the user types once it is there
        searchListLoaded(provinces);
        // "shen" narrows the list to one row, and an empty query brings back all three.
        type(provinces, R.id.province_select_edit, "shen");
        assertEquals(1, list.getAdapter().getCount());
        type(provinces, R.id.province_select_edit, "");
        assertEquals(3, list.getAdapter().getCount());

        SideBar letters = provinces.findViewById(R.id.province_select_sidebar);
        long t = SystemClock.uptimeMillis();
        // A touch at 6.5/26 of the sidebar's height lands in the middle of the seventh of 26 equal
        // bands (index 6 counting from A = 0), the band the assertion expects for G.
        letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 6.5f / 26, 0));
        AppHost.waitFor(() -> true); // lays the list out
        assertEquals(1, list.getSelectedItemPosition()); // guangdong under G

        // Row 1 is the province selected by G; tapping it opens that province's city list.
        list.performItemClick(null, 1, 1);
        CitySelectListActivity cities = AppHost.next(CitySelectListActivity.class);
        ListView cityList = cities.findViewById(R.id.city_select_lv);
        assertEquals(2, cityList.getAdapter().getCount());
        cityList.performItemClick(null, 1, 1); // 深圳市
        // Results are handed back by hand from the innermost screen outward, so each parent gets
        // its child's result code and intent before its own finishing is checked on the next pass;
        // main is never checked, because the loop stops at i + 1 < length.
        Activity[] chain = {cities, provinces, setting, main};
        for (int i = 0; i + 1 < chain.length; i++) {
            assertTrue(chain[i].isFinishing());
            shadowOf(chain[i + 1]).receiveResult(chain[i].getIntent(), shadowOf(chain[i]).getResultCode(), shadowOf(chain[i]).getResultIntent());
        }
        // The city label is set as soon as the result arrives, but the weather text comes later,
        // so only the latter is awaited.
        assertEquals("深圳市", text(main, R.id.main_weather_city_tv));
        AppHost.waitFor(() -> text(main, R.id.main_weather_tv).startsWith("阵雨"));
    }

    /** 软件版本 finds the backend's newer release; 确定 downloads it. */
    private void update() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone has its card in; Robolectric starts without
        click(settings(), R.id.setting_layout_software);
        // Finds the open CustomDialog by its message text.
        CustomDialog newer = customDialog("检测有新的版本，是否升级？");
        // Toasts are cleared so that any toast read later comes from the download, not from
        // earlier steps.
        ShadowToast.reset();
        // performClick returns true only when the button has a click listener.
        assertTrue(newer.findViewById(R.id.custom_dialog_sure_btn).performClick());
    }

    @Test
    public void softwareUpdateOpensTheInstaller() throws Exception {
        update();
        // The download runs off the main thread: peek waits without consuming the started intent,
        // and getNextStartedActivity then takes it.
        AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is pointed at CarGenius/CarGenius.apk under the SD path.
        assertEquals(Uri.fromFile(new File(FileUtil.getSDPath() + "/CarGenius/CarGenius.apk")), install.getData());
    }

    @Test
    public void softwareVersionTellsTheLatestIsInstalled() throws Exception {
        // With the installed versionName raised to 1.0.1, the check shows the up-to-date toast
        // instead of the update dialog.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.0.1";
        assertEquals("当前版本已是最新！", toastAfter(settings(), R.id.setting_layout_software));
    }

    @Test
    public void packageSignedByAnotherKeyIsNotInstalled() throws Exception {
        // The backend now signs the package with another key, so the download ends in a failure
        // toast and no installer starts.
        BackendServer.backend().appSigner = "other";
        update();
        // update() cleared the toasts, so the first non-null toast is the download's outcome.
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void logoutClearsThePhoneAndReturnsToLogin() throws Exception {
        // The car row comes from the login's sync, so the test waits for it before logging out.
        AppHost.waitFor(() -> count(Car.class) == 1); // the login's sync stored the car
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"msgType\":\"1\",\"title\":\"保养提醒\",\"content\":\"该保养了\",\"sendDate\":1000}");
        // The push is delivered straight to MsgReceiver rather than broadcast, and it is stored as
        // a Msg row.
        new MsgReceiver().onReceive(main, push);
        AppHost.waitFor(() -> count(Msg.class) == 1);
        // The license key is read before logging out, because logout blanks it; it is needed later
        // to query the server session.
        String key = prefs().getString("license", "");
        click(settings(), R.id.setting_btn_quit);
        CustomDialog quit = customDialog("您是否要退出登录？");
        assertTrue(quit.findViewById(R.id.custom_dialog_sure_btn).performClick());
        // Logout has to end on the login screen.
        AppHost.next(NLoginActivity.class);
        assertEquals(0, count(Car.class));
        // Both the messages and the message types are emptied; their summed count must be 0.
        assertEquals(0, count(Msg.class) + count(MsgType.class));
        // Both values are set to empty strings rather than removed; a removed key would read as
        // the null default and fail.
        assertEquals("", prefs().getString("license", null));
        assertEquals("", prefs().getString("password", null));
        // The server's status for the old key is checked after logout.
        assertEquals(9, statusWith(user, key));
    }
}
