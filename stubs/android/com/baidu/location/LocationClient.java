// Stand-in for Baidu's LocationClient: hands on to Android's LocationManager for fixes and Geocoder for the address; no key.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient implements LocationListener {
	private final Context mContext;
	private final LocationManager mManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();

	public LocationClient(Context context) {
		mContext = context;
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener l) {
		mListeners.add(l);
	}

	public void unRegisterLocationListener(BDLocationListener l) {
		mListeners.remove(l);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	/** Without the location permission no fix comes, as with the SDK. */
	public void start() {
		try {
			for (String p : mManager.getProviders(true))
				mManager.requestLocationUpdates(p, mOption.mScanSpan, 0, this, Looper.getMainLooper());
		} catch (SecurityException e) {
		}
	}

	public void requestLocation() {
		try {
			for (String p : mManager.getProviders(true)) {
				Location l = mManager.getLastKnownLocation(p);
				if (l != null) {
					onLocationChanged(l);
					return;
				}
			}
		} catch (SecurityException e) {
		}
	}

	public void stop() {
		mManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(final Location l) {
		new Thread(() -> {
			Address a = null;
			try {
				List<Address> list = new Geocoder(mContext, Locale.CHINA).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
				a = list == null || list.isEmpty() ? null : list.get(0);
			} catch (Exception e) {
			}
			final BDLocation b = new BDLocation(a);
			mHandler.post(() -> {
				for (BDLocationListener x : new ArrayList<BDLocationListener>(mListeners))
					x.onReceiveLocation(b);
			});
		}).start();
	}
}
