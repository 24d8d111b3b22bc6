/*
 * Drives the maintenance screens end to end under Robolectric. Each test registers an account with
 * one car, launches the app, moves through screens by clicking views, and hands activity results
 * back by hand. It then checks both the phone's database and what the server returns. The test
 * reads server state itself through the same upload and download calls another install would make,
 * using the session key the app stored once it logged in. Helpers flatten view trees into
 * newline-joined text, so rows and whole screens can be matched as strings.
 */
package com.rennovex.car.maintain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.rennovex.car.Accounts;
import com.rennovex.car.R;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.maintain.CarDefMaintain;
import com.rennovex.car.entity.maintain.MaintainRecord;
import com.rennovex.car.logic.AddMaintainThread;
import com.rennovex.car.ui.MainActivity;
import com.rennovex.car.ui.activity.maintain.MaintainRecordActivity;
import com.rennovex.car.ui.activity.maintain.MaintainRecordAddActivity;
import com.rennovex.car.ui.activity.maintain.MaintainRecordDetailActivity;
import com.rennovex.car.ui.activity.maintain.MaintainWarnActivity;
import com.rennovex.car.ui.activity.maintain.NMaintainRecordActivity;
import com.rennovex.car.ui.activity.maintain.NMaintainRecordAddActivity;
import com.rennovex.car.ui.activity.maintain.NMaintainRecordAddDefListActivity;
import com.rennovex.car.ui.activity.maintain.NMaintainRecordChangeActivity;
import com.rennovex.car.ui.activity.maintain.NMaintainRecordCurtMileageActivity;
import com.rennovex.car.ui.activity.maintain.NMaintainRecordDetailActivity;
import com.rennovex.car.ui.activity.maintain.NMaintainRecordDefListActivity;
import com.rennovex.car.ui.activity.maintain.NMaintainWarnActivity;
import com.rennovex.car.ui.view.DialogImage;
import com.rennovex.obdapi.logic.helper.OBDObservable;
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
import java.sql.SQLException;
import java.util.List;

/** Maintenance jobs from the launcher: reminders, their choice, mileage, records, and the older screens. */
@RunWith(RobolectricTestRunner.class)
public class MaintainJobsTest {

    /**
     * Base of the server calls the test makes itself, beside the app's own traffic.
     */
    private static final String API = "http://api.example:8888/OBDS";
    /**
     * openHome waits until the home screen shows exactly this text, which is how it knows the
     * default car has loaded.
     */
    private static final String PLATE = "A12345";
    /**
     * Registration reply; session() takes UserID and the fallback licenseKey from it.
     */
    private JSONObject user;

    @Before
    public void up() throws Exception {
        AppHost.up();
        // The credentials are stored so that the launched app logs in on its own without a login
        // screen.
        user = Accounts.registerWithCarAndStore(PLATE, "OBD201500001");
    }

    @After
    public void down() throws Exception {
        AppHost.down();
    }

    @Test
    public void remindersFromAnotherInstallShowProgressAndNextMileage() throws Exception {
        anotherInstallRecordedEngineOilAt("9000");

        Activity warn = openReminders();
        ListView list = warn.findViewById(R.id.n_maintain_warn_list);
        // Rows appear only after the asynchronous downloads are handled, so reading child 0
        // earlier would find an empty list.
        AppHost.waitFor(() -> list.getChildCount() == 1);
        // engine oil every 7500 km, last done at 9000 km, the car at 10000 km: due at 16500, 6500 km left
        assertEquals("机油\n6500\n9000\n16500\n", texts(list.getChildAt(0)));
        ImageView progress = list.getChildAt(0).findViewById(R.id.maintain_warn_list_item_img_level);
        // The level is the car's mileage over the interval, scaled so one full interval is 1000:
        // 1000 * 10000 / 7500 = 1333 in integer math.
        assertEquals(1000 * 10000 / 7500, progress.getDrawable().getLevel());
        // Current mileage comes from the stored car (10000), not from any record.
        assertEquals("10000", text(warn, R.id.n_maintain_warn_current_meter));
        // The suggestion uses the same sum as the row: 9000 + 7500 = 16500.
        assertEquals("注：建议下次保养里程为16500公里", text(warn, R.id.n_maintain_warn_txt_suggest_meter2));
    }

    @Test
    public void chosenReminderIsStoredAndUploaded() throws Exception {
        Activity warn = openReminders();
        warn.findViewById(R.id.n_maintain_warn_btn_record_def).performClick();
        Activity choose = AppHost.next(NMaintainRecordDefListActivity.class);
        View oil = row(choose.findViewById(R.id.n_maintain_record_def_lv), "机油");
        // The leading blank line comes from a TextView in the row whose text is empty.
        assertEquals("\n机油\n7500\n", texts(oil)); // unchecked, with the car model's interval
        oil.findViewById(R.id.n_maintain_record_def_list_item_check).performClick();
        // The toast confirms the local save at once; the upload finishes later, hence the wait
        // below.
        choose.findViewById(R.id.btn_topbar_right).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        List<CarDefMaintain> stored = db().getCarDefMaintainDao().queryForAll();
        assertEquals(1, stored.size());
        assertEquals(1, stored.get(0).getCmlID());
        assertEquals(7500, stored.get(0).getMainMileage());
        // The upload runs in the background, so the server is polled rather than read once.
        AppHost.waitFor(() -> reminders().length() == 1);
        assertEquals(1, reminders().getJSONObject(0).getInt("CmlID"));
    }

    @Test
    public void chosenReminderIsMarkedUploadedThoughItsScreenIsGoneWhenTheServerAnswers() throws Exception {
        Activity warn = openReminders();
        warn.findViewById(R.id.n_maintain_warn_btn_record_def).performClick();
        Activity choose = AppHost.next(NMaintainRecordDefListActivity.class);
        row(choose.findViewById(R.id.n_maintain_record_def_lv), "机油")
                .findViewById(R.id.n_maintain_record_def_list_item_check).performClick();
        choose.findViewById(R.id.btn_topbar_right).performClick();
        // Destroying the choose screen before the server reply is handled shows that the upload
        // flag is written even when its screen no longer exists.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(choose); // the finished screen goes first
        // Both conditions must hold: the server has the reminder and the local row's IsUpload has
        // become 1.
        AppHost.waitFor(() -> reminders().length() == 1 && localReminder().getIsUpload() == 1);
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
        // Saving finishes the screen immediately; the server and database are checked afterwards.
        assertTrue(mileage.isFinishing());

        // optInt gives 0 while the field is absent, so this keeps polling until the server reports
        // 12345.
        AppHost.waitFor(() -> serverCar().optInt("CurtMileage") == 12345);
        // The local car row holds the corrected mileage too, not only the server.
        assertEquals(12345, (int) db().getCarDao().queryForAll().get(0).getCurtMileage());
    }

    @Test
    public void recordIsAddedWithItsItemsAfterTheMistakesItsFormChecks() throws Exception {
        Activity warn = openReminders();
        warn.findViewById(R.id.btn_topbar_right).performClick();
        Activity records = AppHost.next(NMaintainRecordActivity.class);
        // A fresh account has no records, so the empty-state text is shown.
        assertTrue(AppHost.screen(records).contains("暂无保养记录"));
        records.findViewById(R.id.btn_topbar_right).performClick();
        Activity add = AppHost.next(NMaintainRecordAddActivity.class);
        // Saving with no item chosen fails the first check and leaves the form open.
        add.findViewById(R.id.btn_topbar_right).performClick();
        assertEquals("至少选择一项保养项目", ShadowToast.getTextOfLatestToast());

        chooseMoreItem(add, "机油");
        assertTrue(AppHost.screen(add).contains("机油\n"));

        ((EditText) add.findViewById(R.id.n_maintain_add_txt_meter)).setText("");
        // With an item chosen, an empty mileage fails the next check.
        add.findViewById(R.id.btn_topbar_right).performClick();
        assertEquals("保养里程不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.n_maintain_add_txt_meter)).setText("9000");
        ((EditText) add.findViewById(R.id.n_maintain_add_txt_price)).setText("300");
        ((EditText) add.findViewById(R.id.n_maintain_add_edit_remark)).setText("换机油");
        add.findViewById(R.id.btn_topbar_right).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Delivers the add screen's result to the records list as the system would, which makes
        // the list reload.
        returnResult(add, records);
        ListView list = records.findViewById(R.id.n_maintain_record_list);
        AppHost.waitFor(() -> list.getChildCount() == 1);
        // Mileage, then the price formatted with two decimals: 300 becomes 300.00.
        assertTrue(texts(list.getChildAt(0)).endsWith("9000\n300.00\n"));

        MaintainRecord stored = db().getMaintainDao().queryForAll().get(0);
        assertEquals("换机油", stored.getRmk());
        // Detail rows point at their record through maintainRecord_id, the record's autoId; the
        // item id is held as the string "1".
        assertEquals("1", db().getDetailDao().queryForEq("maintainRecord_id", stored.getAutoId()).get(0).getCmlID());
        // Saving a record also creates a reminder for each of its items.
        assertEquals(1, db().getCarDefMaintainDao().queryForAll().get(0).getCmlID()); // the item is now reminded of
        // The record and the new reminder are uploaded separately and asynchronously, so the test
        // waits for both.
        AppHost.waitFor(() -> records().length() == 1 && reminders().length() == 1);
        assertEquals("9000", records().getJSONObject(0).getString("MainMileage"));
        assertEquals("1", records().getJSONObject(0).getJSONArray("Detail").getJSONObject(0).getString("cmlID"));
    }

    @Test
    public void recordIsOpenedChangedAndDeleted() throws Exception {
        Activity records = openRecordOfEngineOilAt9000();
        ListView list = records.findViewById(R.id.n_maintain_record_list);

        list.getChildAt(0).findViewById(R.id.n_maintain_record_list_item_layout).performClick();
        Activity detail = AppHost.next(NMaintainRecordDetailActivity.class);
        // The assertion message is the whole screen text, so a failure shows what was actually
        // displayed.
        assertTrue(AppHost.screen(detail), AppHost.screen(detail).endsWith("9000\n300.00\n机油\n换机油\n"));
        detail.findViewById(R.id.btn_topbar_right).performClick();
        Activity change = AppHost.next(NMaintainRecordChangeActivity.class);
        ((EditText) change.findViewById(R.id.n_maintain_add_txt_meter)).setText("9500");
        change.findViewById(R.id.btn_topbar_right).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // MainMileage is stored as a string, hence the string comparison.
        assertEquals("9500", db().getMaintainDao().queryForAll().get(0).getMainMileage());
        // The change is uploaded in the background; the server's first record must end up at 9500.
        AppHost.waitFor(() -> records().optJSONObject(0).optString("MainMileage").equals("9500"));

        // The long press on the row comes before the delete button; the dialog's confirm button
        // then carries out the deletion.
        list.getChildAt(0).findViewById(R.id.n_maintain_record_list_item_layout).performLongClick();
        records.findViewById(R.id.n_maintain_record_btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_sure_btn).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.screen(records).contains("暂无保养记录"));
        AppHost.waitFor(() -> records().length() == 0);
        // localRecords also counts rows flagged deleted, so reaching 0 means the row has left the
        // table, not merely been flagged.
        AppHost.waitFor(() -> localRecords() == 0);
    }

    @Test
    public void itemAddedToAChangedRecordIsRemindedAtTheModelsInterval() throws Exception {
        ListView list = openRecordOfEngineOilAt9000().findViewById(R.id.n_maintain_record_list);
        list.getChildAt(0).findViewById(R.id.n_maintain_record_list_item_layout).performClick();
        AppHost.next(NMaintainRecordDetailActivity.class).findViewById(R.id.btn_topbar_right).performClick();
        Activity change = AppHost.next(NMaintainRecordChangeActivity.class);
        chooseMoreItem(change, "空气滤清器");
        change.findViewById(R.id.btn_topbar_right).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // the car model services the air filter every 15000 km (the item's own default is 10000)
        CarDefMaintain air = db().getCarDefMaintainDao().queryForAll().stream().filter(c -> c.getCmlID() == 3).findFirst().get();
        // The model's interval wins over the item's own default.
        assertEquals(15000, air.getMainMileage());
    }

    @Test
    public void olderScreensAddSyncShowRemindAndDelete() throws Exception {
        // A server record at 8000 km gives the sync a second record to bring down.
        anotherInstallRecordedEngineOilAt("8000");
        Activity main = openHome();
        Car car = DataManager.current_car;
        // The older screens take the car as an intent extra named "car" instead of reading it
        // themselves.
        main.startActivity(new Intent(main, MaintainRecordAddActivity.class).putExtra("car", car));
        Activity add = AppHost.next(MaintainRecordAddActivity.class);
        // The form lists each of the car model's three items.
        assertTrue(AppHost.screen(add).contains("机油\n空气滤清器\n火花塞\n")); // the car model's items
        ((EditText) add.findViewById(R.id.maintain_add_txt_meter)).setText("9000");
        add.findViewById(R.id.maintain_add_btn_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        main.startActivity(new Intent(main, MaintainRecordActivity.class).putExtra("car", car));
        Activity records = AppHost.next(MaintainRecordActivity.class);
        ListView list = records.findViewById(R.id.maintain_record_list);
        AppHost.waitFor(() -> list.getChildCount() == 1);
        // One sync both uploads this install's record and downloads the other install's.
        records.findViewById(R.id.maintain_record_btn_sync).performClick();
        // this install's record is uploaded, the other install's comes down
        AppHost.waitFor(() -> records().length() == 2 && list.getChildCount() == 2 && noLoadingDialog());
        // The whole list is flattened; the downloaded 8000 km record is the last row.
        assertTrue(texts(list).endsWith("9000\n2014.05.13\n8000\n"));
        // After the sync the locally added record is flagged as uploaded.
        assertEquals(1, db().getMaintainDao().queryForEq("MainMileage", "9000").get(0).getIsUpload());

        list.getChildAt(0).findViewById(R.id.maintain_record_list_item_layout).performClick();
        Activity detail = AppHost.next(MaintainRecordDetailActivity.class);
        // The detail lists every item of the record, all three model items.
        assertTrue(AppHost.screen(detail), AppHost.screen(detail).endsWith("\n9000km\n机油\n空气滤清器\n火花塞\n"));

        main.startActivity(new Intent(main, MaintainWarnActivity.class));
        Activity warn = AppHost.next(MaintainWarnActivity.class);
        ListView reminders = warn.findViewById(R.id.maintain_warn_list);
        // One reminder row for each of the three model items.
        AppHost.waitFor(() -> reminders.getChildCount() == 3);
        // Engine oil is computed from this install's later 9000 km record rather than the 8000
        // one: 9000 + 7500 = 16500, and 16500 - 10000 = 6500 left.
        assertEquals("机油\n6500\n9000\n16500\n", texts(reminders.getChildAt(0)));
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(warn);
        // The listener list is a private static field, read by reflection with a null target;
        // after onDestroy the reminder screen must no longer be in it.
        Field listeners = OBDObservable.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertFalse(((List<?>) listeners.get(null)).contains(warn));

        records.findViewById(R.id.btn_topbar_right).performClick();
        // Row 0 is this install's 9000 km record, the one chosen for deletion.
        list.getChildAt(0).findViewById(R.id.maintain_record_list_item_img_arrow).performClick();
        records.findViewById(R.id.maintain_btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_sure_btn).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // A second sync carries the deletion to the server.
        records.findViewById(R.id.maintain_record_btn_sync).performClick();
        // Both sides end with one row, so the deleted record is gone from the server and from the
        // local table, flags included.
        AppHost.waitFor(() -> records().length() == 1 && localRecords() == 1);
        // The record left is the other install's.
        assertEquals("8000", records().getJSONObject(0).getString("MainMileage"));
    }

    @Test
    public void olderRecordsScreenWithoutACarAsksForOne() {
        // With no current car and none stored, the screen has no car to show.
        DataManager.current_car = null; // signed out, and no car stored
        Context app = RuntimeEnvironment.getApplication();
        // Starting from the application context, not an activity, needs FLAG_ACTIVITY_NEW_TASK.
        app.startActivity(new Intent(app, MaintainRecordActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity records = AppHost.next(MaintainRecordActivity.class);
        assertEquals("请先添加车辆", ShadowToast.getTextOfLatestToast());
        // After the toast the screen closes itself.
        assertTrue(records.isFinishing());
    }

    /** Another install of the account chose engine oil (every 7500 km) and recorded it at the given mileage in 2014. */
    private void anotherInstallRecordedEngineOilAt(String mileage) throws Exception {
        // The reminder uses the same 7500 km interval the model gives engine oil.
        JSONObject reminder = new JSONObject().put("CarID", 1).put("CmlID", 1).put("FMainByM", 7500).put("TMainByM", 7500)
                .put("MainMileage", 7500).put("mainTime", 6).put("Status", 1).put("linkID", "1117500000000123")
                .put("rmk", "换机油");
        // Uploaded under the account's session with an empty delete list, so the app finds it when
        // it downloads reminders.
        Accounts.post(API + "/Car/UploadCarDefMainRem", session().put("CarID", 1).put("MainRemList", new JSONArray().put(reminder))
                .put("DeleteList", new JSONArray()).toString());
        // The record carries a single detail, item "1", the engine oil.
        JSONObject record = new JSONObject().put("LinkID", "11400000000000456").put("CarID", "1").put("MainDt", "1400000000000")
                .put("MainMileage", mileage).put("MainPrice", 300.0).put("Rmk", "换机油")
                .put("Detail", new JSONArray().put(new JSONObject().put("cmlID", "1")));
        Accounts.post(API + "/Car/UploadCarMainLog", session().put("Mainloglist", new JSONArray().put(record)).toString());
    }

    /** On a record's form: the more-items list, one item checked, its result handed back to the form. */
    private static void chooseMoreItem(Activity form, String item) {
        // Opens the list of items beyond those already on the form.
        form.findViewById(R.id.n_maintain_add_btn_custom).performClick();
        Activity more = AppHost.next(NMaintainRecordAddDefListActivity.class);
        row(more.findViewById(R.id.n_maintain_record_add_def_lv), item)
                .findViewById(R.id.n_maintain_record_add_def_list_item_check).performClick();
        // Confirming finishes the list; its result still has to be handed to the form.
        more.findViewById(R.id.btn_topbar_right).performClick();
        returnResult(more, form);
    }

    /** The system hands the finished screen's result to the screen that started it. */
    private static void returnResult(Activity finished, Activity caller) {
        // Checked first so that a screen that stayed open fails here instead of silently passing
        // on no result.
        assertTrue(finished.isFinishing());
        // The finished screen's own intent stands in as the request; its result code and data are
        // passed to the caller.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static boolean noLoadingDialog() {
        // Loading dialogs are DialogImage instances; only those still showing count.
        return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof DialogImage && d.isShowing());
    }

    /** The car's one reminder stored on the phone. */
    private static CarDefMaintain localReminder() {
        try {
            // get(0) fails if no reminder is stored yet. SQLException is wrapped so the method can
            // be called inside waitFor lambdas.
            return db().getCarDefMaintainDao().queryForAll().get(0);
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** Rows of the local MAINTAIN table (those flagged deleted included). */
    private static long localRecords() {
        try {
            // countOf counts every row, including those flagged deleted.
            return db().getMaintainDao().countOf();
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** Launcher → home (logged in by the stored credentials, default car shown, maintenance items synced) → maintenance. */
    private Activity openReminders() throws Exception {
        Activity main = openHome();
        // The maintenance button on the home screen opens the reminders.
        main.findViewById(R.id.main_maintain_btn).performClick();
        Activity warn = AppHost.next(NMaintainWarnActivity.class);
        // the two downloads each show a loading dialog until their reply is handled
        AppHost.waitFor(MaintainJobsTest::noLoadingDialog);
        return warn;
    }

    /** Another install recorded an engine oil change at 9000 km: the records screen, reached from the reminders, lists it. */
    private Activity openRecordOfEngineOilAt9000() throws Exception {
        // The record is put on the server before the app starts, so the first download already
        // brings it.
        anotherInstallRecordedEngineOilAt("9000");
        // The reminders screen's top-bar button leads to the records list.
        openReminders().findViewById(R.id.btn_topbar_right).performClick();
        Activity records = AppHost.next(NMaintainRecordActivity.class);
        ListView list = records.findViewById(R.id.n_maintain_record_list);
        AppHost.waitFor(() -> list.getChildCount() == 1);
        return records;
    }

    private Activity openHome() throws Exception {
        // Starts the app the way the launcher would.
        AppHost.launch();
        Activity main = AppHost.next(MainActivity.class);
        // Waits for the default car's plate and for the model's items to finish syncing, so later
        // screens do not race the background download.
        AppHost.waitFor(() -> PLATE.equals(text(main, R.id.main_car_tv)) && modelItemsSynced());
        return main;
    }

    private boolean modelItemsSynced() {
        try {
            // Ready only when the add thread reports state 0 and the model has all three of its
            // items in the local table.
            return AddMaintainThread.getState() == 0 && db().getCarTypeMaintainDao().queryForEq("CamID", Accounts.MODEL_ID).size() == 3;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static DatabaseHelper db() {
        // The app's shared database helper, so the test sees the same rows the app writes.
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The account's session: the app's own once it has logged in (the registering one is signed out). */
    private JSONObject session() throws Exception {
        // Uses the license key the app saved after its own login; before that, the registration
        // key is the fallback.
        String key = RuntimeEnvironment.getApplication().getSharedPreferences("rennovex_car", Context.MODE_PRIVATE)
                .getString("license", user.getString("licenseKey"));
        return new JSONObject().put("UserID", user.getString("UserID")).put("licenseKey", key);
    }

    /** The car's reminders the server holds (as another install downloads them). */
    private JSONArray reminders() {
        try {
            // Sends an empty local log and reads mainloglist, which new JSONArray parses whether
            // it arrives as text or as an array.
            return new JSONArray(Accounts.post(API + "/Car/DownCarDefMainRem", session().put("CarID", 1)
                    .put("Locallog", new JSONArray()).toString()).getString("mainloglist"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The car's maintenance records the server holds. */
    private JSONArray records() {
        try {
            // Same request shape as reminders(), against the records download.
            return new JSONArray(Accounts.post(API + "/Car/DownloadCarMainLog", session().put("CarID", 1)
                    .put("Locallog", new JSONArray()).toString()).getString("mainloglist"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private JSONObject serverCar() {
        try {
            // The account has one car, so the first entry is the one under test.
            return Accounts.post(API + "/HUser/getUserCars", session().toString()).getJSONArray("cars").getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The list row that shows the given name. */
    private static View row(ListView list, String name) {
        // Waits for at least one row, since the adapter may still be loading.
        AppHost.waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Requiring the name to end a line stops a name from matching a longer one it only
            // begins.
            if (texts(list.getChildAt(i)).contains(name + "\n")) {
                return list.getChildAt(i);
            }
        }
        // Fails the test outright when no visible row carries the name.
        throw new AssertionError("no row " + name);
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Checked before ViewGroup; EditText and other TextView subclasses count as text.
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // Invisible and gone children are skipped, so hidden fields never show up in
                // compared strings; the root itself is read whatever its visibility.
                if (child.getVisibility() == View.VISIBLE) {
                    out.append(texts(child));
                }
            }
        }
        return out.toString();
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
