/*
 * Drives the live-parameter screens end to end: AppHost brings up the app with an OBDAdapterStub,
 * and home logs in with a car and saves the adapter's address. params then goes from home to live
 * condition and on to parameters once OBDClient connects. Navigation clicks a view, pauses the
 * current activity by hand and takes the new one from AppHost.next, and screens that finished are
 * paused, stopped and destroyed. Page contents are read as the newline-joined visible texts of the
 * pager's current page, so assertions match a label followed by its value.
 */
package com.rennovex.car.condition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.rennovex.car.Accounts;
import com.rennovex.car.R;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.entity.condition.CmdAttention;
import com.rennovex.car.entity.condition.CmdInstantDataCld;
import com.rennovex.car.entity.condition.CmdInstantDataDtl;
import com.rennovex.car.ui.MainActivity;
import com.rennovex.car.ui.activity.condition.ConditionActivity;
import com.rennovex.car.ui.activity.condition.ConditionParamActivity;
import com.rennovex.car.ui.activity.condition.NConditionActivity;
import com.rennovex.car.ui.activity.condition.NConditionExportPlottingActivity;
import com.rennovex.car.ui.activity.condition.NConditionImportPlottingActivity;
import com.rennovex.car.ui.activity.condition.NConditionParamActivity;
import com.rennovex.car.ui.activity.condition.NConditionPlottingActivity;
import com.rennovex.obdapi.OBDClient;
import com.rennovex.obdapi.stub.OBDAdapterStub;
import com.rennovex.stub.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Parameters: the live parameter screens from the launcher, against both stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ParamJobsTest {

    /**
     * Replaced by each setUp; whatever is set on it before params() runs determines what the
     * screens' scan reports.
     */
    private OBDAdapterStub adapter;

    @Before
    public void setUp() throws Exception {
        adapter = AppHost.up();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, so a failed test does not leave the app host up for the next one.
        AppHost.down();
    }

    /**
     * Looked up on each call rather than kept in a field.
     */
    private static DatabaseHelper db() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Clicks a view that opens another screen: the system pauses this one and creates the next. */
    private static <T extends Activity> T open(Activity from, int view, Class<T> next) {
        from.findViewById(view).performClick();
        // The pause comes before the next screen is created, the same order the system follows
        // when one activity starts another.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        return AppHost.next(next);
    }

    /** A screen that finished itself: the system pauses, stops and destroys it. */
    private static void close(Activity finished) {
        // close does not finish anything itself; it only runs the teardown of a screen that has
        // already called finish.
        assertTrue(finished.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(finished);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(finished);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(finished);
    }

    /** Launcher → home, logged in with the reference tables synced; the adapter's address is the saved one. */
    private MainActivity home() throws Exception {
        MainActivity main = Accounts.launchWithCar("粤A12345", "OBD201500001");
        // commit() writes synchronously, so the address is stored before any screen reads it;
        // apply() would write in the background.
        RuntimeEnvironment.getApplication().getSharedPreferences("rennovex_car", Context.MODE_PRIVATE).edit()
                .putString("bluetooth_address", AppHost.ADAPTER_ADDRESS).commit();
        return main;
    }

    /** Home → live condition (it connects to the saved adapter) → its top-right: the parameters. */
    private NConditionParamActivity params() throws Exception {
        NConditionActivity condition = open(home(), R.id.main_condition_btn, NConditionActivity.class);
        // The parameters screen opens only after the connection is reported, so its first reads go
        // to a connected adapter.
        AppHost.waitFor(() -> OBDClient.getInstance().isConnected());
        return open(condition, R.id.btn_topbar_right, NConditionParamActivity.class);
    }

    /** The page the pager shows, once its scroll has run. */
    private static View page(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.n_condition_param_viewpager);
        // the pager moves as it draws its frames
        pager.computeScroll();
        // The shown page is the child whose left edge equals the pager's scroll offset; for
        // example, a scrollX of 720 selects the child laid out at left 720.
        pager.computeScroll();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // A pager stopped between two pages matches no child, so the test fails here instead of
        // reading half a page.
        throw new AssertionError("no page shown");
    }

    /** Visible texts under a view, one a line. */
    private static String texts(View view) {
        // Hidden subtrees add nothing, whether INVISIBLE or GONE, so the text matches what a user
        // would see.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // A TextView ends the recursion with its own text; this also covers its subclasses, such
        // as Button.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup contributes an empty string.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Opens a tab and waits until its page shows the texts. */
    private static View tab(Activity params, int tab, String... shows) {
        params.findViewById(tab).performClick();
        // the page scrolls in (up to 600 ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Values reach the page asynchronously, so the texts are polled until every expected
        // string is present; page() is called again on each poll because the shown child can
        // change.
        AppHost.waitFor(() -> {
            String page = texts(page(params));
            return Arrays.stream(shows).allMatch(page::contains);
        });
        return page(params);
    }

    /** The row of the shown page whose label is the given one. */
    private static View row(Activity params, String label) {
        // Only rows currently laid out as children are searched, so a row scrolled out of the list
        // is reported as not listed.
        ExpandableListView list = page(params).findViewById(R.id.n_condition_param_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Requiring the newline after the label stops a shorter label from matching a longer
            // one; "水温" + "\n" does not match a row that begins "水温(℃)\n".
            if (texts(list.getChildAt(i)).startsWith(label + "\n")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(label + " not listed: " + texts(list));
    }

    private static void menu(Activity params, int item) {
        params.findViewById(R.id.n_condition_param_btn_menu).performClick();
        // The menu's items live in a popup, so the item is found in the latest popup window; the
        // menu button must have been clicked just before.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    @Test
    public void tabsShowTheScannedParameters() throws Exception {
        // oxygen sensors 1 and 2 of both banks present (bit 0 first)
        adapter.setSupportedIds(32, 39, 40, 56, 73, 91, 95);
        // 0x33 is binary 00110011; read from bit 0 upward it gives 1,1,0,0,1,1,0,0, which is the
        // "11001100" expected on the exhaust tab.
        adapter.setValue(56, 0x33);
        NConditionParamActivity params = params();
        String intake = texts(tab(params, R.id.n_condition_param_txt_intake, "水温(℃)", "转速(rpm)"));
        assertTrue(intake, intake.contains("水温(℃)\n90\n") && intake.contains("转速(rpm)\n800.000\n"));
        String fuel = texts(tab(params, R.id.n_condition_param_txt_oil, "油量(%)"));
        assertTrue(fuel, fuel.contains("油量(%)\n50.196\n"));
        String exhaust = texts(tab(params, R.id.n_condition_param_txt_tailgas, "氧传感器"));
        assertTrue(exhaust, exhaust.contains("氧传感器\n11001100\n"));
        String other = texts(tab(params, R.id.n_condition_param_txt_other, "电压(V)", "环境(℃)"));
        assertTrue(other, other.contains("电压(V)\n12.600\n") && other.contains("环境(℃)\n25\n"));
        String favourites = texts(tab(params, R.id.n_condition_param_txt_favourite, "你还没有任何关注参数"));
        // Nothing has been favourited yet, so the favourites tab shows its empty-state text and
        // must not list rpm.
        assertTrue(favourites, !favourites.contains("转速"));
    }

    @Test
    public void favouritesAddedAndRemoved() throws Exception {
        NConditionParamActivity params = params();
        tab(params, R.id.n_condition_param_txt_intake, "转速(rpm)");
        row(params, "转速(rpm)").findViewById(R.id.n_condition_param_list_img_favourite).performClick();
        // The toast appears right away, while the CmdAttention row is written later, which is why
        // the table count is polled next.
        assertEquals("添加关注成功", ShadowToast.getTextOfLatestToast());
        AppHost.waitFor(() -> count(CmdAttention.class) == 1);
        // The favourited parameter now appears on the favourites tab, and removing it there is
        // done from that tab's own row.
        tab(params, R.id.n_condition_param_txt_favourite, "转速(rpm)");
        row(params, "转速(rpm)").findViewById(R.id.n_condition_param_list_img_favourite).performClick();
        assertEquals("移除关注成功", ShadowToast.getTextOfLatestToast());
        AppHost.waitFor(() -> count(CmdAttention.class) == 0);
        tab(params, R.id.n_condition_param_txt_intake, "转速(rpm)");
        String favourites = texts(tab(params, R.id.n_condition_param_txt_favourite, "你还没有任何关注参数"));
        assertTrue(favourites, !favourites.contains("转速"));
    }

    @Test
    public void manualAndAutoRefresh() throws Exception {
        NConditionParamActivity params = params();
        tab(params, R.id.n_condition_param_txt_intake, "转速(rpm)\n800.000\n");
        adapter.setRpm(1500);
        // Clicking the same tab again simply waits until the page shows the new rpm.
        tab(params, R.id.n_condition_param_txt_intake, "转速(rpm)\n1500.000\n");

        menu(params, R.id.n_condition_param_txt_hand_refresh);
        // Manual mode shows the update button, and auto mode hides it again further down.
        assertEquals(View.VISIBLE, params.findViewById(R.id.n_condition_param_btn_update).getVisibility());
        Thread.sleep(1500);
        adapter.setRpm(2000);
        // About 3 s pass in real time with rpm changed midway; the page must still show 1500
        // because manual mode does not refresh on its own.
        Thread.sleep(1500);
        assertTrue(texts(page(params)).contains("转速(rpm)\n1500.000\n"));
        params.findViewById(R.id.n_condition_param_btn_update).performClick();
        // The update button makes the page read the adapter again, which brings in 2000.
        AppHost.waitFor(() -> texts(page(params)).contains("转速(rpm)\n2000.000\n"));

        menu(params, R.id.n_condition_param_txt_auto_refresh);
        assertEquals(View.GONE, params.findViewById(R.id.n_condition_param_btn_update).getVisibility());
        adapter.setRpm(2500);
        // In auto mode the new value 2500 must appear without any click.
        AppHost.waitFor(() -> texts(page(params)).contains("转速(rpm)\n2500.000\n"));
    }

    /** Favourites rpm and coolant, then exports both from the favourites page: live plotting, saved. */
    private NConditionParamActivity exported() throws Exception {
        NConditionParamActivity params = params();
        tab(params, R.id.n_condition_param_txt_intake, "水温(℃)", "转速(rpm)");
        row(params, "转速(rpm)").findViewById(R.id.n_condition_param_list_img_favourite).performClick();
        row(params, "水温(℃)").findViewById(R.id.n_condition_param_list_img_favourite).performClick();
        tab(params, R.id.n_condition_param_txt_favourite, "水温(℃)", "转速(rpm)");

        menu(params, R.id.n_condition_param_txt_export);
        // The export screen is opened from the popup menu, so params is paused here before
        // AppHost.next creates the export screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(params);
        NConditionExportPlottingActivity export = AppHost.next(NConditionExportPlottingActivity.class);
        // the chosen parameters keep reading live values
        adapter.setRpm(1500);
        // The export list shows live values, so waiting for 1500 means rpm is read after the
        // change; no 800 sample is taken before recording starts.
        AppHost.waitFor(() -> AppHost.screen(export).contains("1500.000"));
        ExpandableListView list = export.findViewById(R.id.n_condition_export_plotting_expandlist);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Ticks every row currently laid out, which here are the two favourited parameters.
            list.getChildAt(i).findViewById(R.id.n_condition_export_plotting_list_img_select).performClick();
        }
        // Confirming finishes the export screen and starts plotting; close then runs the export
        // screen's teardown.
        export.findViewById(R.id.n_condition_export_plotting_sure).performClick();
        close(export);
        NConditionPlottingActivity plotting = AppHost.next(NConditionPlottingActivity.class);

        ListView charts = plotting.findViewById(R.id.n_condition_plotting_list);
        // At least two samples per chart means the two recordings together hold at least 4 detail
        // rows, as asserted after saving.
        AppHost.waitFor(() -> samples(charts, 0) >= 2 && samples(charts, 1) >= 2);
        plotting.findViewById(R.id.btn_topbar_right).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        close(plotting);
        // The recording holds one CmdInstantDataCld per exported parameter, 2 here.
        assertEquals(2, count(CmdInstantDataCld.class));
        assertTrue(count(CmdInstantDataDtl.class) >= 4);
        // Returns the parameters screen with the recording already saved, so import tests can
        // start from its menu.
        return params;
    }

    private static int samples(ListView charts, int row) {
        // Rows past the list's count give 0, so the wait can poll before both charts exist.
        return charts.getCount() <= row ? 0 : ((CmdInstantDataCld) charts.getAdapter().getItem(row)).getCmdInstantDataDtl().size();
    }

    @Test
    public void exportOpenedWithoutDataCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NConditionExportPlottingActivity.class)
                .putExtra("bundle", new Bundle());
        NConditionExportPlottingActivity export = Robolectric.buildActivity(NConditionExportPlottingActivity.class, intent).setup().get();
        assertTrue(export.isFinishing());
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportPlotsLiveAndSavesTheRecording() throws Exception {
        exported();
        Set<Float> values = new HashSet<>();
        for (Object sample : db().getDao(CmdInstantDataDtl.class).queryForAll()) {
            values.add(((CmdInstantDataDtl) sample).getfValue());
        }
        // As a set, the saved values are just rpm 1500 and coolant 90, which shows that no sample
        // taken before the rpm change was saved.
        assertEquals(new HashSet<>(Arrays.asList(1500f, 90f)), values);
    }

    @Test
    public void importPlotsTheSavedRecording() throws Exception {
        NConditionParamActivity params = exported();
        menu(params, R.id.n_condition_param_txt_import);
        NConditionImportPlottingActivity imports = AppHost.next(NConditionImportPlottingActivity.class);
        // The list of recordings loads asynchronously; rpm appearing signals it is ready, and
        // coolant must then be listed too.
        AppHost.waitFor(() -> AppHost.screen(imports).contains("转速"));
        String screen = AppHost.screen(imports);
        assertTrue(screen, screen.contains("水温"));
        ListView recordings = imports.findViewById(R.id.n_condition_import_plotting_list);
        // Opens the first recording, which is the one exported() has just saved.
        recordings.getChildAt(0).findViewById(R.id.n_condition_import_plotting_list_layout).performClick();
        NConditionPlottingActivity plotting = AppHost.next(NConditionPlottingActivity.class);
        ListView charts = plotting.findViewById(R.id.n_condition_plotting_list);
        assertEquals(2, charts.getCount());
        // The two charts together hold every saved detail row, so nothing is lost or duplicated
        // when the recording is loaded.
        assertEquals(count(CmdInstantDataDtl.class), samples(charts, 0) + samples(charts, 1));
    }

    /** The charts draw under the clip rules the platform applies to an app of this target level. */
    @Test
    public void savedRecordingChartsDraw() throws Exception {
        NConditionParamActivity params = exported();
        menu(params, R.id.n_condition_param_txt_import);
        NConditionImportPlottingActivity imports = AppHost.next(NConditionImportPlottingActivity.class);
        AppHost.waitFor(() -> AppHost.screen(imports).contains("转速"));
        ListView recordings = imports.findViewById(R.id.n_condition_import_plotting_list);
        recordings.getChildAt(0).findViewById(R.id.n_condition_import_plotting_list_layout).performClick();
        ListView charts = AppHost.next(NConditionPlottingActivity.class).findViewById(R.id.n_condition_plotting_list);
        // as the platform does when it starts the app
        Method compatibility = Canvas.class.getDeclaredMethod("setCompatibilityVersion", int.class);
        compatibility.setAccessible(true);
        compatibility.invoke(null, charts.getContext().getApplicationInfo().targetSdkVersion);
        try {
            // The test passes as long as drawing the list into a bitmap of its own size does not
            // throw; the finally block resets the version to 0 either way.
            charts.draw(new Canvas(Bitmap.createBitmap(charts.getWidth(), charts.getHeight(), Bitmap.Config.ARGB_8888)));
        } finally {
            compatibility.invoke(null, 0);
        }
    }

    /** The older screens, started on their own once the home screen has connected the adapter. */
    @Test
    public void olderConditionScreens() throws Exception {
        // The mileage 12345 is expected on screen zero-padded to six digits, as "012345".
        adapter.setMileage(12345);
        adapter.setSupportedIds(32, 39, 91);
        // Home is only paused, not used for navigation; the connection is made directly through
        // OBDClient before the older screen is built on its own.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home());
        OBDClient.getInstance().connect(AppHost.ADAPTER_ADDRESS);
        AppHost.waitFor(() -> OBDClient.getInstance().isConnected());
        ConditionActivity condition = Robolectric.buildActivity(ConditionActivity.class).setup().get();
        // The voltage and the mileage come in separately, so the wait needs both before the screen
        // is read once.
        AppHost.waitFor(() -> AppHost.screen(condition).contains("12.6V") && AppHost.screen(condition).contains("012345"));
        String gauges = AppHost.screen(condition);
        assertTrue(gauges, gauges.contains("012345") && gauges.contains("800rpm"));

        ConditionParamActivity params = open(condition, R.id.btn_topbar_right, ConditionParamActivity.class);
        AppHost.waitFor(() -> AppHost.screen(params).contains("控制模块电压"));
        String list = AppHost.screen(params);
        // Each row reads name, value and unit in that order, so this one string checks the layout
        // as well as the values.
        assertTrue(list, list.contains("冷却液温度\n90\n℃\n发动机转速\n800.000\nrpm\n控制模块电压\n12.600\nV\n"));
        // the next round is posted a second later: let the clock run about as fast as the wait
        adapter.setRpm(1200);
        AppHost.waitFor(() -> {
            // Each poll also moves the main looper 20 ms forward, so the round posted a second
            // later eventually runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return AppHost.screen(params).contains("发动机转速\n1200.000\n");
        });
    }

    /**
     * Checked exceptions are wrapped as AssertionError so count can be used inside waitFor
     * lambdas, which cannot throw them.
     */
    private static long count(Class<?> table) {
        try {
            return db().getDao(table).countOf();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
