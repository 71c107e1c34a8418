/*
 * Test helpers that make each test start the app like a new process and drive the work the app
 * leaves to other threads. start clears the fragments' static instance fields, AQuery's cache
 * folder and most Global fields before building MainActivity, so state from an earlier test is not
 * seen. run advances the main looper's simulated clock in step with real time, runUntil and
 * awaitHardwareRead poll with it, runOpenGL plays the GL thread for OpenGLTest, and findText
 * searches the shown views.
 */
package com.talrobex.benchmarkhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.qihoo360.mobilesafe.bench.utility.OpenGLTest;
import com.talrobex.benchmarkhd.entity.Score;
import com.talrobex.benchmarkhd.utils.Global;
import com.talrobex.rankserver.RankServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for the tests: a fresh app start (the static state a new process would have),
 * a main looper that runs while background threads work, and the GL thread OpenGLTest's renderer
 * needs.
 */
public class Host {
	/**
	 * Simple class names under com.talrobex.benchmarkhd.fragment, each with a static field named
	 * instance; a name without a class makes start throw IllegalStateException.
	 */
	private static final String[] SINGLETONS = { "TabBenchFragment", "BenchmarkFragment",
			"ScoreDetailFragment", "TabRankFragment", "RankFragment", "PKFragment",
			"DeviceDetailFragment", "TabInformationFragment", "InformationFragment",
			"InfoDetailFragment", "ProductDetailFragment" };

	/** The rank server replacement, running for each test: {@code @Rule public final ExternalResource server = Host.rankServer();} */
	public static ExternalResource rankServer() {
		// A JUnit rule: the server starts before each test and stops after it, even when the test
		// fails.
		return new ExternalResource() {
			@Override
			protected void before() {
				RankServer.start();
			}

			@Override
			protected void after() {
				RankServer.stop();
			}
		};
	}

	/** Starts the app as a new process would: fresh static state, then MainActivity. */
	public static MainActivity start() {
		for (String name : SINGLETONS) {
			try {
				ReflectionHelpers.setStaticField(
						Class.forName("com.talrobex.benchmarkhd.fragment." + name), "instance", null);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		// AQuery keeps its cache folder in a static field; a new process gets a fresh cache
		ReflectionHelpers.setStaticField(AQUtility.class, "cacheDir", null);
		// Fields not listed here, such as app, the screen size, corenumber and the Weibo objects,
		// keep their values across starts.
		Global.inBenching = Global.in2DBenchMode = Global.in3DBenchMode = false;
		Global.batTemperature = 0;
		Global.batteryList = new ArrayList<>();
		Global.menu = null;
		Global.score = new Score();
		Global.SCORE.clear();
		Global.hotRankList.clear();
		Global.hotJSONStr = Global.phoneListJSONStr = Global.padListJSONStr = Global.likeJSONStr = "";
		Global.shareText = Global.weiboText = Global.address = "";
		Global.latitude = Global.longitude = 0;
		// setup drives MainActivity through create, start and resume, and makes it visible.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		run(300);
		return main;
	}

	/** Runs the main looper for about ms of clock time, real and simulated. */
	public static void run(long ms) {
		// Works in 20 ms steps, rounded up: run(50) makes three steps, 60 ms in all, and run(0)
		// does nothing. The real sleep gives background threads time to post, while the simulated
		// clock lets delayed messages fall due.
		for (long t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Runs the main looper until the information tab's hardware read has ended and sent its upload, so
	 * that its thread ends in the test that started it and not in the next one's host.
	 */
	public static void awaitHardwareRead() {
		// RankServer's private static features map fills when the upload arrives.
		runUntil(() -> !((Map<?, ?>) ReflectionHelpers.getStaticField(RankServer.class, "features")).isEmpty(), 10000);
	}

	/** Runs the main looper until the condition holds; fails after timeoutMs. */
	public static void runUntil(BooleanSupplier condition, long timeoutMs) {
		// The condition is checked before each 50 ms step; with a 10000 ms timeout it fails once t
		// reaches 10050, after about 10 s of steps.
		for (long t = 0; !condition.getAsBoolean(); t += 50) {
			if (t > timeoutMs)
				throw new AssertionError("timed out");
			run(50);
		}
	}

	/**
	 * Runs the OpenGLTest that MainActivity started: draws frames as a GL thread would, lets its
	 * 15 s test time pass and hands its result back to MainActivity.
	 */
	public static void runOpenGL(MainActivity main, int frames) {
		// Takes the next recorded start-for-result, so each call consumes one; if none is
		// recorded, or it names a different activity, the call fails.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		if (started == null || !OpenGLTest.class.getName().equals(started.intent.getComponent().getClassName()))
			throw new AssertionError("OpenGLTest not started");
		ActivityController<OpenGLTest> controller = Robolectric.buildActivity(OpenGLTest.class, started.intent).setup();
		OpenGLTest gl = controller.get();
		// mRenderer is GLSurfaceView's private field holding the renderer; its callbacks are then
		// called here with null arguments and a 1280 × 800 surface.
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(findGLView(gl.getWindow().getDecorView()), "mRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1280, 800);
		for (int i = 0; i < frames; i++)
			renderer.onDrawFrame(null);
		// 16 s of simulated time passes the 15 s test time, after which OpenGLTest must be
		// finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		if (!gl.isFinishing())
			throw new AssertionError("OpenGLTest did not finish");
		// The result is read before the controller destroys the activity, then delivered to
		// MainActivity for the request it started.
		Intent result = shadowOf(gl).getResultIntent();
		controller.pause().stop().destroy();
		shadowOf(main).receiveResult(started.intent, shadowOf(gl).getResultCode(), result);
	}

	private static GLSurfaceView findGLView(View view) {
		if (view instanceof GLSurfaceView)
			return (GLSurfaceView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GLSurfaceView found = findGLView(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The shown view whose text is exactly text, or null. */
	public static TextView findText(Activity activity, String text) {
		return findText(activity.getWindow().getDecorView(), text);
	}

	private static TextView findText(View view, String text) {
		// A view that is not shown hides its whole subtree, and the first exact match in
		// depth-first order wins.
		if (!view.isShown())
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return (TextView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
