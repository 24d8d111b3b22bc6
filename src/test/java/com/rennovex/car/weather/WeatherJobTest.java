/*
 * Drives MainActivity's weather card end to end under Robolectric, with AppHost brought up before
 * each test and taken down after. The first test puts a GPS last-known fix and a matching Geocoder
 * result behind the activity's location client and idles the main looper so a scan runs. It then
 * checks the card text and icon, the stored weather cache, a tap refresh through the progress bar,
 * and the cached card on a second launch. The second test walks the province and city lists, hands
 * each activity result back by hand, and checks the picked city's weather and stored link id.
 */
package com.rennovex.car.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.rennovex.car.Accounts;
import com.rennovex.car.R;
import com.rennovex.car.ui.MainActivity;
import com.rennovex.car.ui.activity.more.CitySelectListActivity;
import com.rennovex.car.ui.activity.more.ProvinceSelectListActivity;
import com.rennovex.stub.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

/** MainActivity's weather card from the launcher: the located or the picked city's weather. */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobTest {

    /**
     * Robolectric's application context, used both for the location system service and for the
     * preferences file the tests read.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.up();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.down();
    }

    @Test
    public void weatherOfTheLocatedCityIsShownCachedAndRefreshedOnTap() throws Exception {
        // Every test starts from this launch with a plate and device number.
        MainActivity main = Accounts.launchWithCar("粤A12345", "OBD201500001");
        // a position fix in Guangzhou comes in; the location client asks again every 5 s
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.13);
        fix.setLongitude(113.26);
        // locate() keeps the enabled provider whose last fix has the largest getTime(), so a
        // current timestamp makes this fix the one chosen.
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // locate() only walks getProviders(true), so a disabled GPS provider would leave no fix
        // and nothing would be delivered.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("广东省");
        address.setLocality("广州市");
        address.setAddressLine(0, "广东省广州市天河区");
        // Both the client and its Geocoder are private fields, so reflection reaches them; the
        // shadow then answers every lookup with this one address.
        LocationClient client = ReflectionHelpers.getField(main, "mLocationClient");
        shadowOf(ReflectionHelpers.<Geocoder>getField(client, "mGeocoder")).setFromLocation(Collections.singletonList(address));
        // Idling runs the posted scan, but the lookup itself runs on its own thread and posts back
        // to the main looper, so the card may still be empty here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        TextView weather = main.findViewById(R.id.main_weather_tv);
        ImageView icon = main.findViewById(R.id.main_weather_icon_iv);
        // Both the text and the icon are awaited because they need not be filled in the same step.
        AppHost.waitFor(() -> weather.getText().length() > 0 && icon.getDrawable() != null);
        String shown = AppHost.screen(main);
        // City, forecast with its temperature range, and release time must appear on consecutive
        // lines of the screen text.
        assertTrue(shown, shown.contains("广州市\n多云 22℃~29℃\n08:00 发布"));
        // the card's other face
        assertEquals("洗车指数：较适宜", ((TextView) main.findViewById(R.id.main_weather_car_wash_tv)).getText().toString());
        // The forecast must also be stored under weather_cache, which the relaunch below relies
        // on.
        assertTrue(prefs().getString("weather_cache", "").contains("多云"));

        // a tap on the card asks again
        tap(main.findViewById(R.id.main_weather_vf));
        // Checked right after the tap, before any waiting, so this shows that the tap started a
        // new request.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_weather_pb).getVisibility());
        AppHost.waitFor(() -> main.findViewById(R.id.main_weather_pb).getVisibility() == View.GONE);
        // After the refresh the card still shows the same forecast.
        assertEquals("多云 22℃~29℃", weather.getText().toString());

        // the next start from the launcher: the cached weather, and a tap on the card asks again
        main.finish();
        // A fresh launch from the launcher, picked up below as the next MainActivity started.
        AppHost.launch();
        MainActivity again = AppHost.next(MainActivity.class);
        // Once the progress bar is gone, the card must show the cached city and forecast.
        AppHost.waitFor(() -> again.findViewById(R.id.main_weather_pb).getVisibility() == View.GONE);
        assertTrue(AppHost.screen(again).contains("广州市\n多云 22℃~29℃"));
        tap(again.findViewById(R.id.main_weather_vf));
        assertEquals(View.VISIBLE, again.findViewById(R.id.main_weather_pb).getVisibility());
    }

    @Test
    public void weatherOfACityPickedFromTheLists() throws Exception {
        MainActivity main = Accounts.launchWithCar("粤A12345", "OBD201500001");
        // A click on the city label opens the province list.
        main.findViewById(R.id.main_weather_city_tv).performClick();
        ProvinceSelectListActivity provinces = AppHost.next(ProvinceSelectListActivity.class);
        ListView provinceList = provinces.findViewById(R.id.province_select_lv);
        assertTrue(AppHost.screen(provinces).contains("广东省"));
        // Position 1 with its child view picks the second row of the list.
        provinceList.performItemClick(provinceList.getChildAt(1), 1, 1);
        CitySelectListActivity cities = AppHost.next(CitySelectListActivity.class);
        ListView cityList = cities.findViewById(R.id.city_select_lv);
        cityList.performItemClick(cityList.getChildAt(1), 1, 1);
        // Robolectric does not route activity results by itself, so they are delivered in
        // child-to-parent order: the city result goes to the province list first, then the
        // province list's result goes to MainActivity.
        shadowOf(provinces).receiveResult(shadowOf(provinces).getNextStartedActivityForResult().intent,
                shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(provinces).getResultCode(), shadowOf(provinces).getResultIntent());

        TextView weather = main.findViewById(R.id.main_weather_tv);
        AppHost.waitFor(() -> weather.getText().length() > 0);
        assertEquals("阵雨 23℃~28℃", weather.getText().toString());
        assertEquals("深圳市", ((TextView) main.findViewById(R.id.main_weather_city_tv)).getText().toString());
        // The picked city's id is stored under weather_linkid_cache.
        assertEquals("101280601", prefs().getString("weather_linkid_cache", ""));
    }

    /**
     * Sends a down and an up 50 ms apart at (10, 10) straight to the view, rather than
     * performClick, so the card's own touch handling runs.
     */
    private static void tap(View card) {
        long now = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private SharedPreferences prefs() {
        // The app's private preferences file, where both cache keys are checked.
        return app.getSharedPreferences("rennovex_car", Context.MODE_PRIVATE);
    }
}
