/*
 * Drives the car screens, new and older, under Robolectric, from a launched app logged in with an
 * account set up through Accounts. Each test starts AppHost, which returns the OBD adapter stub,
 * then walks screens with clicks, row picks, long presses and generated camera frames. It then
 * compares three sources: the server's car list read back over HTTP by serverCars, the phone's car
 * table from localCars, and the shared preferences. Results between screens are not delivered by
 * the test runtime, so returnResult passes them on by hand. chooseModel runs the brand, series and
 * model screens for the add screen.
 */
package com.rennovex.car.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rennovex.car.Accounts;
import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.JsonEncoderHelper;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.ui.MainActivity;
import com.rennovex.car.ui.activity.more.CarAddActivity;
import com.rennovex.car.ui.activity.more.CarBrandActivity;
import com.rennovex.car.ui.activity.more.CarManageActivity;
import com.rennovex.car.ui.activity.more.CarModelActivity;
import com.rennovex.car.ui.activity.more.CarSetActivity;
import com.rennovex.car.ui.activity.more.MipcaActivityCapture;
import com.rennovex.car.ui.activity.more.NBindDevice;
import com.rennovex.car.ui.activity.more.NCarAddActivity;
import com.rennovex.car.ui.activity.more.NCarBrandActivity;
import com.rennovex.car.ui.activity.more.NCarDetail;
import com.rennovex.car.ui.activity.more.NCarManageActivity;
import com.rennovex.car.ui.activity.more.NCarModelActivity;
import com.rennovex.car.ui.activity.more.NCarSetActivity;
import com.rennovex.car.ui.activity.other.BluetoothDeviceListActivity;
import com.rennovex.obdapi.OBDClient;
import com.rennovex.obdapi.stub.OBDAdapterStub;
import com.rennovex.stub.host.AppHost;

import org.json.JSONArray;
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
import org.robolectric.util.ReflectionHelpers;

import java.sql.SQLException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Car jobs (add, bind the adapter, manage; the older car screens) from the app's start, through their screens. */
@RunWith(RobolectricTestRunner.class)
public class CarJobsTest {

    /**
     * The adapter stub from AppHost.up(); tests set its mileage, which the app reads once
     * connected over the paired device.
     */
    private OBDAdapterStub adapter;

    @Before
    public void setUp() throws Exception {
        adapter = AppHost.up();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.down();
    }

    /** First login with no car: the add screen checks the plate and the model, adds through the chain; skip binding. */
    @Test
    public void addCarFromFirstLogin() throws Exception {
        // The registering session is ended and the credentials are stored, so the launched app
        // logs in by itself; with no car yet, it opens the add screen.
        signOut(Accounts.register());
        Accounts.store();
        // A saved province of "广东省" makes the region spinner start on "粤".
        prefs().edit().putString("city_province", "广东省").commit();
        AppHost.launch();
        NCarAddActivity add = AppHost.next(NCarAddActivity.class);
        assertEquals("粤", ((Spinner) add.findViewById(R.id.n_car_add_num_sp)).getSelectedItem());

        // The checks run in order: empty plate, then a plate that is too short ("B1234", five
        // characters), then a valid plate with no brand chosen.
        add.findViewById(R.id.btn_topbar_right).performClick();
        assertEquals("请输入车牌号！", ShadowToast.getTextOfLatestToast());
        EditText plate = add.findViewById(R.id.n_car_add_num_et);
        plate.setText("B1234");
        add.findViewById(R.id.btn_topbar_right).performClick();
        assertEquals("请输入正确的车牌号！", ShadowToast.getTextOfLatestToast());
        // A lowercase plate passes the check; it is stored as "粤B12345", the region plus the
        // uppercased text.
        plate.setText("b12345");
        add.findViewById(R.id.btn_topbar_right).performClick();
        assertEquals("请选择品牌！", ShadowToast.getTextOfLatestToast());

        chooseModel(add);
        assertEquals("大众", text(add, R.id.n_car_add_brand_tv));
        assertEquals("速腾", text(add, R.id.n_car_add_set_tv));
        assertEquals("1.4T 自动舒适型", text(add, R.id.n_car_add_model_tv));
        // Picking the model fills in the capacity; the mileage field is typed by hand.
        assertEquals("55.0", text(add, R.id.n_car_add_capacity_et));
        ((EditText) add.findViewById(R.id.n_car_add_mileage_et)).setText("12000");
        add.findViewById(R.id.btn_topbar_right).performClick();

        NBindDevice bind = AppHost.next(NBindDevice.class);
        JSONObject car = serverCars().getJSONObject(0);
        assertEquals("粤B12345", car.getString("carNum"));
        assertEquals(Accounts.MODEL_ID, car.getInt("camId"));
        assertEquals(12000, car.getInt("StarMileage"));
        List<Car> rows = localCars();
        assertEquals(1, rows.size());
        // The only car on the phone is marked default (1), and its plate is saved as car_num.
        assertEquals(1, rows.get(0).getCarDefault().intValue());
        assertEquals("粤B12345", prefs().getString("car_num", ""));

        // The left top-bar button skips binding, so the server car keeps an empty OBDSeq.
        bind.findViewById(R.id.btn_topbar_left).performClick();
        MainActivity main = AppHost.next(MainActivity.class);
        assertEquals("粤B12345", text(main, R.id.main_car_tv));
        assertEquals("", serverCars().getJSONObject(0).getString("OBDSeq"));
    }

    /** A plate of the region "其他" is stored as typed. */
    @Test
    public void addCarOfTheOtherRegion() throws Exception {
        signOut(Accounts.register());
        Accounts.store();
        AppHost.launch();
        NCarAddActivity add = AppHost.next(NCarAddActivity.class);
        Spinner region = add.findViewById(R.id.n_car_add_num_sp);
        // The last spinner item is "其他"; with it the plate goes to the server exactly as typed,
        // with no region prefix.
        region.setSelection(region.getCount() - 1);
        assertEquals("其他", region.getSelectedItem());
        ((EditText) add.findViewById(R.id.n_car_add_num_et)).setText("WJ12345");
        chooseModel(add);
        add.findViewById(R.id.btn_topbar_right).performClick();
        AppHost.next(NBindDevice.class);
        assertEquals("WJ12345", serverCars().getJSONObject(0).getString("carNum"));
    }

    /**
     * With the adapter connected from MainActivity, a second car added from the manage screen takes its mileage
     * from the adapter; its adapter is bound by scanning the QR code on the box.
     */
    @Test
    public void bindAdapterByScan() throws Exception {
        Accounts.registerWithCarAndStore("京A00001", "OBD201500001");
        // The adapter's mileage is set before launch, so the app reads 23456 once it connects.
        adapter.setMileage(23456);
        AppHost.launch();
        MainActivity main = AppHost.next(MainActivity.class);
        main.findViewById(R.id.main_connection_iv).performClick();
        BluetoothDeviceListActivity devices = AppHost.next(BluetoothDeviceListActivity.class);
        // Picks the first paired device; handing the result back to main is what starts the
        // connection awaited below.
        pick(devices.findViewById(R.id.bdl_paired_lv), 0);
        returnResult(main, devices);
        AppHost.waitFor(() -> OBDClient.getInstance().isConnected() && OBDClient.getInstance().getOBDCurrentMileage() == 23456);

        main.findViewById(R.id.main_car_tv).performClick();
        NCarManageActivity manage = AppHost.next(NCarManageActivity.class);
        manage.findViewById(R.id.btn_topbar_right).performClick();
        NCarAddActivity add = AppHost.next(NCarAddActivity.class);
        // The new car's mileage is prefilled from the connected adapter.
        assertEquals("23456", text(add, R.id.n_car_add_mileage_et));
        ((EditText) add.findViewById(R.id.n_car_add_num_et)).setText("B54321");
        chooseModel(add);
        add.findViewById(R.id.btn_topbar_right).performClick();
        NBindDevice bind = AppHost.next(NBindDevice.class);

        // The camera permission is granted ahead of time, so the scan opens the capture screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ArrayList<View> scan = new ArrayList<>();
        // The scan button is found by its text.
        bind.getWindow().getDecorView().findViewsWithText(scan, "扫描", View.FIND_VIEWS_WITH_TEXT);
        scan.get(0).performClick();
        MipcaActivityCapture capture = AppHost.next(MipcaActivityCapture.class);
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        // The fake surface holder never creates a surface, so every registered callback is fired
        // by hand; the capture screen's mCamera is read only after that.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A frame of the camera's own preview size, carrying a QR code of the second serial, is
        // fed to the preview callback.
        shadowOf(camera).invokePreviewCallback(qrFrame("OBD201500002", size.width, size.height));
        // Decoding ends with the capture screen finishing; its result then fills the serial field
        // on the bind screen.
        AppHost.waitFor(capture::isFinishing);
        returnResult(bind, capture);
        assertEquals("OBD201500002", text(bind, R.id.n_bind_device_num_et));

        bind.findViewById(R.id.btn_topbar_right).performClick();
        AppHost.waitFor(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        JSONObject car = serverCars().getJSONObject(1);
        assertEquals("京B54321", car.getString("carNum"));
        assertEquals("OBD201500002", car.getString("OBDSeq"));
        // The second car's starting mileage is the adapter's 23456.
        assertEquals(23456, car.getInt("StarMileage"));
        assertEquals("OBD201500002", localCars().get(1).getObdSeq());
    }

    /**
     * Four cars, D the server's default: from MainActivity's label the manage screen lists them; a long press on
     * A opens the menu only, and A becomes the default; a tap shows B; A (the default) and B are deleted after
     * confirming, and the remaining car the phone takes as default is told to the server.
     */
    @Test
    public void manageCars() throws Exception {
        // Car A comes from registration and B, C and D are added on the server, with D as the only
        // default (1).
        JSONObject user = Accounts.registerWithCar("京A00001", "");
        Accounts.store();
        addServerCar(user, "京B00002", 0);
        addServerCar(user, "京C00003", 0);
        addServerCar(user, "京D00004", 1);
        signOut(user);
        AppHost.launch();
        MainActivity main = AppHost.next(MainActivity.class);
        // The launch's sync shows the server's default D on main.
        AppHost.waitFor(() -> "京D00004".equals(text(main, R.id.main_car_tv)));

        main.findViewById(R.id.main_car_tv).performClick();
        NCarManageActivity manage = AppHost.next(NCarManageActivity.class);
        ListView cars = manage.findViewById(R.id.n_car_manage_lv);
        AppHost.waitFor(() -> cars.getAdapter() != null && cars.getAdapter().getCount() == 4);

        // A long press on A must only show the popup menu; no screen may start.
        longPress(cars, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.n_carmanage_popwin_default_tv).performClick();
        AppHost.waitFor(() -> "京A00001".equals(text(main, R.id.main_car_tv)));
        AppHost.waitFor(() -> "京A00001".equals(serverDefault()));

        // A plain tap on row 1 opens the detail of B, including its series.
        pick(cars, 1);
        NCarDetail detail = AppHost.next(NCarDetail.class);
        assertEquals("京B00002", text(detail, R.id.n_car_detail_num_tv));
        assertEquals("速腾", text(detail, R.id.n_car_detail_set_tv));

        // The menu from the first long press is reused to delete A, then B is picked and deleted
        // through the button and the confirm dialog.
        longPress(cars, 0);
        menu.getContentView().findViewById(R.id.n_carmanage_popwin_delete_tv).performClick();
        pick(cars, 1);
        manage.findViewById(R.id.n_car_manage_btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_sure_btn).performClick();
        // Two of the four cars are left both on the phone and on the server; the one the phone
        // makes default is D, and the server follows it.
        AppHost.waitFor(() -> localCars().size() == 2);
        assertEquals(2, serverCars().length());
        AppHost.waitFor(() -> "京D00004".equals(text(main, R.id.main_car_tv)));
        AppHost.waitFor(() -> "京D00004".equals(serverDefault()));
    }

    /**
     * The older screens, logged in: CarManageActivity started on its own lists the server's cars; a tap makes B
     * the default; a long press asks to delete A, and A goes; its top-right opens CarAddActivity, which adds a car
     * of the model chosen through CarBrandActivity, CarSetActivity and CarModelActivity.
     */
    @Test
    public void olderCarScreens() throws Exception {
        JSONObject user = Accounts.registerWithCar("京A00001", "");
        Accounts.store();
        addServerCar(user, "京B00002", 0);
        signOut(user);
        AppHost.launch();
        MainActivity main = AppHost.next(MainActivity.class);
        AppHost.waitFor(() -> "京A00001".equals(text(main, R.id.main_car_tv)));

        // The older manage screen is built directly and run through create, start and resume, not
        // reached through navigation.
        CarManageActivity manage = Robolectric.buildActivity(CarManageActivity.class,
                new Intent(main, CarManageActivity.class)).setup().get();
        ListView cars = manage.findViewById(R.id.car_manage_lv);
        AppHost.waitFor(() -> cars.getAdapter() != null && cars.getAdapter().getCount() == 2);
        // A tap on row 1 makes B the default, both in the preferences and on the server.
        pick(cars, 1);
        assertEquals("京B00002", prefs().getString("car_num", ""));
        AppHost.waitFor(() -> "京B00002".equals(serverDefault()));

        // A long press on row 0 asks, by plate, whether to delete A.
        longPress(cars, 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您确定要删除[京A00001]吗？", ((TextView) ask.findViewById(R.id.custom_dialog_title_tv)).getText().toString());
        ask.findViewById(R.id.custom_dialog_sure_btn).performClick();
        AppHost.waitFor(() -> localCars().size() == 1);
        assertEquals(1, serverCars().length());
        // Deleting A leaves B as the saved car.
        assertEquals("京B00002", prefs().getString("car_num", ""));

        manage.findViewById(R.id.btn_topbar_right).performClick();
        CarAddActivity add = AppHost.next(CarAddActivity.class);
        // Row 1 of the brands and row 0 of the series and models are picked, then the add screen
        // is resumed by hand so it shows the chosen type.
        add.findViewById(R.id.car_add_type_btn).performClick();
        pick(AppHost.next(CarBrandActivity.class).findViewById(R.id.car_brand_lv), 1);
        pick(AppHost.next(CarSetActivity.class).findViewById(R.id.car_set_lv), 0);
        pick(AppHost.next(CarModelActivity.class).findViewById(R.id.car_set_lv), 0);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(add);
        assertEquals("丰田/卡罗拉/1.6L CVT GL", text(add, R.id.car_add_type_tv));
        ((EditText) add.findViewById(R.id.car_add_num_et)).setText("C33333");
        add.findViewById(R.id.car_add_save_btn).performClick();
        AppHost.waitFor(add::isFinishing);
        returnResult(manage, add);
        assertEquals(2, cars.getAdapter().getCount());
        // That choice is sent to the server as camId 3101, and the plate gets the prefix 京.
        assertEquals(3101, serverCars().getJSONObject(1).getInt("camId"));
        assertEquals("京C33333", serverCars().getJSONObject(1).getString("carNum"));
    }

    /** The car removed on another phone: the manage screen no longer lists it. */
    @Test
    public void manageScreenDropsACarRemovedElsewhere() throws Exception {
        MainActivity main = Accounts.launchWithCar("京A00001", "");
        // The first server car is removed behind the app's back; opening the manage screen then
        // syncs it away locally.
        removeServerCar();
        main.findViewById(R.id.main_car_tv).performClick();
        ListView cars = AppHost.next(NCarManageActivity.class).findViewById(R.id.n_car_manage_lv);
        AppHost.waitFor(() -> localCars().isEmpty());
        assertEquals(0, cars.getAdapter().getCount());
    }

    /** The same on the older manage screen. */
    @Test
    public void olderManageScreenDropsACarRemovedElsewhere() throws Exception {
        MainActivity main = Accounts.launchWithCar("京A00001", "");
        removeServerCar();
        // The older screen is built directly; its sync empties the local table and its list.
        CarManageActivity manage = Robolectric.buildActivity(CarManageActivity.class,
                new Intent(main, CarManageActivity.class)).setup().get();
        AppHost.waitFor(() -> localCars().isEmpty());
        assertEquals(0, ((ListView) manage.findViewById(R.id.car_manage_lv)).getAdapter().getCount());
    }

    /** Brand (each with its logo, found by the search), series and model through their screens, back on the add screen. */
    private static void chooseModel(NCarAddActivity add) {
        // Waits for the three brands; each logo is awaited by row, assuming all three rows are
        // laid out.
        add.findViewById(R.id.n_car_add_brand_btn).performClick();
        NCarBrandActivity brand = AppHost.next(NCarBrandActivity.class);
        ListView brands = brand.findViewById(R.id.car_brand_lv);
        AppHost.waitFor(() -> brands.getAdapter() != null && brands.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) { // each brand's logo, brought by the app's loader from the download host
            ImageView logo = brands.getChildAt(i).findViewById(R.id.car_brand_list_item_logo);
            AppHost.waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);
        }
        ((EditText) brand.findViewById(R.id.car_brand_search_et)).setText("众");
        assertEquals(1, brands.getAdapter().getCount());
        pick(brands, 0);
        NCarSetActivity set = AppHost.next(NCarSetActivity.class);
        pick(set.findViewById(R.id.car_set_lv), 0);
        NCarModelActivity model = AppHost.next(NCarModelActivity.class);
        pick(model.findViewById(R.id.car_set_lv), 0);
        // The add screen is resumed by hand so it reads the chosen model, as it would when the
        // user comes back to it.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(add);
    }

    /** Hands the result of a finished screen to the screen that started it. */
    private static void returnResult(Activity caller, Activity finished) {
        // The finished screen's result code and intent are given to the caller, with the finished
        // screen's own starting intent as the request.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** A camera preview frame (NV21: luminance, then chroma) showing a QR code of the text on white. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The 200 by 200 code is written only into the luminance plane, which takes width*height
        // of the width*height*3/2 bytes; 0xFF makes the background white.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // The code is centred: for a 640 by 480 preview, module (0,0) goes to (0 +
                    // 140) * 640 + 0 + 220 = 89820; the centring assumes a preview of at least 200
                    // pixels each way.
                    frame[(y + (height - code.getHeight()) / 2) * width + x + (width - code.getWidth()) / 2] = 0;
                }
            }
        }
        return frame;
    }

    /** Adds a car to the account on the server (set-up, as another phone of the user would). */
    private static void addServerCar(JSONObject user, String plate, int isDefault) throws Exception {
        // Capacity 55 and an empty adapter serial; isDefault 1 makes the car the server's default.
        Accounts.addCar(user.getInt("UserID"), user.getString("licenseKey"), plate, 55f, "", isDefault);
    }

    /** Removes the user's first car on the server (as another phone of the user would). */
    private static void removeServerCar() throws Exception {
        CarApplication app = (CarApplication) RuntimeEnvironment.getApplication();
        // Uses the app's logged-in user ID and license key and the carId of the server's first
        // car.
        Accounts.post("http://api.example:8888/OBDS/Car/removeHAppCar", JsonEncoderHelper.getInstance().carRemoveDatas(
                app.getUserID(), serverCars().getJSONObject(0).getLong("carId"), app.getLicenseKey()));
    }

    /** Presses a list row for longer than a long press takes, then lets go, as a finger does. */
    private static void longPress(ListView list, int position) {
        // Lets pending main-thread work run before the touch, so the row is laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child views are indexed from the first visible row, so the position is shifted by it.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Touches 10 pixels in from the row's left edge, at half its height.
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves the clock past the tap timeout plus the long-press timeout, with 100 ms spare, so
        // the long press fires before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        // The up event keeps the down time, so both events count as one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's car table. */
    private static List<Car> localCars() {
        try {
            // A database error fails the test rather than reading as empty.
            return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getCarDao().queryForAll();
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** The plate of the server's default car. */
    private static String serverDefault() {
        try {
            JSONArray cars = serverCars();
            // Returns the plate of the first car with IsDefault 1, or null when none has it.
            for (int i = 0; i < cars.length(); i++) {
                if (cars.getJSONObject(i).getInt("IsDefault") == 1) {
                    return cars.getJSONObject(i).getString("carNum");
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Ends the session that registering opened, so that the app's own login is the only one. */
    private static void signOut(JSONObject user) throws Exception {
        // Logs the registering session out on the server, using its UserID and license key.
        Accounts.post("http://obd.example:8888/OBDS/HUser/Logout",
                "{\"UserID\":" + user.getInt("UserID") + ",\"licenseKey\":\"" + user.getString("licenseKey") + "\"}");
    }

    private static SharedPreferences prefs() {
        // The app's preference file, "rennovex_car".
        return RuntimeEnvironment.getApplication().getSharedPreferences("rennovex_car", Context.MODE_PRIVATE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks a row of a list as a tap does. */
    private static void pick(ListView list, int position) {
        // Waits until the list has a row at the position, then clicks it with a freshly made row
        // view and that row's id.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** The user's cars as the server holds them. */
    private static JSONArray serverCars() throws Exception {
        // Posts the app's current user ID and license key and returns the "cars" array of the
        // reply.
        CarApplication app = (CarApplication) RuntimeEnvironment.getApplication();
        return Accounts.post("http://api.example:8888/OBDS/HUser/getUserCars",
                JsonEncoderHelper.getInstance().carDatas(app.getUserID(), app.getLicenseKey())).getJSONArray("cars");
    }
}
