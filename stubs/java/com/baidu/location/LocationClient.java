// Stand-in for the Baidu location SDK's LocationClient: there is no location service here, so start()
// reports the location a run sets in the system properties location.latitude, location.longitude
// and location.address, and nothing when none is set.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		String lat = System.getProperty("location.latitude");
		String lon = System.getProperty("location.longitude");
		if (lat == null || lon == null)
			return;
		BDLocation location = new BDLocation(Double.parseDouble(lat), Double.parseDouble(lon),
				System.getProperty("location.address", ""));
		for (BDLocationListener listener : listeners)
			listener.onReceiveLocation(location);
	}

	public void stop() {
	}
}
