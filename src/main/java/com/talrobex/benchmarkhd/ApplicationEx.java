/*
 * Sets up shared Global state when the process starts: the core count, two Weibo instances, and a
 * location client whose listener copies each fix into Global. It also sends statistics hits to the
 * rank server on a new thread and never waits for them. Each hit identifies the device by the MD5
 * of HardwareJNILib's phone ID.
 */
package com.talrobex.benchmarkhd;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.talrobex.benchmarkhd.utils.Global;
import com.talrobex.benchmarkhd.utils.Util;
import com.qihoo360.mobilesafe.bench.utility.Base64;
import com.qihoo360.mobilesafe.bench.utility.HardwareJNILib;
import com.weibo.net.Weibo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ApplicationEx extends Application {
	private static final String STATIC_URL = "http://rank.service.example/rank/index.php?action=statistics";

	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		Global.app = this;
		Global.corenumber = Util.getNumCores();
		Global.sinaWeibo = new Weibo();
		Global.sinaPKWeibo = new Weibo();

		// The client is only created and given a listener here, so Global.latitude, longitude and
		// address change only when a fix arrives through this listener.
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					Global.latitude = location.getLatitude();
					Global.longitude = location.getLongitude();
					// A null address keeps the previous Global.address instead of clearing it.
					if (location.getAddrStr() != null)
						Global.address = location.getAddrStr();
				}
			}
		});
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name gives an empty version string.
			return "";
		}
	}

	/**
	 * Reports a usage event to the rank server's statistics, off the UI thread; the answer is
	 * ignored.
	 */
	public void sendStatic(final String event) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Only the hex MD5 of the phone ID is sent, as the mid parameter; the event
					// text is URL-encoded as UTF-8.
					String mid = Base64.MD5(HardwareJNILib.getPhoneID(ApplicationEx.this).getBytes());
					URL url = new URL(STATIC_URL + "&event=" + URLEncoder.encode(event, "UTF-8")
							+ "&mid=" + mid);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					InputStream in = conn.getInputStream();
					// The response body is read to its end and discarded.
					while (in.read() >= 0)
						;
					in.close();
					conn.disconnect();
				} catch (Exception e) {
					// Any failure, network or otherwise, is only logged; the caller is never told.
					Log.i("ApplicationEx", "statistics not sent: " + e);
				}
			}
		}.start();
	}
}
