/*
 * Stand-in for the Android device that hosts the app, run under Robolectric: it brings up the backend
 * stand-in, installs the app signed with the release key (TestKeys.RELEASE; ShadowArchivePackageManager parses
 * the packages it is given), pairs the stand-in OBD adapter at ADAPTER_ADDRESS, resolves the manifest's MAIN/LAUNCHER activity and creates it as the system does, creates each
 * activity the app then starts with the intent the app gave, and tells what a screen shows. The start
 * command (Start) and the tests use it; it does the host's part and no more.
 */
package com.rennovex.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.SharePreferencesHelper;
import com.rennovex.car.entity.car.Car;
import com.rennovex.obdapi.OBDClient;
import com.rennovex.obdapi.stub.OBDAdapterStub;
import com.rennovex.stub.server.BackendServer;
import com.rennovex.stub.server.TestKeys;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

public final class AppHost {

    public static final String ADAPTER_ADDRESS = "00:1D:A5:68:98:8A";
    private static final long TIMEOUT_MS = 20000;
    private static OBDAdapterStub adapter;

    private AppHost() {
    }

    /** Starts the backend stand-in with fresh state, installs the app signed with the release key and pairs the stand-in OBD adapter. */
    public static OBDAdapterStub up() throws IOException {
        endAppProcess();
        BackendServer.start();
        // the app is installed as its maker released it: signed with the release key
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment
                .getApplication().getPackageName()).signatures = new Signature[]{new Signature(TestKeys.certificate(TestKeys.RELEASE))};
        adapter = OBDAdapterStub.install(ADAPTER_ADDRESS);
        return adapter;
    }

    public static void down() throws InterruptedException {
        OBDClient.getInstance().disconnect();
        OBDClient.getInstance().removeAllListeners();
        adapter.uninstall();
        BackendServer.stop();
        endAppProcess();
    }

    /**
     * The app's process ends with a run: its singletons bound to that run's files (database, preferences) go, so
     * the next run (Robolectric keeps static fields between tests) starts on its own files as a new process does.
     */
    private static void endAppProcess() {
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.<AtomicInteger>getStaticField(DatabaseHelper.class, "usageCounter").set(0);
        ReflectionHelpers.setStaticField(SharePreferencesHelper.class, "instance", null);
        DataManager.current_car = new Car();
        DataManager.obdScanData = null;
        DataManager.obdCarData = null;
    }

    /** Resolves the launcher activity of the manifest and creates, starts and resumes it. */
    public static Activity launch() throws ClassNotFoundException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return start(intent);
    }

    /** Waits for the next activity the app starts and creates, starts and resumes it. */
    public static Activity next() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Waits for the next activity the app starts, which must be of the given class. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> expected) {
        Activity activity = next();
        if (!expected.isInstance(activity)) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but the app started "
                    + activity.getClass().getSimpleName());
        }
        return (T) activity;
    }

    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen comes back to the front once the one it started has finished: paused, then resumed. */
    public static void returnTo(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    /** Runs the main looper (the app's threads post to it) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** The texts (and empty fields' hints) of the screen's visible views, one a line, in view order. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() == 0 && text instanceof EditText ? text.getHint() : text.getText();
            if (shown != null && shown.length() > 0) {
                out.append(shown).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
