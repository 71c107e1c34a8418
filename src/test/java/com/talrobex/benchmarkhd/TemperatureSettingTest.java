/*
 * Checks the temperature line on the main screen against battery broadcasts and the threshold
 * setting. Below the threshold the line shows tempnormal with whole degrees and the warning image
 * is hidden; at or above it, it shows temphigh and the image appears. The second half edits the
 * bat_temperature preference in talrobexSetting and checks that the dialog's OK button rejects bad
 * input. It then checks that the new threshold applies to the main screen without a new broadcast.
 */
package com.talrobex.benchmarkhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TemperatureSettingTest {
	@Rule
	public final ExternalResource server = Host.rankServer();

	private static void battery(MainActivity main, int tenthsOfDegree) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		// EXTRA_TEMPERATURE is in tenths of a degree, so 440 shows as 44.
		intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree);
		intent.putExtra(BatteryManager.EXTRA_LEVEL, 50);
		intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
		main.sendBroadcast(intent);
		Host.run(100);
	}

	private static void assertLine(MainActivity main, boolean high, int degrees) {
		// The same format argument, whole degrees, is used by both strings.
		assertEquals(main.getString(high ? R.string.temphigh : R.string.tempnormal, degrees),
				((TextView) main.findViewById(R.id.txtTemperature)).getText().toString());
		assertEquals(high, main.findViewById(R.id.imgTemperature).getVisibility() == View.VISIBLE);
	}

	@Test
	public void temperatureLineFollowsBatteryAndThreshold() {
		MainActivity main = Host.start();
		battery(main, 440);
		assertLine(main, false, 44);
		// The default threshold is 45 and is inclusive: 44 is normal and 45 is high.
		battery(main, 450);
		assertLine(main, true, 45);
		battery(main, 390);
		assertLine(main, false, 39);

		shadowOf(main).clickMenuItem(R.id.menuSetting);
		talrobexSetting setting = Robolectric.buildActivity(talrobexSetting.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		PreferenceFragment prefs = (PreferenceFragment) setting.getFragmentManager().findFragmentById(android.R.id.content);
		EditTextPreference threshold = (EditTextPreference) prefs.findPreference("bat_temperature");
		// The summary shows the default threshold, 45.
		assertEquals(setting.getString(R.string.setting_current_temperature_threshold, "45"), threshold.getSummary());
		// Clicking the first row of the preference list opens the threshold's edit dialog.
		shadowOf((ListView) prefs.getView().findViewById(android.R.id.list)).performItemClick(0);
		Button ok = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
		// 0, 100 and non-numeric text all disable OK, so both 0 and 100 lie outside the accepted
		// range.
		for (String text : new String[] { "0", "100", "abc" }) {
			threshold.getEditText().setText(text);
			assertFalse(text, ok.isEnabled());
		}
		threshold.getEditText().setText("39");
		assertTrue(ok.isEnabled());
		ok.performClick();
		Host.run(100);
		assertEquals(setting.getString(R.string.setting_current_temperature_threshold, "39"), threshold.getSummary());
		// After saving 39, the last reading of 39 now counts as high without a new broadcast.
		assertLine(main, true, 39);
		battery(main, 380);
		assertLine(main, false, 38);
	}
}
