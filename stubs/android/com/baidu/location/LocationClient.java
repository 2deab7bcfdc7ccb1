// Stands in for Baidu's com.baidu.location.LocationClient (a location service, not on Maven
// Central): start() and requestLocation() report Android's last known location, where there is
// one, with its address from Android's Geocoder (looked up on a background thread), to the
// registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public void requestLocation() {
		if (!started) {
			return;
		}
		final Location last = lastKnownLocation();
		if (last == null) {
			return;
		}
		final List<BDLocationListener> targets = new ArrayList<BDLocationListener>(listeners);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BDLocation location = new BDLocation(last.getLatitude(), last.getLongitude(), addressOf(last));
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						for (BDLocationListener listener : targets) {
							listener.onReceiveLocation(location);
						}
					}
				});
			}
		}).start();
	}

	private Address addressOf(Location location) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			return found == null || found.isEmpty() ? null : found.get(0);
		} catch (IOException e) {
			return null;
		}
	}

	/** Points of interest need Baidu's service: none are reported. */
	public void requestPoi() {
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return best;
	}
}
