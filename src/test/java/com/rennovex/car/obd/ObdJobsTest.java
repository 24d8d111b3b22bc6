package com.rennovex.car.obd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.rennovex.car.Accounts;
import com.rennovex.car.R;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.service.SearchBluetoothService;
import com.rennovex.car.ui.MainActivity;
import com.rennovex.car.ui.activity.condition.NConditionActivity;
import com.rennovex.car.ui.activity.other.BluetoothDeviceListActivity;
import com.rennovex.obdapi.OBDClient;
import com.rennovex.obdapi.stub.OBDAdapterStub;
import com.rennovex.stub.host.AppHost;
import com.rennovex.stub.server.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

/** The app's OBD jobs from the launcher, against the adapter and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ObdJobsTest {

    private static final String SN = "OBD201500001";
    private OBDAdapterStub adapter;
    private OBDAdapterStub back;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        adapter = AppHost.up();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.down();
        if (back != null) {
            back.uninstall();
        }
    }

    /**
     * Paired list and discovery, the chosen adapter matches the car, mileage and VIN go to the server; disconnect,
     * the adapter loses power (its counter restarts), reconnect: the total goes on from the last one.
     */
    @Test
    public void connectFromTheDeviceListChecksTheCarAndDisconnects() throws Exception {
        MainActivity main = startApp();
        assertEquals("请连接L-CAR", text(main, R.id.main_connection_tv));

        connect(main);
        AppHost.waitFor(() -> serverCar().optInt("OBDMieage") == 10000);
        assertEquals("已连接L-CAR", text(main, R.id.main_connection_tv));
        assertEquals(AppHost.ADAPTER_ADDRESS, prefs().getString("bluetooth_address", ""));
        assertEquals("LSVNV2182E2100001", serverCar().getString("vin"));
        assertEquals("LSVNV2182E2100001", DatabaseHelper.getInstance(main).getCarDao().queryForAll().get(0).getVin());

        main.findViewById(R.id.main_connection_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("断开连接", text(dialog, R.id.custom_dialog_title_tv));
        dialog.findViewById(R.id.custom_dialog_sure_btn).performClick();
        AppHost.waitFor(() -> "连接已关闭！".equals(text(main, R.id.main_connection_tv)));
        assertEquals("", prefs().getString("bluetooth_address", null));

        adapter.pullOut();
        adapter.setMileage(80);
        connect(main);
        AppHost.waitFor(() -> serverCar().optInt("OBDMieage") == 80);
        assertEquals(20080, serverCar().getInt("CurtMileage"));
        assertEquals(20080, DatabaseHelper.getInstance(main).getCarDao().queryForAll().get(0).getCurtMileage().intValue());
    }

    /** A device that is not the adapter: the link fails, and the app says it is closed and not connected. */
    @Test
    public void anotherDeviceFailsToConnect() throws Exception {
        MainActivity main = startApp();
        connect(main, R.id.bdl_new_lv, "手机");
        AppHost.waitFor(() -> "连接已关闭！".equals(text(main, R.id.main_connection_tv)));
        assertFalse(OBDClient.getInstance().isConnected());
    }

    /** A phone without Bluetooth: the device list opens, and a scan asks for Bluetooth. */
    @Test
    public void deviceListWithoutBluetoothAsksForIt() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BluetoothDeviceListActivity list = Robolectric.buildActivity(BluetoothDeviceListActivity.class).setup().get();
        list.findViewById(R.id.bdl_scan_btn).performClick();
        assertEquals("请先打开蓝牙，谢谢！", ShadowToast.getTextOfLatestToast());
    }

    /** An adapter with another serial: the app offers to bind it, stores the new serial and runs the checks again. */
    @Test
    public void anotherAdapterIsBoundAfterTheSerialDialog() throws Exception {
        adapter.setSn("OBD201500002");
        MainActivity main = startApp();
        connect(main);
        Dialog dialog = dialog("设备序号提示");
        assertEquals("当前OBD设备[OBD201500002]与绑定[OBD201500001]的序列号不一致,是否重新绑定当前设备作为默认使用?",
                text(dialog, R.id.custom_dialog_content_tv));
        dialog.findViewById(R.id.custom_dialog_sure_btn).performClick();
        AppHost.waitFor(() -> serverCar().optInt("OBDMieage") == 10000);
        assertEquals("OBD201500002", serverCar().getString("OBDSeq"));
        assertEquals("OBD201500002", DatabaseHelper.getInstance(main).getCarDao().queryForAll().get(0).getObdSeq());
    }

    /** The link is lost: the app searches, and when the adapter is found again it reconnects by itself. */
    @Test
    public void lostLinkIsFoundAgainAndReconnected() throws Exception {
        MainActivity main = startApp();
        connect(main);
        AppHost.waitFor(() -> serverCar().optInt("OBDMieage") == 10000);
        adapter.uninstall();
        pause(main); // the app goes to the background and asks the adapter for its serial and VIN
        AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        assertFalse(OBDClient.getInstance().isConnected());
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SearchBluetoothService.class.getName(), search.getComponent().getClassName());

        back = OBDAdapterStub.install(AppHost.ADAPTER_ADDRESS);
        ServiceController<SearchBluetoothService> service = Robolectric.buildService(SearchBluetoothService.class, search)
                .create().startCommand(0, 1);
        AppHost.waitFor(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AppHost.ADAPTER_ADDRESS);
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        AppHost.waitFor(() -> OBDClient.getInstance().isConnected() && back.isAttached());
        resume(main);
        AppHost.waitFor(() -> "已连接L-CAR".equals(text(main, R.id.main_connection_tv)));
        service.destroy();
    }

    /** The system restarts the sticky search service after its process was killed: the start comes without an intent. */
    @Test
    public void searchServiceRestartedWithoutAnIntentRuns() throws Exception {
        ServiceController<SearchBluetoothService> service = Robolectric.buildService(SearchBluetoothService.class).create();
        service.get().onStartCommand(null, 0, 1);
        AppHost.waitFor(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        service.destroy();
    }

    /** Firmware the server announces is fetched at the start, offered after connecting and sent to the adapter. */
    @Test
    public void announcedFirmwareIsOfferedAndSentToTheAdapter() throws Exception {
        adapter.setUpgradeVersion("V20160101"); // the version the announced image holds
        MainActivity main = startApp();
        AppHost.waitFor(() -> firmwareCount() > 0);
        connect(main);
        Dialog offer = dialog("固件升级");
        offer.findViewById(R.id.custom_dialog_sure_btn).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        for (int step = 20; step < 100; step += 20) { // the progress bar moves on as the packets go out
            int percent = step;
            AppHost.waitFor(() -> progress.getProgress() >= percent);
        }
        Dialog done = dialog("固件升级成功！");
        assertFalse(progress.isShowing());
        assertEquals("请等待30秒后再重新连接设备", text(done, R.id.custom_dialog_content_tv));
        assertEquals("V20160101", adapter.getFirmwareVersion());
        File image = new File(Environment.getExternalStorageDirectory(), "rennovex_car/1.bin");
        assertArrayEquals(Files.readAllBytes(image.toPath()), adapter.getFirmwareImage());
    }

    /** The live gauges from the adapter's pushes, a gauge's explanation, and the driving data stored and uploaded. */
    @Test
    public void liveConditionShowsTheAdaptersDataAndUploadsIt() throws Exception {
        adapter.setSpeed(60);
        adapter.setRpm(2000);
        adapter.setCoolant(95);
        adapter.setAmbient(22);
        adapter.setVoltage(12600);
        MainActivity main = startApp();
        // the adapter this user connected before
        prefs().edit().putString("bluetooth_address", AppHost.ADAPTER_ADDRESS).commit();

        main.findViewById(R.id.main_condition_btn).performClick();
        pause(main);
        NConditionActivity condition = AppHost.next(NConditionActivity.class);
        AppHost.waitFor(() -> text(condition, R.id.n_condition_txt_voltage).equals("12.6v")
                && text(condition, R.id.n_condition_txt_oil).equals("50.196")); // after the scan: 91 and 73 supported
        assertEquals("2000rpm", text(condition, R.id.n_condition_txt_rotate_meter_value));
        assertEquals("95℃", text(condition, R.id.n_condition_txt_cooling_value));
        assertEquals("22℃", text(condition, R.id.n_condition_txt_temperater_value));
        assertEquals("020000", text(condition, R.id.n_condition_txt_total_meter));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the home screen takes its mileage a second in
        adapter.setMileage(10003); // then three kilometres are driven
        AppHost.waitFor(() -> text(condition, R.id.n_condition_txt_sec_total_meter).equals("3"));

        condition.findViewById(R.id.n_condition_img_cooling).performClick();
        Dialog explanation = dialog("发动机水温");
        assertEquals("95.0℃", text(explanation, R.id.custom_dialog_view_current_value));
        explanation.dismiss();

        // back to the home screen and in again: connected now, the screen stores and uploads the driving data
        condition.findViewById(R.id.btn_topbar_left).performClick();
        close(condition);
        resume(main);
        main.findViewById(R.id.main_condition_btn).performClick();
        pause(main);
        NConditionActivity again = AppHost.next(NConditionActivity.class);
        AppHost.waitFor(() -> !BackendServer.backend().carData.isEmpty());
        JsonObject upload = BackendServer.backend().carData.get(0);
        assertEquals(1, upload.get("CarID").getAsLong());
        JsonObject row = upload.getAsJsonArray("cliData").get(0).getAsJsonObject();
        assertEquals(1, row.get("cliID").getAsLong()); // the check item of the driving data, command 0x0001
        ByteBuffer frame = ByteBuffer.wrap(Base64.getDecoder().decode(row.get("data").getAsString()))
                .order(ByteOrder.LITTLE_ENDIAN);
        assertEquals('D', frame.get(0)); // the adapter's type-1 push, as it came
        assertEquals(1, frame.get(3));
        assertEquals(10003, frame.getInt(4));
        close(again);
    }

    /**
     * A user who has used the app before: registered with a car bound to the adapter's serial, signed in on an
     * earlier start (which stored the car), then the app is started again.
     */
    private MainActivity startApp() throws Exception {
        user = Accounts.registerWithCarAndStore("京A12345", SN);
        AppHost.launch();
        MainActivity first = AppHost.next(MainActivity.class);
        AppHost.waitFor(() -> carCount() > 0);
        close(first);
        AppHost.launch();
        return AppHost.next(MainActivity.class);
    }

    /** The connection icon, the device list (paired, and a scan that finds another device), the adapter chosen. */
    private void connect(MainActivity main) {
        connect(main, R.id.bdl_paired_lv, "OBD");
    }

    /** As above, choosing the first device of the given list, which must be the named one. */
    private void connect(MainActivity main, int listId, String name) {
        main.findViewById(R.id.main_connection_iv).performClick();
        pause(main);
        BluetoothDeviceListActivity list = AppHost.next(BluetoothDeviceListActivity.class);
        list.findViewById(R.id.bdl_scan_btn).performClick();
        BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        shadowOf(phone).setName("手机");
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        AppHost.waitFor(() -> AppHost.screen(list).contains("手机"));
        ListView devices = list.findViewById(listId);
        assertEquals(name, text(devices.getChildAt(0), R.id.bdl_item_name));
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        assertTrue(list.isFinishing());
        Intent result = shadowOf(list).getResultIntent();
        close(list);
        shadowOf(main).receiveResult(new Intent(main, BluetoothDeviceListActivity.class), shadowOf(list).getResultCode(), result);
        resume(main);
    }

    /** Waits for the dialog with this title. */
    private static Dialog dialog(String title) {
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(titleOf(ShadowDialog.getLatestDialog())));
        return ShadowDialog.getLatestDialog();
    }

    private static String titleOf(Dialog dialog) {
        TextView title = dialog.findViewById(R.id.custom_dialog_title_tv);
        return title == null ? null : title.getText().toString();
    }

    private static long firmwareCount() {
        try {
            return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getFirmwareDao().countOf();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The default car as the server keeps it. */
    private JSONObject serverCar() {
        try {
            return Accounts.post("http://api.example:8888/OBDS/HUser/getUserCars", "{\"UserID\":" + user.getInt("UserID")
                    + ",\"licenseKey\":\"" + prefs().getString("license", "") + "\"}").getJSONArray("cars").getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static long carCount() {
        try {
            return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getCarDao().countOf();
        } catch (Exception e) {
            return 0;
        }
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("rennovex_car", Context.MODE_PRIVATE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // the host's part: another screen covers, uncovers or ends an activity
    private static void pause(Activity activity) {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(activity);
        host.callActivityOnStop(activity);
    }

    private static void resume(Activity activity) {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnRestart(activity);
        host.callActivityOnStart(activity);
        host.callActivityOnResume(activity);
    }

    private static void close(Activity activity) {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(activity);
        host.callActivityOnStop(activity);
        host.callActivityOnDestroy(activity);
    }
}
