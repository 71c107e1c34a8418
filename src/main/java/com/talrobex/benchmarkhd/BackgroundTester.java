/*
 * stop() is called from a different thread than run(). The volatile flag makes the request visible
 * there, but it is checked only between rounds, so a round in progress still finishes.
 */
package com.talrobex.benchmarkhd;

import android.content.Intent;
import android.util.Log;

/**
 * A benchmark step that runs its rounds off the UI thread: it waits sleepBeforeStart(), runs
 * oneRound() mRound times with sleepBetweenRound() between them, then saveResult() fills intent.
 */
public abstract class BackgroundTester {
	/** Rounds per run; set here, before a subclass constructor sizes its arrays by it. */
	protected int mRound = 1;
	/** The round under way, from mRound down to 1; each round ends with decreaseCounter(). */
	protected int mNow;
	protected Intent intent = new Intent();
	private volatile boolean mStopped = false;

	protected abstract String getTag();

	protected abstract int sleepBeforeStart();

	protected abstract int sleepBetweenRound();

	protected abstract void oneRound();

	protected abstract boolean saveResult();

	protected void decreaseCounter() {
		mNow--;
	}

	/**
	 * Runs every round on the calling thread. Returns false when stopped before the result was
	 * saved.
	 */
	public boolean run() {
		mNow = mRound;
		sleep(sleepBeforeStart());
		// oneRound() must call decreaseCounter(); a round that never does keeps the loop going
		// until stop().
		while (mNow > 0 && !mStopped) {
			oneRound();
			// No pause follows the last round: with mRound 3, rounds run at mNow 3, 2 and 1, with
			// only two pauses between them.
			if (mNow > 0)
				sleep(sleepBetweenRound());
		}
		// A stop during the final round still discards the result, because the flag is checked
		// before saveResult().
		if (mStopped) {
			Log.i(getTag(), "stopped");
			return false;
		}
		return saveResult();
	}

	/** Ends the run before its next round. */
	public void stop() {
		mStopped = true;
	}

	private void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
