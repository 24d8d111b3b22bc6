/*
 * Robolectric tests that drive the account screens as a user would: typing into fields, clicking
 * views by id or by shown text, picking from the question popup, and reading toasts and
 * CustomDialogs. Accounts are first set up through direct server calls. Results are checked on
 * screen, in the rennovex_car preferences, and by asking the server about the stored session key.
 * System.out is teed into an in-memory log before each test so smsCode can read back the code the
 * server prints. Newer screens are reached from the launcher; older ones are built directly.
 */
package com.rennovex.car.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rennovex.car.Accounts;
import com.rennovex.car.LoadingActivity;
import com.rennovex.car.R;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.GsonHelper;
import com.rennovex.car.common.helper.JsonEncoderHelper;
import com.rennovex.car.entity.Result;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.ui.MainActivity;
import com.rennovex.car.ui.activity.more.AgreementActivity;
import com.rennovex.car.ui.activity.more.CarAddActivity;
import com.rennovex.car.ui.activity.more.FindPassActivity;
import com.rennovex.car.ui.activity.more.LoginActivity;
import com.rennovex.car.ui.activity.more.NCarAddActivity;
import com.rennovex.car.ui.activity.more.NFindPassActivity;
import com.rennovex.car.ui.activity.more.NLoginActivity;
import com.rennovex.car.ui.activity.more.NPassResetActivity;
import com.rennovex.car.ui.activity.more.NRegisterActivity;
import com.rennovex.car.ui.activity.more.NSetQuestionActivity;
import com.rennovex.car.ui.activity.more.RegisterActivity;
import com.rennovex.car.ui.view.CustomDialog;
import com.rennovex.stub.host.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Account jobs from the launcher (and the older screens from their own start) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Base URL for direct calls. The agreement test also expects the web view to load a page under
     * it.
     */
    static final String API = "http://api.example:8888/OBDS";
    /**
     * Used as the account on the screens that register and recover by SMS code.
     */
    private static final String PHONE = "13800138000";

    /**
     * The original stdout, kept so output still reaches the console and so down() can restore it.
     */
    private final PrintStream console = System.out;
    /**
     * Everything printed during the test. Access is guarded by synchronizing on it, both when
     * writing and when smsCode reads it.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @Before
    public void up() throws Exception {
        // the server stand-in logs the SMS it would send; keep a copy to read the code from
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                // Single bytes go through the array overload, so one path writes to both the
                // console and the log.
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                console.write(b, off, len);
                synchronized (log) {
                    log.write(b, off, len);
                }
            }
        }, true, "UTF-8"));
        // AppHost starts after the tee is installed, so anything printed while it runs is
        // captured.
        AppHost.up();
    }

    @After
    public void down() throws Exception {
        // AppHost stops before stdout is restored, so its last output still reaches the log.
        AppHost.down();
        System.setOut(console);
    }

    // ------------------------------------------------------------------ the user's hands

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Asserts that the view is enabled and that performClick reached a listener; performClick
     * returns false when none is attached.
     */
    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue(v.isEnabled() && v.performClick());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the visible view that shows the text (buttons without an id). */
    static void clickText(Activity a, String shown) {
        // Searches the whole decor view, so text in the top bar is found too.
        View v = find(a.getWindow().getDecorView(), shown);
        assertTrue(shown, v != null && v.isEnabled() && v.performClick());
    }

    private static View find(View v, String shown) {
        // contentEquals compares character contents, so styled or other CharSequence text still
        // matches the plain string.
        if (v instanceof TextView && shown.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // Depth first, children in index order, so the first match in that order wins. It returns
        // null when nothing matches, including for an empty group.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks and returns the toast the app then shows (waiting for the server where it asks it). */
    static String toastAfter(Activity a, int id) {
        // Resetting first means a toast from an earlier step cannot satisfy the wait below.
        ShadowToast.reset();
        click(a, id);
        // Polls until any toast appears. For checks made on the phone this is at once; for server
        // calls it waits for the reply.
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static String toastAfterText(Activity a, String shown) {
        ShadowToast.reset();
        clickText(a, shown);
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the question popup of the screen and picks the question at the position. */
    static String pickQuestion(Activity a, int questionView, int position) {
        click(a, questionView);
        // Takes the most recently shown popup, which is the one the click above opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A height above zero shows the popup was actually laid out, not only flagged as showing.
        assertTrue(popup.isShowing() && popup.getHeight() > 0);
        ListView list = (ListView) popup.getContentView();
        // performItemClick needs a row view, so one is built from the adapter at that position;
        // the position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Picking an item is expected to close the popup; the chosen text is then read back from
        // the question view.
        assertFalse(popup.isShowing());
        return text(a, questionView);
    }

    /** The CustomDialog that the app shows with the text, waiting for it. */
    static CustomDialog customDialog(String shown) {
        // The dialog may appear only after a server reply, so this waits and then looks it up
        // again to return it.
        AppHost.waitFor(() -> shown(shown) != null);
        return shown(shown);
    }

    private static CustomDialog shown(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only CustomDialogs still showing are searched, so a dismissed dialog with the same
            // text is ignored; the first match is returned.
            if (d instanceof CustomDialog && d.isShowing() && find(d.getWindow().getDecorView(), text) != null) {
                return (CustomDialog) d;
            }
        }
        return null;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("rennovex_car", Context.MODE_PRIVATE);
    }

    // ------------------------------------------------------------------ set-up through the server

    /** Registers Accounts.ACCOUNT with a default car, keeps nothing on the phone and closes the session registering opened. */
    static JSONObject userWithCarSignedOut() throws Exception {
        JSONObject user = userWithCar();
        logout(user);
        return user;
    }

    static JSONObject userWithCar() throws Exception {
        return Accounts.registerWithCar("粤A12345", "");
    }

    static void logout(JSONObject user) throws Exception {
        // UserID is read as a string but placed without quotes, so the body carries it as a JSON
        // number.
        Accounts.post(API + "/HUser/Logout", "{\"UserID\":" + user.getString("UserID") + ",\"licenseKey\":\"" + user.getString("licenseKey") + "\"}");
    }

    /** What the server says to a call made with the session key. */
    static int statusWith(JSONObject user, String licenseKey) throws Exception {
        return statusWith(user.getInt("UserID"), licenseKey);
    }

    static int statusWith(int userId, String licenseKey) throws Exception {
        // Returns the raw status_code; callers compare it with the value they expect for a valid
        // or a replaced key.
        return Accounts.post(API + "/HUser/getUserInfo", "{\"UserID\":\"" + userId + "\",\"licenseKey\":\"" + licenseKey + "\"}")
                .getInt("status_code");
    }

    static int login(String account, String password) throws Exception {
        // JSONObject.quote escapes both values, so any account or password gives valid JSON.
        return Accounts.post(API + "/HUser/Login", "{\"account\":" + JSONObject.quote(account) + ",\"password\":" + JSONObject.quote(password) + "}")
                .getInt("status_code");
    }

    private String smsCode(String phone) {
        String out;
        synchronized (log) {
            // The buffer is copied under the lock so a concurrent write cannot change it mid-copy.
            out = new String(log.toByteArray(), StandardCharsets.UTF_8);
        }
        // Matches each line printed for this phone and takes the six digits that follow any
        // non-digits. The loop keeps the last match, so a resent code replaces an earlier one; it
        // returns null if none was printed.
        Matcher m = Pattern.compile("SMS to " + phone + ": \\D*(\\d{6})").matcher(out);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Registers PHONE the old way (SMS code) through the server. */
    private static void phoneUser() throws Exception {
        JSONObject sent = Accounts.post(API + "/HUser/SendVerificationCode", "{\"phone\":\"" + PHONE + "\",\"SendType\":0}");
        // Non-digits are stripped from the reply's code before it is sent back.
        String code = sent.getString("verificationCode").replaceAll("\\D", "");
        JSONObject user = Accounts.post(API + "/HUser/Register", "{\"phone\":\"" + PHONE + "\",\"password\":\"secret1\",\"verificationCode\":\"" + code + "\"}");
        logout(user);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void registerOpensTheTermsAndLeadsToAddingACar() throws Exception {
        // The fixed account is registered first, so the form's later try with that name is refused
        // as already registered.
        Accounts.register();
        AppHost.launch();
        NLoginActivity login = AppHost.next(NLoginActivity.class);
        click(login, R.id.btn_topbar_left);
        NRegisterActivity reg = AppHost.next(NRegisterActivity.class);

        click(reg, R.id.n_register_txt_agreement);
        WebView web = AppHost.next(AgreementActivity.class).findViewById(R.id.agreement_web_content);
        // The page loads after the activity opens, so this waits until a URL has been recorded.
        AppHost.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(API + "/static/agreement.html", shadowOf(web).getLastLoadedUrl());

        // Position 5 of the question list is expected to hold this question.
        assertEquals("您父亲的全名？", pickQuestion(reg, R.id.n_register_edit_question, 5));
        type(reg, R.id.n_register_edit_answer, "李雷");
        // 9driver starts with a digit, so the account-format check fails before anything is sent.
        type(reg, R.id.n_register_edit_name, "9driver");
        type(reg, R.id.n_register_edit_pass, "secret2");
        type(reg, R.id.n_register_edit_confirm_pass, "secret2");
        assertEquals("账号以字母开头，由字母和数字组成,4-12位字符", toastAfter(reg, R.id.btn_topbar_right));
        type(reg, R.id.n_register_edit_name, Accounts.ACCOUNT);
        // The account now passes the format check, so the mismatched passwords are what gets
        // reported.
        type(reg, R.id.n_register_edit_confirm_pass, "secret3");
        assertEquals("请确保两次密码一致", toastAfter(reg, R.id.btn_topbar_right));
        type(reg, R.id.n_register_edit_confirm_pass, "secret2");
        // With matching passwords the request reaches the server, which refuses the already
        // registered account.
        assertEquals("此账号已注册，请使用该账号登录或用其他账号注册", toastAfter(reg, R.id.btn_topbar_right));

        type(reg, R.id.n_register_edit_name, "driver2");
        click(reg, R.id.btn_topbar_right);
        assertEquals(2, AppHost.next(NCarAddActivity.class).getIntent().getIntExtra("from", 0));
        // Registration stores the account and question in the preferences, and the server then
        // accepts the chosen answer for the new account.
        assertEquals("driver2", prefs().getString("account", ""));
        assertEquals("您父亲的全名？", prefs().getString("question", ""));
        assertEquals(1, Accounts.post(API + "/HUser/verifyQues", "{\"account\":\"driver2\",\"question\":\"您父亲的全名？\",\"answer\":\"李雷\"}")
                .getInt("status_code"));
    }

    @Test
    public void loginTellsAWrongPasswordAndOpensMain() throws Exception {
        JSONObject user = userWithCarSignedOut();
        AppHost.launch();
        NLoginActivity login = AppHost.next(NLoginActivity.class);
        type(login, R.id.n_login_edit_name, Accounts.ACCOUNT);
        type(login, R.id.n_login_edit_pass, "wrong99");
        // The wrong password comes back from the server as a toast, and the login screen stays
        // open for another try.
        assertEquals("密码错误", toastAfter(login, R.id.btn_topbar_right));

        type(login, R.id.n_login_edit_pass, Accounts.PASSWORD);
        click(login, R.id.btn_topbar_right);
        AppHost.next(MainActivity.class);
        // A successful login finishes the login screen and stores the user id and a session key
        // that the server accepts.
        assertTrue(login.isFinishing());
        assertEquals(user.getString("UserID"), String.valueOf(prefs().getInt("userId", 0)));
        assertEquals(1, statusWith(user, prefs().getString("license", "")));
    }

    @Test
    public void aSecondLoginGoesThroughLoggedInElsewhere() throws Exception {
        JSONObject user = userWithCar(); // registering left a live session, as another phone would
        AppHost.launch();
        NLoginActivity login = AppHost.next(NLoginActivity.class);
        type(login, R.id.n_login_edit_name, Accounts.ACCOUNT);
        type(login, R.id.n_login_edit_pass, Accounts.PASSWORD);
        click(login, R.id.btn_topbar_right);

        // Because registering left a session open, the server reports another login and the app
        // asks before going on.
        CustomDialog elsewhere = customDialog("用户已在别处登陆，是否继续登陆?");
        assertTrue(elsewhere.findViewById(R.id.custom_dialog_sure_btn).performClick());
        AppHost.next(MainActivity.class);
        String key = prefs().getString("license", "");
        // Continuing issues a new key. The server accepts it, while the key from registering no
        // longer gets status 1.
        assertNotEquals(user.getString("licenseKey"), key);
        assertEquals(1, statusWith(user, key));
        assertEquals(9, statusWith(user, user.getString("licenseKey")));
    }

    @Test
    public void startWithStoredAccountAndPasswordLogsInByItself() throws Exception {
        JSONObject user = userWithCarSignedOut();
        // Only account, password and question are stored, so the launcher must log in by itself
        // and store a fresh key.
        Accounts.store();
        AppHost.launch();
        AppHost.next(MainActivity.class);
        assertEquals(1, statusWith(user, prefs().getString("license", "")));
    }

    @Test
    public void startWithAStoredSessionGoesStraightToMain() throws Exception {
        JSONObject user = userWithCar();
        // what a login leaves on the phone: the session, the question and the cars the sync stored
        prefs().edit().putString("account", Accounts.ACCOUNT).putString("license", user.getString("licenseKey"))
                .putInt("userId", user.getInt("UserID")).putString("question", user.getString("question")).commit();
        Result<String> cars = GsonHelper.fromJson(Accounts.post(API + "/HUser/getUserCars", JsonEncoderHelper.getInstance()
                .carDatas(user.getInt("UserID"), user.getString("licenseKey"))).toString(), new TypeToken<Result<String>>() { }.getType());
        Car car = cars.getCars().get(0);
        // Flagged as default, which is how the start picks the current car shown on the main
        // screen.
        car.setCarDefault(1);
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getCarDao().create(car);

        AppHost.launch();
        MainActivity main = AppHost.next(MainActivity.class);
        assertEquals("粤A12345", text(main, R.id.main_car_tv));
        // The stored key is unchanged and still valid, so the start went to main without a new
        // login.
        assertEquals(user.getString("licenseKey"), prefs().getString("license", ""));
        assertEquals(1, statusWith(user, user.getString("licenseKey")));
    }

    @Test
    public void aUserWithoutAQuestionSetsOneAfterLogin() throws Exception {
        // Registered without a question and answer, so after the automatic login the app asks for
        // a question before main.
        JSONObject user = Accounts.post(API + "/HUser/Register", "{\"account\":\"" + Accounts.ACCOUNT + "\",\"password\":\"" + Accounts.PASSWORD + "\"}");
        logout(user);
        Accounts.store();
        AppHost.launch();
        NSetQuestionActivity set = AppHost.next(NSetQuestionActivity.class);
        // Submitting without an answer is refused on the phone before any request is sent.
        assertEquals("请填写密保答案", toastAfter(set, R.id.btn_topbar_right));

        // The picked question is kept and later compared with what the server verifies and what
        // the preferences hold.
        String question = pickQuestion(set, R.id.n_set_question_tv_question, 2);
        type(set, R.id.n_set_question_edit_answer, "12345678");
        click(set, R.id.btn_topbar_right);
        AppHost.next(MainActivity.class);
        assertEquals(1, Accounts.post(API + "/HUser/verifyQues", "{\"account\":\"" + Accounts.ACCOUNT + "\",\"question\":"
                + JSONObject.quote(question) + ",\"answer\":\"12345678\"}").getInt("status_code"));
        assertEquals(question, prefs().getString("question", ""));
    }

    @Test
    public void findPasswordByTheQuestionThenLogInWithTheNewOne() throws Exception {
        userWithCarSignedOut();
        AppHost.launch();
        NLoginActivity login = AppHost.next(NLoginActivity.class);
        type(login, R.id.n_login_edit_name, Accounts.ACCOUNT);
        click(login, R.id.n_login_txt_find_pass);
        NFindPassActivity find = AppHost.next(NFindPassActivity.class);
        assertEquals(Accounts.ACCOUNT, text(find, R.id.n_find_pass_edit_phone));

        pickQuestion(find, R.id.n_find_pass_tv_question, 6); // 您母亲的全名？
        type(find, R.id.n_find_pass_edit_answer, "李梅");
        // A wrong answer is refused by the server and the screen stays open.
        assertEquals("安全问题或答案错误", toastAfter(find, R.id.btn_topbar_right));
        type(find, R.id.n_find_pass_edit_answer, "王芳");
        click(find, R.id.btn_topbar_right);
        NPassResetActivity reset = AppHost.next(NPassResetActivity.class);
        type(reset, R.id.n_pass_reset_edit_new_pass, "newpass1");
        type(reset, R.id.n_pass_reset_edit_confirm_pass, "newpass1");
        click(reset, R.id.btn_topbar_right);
        AppHost.waitFor(reset::isFinishing);
        // Feeds the reset screen's result code back to the find screen, as a return from an
        // activity would; find then shows the toast and finishes.
        shadowOf(find).receiveResult(reset.getIntent(), shadowOf(reset).getResultCode(), null);
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(find.isFinishing());

        // The login screen is still open underneath, so the new password is typed there.
        type(login, R.id.n_login_edit_pass, "newpass1");
        click(login, R.id.btn_topbar_right);
        AppHost.next(MainActivity.class);
    }

    // ------------------------------------------------------------------ the older screens, each from its own start

    @Test
    public void oldLoadingLogsInByThePhoneItKeeps() throws Exception {
        phoneUser();
        prefs().edit().putString("account", PHONE).putString("password", "secret1").commit();
        // LoadingActivity is built directly rather than reached through the launcher.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        AppHost.next(MainActivity.class);
        // The key may be stored after MainActivity opens, so this waits for it before asking the
        // server.
        AppHost.waitFor(() -> !prefs().getString("license", "").isEmpty());
        assertEquals(1, statusWith(prefs().getInt("userId", 0), prefs().getString("license", "")));
    }

    @Test
    public void oldLoginTellsAWrongPasswordAndLogsIn() throws Exception {
        phoneUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        type(login, R.id.login_edit_name, PHONE);
        type(login, R.id.login_edit_pass, "secret9");
        assertEquals("密码错误", toastAfter(login, R.id.login_btn_login));
        type(login, R.id.login_edit_pass, "secret1");
        // On success the old login screen shows its toast, finishes, and stores the phone as the
        // account.
        assertEquals("登录成功！", toastAfter(login, R.id.login_btn_login));
        assertTrue(login.isFinishing());
        assertEquals(PHONE, prefs().getString("account", ""));
        assertEquals(1, statusWith(prefs().getInt("userId", 0), prefs().getString("license", "")));
    }

    @Test
    public void oldRegisterWithTheSmsCodeLeadsToAddingACar() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup().get();
        type(reg, R.id.register_edit_name, PHONE);
        assertEquals("验证码已发送，请注意查收", toastAfter(reg, R.id.register_btn_verification));
        // The code is read from what the server printed, not from a reply.
        type(reg, R.id.register_edit_verification, smsCode(PHONE));
        type(reg, R.id.register_edit_pass, "secret1");
        type(reg, R.id.register_edit_confirm_pass, "secret2");
        assertEquals("请确保两次密码一致", toastAfter(reg, R.id.register_btn_ok));
        type(reg, R.id.register_edit_confirm_pass, "secret1");
        click(reg, R.id.register_btn_ok);
        AppHost.next(CarAddActivity.class);
        assertEquals(1, statusWith(prefs().getInt("userId", 0), prefs().getString("license", "")));
    }

    @Test
    public void oldFindPasswordWithTheSmsCode() throws Exception {
        phoneUser();
        prefs().edit().putString("account", PHONE).commit();
        FindPassActivity find = Robolectric.buildActivity(FindPassActivity.class, new Intent()).setup().get();
        assertEquals("验证码已发送，请注意查收", toastAfter(find, R.id.find_pass_btn_verification));
        // Types a six-digit code that surely differs from the real one, so the server refuses it.
        type(find, R.id.find_pass_edit_verification, "000000".equals(smsCode(PHONE)) ? "111111" : "000000");
        type(find, R.id.find_pass_edit_pass, "newpass1");
        type(find, R.id.find_pass_edit_confirm_pass, "newpass1");
        assertEquals("验证码错误", toastAfter(find, R.id.find_pass_btn_ok));
        type(find, R.id.find_pass_edit_verification, smsCode(PHONE));
        assertEquals("密码更改成功", toastAfter(find, R.id.find_pass_btn_ok));
        // A direct login against the server confirms that the new password took effect.
        assertEquals(1, login(PHONE, "newpass1"));
    }
}
