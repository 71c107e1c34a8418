/*
 * Drives the main screen under Robolectric. It covers the three-row menu switching the detail
 * panel between the bench, rank and information tabs, the back key's double-press exit, the
 * options menu, and how pause, resume and destroy affect the back stack and the registered
 * connection receivers. Each test starts the activity through Host.start while the rank server
 * rule runs. Results are read from view state, Global, the Robolectric shadows and RankServer's
 * event counts. The private helpers at the end read the shown tab, the visibility of the share and
 * refresh options, a row's icon name and the number of connection receivers.
 */
package com.talrobex.benchmarkhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.talrobex.benchmarkhd.fragment.TabBenchFragment;
import com.talrobex.benchmarkhd.fragment.TabInformationFragment;
import com.talrobex.benchmarkhd.fragment.TabRankFragment;
import com.talrobex.benchmarkhd.utils.Global;
import com.talrobex.rankserver.RankServer;

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Host.rankServer supplies the rule that wraps every test here; the RankServer.eventCount
	 * checks below depend on it.
	 */
	@Rule
	public final ExternalResource server = Host.rankServer();

	@Test
	public void startShowsMenuAndTabsSwitchWithTheirOptions() {
		MainActivity main = Host.start();
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		// Three rows, at the MainMenu positions BENCH, RANK and INFORMATION.
		assertEquals(3, menu.getCount());
		assertTrue(tab(main) instanceof TabBenchFragment);
		assertNotNull(Host.findText(main, main.getString(R.string.nobench)));
		assertNotNull(Host.findText(main, main.getString(R.string.start)));
		// On the bench tab only share is visible and refresh is hidden; on the rank tab it is the
		// reverse.
		assertOptions(true, false);
		// waitFor polls without running the main looper, and starting the activity alone must
		// record exactly one "open" event.
		waitFor(() -> RankServer.eventCount("open") == 1);

		shadowOf(menu).performItemClick(MainMenu.RANK);
		Host.run(300);
		// The rank tab must have produced exactly one "rank" event within 5000 ms.
		Host.runUntil(() -> RankServer.eventCount("rank") == 1, 5000);
		assertTrue(tab(main) instanceof TabRankFragment);
		assertOptions(false, true);
		// The selected row shows its "_on" drawable and the other rows their "_off" one.
		assertEquals("rank_on", icon(main, menu, 1));
		assertEquals("bench_off", icon(main, menu, 0));

		shadowOf(menu).performItemClick(MainMenu.BENCH);
		Host.run(300);
		assertTrue(tab(main) instanceof TabBenchFragment);
		assertOptions(true, false);
		assertEquals("bench_on", icon(main, menu, 0));

		// Last, checked before the looper runs again: the switch itself is done by then.
		shadowOf(menu).performItemClick(MainMenu.INFORMATION);
		// executePendingTransactions applies the queued fragment switch without running the
		// looper, so the tab can be checked at once.
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(tab(main) instanceof TabInformationFragment);
		assertOptions(false, false);
		waitFor(() -> RankServer.eventCount("info") == 1);
		// Still only one "open" after three switches, so a tab switch never records another open
		// event.
		assertEquals(1, RankServer.eventCount("open"));
		Host.awaitHardwareRead();
	}

	@Test
	public void doubleBackWithinTwoSecondsExits() {
		MainActivity main = Host.start();
		// The pid is taken before the presses so ShadowProcess can be asked whether this process
		// was killed.
		int pid = android.os.Process.myPid();
		back(main);
		// A first back press only shows the quit hint toast.
		assertEquals(main.getString(R.string.quithint), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProcess.wasKilled(pid));
		back(main);
		// A second press within two seconds kills the process.
		assertTrue(ShadowProcess.wasKilled(pid));
	}

	@Test
	public void slowBackOnlyHintsAndARunIgnoresBackAndMenu() throws InterruptedException {
		MainActivity main = Host.start();
		int pid = android.os.Process.myPid();
		back(main);
		// Sleeping 2100 ms puts the second press past the two-second window, so it counts as a
		// first press again and shows a second hint.
		Thread.sleep(2100);
		back(main);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(ShadowProcess.wasKilled(pid));

		// While Global.inBenching is set, back presses and the About item are ignored: the toast
		// count stays 2, no dialog opens and the process lives.
		main.findViewById(R.id.btnstart).performClick();
		assertTrue(Global.inBenching);
		back(main);
		back(main);
		shadowOf(main).clickMenuItem(R.id.menuAbout);
		// A second click on the start button stops the run and clears Global.inBenching.
		main.findViewById(R.id.btnstart).performClick();
		assertFalse(Global.inBenching);
		assertFalse(ShadowProcess.wasKilled(pid));
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void optionsMenuOpensAboutSettingsAndScreenTest() throws Exception {
		MainActivity main = Host.start();
		shadowOf(main).clickMenuItem(R.id.menuAbout);
		AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals(main.getString(R.string.aboutapp), shadowOf(about).getTitle().toString());
		// The version line must equal the package's versionName, which is asserted non-empty so
		// that an empty view cannot pass.
		String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		assertFalse(version.isEmpty());
		assertEquals(version, ((TextView) about.findViewById(R.id.version)).getText().toString());
		assertEquals(main.getString(R.string.copyright), ((TextView) about.findViewById(R.id.copyright)).getText().toString());

		shadowOf(main).clickMenuItem(R.id.menuSetting);
		// getNextStartedActivity consumes each started intent, so the two menu items are checked
		// in turn.
		assertEquals(talrobexSetting.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.menuScreenTest);
		assertEquals(ScreenTest.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** A resume or a tap on the shown tab used to add one more back stack entry each time. */
	@Test
	public void onlyASwitchToAnotherTabAddsABackStackEntry() {
		MainActivity main = Host.start();
		// The count after start is the baseline; pause, resume and a tap on the shown tab must
		// leave it unchanged.
		int entries = main.getSupportFragmentManager().getBackStackEntryCount();
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(main);
		in.callActivityOnResume(main);
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		shadowOf(menu).performItemClick(MainMenu.BENCH);
		Host.run(100);
		assertEquals(entries, main.getSupportFragmentManager().getBackStackEntryCount());
		shadowOf(menu).performItemClick(MainMenu.RANK);
		Host.run(300);
		// Only the switch from bench to rank adds an entry.
		assertEquals(entries + 1, main.getSupportFragmentManager().getBackStackEntryCount());
	}

	/** Each return to the main screen used to register one more connection receiver, none of them freed. */
	@Test
	public void pauseAndResumeKeepOneConnectionReceiver() {
		MainActivity main = Host.start();
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		// Two pause and resume cycles: a receiver registered on each resume and not freed on pause
		// would leave more than one.
		for (int i = 0; i < 2; i++) {
			in.callActivityOnPause(main);
			in.callActivityOnResume(main);
		}
		assertEquals(1, connectionReceivers());
		in.callActivityOnPause(main);
		in.callActivityOnDestroy(main);
		// Destroy must unregister the last one.
		assertEquals(0, connectionReceivers());
	}

	/**
	 * Row positions in the main menu list, as passed to performItemClick.
	 */
	private interface MainMenu {
		int BENCH = 0, RANK = 1, INFORMATION = 2;
	}

	/**
	 * The fragment held by the detail panel is the tab on show.
	 */
	private static Object tab(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.detailPanel);
	}

	private static void assertOptions(boolean share, boolean refresh) {
		// Global.menu is the options menu the activity keeps; findItem returning null for either
		// id fails the test.
		assertEquals(share, Global.menu.findItem(R.id.menuShare).isVisible());
		assertEquals(refresh, Global.menu.findItem(R.id.menuRefresh).isVisible());
	}

	private static String icon(MainActivity main, ListView menu, int row) {
		// getChildAt counts visible children only, so the row must have been laid out.
		ImageView image = (ImageView) menu.getChildAt(row).findViewById(R.id.image);
		// Maps the drawable back to its resource entry name, for example "rank_on".
		return main.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	private static void back(MainActivity main) {
		// Calls onKeyDown directly, so only the activity's own back handling runs.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static long connectionReceivers() {
		// Counts receivers on the application by simple class name, so any class named
		// ConnectionChangeReceiver is counted.
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.map(w -> (BroadcastReceiver) w.getBroadcastReceiver())
				.filter(r -> r.getClass().getSimpleName().equals("ConnectionChangeReceiver")).count();
	}

	/** Waits for the server without running the main looper. */
	private static void waitFor(BooleanSupplier condition) {
		// Up to 100 polls 50 ms apart, about five seconds, stopping as soon as the condition
		// holds.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		// Checked again after the loop, so a timeout fails here rather than passing quietly.
		assertTrue(condition.getAsBoolean());
	}
}
