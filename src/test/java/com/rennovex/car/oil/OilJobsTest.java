/*
 * Robolectric tests drive the fuel-record screens the way a user reaches them from the launcher,
 * then check the results in four places: toasts, on-screen text, rows in the app's database, and
 * the server's own copy of the refuel log. A test reaches the record tab through openFuelRecords,
 * which opens the fuel screen, picks a car from the popup and waits for the record fragment.
 * Server-side records are seeded by posting straight to the fuel endpoints, and the app pulls them
 * in only when its sync button is pressed. The chart tests read values back by capturing the text
 * a chart view draws, through drawn.
 */
package com.rennovex.car.oil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.test.platform.app.InstrumentationRegistry;

import com.rennovex.car.Accounts;
import com.rennovex.car.R;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.entity.oil.Oil;
import com.rennovex.car.ui.MainActivity;
import com.rennovex.car.ui.activity.oil.OilActivity;
import com.rennovex.car.ui.activity.oil.OilRecordAddActivity;
import com.rennovex.car.ui.activity.oil.OilRecordDetailActivity;
import com.rennovex.car.ui.activity.other.BluetoothDeviceListActivity;
import com.rennovex.car.ui.view.WheelView;
import com.rennovex.obdapi.stub.OBDAdapterStub;
import com.rennovex.stub.host.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Fuel records from the launcher: the car popup, adding a record, the two charts, the record list and its sync. */
@RunWith(RobolectricTestRunner.class)
public class OilJobsTest {

    /**
     * Base of the server's fuel endpoints; the tests append UploadRefuelLog or DownloadRefuelLog
     * and post to them directly, without going through the app.
     */
    private static final String FUEL = "http://api.example:8888/OBDS/Fuel/";
    private OBDAdapterStub adapter;

    @Before
    public void setUp() throws Exception {
        // A fresh host and adapter are made for every test, so the mileage a test sets on the
        // adapter is the value the app later reads from it.
        adapter = AppHost.up();
    }

    @After
    public void tearDown() throws Exception {
        // Shuts the host down after every test, so no activities or adapter state carry over into
        // the next test.
        AppHost.down();
    }

    @Test
    public void addRefuelRecord() throws Exception {
        // This mileage should come back unchanged as the odometer text and as the saved row's
        // SumMileage, locally and on the server.
        adapter.setMileage(10480);
        OilActivity oil = openFuelRecords();
        oil.findViewById(R.id.oil_fragment_record_btn_add).performClick();
        OilRecordAddActivity add = AppHost.next(OilRecordAddActivity.class);
        // not connected yet: the screen asks for the adapter, whose mileage then fills the odometer
        BluetoothDeviceListActivity devices = AppHost.next(BluetoothDeviceListActivity.class);
        ListView paired = devices.findViewById(R.id.bdl_paired_lv);
        paired.performItemClick(paired.getChildAt(0), 0, 0);
        // The device list's result is handed back to the add screen through receiveResult, using
        // the intent the add screen started for a result, so the add screen reacts as if the
        // picker had returned.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent,
                shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        EditText odometer = add.findViewById(R.id.oil_add_edit_summeter);
        EditText price = add.findViewById(R.id.oil_add_edit_price);
        // Two values have to arrive before the form can be used: the odometer comes from the
        // adapter after connecting, and the price comes from a network lookup.
        AppHost.waitFor(() -> odometer.getText().toString().equals("10480") && price.length() > 0);
        String screen = AppHost.screen(add);
        assertTrue(screen, screen.contains("粤A12345\n97号汽油\n"));
        assertEquals("8.35", price.getText().toString()); // 97# in Guangdong, from oil/getAllPrice
        ((EditText) add.findViewById(R.id.oil_add_edit_sum_money)).setText("300");
        // The litres are derived from the money: 300 / 8.35 = 35.928…, which the screen shows as
        // 35.93.
        assertTrue(AppHost.screen(add).contains("35.93"));
        ((SeekBar) add.findViewById(R.id.oil_add_seek)).setProgress(20);
        // A seek progress of 20 is stored as a remaining-fuel fraction of 0.2 (see the BefGasVal
        // check below).
        add.findViewById(R.id.oil_add_btn_save).performClick();

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        List<Oil> rows = DatabaseHelper.getInstance(add).getOilDao().queryForAll();
        assertEquals(1, rows.size());
        Oil row = rows.get(0);
        // The car ID is stored as a string; "1" is the car picked from the popup in
        // openFuelRecords.
        assertEquals("1", row.getCgdCarID());
        assertEquals(1, row.getGasType());
        assertEquals(8.35f, row.getCgdFPrice(), 0.001f);
        assertEquals(300f, row.getCgdFSumVal(), 0.001f);
        assertEquals(35.93f, row.getCgdFGasVal(), 0.001f);
        assertEquals(0.2f, row.getCgdFBefGasVal(), 0.001f);
        assertEquals(10480, row.getCgdFSumMileage());

        AppHost.returnTo(oil);
        // The list row shows the litres above the amount paid, which is why the text is
        // "35.93\n300.0".
        AppHost.waitFor(() -> AppHost.screen(oil).contains("35.93\n300.0"));
        // the list's sync uploads it
        oil.findViewById(R.id.oil_fragment_record_btn_sync).performClick();
        AppHost.waitFor(() -> ShadowToast.showedToast("上传成功"));
        // Passing an empty Locallog asks the server for every record it holds for car 1. Its
        // refuellist field is a JSON string, so it has to be parsed a second time.
        JSONArray server = new JSONArray(Accounts.post(FUEL + "DownloadRefuelLog", "{\"CarID\":1,\"Locallog\":[]}").getString("refuellist"));
        assertEquals(1, server.length());
        // The LinkID the app generated is the key that ties the local row to the server's copy.
        assertEquals(row.getCgdLinkID(), server.getJSONObject(0).getLong("LinkID"));
        assertEquals(10480, server.getJSONObject(0).getInt("SumMileage"));
    }

    @Test
    public void addRefuelRecordRefusesAnEmptyAmountAndAFillLargerThanTheTank() throws Exception {
        // a second car (40 L tank) is added on the server; the next start brings it
        MainActivity first = Accounts.launchWithCar("粤A12345", "OBD201500001");
        SharedPreferences prefs = first.getSharedPreferences("rennovex_car", Context.MODE_PRIVATE);
        // Adds a second car with a 40 L tank on the server, under the signed-in user's stored ID
        // and licence.
        Accounts.addCar(prefs.getInt("userId", 0), prefs.getString("license", ""), "粤B54321", 40f, "", 0);
        first.finish();
        // Only a new start downloads the added car, so the first main screen is finished and the
        // app is launched again; the wait below then expects two cars in the database.
        AppHost.launch();
        MainActivity main = AppHost.next(MainActivity.class);
        AppHost.waitFor(() -> cars(main) == 2);
        OilActivity oil = openFuelRecords(main);
        oil.findViewById(R.id.oil_fragment_record_btn_add).performClick();
        OilRecordAddActivity add = AppHost.next(OilRecordAddActivity.class);
        BluetoothDeviceListActivity devices = AppHost.next(BluetoothDeviceListActivity.class);
        // Backing out of the device list picks no adapter, so the form is left to fill by hand
        // with the odometer empty.
        devices.onBackPressed();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent,
                shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        EditText price = add.findViewById(R.id.oil_add_edit_price);
        AppHost.waitFor(() -> price.length() > 0);
        // The save is tried with no amount entered, so the empty-amount check should run before
        // any tank check.
        add.findViewById(R.id.oil_add_btn_save).performClick();
        assertEquals("加油金额不能为空", ShadowToast.getTextOfLatestToast());
        // 90% of the 55 L tank plus 300 / 8.35 = 35.93 L is more than 110% of it
        ((EditText) add.findViewById(R.id.oil_add_edit_sum_money)).setText("300");
        ((SeekBar) add.findViewById(R.id.oil_add_seek)).setProgress(90);
        add.findViewById(R.id.oil_add_btn_save).performClick();

        assertEquals("油箱溢出,请确认剩余油量和加油量是否输入正确", ShadowToast.getTextOfLatestToast());
        // A refused save keeps the screen open and writes nothing.
        assertFalse(add.isFinishing());
        assertEquals(0, oilRows(add));

        // the second car picked: 90% of its 40 L plus 83.5 / 8.35 = 10 L is more than 110% of it (not of 55 L)
        add.findViewById(R.id.oil_add_txt_car_select).performClick();
        // The car selector is a popup whose content view is the car list; item 1 is the second
        // car.
        ListView cars = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        cars.performItemClick(cars.getChildAt(1), 1, 1);
        ((EditText) add.findViewById(R.id.oil_add_edit_sum_money)).setText("83.5");
        add.findViewById(R.id.oil_add_btn_save).performClick();
        assertEquals("油箱溢出,请确认剩余油量和加油量是否输入正确", ShadowToast.getTextOfLatestToast());
        assertEquals(0, oilRows(add));
    }

    @Test
    public void chartsShowTheMonthsPickedOnTheWheel() throws Exception {
        // Uses last year. The wheel's year index is taken as year − 2011, so index 0 stands for
        // 2011.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        otherPhoneRefuels(year);
        OilActivity oil = openFuelRecords();
        oil.findViewById(R.id.oil_fragment_record_btn_sync).performClick();
        // A sync that downloads records ends with "同步成功", whereas one that uploads ends with
        // "上传成功" (see addRefuelRecord).
        AppHost.waitFor(() -> ShadowToast.showedToast("同步成功"));

        oil.findViewById(R.id.oil_txt_consumption).performClick();
        AppHost.waitFor(() -> oil.findViewById(R.id.oil_fragment_plotting_btn_date) != null);
        oil.findViewById(R.id.oil_fragment_plotting_btn_date).performClick();
        AlertDialog months = ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) months.findViewById(R.id.oil_dialog_wheel_year)).setCurrentItem(year - 2011);
        ((WheelView) months.findViewById(R.id.oil_dialog_wheel_season)).setCurrentItem(3);
        // With the season wheel at item 3, the confirmed range is shown as year.02 - year.04, and
        // both seeded records fall inside it.
        months.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> AppHost.screen(oil).contains(year + ".02 - " + year + ".04"));
        // 40 L from the March fill were used over the 500 km to the April one
        List<String> plotted = drawn(oil.findViewById(R.id.oil_fragment_plotting_plottingView));
        // 40 L over 10500 − 10000 = 500 km gives 40 / 500 × 100 = 8.00 L per 100 km.
        assertTrue(plotted.toString(), plotted.contains("平均油耗:8.00升/百公里"));

        oil.findViewById(R.id.oil_txt_fee).performClick();
        AppHost.waitFor(() -> oil.findViewById(R.id.oil_fragment_column_columnView) != null);
        List<String> fees = drawn(oil.findViewById(R.id.oil_fragment_column_columnView));
        // One bar per month, 300.0 for March and 280.0 for April, with the average (300 + 280) / 2
        // = 290.0.
        assertTrue(fees.toString(), fees.containsAll(Arrays.asList("300.0", "280.0", "平均油费:290.0元/月")));
    }

    @Test
    public void recordListSyncsOpensAndDeletes() throws Exception {
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        otherPhoneRefuels(year);
        OilActivity oil = openFuelRecords();
        oil.findViewById(R.id.oil_fragment_record_btn_sync).performClick();
        // The list shows the newest record first, each as a date, then litres, then money.
        AppHost.waitFor(() -> AppHost.screen(oil).contains(year + "-04-10\n35.0\n280.0\n" + year + "-03-10\n40.0\n300.0"));

        ListView list = oil.findViewById(R.id.oil_fragment_record_list);
        // Child 1 is the March record (LinkID 1001), which sits under April.
        list.getChildAt(1).findViewById(R.id.oil_fragment_record_list_item_layout).performClick();
        OilRecordDetailActivity detail = AppHost.next(OilRecordDetailActivity.class);
        String shown = AppHost.screen(detail);
        // The 10% shown is the seeded BefGasVal of 0.1.
        assertTrue(shown, shown.contains("粤A12345") && shown.contains("97号汽油") && shown.contains(year + "-03-10")
                && shown.contains("40.0 升") && shown.contains("300.0元") && shown.contains("10%"));
        detail.findViewById(R.id.btn_topbar_left).performClick();

        // edit mode: tick the March record and delete it, then sync the deletion
        oil.findViewById(R.id.btn_topbar_right).performClick();
        // In edit mode the arrow image on a row works as its tick box.
        list.getChildAt(1).findViewById(R.id.oil_fragment_record_list_item_img_arrow).performClick();
        oil.findViewById(R.id.oil_btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_sure_btn).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        AppHost.waitFor(() -> !AppHost.screen(oil).contains(year + "-03-10"));
        oil.findViewById(R.id.oil_fragment_record_btn_sync).performClick();
        // The sync pushes the deletion to the server and leaves one local row, the April record.
        AppHost.waitFor(() -> oilRows(oil) == 1);

        // Telling the server the phone still holds 1001 makes it report that ID in DeleteId and
        // return only 1002 in refuellist.
        JSONObject server = Accounts.post(FUEL + "DownloadRefuelLog", "{\"CarID\":1,\"Locallog\":[{\"id\":1001}]}");
        assertEquals("[{\"id\":\"1001\"}]", server.getString("DeleteId"));
        assertEquals(1002, new JSONArray(server.getString("refuellist")).getJSONObject(0).getLong("LinkID"));
    }

    /** Two refuels of car 1 that another phone has uploaded: 10 March and 10 April of the year. */
    private static void otherPhoneRefuels(int year) throws Exception {
        Calendar march = Calendar.getInstance();
        // clear() zeroes every field first, so the time in millis depends only on the date and
        // hour set next.
        march.clear();
        march.set(year, Calendar.MARCH, 10, 12, 0);
        // The clone changes only the month, so both records fall on the 10th at 12:00.
        Calendar april = (Calendar) march.clone();
        april.set(Calendar.MONTH, Calendar.APRIL);
        // Posts the two records as if another phone had uploaded them; the SumMileage gap of 500
        // km and the 40 L first fill are what the chart assertions rely on.
        Accounts.post(FUEL + "UploadRefuelLog", "{\"Refuellist\":["
                + "{\"LinkID\":1001,\"CarID\":\"1\",\"LastRcdDt\":\"" + march.getTimeInMillis() + "\",\"Price\":7.5,\"SumVal\":300,"
                + "\"GasVal\":40,\"SumMileage\":10000,\"BefGasVal\":0.1,\"Rmk\":\"\",\"sType\":1},"
                + "{\"LinkID\":1002,\"CarID\":\"1\",\"LastRcdDt\":\"" + april.getTimeInMillis() + "\",\"Price\":8,\"SumVal\":280,"
                + "\"GasVal\":35,\"SumMileage\":10500,\"BefGasVal\":0.1,\"Rmk\":\"\",\"sType\":1}]}");
    }

    /** From the launcher to the fuel screen's record tab, with the car picked from the popup. */
    private OilActivity openFuelRecords() throws Exception {
        return openFuelRecords(Accounts.launchWithCar("粤A12345", "OBD201500001"));
    }

    private OilActivity openFuelRecords(MainActivity main) {
        main.findViewById(R.id.main_oil_btn).performClick();
        OilActivity oil = AppHost.next(OilActivity.class);
        // The new screen covers the main one, so main is paused by hand as the system would.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        oil.findViewById(R.id.oil_txt_car_select).performClick();
        ListView cars = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Item 0 is car 1, the car the seeded and added records belong to.
        cars.performItemClick(cars.getChildAt(0), 0, 0);
        oil.findViewById(R.id.oil_txt_record).performClick();
        // The record tab is ready once its add button exists in the view tree.
        AppHost.waitFor(() -> oil.findViewById(R.id.oil_fragment_record_btn_add) != null);
        return oil;
    }

    /**
     * Turns a database error into a test failure instead of a count, unlike the helpers that
     * return 0 on an error.
     */
    private static long oilRows(Activity activity) {
        try {
            return DatabaseHelper.getInstance(activity).getOilDao().countOf();
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    private static long cars(Activity activity) {
        try {
            return DatabaseHelper.getInstance(activity).getCarDao().countOf();
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a custom chart view draws. */
    private static List<String> drawn(View view) {
        List<String> texts = new ArrayList<>();
        // A Canvas subclass records the string passed to every drawText(String, float, float,
        // Paint) call; other drawText overloads are not captured. The bitmap is at least 100×100
        // because a view that was never laid out has zero size, and a zero-sized bitmap cannot be
        // created.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(view.getWidth(), 100), Math.max(view.getHeight(), 100), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }
}
