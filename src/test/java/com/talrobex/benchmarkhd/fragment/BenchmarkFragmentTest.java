/*
 * Runs the benchmark end to end on the main screen. The start button launches the case sequence,
 * and the 2D and 3D steps are completed through Host.runOpenGL while the activity is paused. The
 * eight case scores plus the screen level stored in internal.db make the total that is shown,
 * saved in lastscore and listed by the score detail. Other tests check that the result survives a
 * restart, that stopping mid-run by the button or by a pause keeps the earlier score, that the
 * SQLite case keeps its rows, and that a recycled detail row is white.
 */
package com.talrobex.benchmarkhd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.qihoo360.mobilesafe.bench.utility.HardwareJNILib;
import com.talrobex.benchmarkhd.Host;
import com.talrobex.benchmarkhd.MainActivity;
import com.talrobex.benchmarkhd.R;
import com.talrobex.benchmarkhd.db.DbHelper;
import com.talrobex.benchmarkhd.db.InternalDBHelper;
import com.talrobex.benchmarkhd.utils.Global;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class BenchmarkFragmentTest {
	/**
	 * In the order the score detail lists the parts, between its header row and the screen level.
	 */
	private static final String[] CASES = { "CaseCPUInteger", "CaseCPUFloat", "CaseMemory", "Case2D",
			"Case3D", "CaseExtSD", "CaseInternalSD", "CaseSQLite" };
	/**
	 * Indexed by getLocalLevel: 0 for no score, then levels 1 to 5.
	 */
	private static final int[] LEVEL_BG = { R.drawable.no_score, R.drawable.animate_level1_bg,
			R.drawable.animate_level2_bg, R.drawable.animate_level3_bg, R.drawable.animate_level4_bg,
			R.drawable.animate_level5_bg };
	private final Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();

	@Rule
	public final ExternalResource server = Host.rankServer();

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static String lastTime(MainActivity main, int when, long time) {
		// Formats the time as HH:mm inside the today or yesterday string, which is then put into
		// lasttime.
		return main.getString(R.string.lasttime, main.getString(when, new SimpleDateFormat("HH:mm").format(new Date(time))));
	}

	/** The scores the score detail lists; its return button must bring the benchmark screen back. */
	private static List<String> detailScores(MainActivity main) {
		main.findViewById(R.id.scoreDetail).performClick();
		Host.run(100);
		ListView list = (ListView) main.findViewById(R.id.lvScoreDetail);
		List<String> scores = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			scores.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.score)).getText().toString());
		main.findViewById(R.id.btnReturn).performClick();
		Host.run(100);
		// After return the detail is gone and the start button shows, so each call leaves the
		// screen as it found it.
		assertNull(main.findViewById(R.id.lvScoreDetail));
		assertTrue(main.findViewById(R.id.btnstart).isShown());
		return scores;
	}

	/** Runs an OpenGLTest step as the device does: MainActivity paused while it is in front. */
	private void runOpenGL(MainActivity main, int frames) {
		instrumentation.callActivityOnPause(main);
		Host.runOpenGL(main, frames);
		instrumentation.callActivityOnResume(main);
	}

	@Test
	public void wholeRunScoresShowsAndComesBackAfterRestart() {
		ShadowBuild.setBrand("Talrobex");
		ShadowBuild.setModel("TB-11");
		MainActivity main = Host.start();
		// Opening once creates internal.db with its tables, so the row can be inserted directly.
		new InternalDBHelper(main).getReadableDatabase().close();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("internal.db").getPath(), null, 0);
		ContentValues row = new ContentValues();
		// Lower case while Build says "Talrobex" and "TB-11": the level of 700 is only counted if
		// this row matches the device.
		row.put("brand", "talrobex");
		row.put("model", "tb-11");
		row.put("firmware_info", HardwareJNILib.getFirmwareInfo(main));
		row.put("level", 700);
		db.insert("screen_material", null, row);
		db.close();

		main.findViewById(R.id.btnstart).performClick();
		Host.run(100);
		// While running, the button reads benchstop and the progress names the CPU integer case
		// first.
		assertEquals(main.getString(R.string.benchstop), text(main, R.id.btnstart));
		assertEquals(main.getString(R.string.benching, main.getString(R.string.casecpuint)), text(main, R.id.txtprogress));
		Host.runUntil(() -> Global.in2DBenchMode, 30000);
		// The 2D score equals the frames fed, 120 here and 60 for 3D, as asserted below.
		runOpenGL(main, 120);
		Host.runUntil(() -> Global.in3DBenchMode, 5000);
		runOpenGL(main, 60);
		// The rest of the run may take up to 60 s.
		Host.runUntil(() -> !Global.inBenching, 60000);
		Host.run(300);

		assertEquals(120, (int) Global.SCORE.get("Case2D"));
		assertEquals(60, (int) Global.SCORE.get("Case3D"));
		List<String> expected = new ArrayList<>(Arrays.asList(main.getString(R.string.score2)));
		// The total starts at the screen level, 700, and each case part is added; the expected
		// rows are the header, eight parts, 700 and the total.
		int total = 700;
		for (String name : CASES) {
			int part = Global.SCORE.get(name);
			assertTrue(name, part > 0);
			expected.add(Integer.toString(part));
			total += part;
		}
		expected.addAll(Arrays.asList("700", Integer.toString(total)));
		assertEquals(expected, detailScores(main));
		assertEquals(main.getString(R.string.score, total), text(main, R.id.txtLastScore));
		assertTrue(main.getLocalLevel() > 0);
		// The root background follows the level, through LEVEL_BG.
		assertEquals(LEVEL_BG[main.getLocalLevel()],
				shadowOf(main.findViewById(R.id.mainRoot).getBackground()).getCreatedFromResId());
		long time = main.getSharedPreferences("lastscore", 0).getLong("time", 0);

		// A second start must read the score, the time and the detail back from lastscore.
		MainActivity again = Host.start();
		assertEquals(main.getString(R.string.score, total), text(again, R.id.txtLastScore));
		assertEquals(lastTime(again, R.string.benchtoday, time), text(again, R.id.txtLastBenchTime));
		assertEquals(expected, detailScores(again));
	}

	/** The SQLite test's insert rounds are committed, so they time real inserts. */
	@Test
	public void sqliteInsertRoundsAreStored() {
		DbHelper helper = new DbHelper(Host.start());
		helper.insertBench();
		Cursor rows = helper.select();
		// Every row of every insert round is kept: MAX_ROUNDS times MAX_RECORDS.
		assertEquals(DbHelper.MAX_ROUNDS * DbHelper.MAX_RECORDS, rows.getCount());
		rows.close();
		helper.close();
	}

	@Test
	public void scoreRowMadeFromTheHeaderRowIsWhite() {
		MainActivity main = Host.start();
		main.findViewById(R.id.scoreDetail).performClick();
		Host.run(100);
		ListView list = (ListView) main.findViewById(R.id.lvScoreDetail);
		// Row 1 is made by reusing the header row as convertView; the adapter must still give it a
		// white background.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals(Color.WHITE, ((ColorDrawable) row.findViewById(R.id.scoreItem).getBackground()).getColor());
	}

	private static Thread benchThread() {
		// The bench thread is found by the class name suffix of the running threads.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getName().endsWith("BenchmarkFragment$BenchThread"))
				return thread;
		return null;
	}

	/** Stops the run while the engine measures the CPU: the screen must return at once. */
	private static void stopInEngine(Runnable stop) throws InterruptedException {
		Host.runUntil(() -> {
			Thread thread = benchThread();
			// Waits until the bench thread's stack shows "get_cpu", that is, until it is inside
			// the CPU measurement.
			return thread != null && Arrays.toString(thread.getStackTrace()).contains("get_cpu");
		}, 10000);
		Thread thread = benchThread();
		stop.run();
		// inBenching must be false right after the stop, before the thread ends; the thread then
		// gets up to 30 s to finish.
		assertFalse(Global.inBenching);
		thread.join(30000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void stopMidRunLeavesEarlierScore() throws Exception {
		// One day back, so the time line uses benchyestoday.
		long time = System.currentTimeMillis() - 24 * 3600 * 1000L;
		RuntimeEnvironment.getApplication().getSharedPreferences("lastscore", 0).edit()
				.putInt("cpuInt", 500).putInt("db", 300).putLong("time", time).commit();
		MainActivity main = Host.start();
		assertEquals(main.getString(R.string.score, 800), text(main, R.id.txtLastScore));
		assertEquals(lastTime(main, R.string.benchyestoday, time), text(main, R.id.txtLastBenchTime));

		main.findViewById(R.id.btnstart).performClick();
		// The detail is open when the stop comes, and the stop must close it.
		main.findViewById(R.id.scoreDetail).performClick();
		stopInEngine(() -> main.findViewById(R.id.btnstart).performClick());
		assertNull(main.findViewById(R.id.lvScoreDetail));
		assertEquals(main.getString(R.string.start), text(main, R.id.btnstart));
		assertFalse(main.findViewById(R.id.pnlProgress).isShown());

		main.findViewById(R.id.btnstart).performClick();
		// A pause stops the run the same way the button does.
		stopInEngine(() -> instrumentation.callActivityOnPause(main));
		instrumentation.callActivityOnResume(main);
		Host.run(300);
		// No OpenGL step was started after the resume, so the stopped run did not go on.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertEquals(main.getString(R.string.score, 800), text(main, R.id.txtLastScore));
		// Header, 500 for the CPU integer case, six zeros, 300 for SQLite and the total 800; with
		// no screen level there is no level row, unlike the full run.
		assertEquals(Arrays.asList(main.getString(R.string.score2), "500", "0", "0", "0", "0", "0", "0", "300", "800"),
				detailScores(main));
	}
}
