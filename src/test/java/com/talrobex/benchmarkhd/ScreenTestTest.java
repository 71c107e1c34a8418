/*
 * Opens ScreenTest from the main screen's menu and walks through its stages by tapping the middle
 * of the decor view. The order is six color panels, a gray hint, the gray panel, a multi-touch
 * hint, the multi-touch view, and a last tap that finishes the activity.
 */
package com.talrobex.benchmarkhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenTestTest {
	@Rule
	public final ExternalResource server = Host.rankServer();

	/** Taps the middle of the screen as a finger would: the panel on top there takes it. */
	@Test
	public void tapsStepThroughThePanelsAndTheEleventhCloses() {
		MainActivity main = Host.start();
		shadowOf(main).clickMenuItem(R.id.menuScreenTest);
		// Built from the intent the menu item started, so it receives whatever extras MainActivity
		// put there.
		ScreenTest test = Robolectric.buildActivity(ScreenTest.class, shadowOf(main).getNextStartedActivity()).setup().get();
		View screen = test.getWindow().getDecorView();
		int[] colors = { Color.BLUE, Color.RED, Color.GREEN, Color.GRAY, Color.WHITE, Color.BLACK };
		// Taps one to six each show the next color, in this order.
		for (int color : colors) {
			tap(screen);
			assertEquals(color, ((ColorDrawable) test.findViewById(R.id.colorPanel).getBackground()).getColor());
		}
		// The seventh tap hides the color panel and shows the gray hint.
		tap(screen);
		assertFalse(test.findViewById(R.id.colorPanel).isShown());
		assertTrue(test.findViewById(R.id.grayhint).isShown());
		tap(screen);
		assertTrue(test.findViewById(R.id.grayPanel).isShown());
		tap(screen);
		assertTrue(test.findViewById(R.id.mtHint).isShown());
		tap(screen);
		assertTrue(test.findViewById(R.id.multitouch).isShown());
		// After ten taps the activity is still open; the eleventh finishes it.
		assertFalse(test.isFinishing());
		tap(screen);
		assertTrue(test.isFinishing());
	}

	private static void tap(View screen) {
		long t = SystemClock.uptimeMillis();
		// The center of the decor view, for example (240, 400) on a 480 by 800 window.
		float x = screen.getWidth() / 2f, y = screen.getHeight() / 2f;
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at one point, 10 ms apart, make a single tap; Host.run(20) then lets posted
		// work take effect before the next check.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		Host.run(20);
	}
}
