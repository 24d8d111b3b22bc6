package com.rennovex.car.maintain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rennovex.car.Accounts;
import com.rennovex.car.R;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.maintain.CarDefMaintain;
import com.rennovex.car.logic.AddMaintainThread;
import com.rennovex.car.ui.MainActivity;
import com.rennovex.car.ui.activity.maintain.NMaintainRecordCurtMileageActivity;
import com.rennovex.car.ui.activity.maintain.NMaintainRecordDefListActivity;
import com.rennovex.car.ui.activity.maintain.NMaintainWarnActivity;
import com.rennovex.car.ui.view.DialogImage;
import com.rennovex.stub.host.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** Maintenance jobs from the launcher: reminders, their choice, mileage, records, and the older screens. */
@RunWith(RobolectricTestRunner.class)
public class MaintainJobsTest {

    private static final String API = "http://api.example:8888/OBDS";
    private static final String PLATE = "A12345";
    private JSONObject user;

    @Before
    public void up() throws Exception {
        // each test is a fresh install: the database singleton of an earlier test (and its file) is let go
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppHost.up();
        user = Accounts.registerWithCarAndStore(PLATE, "OBD201500001");
        // the session registering opened ends, so the launcher's own login is the only one
        Accounts.post(API + "/HUser/Logout", session().toString());
    }

    @After
    public void down() throws Exception {
        AppHost.down();
    }

    @Test
    public void remindersFromAnotherInstallShowProgressAndNextMileage() throws Exception {
        // another install of the same account chose engine oil (every 7500 km) and recorded it at 9000 km
        JSONObject reminder = new JSONObject().put("CarID", 1).put("CmlID", 1).put("FMainByM", 7500).put("TMainByM", 7500)
                .put("MainMileage", 7500).put("mainTime", 6).put("Status", 1).put("linkID", "1117500000000123");
        Accounts.post(API + "/Car/UploadCarDefMainRem", session().put("CarID", 1).put("MainRemList", new JSONArray().put(reminder))
                .put("DeleteList", new JSONArray()).toString());
        JSONObject record = new JSONObject().put("LinkID", "11400000000000456").put("CarID", "1").put("MainDt", "1400000000000")
                .put("MainMileage", "9000").put("MainPrice", 300.0).put("Rmk", "")
                .put("Detail", new JSONArray().put(new JSONObject().put("cmlID", "1")));
        Accounts.post(API + "/Car/UploadCarMainLog", session().put("Mainloglist", new JSONArray().put(record)).toString());

        Activity warn = openReminders();
        ListView list = warn.findViewById(R.id.n_maintain_warn_list);
        AppHost.waitFor(() -> list.getChildCount() == 1);
        String row = texts(list.getChildAt(0));
        // last done at 9000 km, due at 16500 km, car at 10000 km: 6500 km left
        assertTrue(row, row.startsWith("机油\n") && row.contains("9000\n16500\n") && row.contains("6500"));
        assertEquals("10000", text(warn, R.id.n_maintain_warn_current_meter));
        assertEquals("注：建议下次保养里程为16500公里", text(warn, R.id.n_maintain_warn_txt_suggest_meter2));
    }

    @Test
    public void chosenReminderIsStoredAndUploaded() throws Exception {
        Activity warn = openReminders();
        warn.findViewById(R.id.n_maintain_warn_btn_record_def).performClick();
        Activity choose = AppHost.next(NMaintainRecordDefListActivity.class);
        View oil = row(choose.findViewById(R.id.n_maintain_record_def_lv), "机油");
        assertTrue(texts(oil), texts(oil).contains("7500")); // the car model's interval
        oil.findViewById(R.id.n_maintain_record_def_list_item_check).performClick();
        choose.findViewById(R.id.btn_topbar_right).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        List<CarDefMaintain> stored = db().getCarDefMaintainDao().queryForAll();
        assertEquals(1, stored.size());
        assertEquals(1, stored.get(0).getCmlID());
        assertEquals(7500, stored.get(0).getMainMileage());
        AppHost.waitFor(() -> reminders().length() == 1);
        assertEquals(1, reminders().getJSONObject(0).getInt("CmlID"));
    }

    @Test
    public void correctedMileageIsStoredAndSent() throws Exception {
        Activity warn = openReminders();
        warn.findViewById(R.id.n_maintain_warn_curtmileage).performClick();
        Activity mileage = AppHost.next(NMaintainRecordCurtMileageActivity.class);
        assertEquals("10000", text(mileage, R.id.n_maintain_record_change_curtmileage_tv));
        mileage.findViewById(R.id.n_maintain_record_change_curtmileage_tv).performClick();
        ((EditText) mileage.findViewById(R.id.n_maintain_record_change_curtmileage_et)).setText("12345");
        mileage.findViewById(R.id.btn_topbar_right).performClick();
        assertTrue(mileage.isFinishing());

        AppHost.waitFor(() -> serverCar().optInt("CurtMileage") == 12345);
        assertEquals(12345, (int) db().getCarDao().queryForAll().get(0).getCurtMileage());
    }

    // ------------------------------------------------------------------ helpers

    /** Launcher → home (logged in by the stored credentials, default car shown, maintenance items synced) → maintenance. */
    private Activity openReminders() throws Exception {
        AppHost.launch();
        Activity main = AppHost.next(MainActivity.class);
        AppHost.waitFor(() -> PLATE.equals(text(main, R.id.main_car_tv)) && modelItemsSynced());
        main.findViewById(R.id.main_maintain_btn).performClick();
        Activity warn = AppHost.next(NMaintainWarnActivity.class);
        // the two downloads each show a loading dialog until their reply is handled
        AppHost.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof DialogImage && d.isShowing()));
        return warn;
    }

    private boolean modelItemsSynced() {
        try {
            return AddMaintainThread.getState() == 0 && db().getCarTypeMaintainDao().queryForEq("CamID", Accounts.MODEL_ID).size() == 3;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static DatabaseHelper db() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private JSONObject session() throws Exception {
        String key = RuntimeEnvironment.getApplication().getSharedPreferences("rennovex_car", Context.MODE_PRIVATE)
                .getString("license", user.getString("licenseKey"));
        return new JSONObject().put("UserID", user.getString("UserID")).put("licenseKey", key);
    }

    /** The car's reminders the server holds (as another install downloads them). */
    private JSONArray reminders() {
        try {
            return new JSONArray(Accounts.post(API + "/Car/DownCarDefMainRem", session().put("CarID", 1)
                    .put("Locallog", new JSONArray()).toString()).getString("mainloglist"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private JSONObject serverCar() {
        try {
            return Accounts.post(API + "/HUser/getUserCars", session().toString()).getJSONArray("cars").getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The list row that shows the given name. */
    private static View row(ListView list, String name) {
        AppHost.waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name + "\n")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (((android.view.ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) {
                    out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
