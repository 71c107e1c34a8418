/*
 * Checks that a connectivity broadcast makes the benchmark screen fetch the world and same-model
 * percent from RankServer only once a score exists. Once a percent is shown, a later broadcast
 * with a different score leaves it as it is.
 */
package com.talrobex.benchmarkhd.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.talrobex.benchmarkhd.Host;
import com.talrobex.benchmarkhd.MainActivity;
import com.talrobex.benchmarkhd.R;
import com.talrobex.benchmarkhd.utils.Global;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The rank percent of a score (job 4): world and same model, loaded on a connection change. */
@RunWith(RobolectricTestRunner.class)
public class BenchmarkFragmentRankTest {
	@Rule
	public final ExternalResource server = Host.rankServer();

	@Test
	public void connectionChangeLoadsThePercentOnceThereIsAScore() {
		// The model is set before start so the same-model lookup asks about "MI 3".
		ShadowBuild.setModel("MI 3");
		MainActivity main = Host.start();
		TextView world = (TextView) main.findViewById(R.id.txtAllRank);
		TextView model = (TextView) main.findViewById(R.id.txtDeviceRank);
		String none = world.getText().toString();
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.run(1000);
		// With no score the broadcast changes nothing.
		assertEquals(none, world.getText().toString());
		// 27 of the seed's 43 records and 2 of its 4 MI 3 records are below 12000
		Global.score.setCpuInt(12000);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// 27 of 43 is about 62.8 percent and shows as "62", so the fraction is cut off; 2 of 4
		// gives "50".
		Host.runUntil(() -> world.getText().toString().equals(main.getString(R.string.rankpercent, "62")), 10000);
		assertEquals(main.getString(R.string.devicepercent, "50"), model.getText().toString());
		Global.score.setCpuInt(20000);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// 20000 would give a different percent, yet the text stays at "62".
		Host.run(1000);
		assertEquals(main.getString(R.string.rankpercent, "62"), world.getText().toString());
	}
}
