/*
 * The app's start under Robolectric, as its host does it: the backend stand-in runs, the launcher activity
 * is created, and the screens it leads to are followed until one stays; that screen's texts are printed.
 * Run with: mvn -q test-compile exec:exec@start
 */
package com.rennovex.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

    /** How long a screen must stay without the app starting another before it is the one shown. */
    private static final long SETTLE_MS = 3000;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppHost.up();
        try {
            Activity screen = AppHost.launch();
            while (anotherStarted()) {
                screen = AppHost.next();
            }
            System.out.println("[" + screen.getClass().getSimpleName() + "]");
            System.out.print(AppHost.screen(screen));
        } finally {
            AppHost.down();
        }
    }

    private static boolean anotherStarted() {
        long end = System.currentTimeMillis() + SETTLE_MS;
        AppHost.waitFor(() -> System.currentTimeMillis() > end
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }
}
