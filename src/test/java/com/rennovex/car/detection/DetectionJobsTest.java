/*
 * Runs the vehicle health check screens end to end. setUp gives AppHost's OBDAdapterStub two fault
 * codes, a speed and supported IDs, while BackendServer collects the uploaded check results.
 * checked() logs in, saves the adapter address, clicks detection on home and waits up to a minute
 * for both the completion text and an upload. Tests then check the score and level, the stored
 * CarCheckRecord and detection results, the uploaded JSON, fault clearing, sharing, system details
 * and history. tearDown destroys the detection screen before AppHost goes down.
 */
package com.rennovex.car.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rennovex.car.Accounts;
import com.rennovex.car.R;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.entity.detection.CarCheckRecord;
import com.rennovex.car.ui.MainActivity;
import com.rennovex.car.ui.activity.detection.DetectionActivity;
import com.rennovex.car.ui.activity.detection.DetectionActivity2;
import com.rennovex.car.ui.activity.detection.DetectionDetailActivity;
import com.rennovex.car.ui.activity.detection.DetectionDetailActivity2;
import com.rennovex.car.ui.activity.detection.DetectionHistoryActivity;
import com.rennovex.obdapi.OBDClient;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.stub.OBDAdapterStub;
import com.rennovex.stub.host.AppHost;
import com.rennovex.stub.server.BackendServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Detection: the health check screens from the launcher, against both stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DetectionJobsTest {

    private OBDAdapterStub adapter;
    /**
     * Assigned by checked() so tearDown can close the screen; it stays null in tests that never
     * call checked(), even where a local variable of the same name is used.
     */
    private DetectionActivity2 detection;

    @Before
    public void setUp() throws Exception {
        adapter = AppHost.up();
        // P0300 (engine, 10 points) and U0100 (bus, 20 points), each weighted 40 % by the fault item
        adapter.setFaultCodes("P0300", "U0100");
        adapter.setSpeed(60);
        // the scan reports speed and control module voltage (12.6 V), the check reads the voltage
        adapter.setSupportedIds(40, 91);
    }

    @After
    public void tearDown() throws Exception {
        // Only the screen opened through checked() is torn down here; olderDetectionScreens
        // destroys its own controller.
        if (detection != null) {
            // leaving the screen restores the library's request timeout and mode for what comes next
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(detection);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(detection);
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(detection);
        }
        AppHost.down();
    }

    private static DatabaseHelper db() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Waits longer than AppHost.waitFor allows at once: the check pauses between its steps. */
    private static void await(BooleanSupplier done) {
        // A waitFor that ends without the check done gives no error, so the loop retries in rounds
        // of up to 10 s; a check finishing at 25 s is caught in the third round.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            long step = System.currentTimeMillis() + 10000;
            AppHost.waitFor(() -> done.getAsBoolean() || System.currentTimeMillis() > step);
            // The deadline is checked after a round ends, so a failure can be reported up to one
            // round after the 60 s have passed.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the check did not end");
            }
        }
    }

    /**
     * Launcher → MainActivity, logged in with the reference tables synced; the adapter's address is the one
     * an earlier connection saved.
     */
    private MainActivity home() throws Exception {
        MainActivity main = Accounts.launchWithCar("粤A12345", "OBD201500001");
        // commit() writes synchronously, so the detection screen finds the address when it
        // connects.
        RuntimeEnvironment.getApplication().getSharedPreferences("rennovex_car", Context.MODE_PRIVATE).edit()
                .putString("bluetooth_address", AppHost.ADAPTER_ADDRESS).commit();
        return main;
    }

    /** Home → detection button: the screen connects by itself and runs the check to its end. */
    private DetectionActivity2 checked() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.main_detection_btn).performClick();
        // the system pauses the home screen before it starts the next one
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        detection = AppHost.next(DetectionActivity2.class);
        // The screen can show completion before the upload arrives, so both conditions are
        // awaited.
        await(() -> AppHost.screen(detection).contains("检测完成") && !BackendServer.backend().checkResults.isEmpty());
        return detection;
    }

    @Test
    public void healthCheckScoresLevelsSavesAndUploads() throws Exception {
        // coolant at 110 ℃ (too hot: 10 points × 30 %); the last item checked is 56 (oxygen sensors present)
        adapter.setCoolant(110);
        // Replaces the supported IDs from setUp for this test.
        adapter.setSupportedIds(32, 40, 56);
        DetectionActivity2 detection = checked();

        // 100 - 10×0.4 - 20×0.4 - 3, running at 60 km/h
        String screen = AppHost.screen(detection);
        // 10×0.4 = 4 and 20×0.4 = 8 for the two fault codes, plus 10×0.3 = 3 for the coolant,
        // leave 85, shown followed by its level.
        assertTrue(screen, screen.contains("85\n良好\n"));
        List<CarCheckRecord> records = db().getCarCheckRecordDao().queryForAll();
        assertEquals(1, records.size());
        assertEquals("良好", records.get(0).getScoreLevelDesc());
        assertEquals(1, records.get(0).getCarStatus());
        // Pins the number of detection result rows this setup produces at 3.
        assertEquals(3, db().getDetectionResultDao().countOf());
        JsonObject upload = BackendServer.backend().checkResults.get(0);
        assertEquals(1, upload.get("CarStatus").getAsInt());
        assertEquals("良好", upload.get("scoreLevel").getAsString());
    }

    @Test
    public void uploadsEachFaultCode() throws Exception {
        checked();
        // The first item's cldarray holds the fault codes: two were set, so two entries, with
        // P0300 first.
        JsonArray codes = BackendServer.backend().checkResults.get(0).getAsJsonArray("cliarray").get(0).getAsJsonObject()
                .getAsJsonArray("cldarray");
        assertEquals(codes.toString(), 2, codes.size());
        assertTrue(codes.toString(), codes.get(0).getAsJsonObject().get("StrVal").getAsString().startsWith("P0300"));
    }

    @Test
    public void clearFaultCodes() throws Exception {
        DetectionActivity2 detection = checked();
        detection.findViewById(R.id.detection_faultCode_btn).performClick();
        // The result dialog appears after the clear request completes, so the test polls until a
        // dialog is showing.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_title_tv);
        assertEquals("清除故障码成功，请重新检测！", title.getText().toString());
        // Clearing reaches the adapter itself, and with no codes left the clear button is hidden.
        assertTrue(adapter.getFaultCodes().isEmpty());
        assertEquals(View.GONE, detection.findViewById(R.id.detection_faultCode_btn).getVisibility());

        // the misfire comes back and the next check finds it: the button is back
        adapter.setFaultCodes("P0300");
        detection.findViewById(R.id.detection_detect_btn).performClick();
        // The second check is recognised by a second upload reaching the server.
        await(() -> BackendServer.backend().checkResults.size() == 2);
        assertEquals(View.VISIBLE, detection.findViewById(R.id.detection_faultCode_btn).getVisibility());
    }

    @Test
    public void shareTheScreenshot() throws Exception {
        DetectionActivity2 detection = checked();
        detection.findViewById(R.id.detection_share_btn).performClick();
        // Sharing starts a chooser that wraps an ACTION_SEND intent, with the screenshot as its
        // stream.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shot = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared Uri's path is read as a file path, and the file must not be empty.
        assertTrue(new File(shot.getPath()).length() > 0);
    }

    @Test
    public void systemDetails() throws Exception {
        DetectionActivity2 detection = checked();
        ListView systems = detection.findViewById(R.id.detection_sys_lv);
        // Clicks the first system row, at position 0, which holds the engine fault P0300.
        systems.performItemClick(systems.getChildAt(0), 0, 0);
        DetectionDetailActivity2 detail = AppHost.next(DetectionDetailActivity2.class);
        String screen = AppHost.screen(detail);
        assertTrue(screen, screen.contains("P0300") && screen.contains("发动机"));
    }

    @Test
    public void history() throws Exception {
        DetectionActivity2 detection = checked();
        detection.findViewById(R.id.btn_topbar_right).performClick();
        DetectionHistoryActivity history = AppHost.next(DetectionHistoryActivity.class);
        CarCheckRecord record = db().getCarCheckRecordDao().queryForAll().get(0);
        String screen = AppHost.screen(history);
        // The history screen starts with the back and title texts, the record date formatted by
        // DataTypeUtil, then each system with its count in parentheses.
        assertTrue(screen, screen.startsWith("返回\n历史记录\n" + DataTypeUtil.getDateString(record.getCheckDate())
                + "\n动力系统\n(1)\n"));
        assertTrue(screen, screen.contains("网络系统\n(1)\n其他风险\n(1)"));
    }

    /** The older screens, started on their own: DetectionActivity runs the check, a fault opens DetectionDetailActivity. */
    @Test
    public void olderDetectionScreens() throws Exception {
        adapter.setCoolant(110);
        // Without ID 56 in this list, the older screen's grouping comes out as two severe faults
        // and one risk.
        adapter.setSupportedIds(32, 40);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home());
        OBDClient.getInstance().connect(AppHost.ADAPTER_ADDRESS);
        AppHost.waitFor(() -> OBDClient.getInstance().isConnected());
        // Built directly by Robolectric; the controller is kept so the screen can be torn down at
        // the end.
        ActivityController<DetectionActivity> controller = Robolectric.buildActivity(DetectionActivity.class).setup();
        DetectionActivity detection = controller.get();
        detection.findViewById(R.id.detection_detect_btn).performClick();
        await(() -> AppHost.screen(detection).contains("检测完成！"));
        String screen = AppHost.screen(detection);
        assertTrue(screen, screen.contains("严重故障(2)") && screen.contains("存在风险(1)"));

        ListView faults = detection.findViewById(R.id.detection_fault_lv);
        // The first fault row opens the detail screen for P0300.
        faults.performItemClick(faults.getChildAt(0), 0, 0);
        DetectionDetailActivity detail = AppHost.next(DetectionDetailActivity.class);
        String page = AppHost.screen(detail);
        assertTrue(page, page.contains("故障码：P0300"));

        // The test waits for the upload only after the screen has been destroyed; by then one
        // record must be in the database.
        controller.pause().stop().destroy();
        await(() -> !BackendServer.backend().checkResults.isEmpty());
        assertEquals(1, db().getCarCheckRecordDao().countOf());
    }
}
