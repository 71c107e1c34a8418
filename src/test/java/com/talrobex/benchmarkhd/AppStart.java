/*
 * A single Robolectric run of the app's first screen for a person to look at. It uses native
 * graphics so that drawing gives real pixels, on a landscape 1280 × 800 dp extra-large mdpi
 * screen. It asserts nothing; its output is the PNG and the printed texts.
 */
package com.talrobex.benchmarkhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrobex.rankserver.RankServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the host's part only. Starts the stand-in rank server, launches the launcher activity
 * (ApplicationEx, then MainActivity) with its looper running a few seconds, saves a screenshot of
 * the window to target/start.png and prints the texts on screen. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class AppStart {
	@Test
	public void start() throws Exception {
		// The server is started before the activity so that requests at launch find it; the
		// finally block stops it even when a later step throws.
		RankServer.start();
		try {
			Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Thirty steps of 100 ms simulated idle plus 100 ms real sleep give about 3 s of each,
			// so background threads can post results that the looper then runs.
			for (int i = 0; i < 30; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(100);
			}
			View root = activity.getWindow().getDecorView();
			// createBitmap throws if the decor view still has zero width or height.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: " + png.getAbsolutePath());
			System.out.println("Texts on screen:");
			printTexts(root);
		} finally {
			RankServer.stop();
		}
	}

	/**
	 * Walks the views depth-first, skipping any view that is not shown together with all its
	 * children, and skipping lines with empty text.
	 */
	private static void printTexts(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				printTexts(group.getChildAt(i));
		}
	}
}
