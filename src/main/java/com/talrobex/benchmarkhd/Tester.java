/*
 * Declares the same timing and round hooks as BackgroundTester, but as an Activity with no run
 * loop of its own.
 */
package com.talrobex.benchmarkhd;

import android.app.Activity;

/**
 * A benchmark step that runs as its own screen and hands its score back as the activity result.
 */
public abstract class Tester extends Activity {
	protected abstract String getTag();

	protected abstract int sleepBeforeStart();

	protected abstract int sleepBetweenRound();

	protected abstract void oneRound();
}
