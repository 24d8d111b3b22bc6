/*
 * Robolectric tests of the app's start. A fresh install lands on login, stored credentials log in
 * to the main screen, and a password changed on the server sends the user back to login. The last
 * test logs in, waits for the default car to be stored, connects the adapter and stores a pushed
 * message. It then builds every activity the manifest lists with the extras its callers give, and
 * collects each one that throws or shows no layout, so one run reports all failures together.
 */
package com.rennovex.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.condition.POBDData;
import com.rennovex.car.entity.maintain.MaintainRecord;
import com.rennovex.car.entity.msg.MsgType;
import com.rennovex.car.entity.oil.Oil;
import com.rennovex.car.ui.MainActivity;
import com.rennovex.car.ui.activity.more.NLoginActivity;
import com.rennovex.obdapi.OBDClient;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;
import com.rennovex.stub.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The app's start, and every activity of the manifest opening with the intent its callers give. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Registered as the default car's plate; everyManifestActivityOpens later checks the current
     * car against it.
     */
    private static final String PLATE = "粤A12345";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void up() throws Exception {
        // Paired with AppHost.down after each test, so every test runs in its own started
        // environment.
        AppHost.up();
    }

    @After
    public void down() throws Exception {
        AppHost.down();
    }

    @Test
    public void freshInstallShowsLogin() throws Exception {
        // With nothing stored in the preferences, the launcher is expected to land on
        // NLoginActivity.
        AppHost.launch();
        String login = AppHost.screen(AppHost.next(NLoginActivity.class));
        // the top-left button opens registration: its art says 注册, so top_bar's 返回 must not show over it
        assertTrue(login.contains("用户登录") && !login.contains("返回"));
    }

    @Test
    public void storedAccountLogsInToMain() throws Exception {
        // Leaves a signed-out session and stored credentials, so the launch below has to log in on
        // its own.
        Accounts.registerWithCarAndStore(PLATE, "OBD201500001");
        AppHost.launch();
        MainActivity main = AppHost.next(MainActivity.class);
        // This test connects no adapter, and the main screen is expected to ask for one.
        assertTrue(AppHost.screen(main).contains("请连接L-CAR"));
        // the ways to Settings and to the messages are images only: each must show one
        assertNotNull(((ImageView) main.findViewById(R.id.main_settings_iv)).getDrawable());
        assertNotNull(((ImageView) main.findViewById(R.id.main_msg_iv)).getDrawable());
    }

    @Test
    public void storedPasswordChangedElsewhereShowsLogin() throws Exception {
        Accounts.registerWithCarAndStore(PLATE, "OBD201500001");
        // The stored password no longer matches secret1 on the server, so the automatic login is
        // expected to fail and show the login screen.
        app.getSharedPreferences("rennovex_car", 0).edit().putString("password", "secret9").commit();
        AppHost.launch();
        AppHost.next(NLoginActivity.class);
    }

    @Test
    public void everyManifestActivityOpens() throws Exception {
        // Reuses the previous test's steps, leaving the app logged in with MainActivity open.
        storedAccountLogsInToMain();
        // the login's sync stores the account's cars; the next start takes the default one as the current car
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        // Polls until the sync has stored a car flagged CARDEFAULT = 1. Relaunching before that
        // would leave the second start with no default car to pick.
        waitFor(() -> !db.getCarDao().queryForEq("CARDEFAULT", 1).isEmpty());
        // This second start runs with the default car already in the database, so
        // DataManager.current_car is expected to hold it.
        AppHost.launch();
        AppHost.next(MainActivity.class);
        assertEquals(PLATE, DataManager.current_car.getCarNum());
        // the main screen connects the adapter the user picks; a pushed message is stored by the app's receiver
        OBDClient.getInstance().connect(AppHost.ADAPTER_ADDRESS);
        // Waits until the client reports connected instead of assuming connect finishes at once.
        AppHost.waitFor(() -> OBDClient.getInstance().isConnected());
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA,
                "{\"msgType\":\"1\",\"title\":\"保养提醒\",\"content\":\"该保养了\",\"sendDate\":1000}"));
        // The receiver stores the message asynchronously, so this polls until a MsgType row
        // exists. The first row then feeds the message screens' extras.
        waitFor(() -> db.getMsgTypeDao().countOf() > 0);

        // Extras are keyed by the screen's simple class name; a screen with no entry gets an empty
        // Bundle.
        Map<String, Bundle> extras = extras(db, DataManager.current_car, db.getMsgTypeDao().queryForAll().get(0));
        List<String> failed = new ArrayList<>();
        // Walks every activity declared in the app's own package.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            try {
                // asSubclass throws ClassCastException for an entry that is not an Activity, and
                // that lands in the catch like any other failure.
                Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
                Intent intent = new Intent(app, type).putExtras(extras.getOrDefault(type.getSimpleName(), new Bundle()));
                // setup() runs the screen through create, start, resume and visible, so an
                // exception from any of those steps is caught below.
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                // A screen that never set a content view leaves android.R.id.content empty, which
                // counts as a failure even though nothing was thrown.
                if (((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() == 0) {
                    failed.add(info.name + ": no layout");
                }
            } catch (Throwable t) {
                StringWriter trace = new StringWriter();
                t.printStackTrace(new PrintWriter(trace));
                // The full stack trace is kept so the single final assertion shows where each
                // screen failed.
                failed.add(info.name + ": " + trace);
            }
        }
        // Comparing against the empty string makes the failure message list every failed screen,
        // one per line.
        assertEquals("", String.join("\n", failed));
    }

    /**
     * Adapts a Callable for AppHost.waitFor by turning a checked exception such as SQLException
     * into an AssertionError, so a broken query fails the test.
     */
    private static void waitFor(Callable<Boolean> query) {
        AppHost.waitFor(() -> {
            try {
                return query.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The extras each screen's callers put, by screen. */
    private static Map<String, Bundle> extras(DatabaseHelper db, Car car, MsgType msgType) throws SQLException {
        // The record is created before its autoId is read below, so the detail and change screens
        // get the id of a stored row.
        MaintainRecord record = new MaintainRecord();
        record.setCarID(String.valueOf(car.getCarId()));
        record.setMainDt(String.valueOf(System.currentTimeMillis()));
        record.setMainMileage("10000");
        db.getMaintainDao().create(record);
        // The oil record is only passed as a serialized extra; it is never saved.
        Oil oil = new Oil();
        oil.setCgdCarID(String.valueOf(car.getCarId()));
        oil.setCgdDLastRcdDt(String.valueOf(System.currentTimeMillis()));
        // One favourite reading stored under key 13, the same number OBDData was built with. It is
        // nested as data inside the Bundle the plotting screens receive under bundle.
        OBDData speed = new OBDData(13);
        speed.setObdInfos(new ArrayList<>(List.of(new OBDInfo("60", "km/h", "车速"))));
        SparseArray<POBDData> favourites = new SparseArray<>();
        favourites.put(13, new POBDData(speed));
        Bundle plotted = new Bundle();
        plotted.putSparseParcelableArray("data", favourites);
        Bundle province = new Bundle();
        province.putLong("CWD_IPARENTID", 1L);

        Map<String, Bundle> extras = new HashMap<>();
        // The three screens in the loop share this one Bundle instance. The copies below are made
        // with new Bundle(withCar) so that adding keys leaves it untouched.
        Bundle withCar = new Bundle();
        withCar.putSerializable("car", car);
        for (String screen : new String[] {"NCarDetail", "OilRecordAddActivity", "MaintainRecordAddActivity"}) {
            extras.put(screen, withCar);
        }
        // records is shared by both maintenance list screens and starts with an empty id set.
        Bundle records = new Bundle(withCar);
        records.putSerializable("addMatintainIds", new HashSet<Long>());
        extras.put("NMaintainRecordActivity", records);
        extras.put("NMaintainRecordAddActivity", records);
        Bundle defList = new Bundle(withCar);
        defList.putSerializable("checkedId", new HashSet<Long>());
        extras.put("NMaintainRecordAddDefListActivity", defList);
        Bundle recordId = new Bundle(withCar);
        // The same saved record's id goes under both maintainId and maintainRecordId, so it is
        // found whichever of the two keys a detail screen reads.
        recordId.putLong("maintainId", record.getAutoId());
        recordId.putLong("maintainRecordId", record.getAutoId());
        recordId.putInt("index", 0);
        for (String screen : new String[] {"MaintainRecordDetailActivity", "NMaintainRecordDetailActivity",
                "NMaintainRecordChangeActivity"}) {
            extras.put(screen, recordId);
        }
        Bundle oilRecord = new Bundle();
        oilRecord.putSerializable("oil", oil);
        extras.put("OilRecordDetailActivity", oilRecord);
        Bundle bundle = new Bundle();
        bundle.putBundle("bundle", plotted);
        extras.put("NConditionExportPlottingActivity", bundle);
        extras.put("NConditionPlottingActivity", bundle);
        Bundle bd = new Bundle();
        bd.putBundle("bd", province);
        extras.put("CitySelectListActivity", bd);
        Bundle msg = new Bundle();
        // Both message screens get the stored MsgType's autoID and title.
        msg.putLong("Id", msgType.getAutoID());
        msg.putString("Title", msgType.getTitle());
        extras.put("MsgDetailActivity", msg);
        extras.put("MsgDetailEditActivity", msg);
        return extras;
    }
}
