/*
 * Exercises the native score engine through HardwareJNILib's static calls, after checking that it
 * was loaded and pointing its working folder at the app's files folder before each test. Because
 * set_path is shared engine state, the storage test puts it back once it has tried the missing
 * folder.
 */
package com.qihoo360.mobilesafe.bench.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talrobex.benchmarkhd.MainActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's rules through HardwareJNILib, called as the testers call it. */
@RunWith(RobolectricTestRunner.class)
public class ScoreEngineTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		assertTrue(MainActivity.gLoadEngine);
		HardwareJNILib.set_path(context.getFilesDir().getPath());
	}

	@Test
	public void cpuCountIsTheMachines() {
		assertEquals(Runtime.getRuntime().availableProcessors(), HardwareJNILib.getCpuCount());
	}

	@Test
	public void cpuScoreIsTheWorkOfAllThreadsPerSecond() {
		// each thread does the same work: two threads score twice one's, over the time they take
		long start = System.nanoTime();
		long one = HardwareJNILib.getCPU(1, 2, 1);
		long between = System.nanoTime();
		long two = HardwareJNILib.getCPU(1, 2, 2);
		// The expected ratio is 2 × one call's time ÷ the two-thread call's time: a 1 s single run
		// and a 1 s two-thread run give 2, and a 2 s two-thread run gives 1; anything within 10%
		// either way passes.
		double expected = 2.0 * (between - start) / (System.nanoTime() - between);
		assertEquals(expected, (double) two / one, expected * 0.1);
	}

	@Test
	public void stopEndsTheRunningCallAndTheNextRunsNormally() throws Exception {
		long[] score = { -1 };
		// Starts a long run on its own thread; stop is then called from this thread while that run
		// is still going.
		Thread call = new Thread(() -> score[0] = HardwareJNILib.getCPU(1, 100, 1));
		call.start();
		Thread.sleep(200);
		HardwareJNILib.stop();
		call.join(1000);
		assertFalse(call.isAlive());
		// The stopped call returns 0 rather than a partial score.
		assertEquals(0, score[0]);
		assertTrue(HardwareJNILib.getCPU(1, 1, 1) > 0);
	}

	@Test
	public void storageScoresAndTheMissingFolder() {
		File card = new File(System.getenv("EXTERNAL_STORAGE"));
		HashSet<String> files = new HashSet<>(Arrays.asList(card.list()));
		assertTrue(HardwareJNILib.get_sd(context) > 0);
		// get_sd must leave the storage folder's names as they were.
		assertEquals(files, new HashSet<>(Arrays.asList(card.list())));
		HardwareJNILib.set_path(new File(card, "missing").getPath());
		assertEquals(-1, HardwareJNILib.get_rom());
		HardwareJNILib.set_path(context.getFilesDir().getPath());
		assertTrue(HardwareJNILib.get_rom() > 0);
	}
}
