// Stand-in for the Baidu location SDK (old locSDK, com.baidu.location): LocationClient. The device's
// location is Android's last known location (android.location.LocationManager; under Robolectric a run
// or test sets it through the LocationManager shadow) and the address comes from android.location.Geocoder.
// Method names keep the SDK's spellings as the app calls them.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationClient {

	/** What the listeners receive when there is no fix. */
	private static final String NO_FIX = "InternetException";
	/** The SDK's result code for a fix. */
	private static final String FIX = "161";
	/** getLocation(): request accepted, or the client is not started. */
	private static final int REQUEST_ACCEPTED = 0;
	private static final int NOT_STARTED = 1;

	private final Context mContext;
	/** Results are reported on the main thread, as the listeners update views. */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<ReceiveListener> receiveListeners = new ArrayList<ReceiveListener>();
	private final List<LocationChangedListener> changedListeners = new ArrayList<LocationChangedListener>();
	private String addrType = "";
	private boolean started = false;
	private Location lastReported;

	public LocationClient(Context context) {
		mContext = context;
	}

	/**
	 * Coordinates are reported as the device gives them, whatever system is asked for.
	 */
	public void setCoorType(String coorType) {
	}

	/**
	 * Which address parts to report, e.g. "city|district|street".
	 */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void addLocationChangedlistener(LocationChangedListener listener) {
		changedListeners.add(listener);
	}

	public void addRecerveListener(ReceiveListener listener) {
		receiveListeners.add(listener);
	}

	public void removeLocationChangedLiteners() {
		changedListeners.clear();
	}

	public void removeReceiveListeners() {
		receiveListeners.clear();
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	/**
	 * Asks for one location. The result reaches the ReceiveListeners later, on the main thread.
	 * 
	 * @return 0 when the request is accepted, 1 when the client is not started
	 */
	public int getLocation() {
		if (!started) {
			return NOT_STARTED;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A client stopped in the meantime reports nothing.
				if (started) {
					report(lastKnownLocation());
				}
			}
		});
		return REQUEST_ACCEPTED;
	}

	private void report(Location location) {
		String data = NO_FIX;
		if (location != null) {
			data = toJson(location);
			if (lastReported == null || lastReported.getLatitude() != location.getLatitude()
					|| lastReported.getLongitude() != location.getLongitude()) {
				lastReported = location;
				for (LocationChangedListener listener : new ArrayList<LocationChangedListener>(changedListeners)) {
					listener.onLocationChanged();
				}
			}
		}
		// A listener may stop the client and remove the listeners while they are being told.
		for (ReceiveListener listener : new ArrayList<ReceiveListener>(receiveListeners)) {
			listener.onReceive(data);
		}
	}

	/**
	 * The newest last known location of the enabled providers, or null.
	 */
	private Location lastKnownLocation() {
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}

	/**
	 * {"result":{"time","error":"161"},"content":{"point":{"x":lng,"y":lat},"radius","addr":{"city","district","street"}}}
	 */
	private String toJson(Location location) {
		try {
			JSONObject result = new JSONObject();
			result.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(location.getTime())));
			result.put("error", FIX);
			JSONObject point = new JSONObject();
			point.put("x", String.valueOf(location.getLongitude()));
			point.put("y", String.valueOf(location.getLatitude()));
			JSONObject content = new JSONObject();
			content.put("point", point);
			if (location.hasAccuracy()) {
				content.put("radius", String.valueOf(location.getAccuracy()));
			}
			Address address = lookUpAddress(location);
			if (address != null) {
				JSONObject addr = new JSONObject();
				// A null part is left out, so the reader keeps its empty default.
				if (addrType.contains("city")) {
					addr.put("city", address.getLocality());
				}
				if (addrType.contains("district")) {
					addr.put("district", address.getSubLocality());
				}
				if (addrType.contains("street")) {
					addr.put("street", address.getThoroughfare());
				}
				content.put("addr", addr);
			}
			JSONObject json = new JSONObject();
			json.put("result", result);
			json.put("content", content);
			return json.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The device's address for the location, or null when the Geocoder has none.
	 */
	private Address lookUpAddress(Location location) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> addresses = new Geocoder(mContext).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
		} catch (IOException e) {
			return null;
		}
	}
}
