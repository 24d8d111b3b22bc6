package com.rennovex.car;

import android.content.Context;

import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.JsonEncoderHelper;
import com.rennovex.car.common.util.HttpUtil;
import com.rennovex.car.ui.MainActivity;
import com.rennovex.stub.host.AppHost;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.sql.SQLException;

/**
 * Test set-up through the app's own HttpUtil and JsonEncoderHelper against the backend stand-in: an account
 * (with its security question), optionally a default car, and the credentials the app keeps after a login, so
 * that the launcher logs in by itself.
 */
public final class Accounts {

    public static final String ACCOUNT = "tester1";
    public static final String PASSWORD = "secret1";
    /** A model of the stand-in's catalogue (大众 速腾 1.4T). */
    public static final int MODEL_ID = 3001;

    private Accounts() {
    }

    /** Registers ACCOUNT; returns the reply (UserID, licenseKey). */
    public static JSONObject register() throws Exception {
        return post("http://car.example:8888/OBDS/HUser/Register", "{\"account\":\"" + ACCOUNT + "\",\"password\":\""
                + PASSWORD + "\",\"question\":\"您母亲的全名？\",\"answer\":\"王芳\"}");
    }

    /** Registers ACCOUNT with a default car; the session registering opened stays live, as on another phone. */
    public static JSONObject registerWithCar(String plate, String obdSeq) throws Exception {
        JSONObject user = register();
        addCar(user.getInt("UserID"), user.getString("licenseKey"), plate, 55f, obdSeq, 1);
        return user;
    }

    /** Adds a car of MODEL_ID to the user's account on the server (set-up, as another phone of the user would). */
    public static void addCar(int userId, String licenseKey, String plate, float oilVal, String obdSeq, int isDefault)
            throws Exception {
        post("http://api.example:8888/OBDS/Car/addHAppCar", JsonEncoderHelper.getInstance().addCarDatas(
                userId, MODEL_ID, plate, oilVal, 10000, obdSeq, isDefault, 0, licenseKey, "", ""));
    }

    /** Registers ACCOUNT with a default car bound to the adapter serial, signs out and stores the credentials. */
    public static JSONObject registerWithCarAndStore(String plate, String obdSeq) throws Exception {
        JSONObject user = registerWithCar(plate, obdSeq);
        // sign out the session registering opened, or the app's login is told it is signed in elsewhere
        post("http://obd.example:8888/OBDS/HUser/Logout", "{\"UserID\":" + user.getInt("UserID") + ", \"licenseKey\":\""
                + user.getString("licenseKey") + "\"}");
        store();
        return user;
    }

    /** Stores the account, password and question as the app does after a login, so that NLoadingActivity logs in. */
    public static void store() {
        RuntimeEnvironment.getApplication().getSharedPreferences("rennovex_car", Context.MODE_PRIVATE).edit()
                .putString("account", ACCOUNT).putString("password", PASSWORD).putString("question", "您母亲的全名？").commit();
    }

    /**
     * registerWithCarAndStore, then the app from its launcher: it logs in and opens MainActivity, returned once the
     * login's sync has brought the cars and the reference data (its last table: the cities).
     */
    public static MainActivity launchWithCar(String plate, String obdSeq) throws Exception {
        registerWithCarAndStore(plate, obdSeq);
        AppHost.launch();
        MainActivity main = AppHost.next(MainActivity.class);
        AppHost.waitFor(() -> {
            try {
                return DatabaseHelper.getInstance(main).getCountryWideDao().countOf() > 0;
            } catch (SQLException e) {
                throw new AssertionError(e);
            }
        });
        return main;
    }

    public static JSONObject post(String url, String body) throws Exception {
        return new JSONObject(HttpUtil.sendRequest("POST", url, "text/json; charset=UTF-8", body));
    }
}
