/*
 * Logs a user in through AsyncDataLoader against BackendServer and drives the loader
 * synchronously, so each reply is ready when send returns. Setup starts the server and makes the
 * paused AsyncTask executor run tasks inline. Each test first registers "tester1" and logs out the
 * session that registration opened, then logs in again. The first test sends the login reply's
 * UserID and licenseKey with a follow-up request, so it passes only if the server accepts the key
 * it issued; the second expects a wrong password to produce the password-error status.
 */
package com.rennovex.car.common.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.data.GlobalData;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.stub.server.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Login through the app's AsyncDataLoader and HttpUtil against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AsyncDataLoaderLoginTest {

    @Before
    public void startServer() throws Exception {
        BackendServer.start();
        // With an inline executor, execute() finishes the background work before it returns; only
        // the delivery of the result still waits on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        // Runs after every test, including failed ones, so the next test's start() finds the
        // server stopped.
        BackendServer.stop();
    }

    /** Sends the body as the app does and returns what AsyncDataLoader hands to the callback. */
    private JSONObject send(String url, String body) throws Exception {
        // A one-element array lets the callback lambda store the reply, since a captured local
        // must be effectively final.
        final String[] reply = new String[1];
        new AsyncDataLoader(RuntimeEnvironment.getApplication(), (msg, action, result) -> reply[0] = result,
                GlobalData.ACTION_IGNORE_OUTTIME).execute(new HttpInfo(url, body));
        // Draining the main looper runs the posted result delivery, which invokes the callback;
        // without it reply[0] would still be null when it is parsed.
        shadowOf(Looper.getMainLooper()).idle();
        return new JSONObject(reply[0]);
    }

    /** Registers "tester1" (NRegisterActivity's body) and signs out the session registering opened. */
    private void register() throws Exception {
        JSONObject reg = send("http://car.example:8888/OBDS/HUser/Register",
                "{\"account\":\"tester1\",\"password\":\"secret1\",\"question\":\"您母亲的全名？\",\"answer\":\"王芳\"}");
        assertEquals(Const.CODE_SUCCESS, reg.getInt("status_code"));
        // Ending the registration's session means the login under test opens a fresh session
        // instead of finding one already open.
        send("http://obd.example:8888/OBDS/HUser/Logout",
                "{\"UserID\":" + reg.getString("UserID") + ", \"licenseKey\":\"" + reg.getString("licenseKey") + "\"}");
    }

    @Test
    public void loginGivesLicenseKeyThatTheNextCallIsAcceptedWith() throws Exception {
        register();
        JSONObject login = send("http://api.example:8888/OBDS/HUser/Login", "{\"account\":\"tester1\", \"password\":\"secret1\"}");
        assertEquals(Const.CODE_SUCCESS, login.getInt("status_code"));

        JSONObject info = send("http://api.example:8888/OBDS/HUser/getUserInfo",
                "{\"UserID\":\"" + login.getString("UserID") + "\", \"licenseKey\":\"" + login.getString("licenseKey") + "\"}");
        assertEquals(Const.CODE_SUCCESS, info.getInt("status_code"));
        // The account name in the user info ties the accepted key to the account that was
        // registered.
        assertEquals("tester1", info.getString("account"));
    }

    @Test
    public void wrongPasswordGetsPasswordErrorStatus() throws Exception {
        register();
        JSONObject login = send("http://api.example:8888/OBDS/HUser/Login", "{\"account\":\"tester1\", \"password\":\"secret2\"}");
        assertEquals(Const.CODE_PWD_ERROR, login.getInt("status_code"));
    }
}
