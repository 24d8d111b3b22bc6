// Stand-in for the Baidu location client (com.baidu.location), which cannot be had here; see README.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands on to Android's own LocationManager and Geocoder: a request takes the newest last known
 * position of the enabled providers, looks up its address and passes the result to the listeners
 * on the main thread. While no position is known nothing is delivered; with a scan span the
 * request repeats until stop().
 */
public class LocationClient {

	private final Context mContext;
	private final Geocoder mGeocoder;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private volatile boolean mStarted;

	private final Runnable mScan = new Runnable() {
		@Override
		public void run() {
			requestLocation();
			if (mStarted && mOption.scanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context.getApplicationContext();
		mGeocoder = new Geocoder(mContext, Locale.CHINA);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(mScan);
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mScan);
	}

	public void requestLocation() {
		if (!mStarted) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BDLocation location = locate();
				if (location != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mStarted) {
								for (BDLocationListener listener : mListeners) {
									listener.onReceiveLocation(location);
								}
							}
						}
					});
				}
			}
		}).start();
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			if (!mOption.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
				continue;
			}
			try {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (best == null || last.getTime() > best.getTime())) {
					best = last;
				}
			} catch (SecurityException e) {
				// no location permission for this provider
			}
		}
		if (best == null) {
			return null;
		}
		if ("all".equals(mOption.addrType) && Geocoder.isPresent()) {
			try {
				List<Address> addresses = mGeocoder.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					return new BDLocation(address.getAdminArea(), address.getLocality(),
							address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new BDLocation(null, null, null);
	}
}
