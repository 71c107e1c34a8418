/*
 * Robolectric tests of the information tab: the hardware list it builds, the feature record it
 * uploads to the rank server, and its network, sensor and battery detail panes. A test that needs
 * known hardware calls catalogueDevice before Host.start, so the fakes are in place when the tab
 * reads the hardware. openInformation then opens the tab and waits for the list to fill. rows
 * flattens that list into title-to-value pairs, while openHeader and texts read the detail pane as
 * one string. The upload is checked by polling RankServer's static feature map, and reads() counts
 * the hardware read threads still alive.
 */
package com.talrobex.benchmarkhd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.mobilesafe.bench.utility.Base64;
import com.qihoo360.mobilesafe.bench.utility.HardwareJNILib;
import com.talrobex.benchmarkhd.Host;
import com.talrobex.benchmarkhd.MainActivity;
import com.talrobex.benchmarkhd.R;
import com.talrobex.benchmarkhd.entity.InfoData;
import com.talrobex.benchmarkhd.utils.Global;
import com.talrobex.benchmarkhd.utils.Util;
import com.talrobex.rankserver.RankServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** The information tab's hardware list, its upload and its network, battery and sensor details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class InformationFragmentTest {
	/**
	 * Each test runs inside the rank server resource that Host.rankServer returns, so the upload
	 * and the catalogue lookups have a server to reach.
	 */
	@Rule
	public final ExternalResource server = Host.rankServer();

	/** A device of internal.db (brand in other case) with two cameras, an accelerometer and multitouch. */
	static void catalogueDevice(Context context) {
		// These fakes only matter if they are set before Host.start, because the expected rows and
		// the uploaded brand and model are taken from them.
		ShadowBuild.setBrand("Google");
		ShadowBuild.setModel("Nexus 7");
		// Each CameraInfo is registered under its facing constant as the camera id, so there is
		// exactly one back camera and one front camera; the camera row must name both.
		for (int facing : new int[] { Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT }) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			ShadowCamera.addCameraInfo(facing, info);
		}
		// Only an accelerometer is registered, so the gyroscope shows as unsupported: 0 in the
		// upload and the second value in the sensor pane.
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
	}

	/**
	 * The row view is built through the adapter rather than taken from the laid-out children, so
	 * the click works even before the menu is drawn; the id passed is simply the position.
	 */
	static void clickMenu(MainActivity main, int position) {
		ListView menu = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainMenu)).getListView();
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
	}

	/** Opens the information tab from the left menu; its hardware list once filled. */
	static ListView openInformation(MainActivity main) {
		// Position 2 of the main menu opens the information tab. The wait needs more than one row,
		// because a single row does not yet mean the list is filled, and it gives up after 10000
		// ms.
		clickMenu(main, 2);
		Host.runUntil(() -> main.findViewById(R.id.hwInfoList) != null
				&& ((ListView) main.findViewById(R.id.hwInfoList)).getCount() > 1, 10000);
		return (ListView) main.findViewById(R.id.hwInfoList);
	}

	/**
	 * A title that appears twice keeps only its last value, so the map's size is smaller than
	 * list.getCount() whenever rows repeat; the resume test relies on this.
	 */
	private static Map<String, String> rows(ListView list) {
		Map<String, String> rows = new HashMap<String, String>();
		for (int i = 0; i < list.getCount(); i++)
			rows.put(((InfoData) list.getItemAtPosition(i)).getTitle(), ((InfoData) list.getItemAtPosition(i)).getValue());
		return rows;
	}

	/** The visible texts under view, joined by "|". */
	static String texts(View view) {
		// A view that is not VISIBLE hides its whole subtree, so a hidden pane yields the empty
		// string.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		// The walk is pre-order: a group holding TextViews "a" and "b" gives "a|b|", and every
		// text, including an empty one, is followed by "|".
		String s = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				s += texts(((ViewGroup) view).getChildAt(i));
		return s;
	}

	/** Scrolls the list to the header and clicks it; the detail pane's texts. */
	private static String openHeader(MainActivity main, ListView list, String title) {
		// If several rows share the title, the last one is selected. The list then needs a pass of
		// the looper to lay out the scrolled rows before they can be found among its children.
		for (int i = 0; i < list.getCount(); i++)
			if (title.equals(((InfoData) list.getItemAtPosition(i)).getTitle()))
				list.setSelection(i);
		Host.run(100);
		// Only the laid-out children are searched, and the header is clicked only where its group
		// label is shown and equals the title. That is why the scroll above has to come first.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView group = (TextView) list.getChildAt(i).findViewById(R.id.group);
			if (group.isShown() && title.equals(group.getText().toString()))
				list.getChildAt(i).findViewById(R.id.infoHeader).performClick();
		}
		// The pane is given 300 ms to fill before its texts are read.
		Host.run(300);
		return texts(main.findViewById(R.id.informationdetail));
	}

	/**
	 * The scale is fixed at 100, so the level equals the percentage shown: a level of 42 appears
	 * as "42%".
	 */
	private static void battery(MainActivity main, int level, int health) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
		intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
		intent.putExtra(BatteryManager.EXTRA_HEALTH, health);
		main.sendBroadcast(intent);
		Host.run(100);
	}

	@Test
	public void hardwareListAndUpload() {
		// The fake device is set up on the application before the activity starts, so the
		// catalogue rows (weight, price and so on) are filled.
		catalogueDevice(org.robolectric.RuntimeEnvironment.getApplication());
		MainActivity main = Host.start();
		Map<String, String> rows = rows(openInformation(main));
		assertEquals("谷歌 Nexus 7", rows.get("设备型号"));
		assertTrue(rows.get("处理器"), rows.get("处理器").startsWith(Global.corenumber + "核"));
		assertTrue(rows.get("内存"), rows.get("内存").matches("[0-9.]+[MG]"));
		assertTrue(rows.get("屏幕"), rows.get("屏幕").matches("7.0英寸 \\d+\\*\\d+像素"));
		assertTrue(rows.get("机身存储"), rows.get("机身存储").matches("容量.+（可用.+）"));
		assertEquals("后置48万像素 前置48万像素", rows.get("摄像头"));
		assertEquals("Android " + Build.VERSION.RELEASE, rows.get("系统"));
		assertEquals("4325毫安", rows.get("电池容量"));
		assertEquals("340克", rows.get("重量"));
		assertEquals("2012-07", rows.get("上市日期"));
		assertEquals("1599元", rows.get("参考价格"));

		// The feature record is keyed by the MD5 of the phone id's bytes, so the same value is
		// computed here to find it in the server's map.
		String mid = Base64.MD5(HardwareJNILib.getPhoneID(main).getBytes());
		// The upload runs apart from the list filling, so the test polls for up to 5000 ms until
		// the record appears.
		Host.runUntil(() -> uploaded(mid) != null, 5000);
		Map<?, ?> features = uploaded(mid);
		// Brand and model arrive Base64-encoded, so the expected values are encoded the same way
		// rather than the record being decoded.
		assertEquals(Base64.encode("Google".getBytes()), features.get("brand"));
		assertEquals(Base64.encode("Nexus 7".getBytes()), features.get("model"));
		// Numbers are compared through longValue because the parsed record may hold them as
		// Integer or Long.
		assertEquals((long) Global.corenumber, ((Number) features.get("CPUCore")).longValue());
		assertEquals(1L, ((Number) features.get("accelerometer")).longValue());
		assertEquals(0L, ((Number) features.get("gyroscope")).longValue());
		assertEquals(1L, ((Number) features.get("multitouch")).longValue());
	}

	/** What the rank server got from UploadFeatureInfo for mid (read through its private map). */
	private static Map<?, ?> uploaded(String mid) {
		// The map is read while holding the server's own LOCK object, so the test never reads it
		// in the middle of a write. The result is null until the record for mid has arrived.
		synchronized (ReflectionHelpers.getStaticField(RankServer.class, "LOCK")) {
			Map<?, ?> features = ReflectionHelpers.getStaticField(RankServer.class, "features");
			return (Map<?, ?>) features.get(mid);
		}
	}

	@Test
	public void unknownDeviceLeavesCatalogueRowsOut() {
		// No fakes are set, so the brand and model are unknown to the catalogue. The device row
		// must then come from Util.getDeviceName, the screen row has no inch size, and every
		// catalogue-only row, the camera row and the network row are left out.
		MainActivity main = Host.start();
		Map<String, String> rows = rows(openInformation(main));
		assertEquals(Util.getDeviceName(Build.MANUFACTURER, Build.MODEL), rows.get("设备型号"));
		assertTrue(rows.get("屏幕"), rows.get("屏幕").matches("\\d+\\*\\d+像素"));
		for (String title : new String[] { "电池容量", "重量", "上市日期", "参考价格", "摄像头", "网络" })
			assertFalse(title, rows.containsKey(title));
	}

	@Test
	public void detailListsAndBatteryUpdates() {
		catalogueDevice(org.robolectric.RuntimeEnvironment.getApplication());
		MainActivity main = Host.start();
		ListView list = openInformation(main);
		// The battery broadcast is sent before the headers are opened, so the battery pane already
		// shows level 42 when it is first drawn.
		battery(main, 42, BatteryManager.BATTERY_HEALTH_GOOD);

		assertTrue(openHeader(main, list, "网络").startsWith("网络|支持网络|WiFi|"));
		String sensors = openHeader(main, list, "传感器");
		assertTrue(sensors, sensors.startsWith("传感器|多点触摸|支持|陀螺仪|不支持|"));
		assertTrue(sensors, sensors.contains("|加速度传感器|支持|"));
		String battery = openHeader(main, list, "电池");
		assertTrue(battery, battery.startsWith("电池|电量|42%|"));

		// The second broadcast arrives while the battery pane is open. Both the pane and the list
		// row must change without anything being clicked again.
		battery(main, 77, BatteryManager.BATTERY_HEALTH_OVERHEAT);
		battery = texts(main.findViewById(R.id.informationdetail));
		assertTrue(battery, battery.startsWith("电池|电量|77%|"));
		assertTrue(battery, battery.contains("|电池健康|过热|"));
		assertEquals("过热", rows(list).get("电池健康状态"));
		assertTrue(texts(list).contains("|电池健康状态|过热|"));
	}

	/** A second resume while the hardware is still read used to start a second read that listed each row twice. */
	@Test
	public void resumeDuringTheReadListsEachRowOnce() {
		// The main looper is stepped one task at a time, up to 200 tasks, until a hardware read
		// thread is alive. This makes the pause and resume below happen during the read.
		MainActivity main = Host.start();
		clickMenu(main, 2);
		for (int i = 0; i < 200 && reads() == 0; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		// The pause and resume go to the instance that newInstance returns, while the read is
		// still running.
		InformationFragment.newInstance().onPause();
		InformationFragment.newInstance().onResume();
		// After every read thread has ended and the list has had 100 ms to refresh, each title
		// must appear once. Because rows keeps one entry per title, its size equals the list count
		// only without duplicates.
		Host.runUntil(() -> reads() == 0, 10000);
		Host.run(100);
		ListView list = (ListView) main.findViewById(R.id.hwInfoList);
		assertEquals(list.getCount(), rows(list).size());
		assertTrue(rows(list).containsKey("设备型号"));
		// Host.awaitHardwareRead is called before the test ends, as in the test below.
		Host.awaitHardwareRead();
	}

	/**
	 * Threads are matched by their class's simple name, so the thread class itself is never
	 * referenced. The count is 0 when no read is running.
	 */
	private static long reads() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getSimpleName().equals("ReadHardWareInfoThread")).count();
	}

	/** The tab indicator sets its width once; laying it out again and again never lets the looper rest. */
	@Test
	public void tabIndicatorLetsTheLayoutSettle() {
		// Every global layout of the decor view is counted while 200 looper tasks run after the
		// tab opens. Fewer than 20 layouts means the layout has settled instead of asking for
		// itself again.
		MainActivity main = Host.start();
		int[] layouts = new int[1];
		main.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> layouts[0]++);
		clickMenu(main, 2);
		for (int i = 0; i < 200; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue("layouts: " + layouts[0], layouts[0] < 20);
		Host.awaitHardwareRead();
	}
}
