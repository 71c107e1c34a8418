/*
 * Covers sharing a score to Weibo. MainActivity builds a screenshot and a share text from the
 * saved score, looks up the world percent from RankServer, then starts SinaShareActivity with the
 * image path and text as extras. That activity lets the text be edited and posts through Weibo,
 * whose static lastUrl and lastParams record the request. setUp starts RankServer and clears those
 * two fields, so each test sees only its own post; tearDown stops the server.
 */
package com.talrobex.benchmarkhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrobex.benchmarkhd.fragment.BenchmarkFragment;
import com.talrobex.benchmarkhd.utils.Global;
import com.talrobex.benchmarkhd.utils.Util;
import com.talrobex.rankserver.RankServer;
import com.weibo.net.Weibo;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SinaShareActivityTest {
	@Before
	public void setUp() {
		RankServer.start();
		Weibo.lastUrl = null;
		Weibo.lastParams = null;
	}

	@After
	public void tearDown() {
		RankServer.stop();
	}

	@Test
	public void menuShareComposesAndPostsTheScreenshot() {
		MainActivity main = startWithScore(4500);
		shadowOf(main).clickMenuItem(R.id.menuShare);
		Intent intent = awaitShareScreen(main);
		// The percent held by the instance from newInstance must be non-empty and be the one shown
		// in txtAllRank.
		String percent = BenchmarkFragment.newInstance().worldPercent;
		assertFalse(percent.isEmpty());
		assertEquals(main.getString(R.string.rankpercent, percent), text(main, R.id.txtAllRank));
		// The screenshot goes to this fixed name in the cache directory; it must be non-empty and
		// its path is passed as EXTRA_PIC_URI.
		File image = new File(main.getCacheDir(), "talrobex_weibo_img.jpg");
		assertTrue(image.length() > 0);
		assertEquals(image.getPath(), intent.getStringExtra(SinaShareActivity.EXTRA_PIC_URI));
		// weibolevel3 with "$$$$" replaced by the device name and "****" by the score; by the
		// bands below, 4500 lies in level 3, between 3994 and 7432.
		String expected = main.getString(R.string.weibolevel3)
				.replace("$$$$", Util.getDeviceName(Build.MANUFACTURER, Build.MODEL)).replace("****", "4500");
		assertEquals(expected, intent.getStringExtra(SinaShareActivity.EXTRA_WEIBO_CONTENT));

		SinaShareActivity share = Robolectric.buildActivity(SinaShareActivity.class, intent).setup().get();
		Host.run(200);
		assertEquals(expected, text(share, R.id.txtShare));
		assertNotNull(((ImageView) share.findViewById(R.id.imgShare)).getDrawable());
		share.findViewById(R.id.txtShare).performClick();
		EditText edit = (EditText) share.findViewById(R.id.edShare);
		assertTrue(edit.isShown());
		edit.setText("0123456789");
		// The counter shows the character count, 10 for "0123456789".
		assertEquals(share.getString(R.string.weibowordcount, 10), text(share, R.id.txtCount));
		// A string of 141 'x' characters; past the limit, the counter shows the limit text in
		// place of a count.
		edit.setText(new String(new char[141]).replace('\0', 'x'));
		assertEquals(share.getString(R.string.weibolimit), text(share, R.id.txtCount));
		edit.setText("my score");
		share.findViewById(R.id.btnFunction).performClick();
		Host.runUntil(share::isFinishing, 5000);
		// With an image the post goes to statuses/upload.json carrying pic and status.
		assertEquals(Weibo.SERVER + "statuses/upload.json", Weibo.lastUrl);
		assertEquals(image.getPath(), Weibo.lastParams.getValue("pic"));
		assertEquals("my score", Weibo.lastParams.getValue("status"));
		assertEquals(share.getString(R.string.weibosuccess), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void benchScreenShareWithoutTheImagePostsTextOnly() {
		MainActivity main = startWithScore(800);
		shareControl(main).performClick();
		Intent intent = awaitShareScreen(main);
		SinaShareActivity share = Robolectric.buildActivity(SinaShareActivity.class, intent).setup().get();
		// Deleting the image makes the post go to statuses/update.json with no pic parameter.
		share.findViewById(R.id.imgDelete).performClick();
		share.findViewById(R.id.btnFunction).performClick();
		Host.runUntil(share::isFinishing, 5000);
		assertEquals(Weibo.SERVER + "statuses/update.json", Weibo.lastUrl);
		assertNull(Weibo.lastParams.getValue("pic"));
		assertEquals(intent.getStringExtra(SinaShareActivity.EXTRA_WEIBO_CONTENT), Weibo.lastParams.getValue("status"));
		assertTrue(Weibo.lastParams.getValue("status").contains("800"));
		assertEquals(share.getString(R.string.weibosuccess), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hintsForNoScoreOrNetworkAndTheFailedPaths() {
		MainActivity main = Host.start();
		shadowOf(main).clickMenuItem(R.id.menuShare);
		// With no saved score the share shows weibohint1 and starts nothing.
		assertEquals(main.getString(R.string.weibohint1), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// The server refuses the percent: the hint says so and the share still goes on.
		main = startWithScore(4500);
		// A different secret makes the server refuse the lookup: txtAllRank shows loaderror, yet
		// the share screen still starts.
		RankServer.setSecret("other");
		shadowOf(main).clickMenuItem(R.id.menuShare);
		Intent intent = awaitShareScreen(main);
		assertEquals(main.getString(R.string.loaderror), text(main, R.id.txtAllRank));

		// An empty status is refused by the stand-in: the failure hint.
		SinaShareActivity share = Robolectric.buildActivity(SinaShareActivity.class, intent).setup().get();
		((EditText) share.findViewById(R.id.edShare)).setText("");
		share.findViewById(R.id.btnFunction).performClick();
		Host.runUntil(share::isFinishing, 5000);
		// lastUrl is still null from setUp: the refused post recorded no request.
		assertNull(Weibo.lastUrl);
		assertEquals(share.getString(R.string.weibofail), ShadowToast.getTextOfLatestToast());

		// No screenshot can be made (the screen has no size): the failure hint, and no share screen.
		View root = main.findViewById(R.id.mainRoot);
		// Laying the root out at zero size leaves nothing to capture.
		root.layout(0, 0, 0, 0);
		main.shareScore();
		assertEquals(main.getString(R.string.weibofail), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		// The drawing cache must be switched off again on the failed path too.
		assertFalse(root.isDrawingCacheEnabled());

		// No network: the hint, and no share screen.
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		shareControl(main).performClick();
		assertEquals(main.getString(R.string.weibohint2), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void shareTextFollowsTheScoreBands() {
		MainActivity main = Host.start();
		// Band edges: 1462 is level 1, 1463 and 3993 are level 2, 3994 is level 3, 7432 is level 4
		// and 13074 is level 5.
		int[] scores = { 1462, 1463, 3993, 3994, 7432, 13074 };
		int[] levels = { R.string.weibolevel1, R.string.weibolevel2, R.string.weibolevel2, R.string.weibolevel3,
				R.string.weibolevel4, R.string.weibolevel5 };
		for (int i = 0; i < scores.length; i++) {
			// With the other parts at zero, the CPU integer part is the whole total.
			Global.score.setCpuInt(scores[i]);
			String text = main.getLocalShareText();
			// The template's text after "****" must end the share text, the score must appear in
			// it, and no placeholder may remain.
			String tail = main.getString(levels[i]).substring(main.getString(levels[i]).indexOf("****") + 4);
			assertTrue(scores[i] + ": " + text, text.endsWith(tail) && text.contains(Integer.toString(scores[i])));
			assertFalse(text.contains("$$$$") || text.contains("****"));
		}
	}

	/** The app's start after a run that scored total (kept as the benchmark keeps it). */
	private static MainActivity startWithScore(int total) {
		// Written under the prefs name and keys the benchmark uses; commit writes synchronously,
		// so Host.start reads the value.
		RuntimeEnvironment.getApplication().getSharedPreferences("lastscore", 0).edit()
				.putInt("cpuInt", total).putLong("time", System.currentTimeMillis()).commit();
		MainActivity main = Host.start();
		assertEquals(total, Global.score.getTotalScore());
		return main;
	}

	private static Intent awaitShareScreen(MainActivity main) {
		// peekNextStartedActivity does not consume the intent, so getNextStartedActivity then
		// returns that same one; the wait allows up to 10 s for the percent lookup.
		Host.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SinaShareActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The share control of the benchmark screen. */
	private static View shareControl(MainActivity main) {
		// Only the direct children of mainRoot are searched, matched by the button's text.
		ViewGroup root = (ViewGroup) main.findViewById(R.id.mainRoot);
		for (int i = 0; i < root.getChildCount(); i++) {
			View view = root.getChildAt(i);
			if (view instanceof Button && main.getString(R.string.weiboshare).equals(((Button) view).getText().toString()))
				return view;
		}
		throw new AssertionError("no share control");
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
