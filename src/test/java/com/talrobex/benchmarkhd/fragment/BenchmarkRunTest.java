package com.talrobex.benchmarkhd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.talrobex.benchmarkhd.Host;
import com.talrobex.benchmarkhd.MainActivity;
import com.talrobex.benchmarkhd.R;
import com.talrobex.benchmarkhd.utils.Global;
import com.talrobex.rankserver.RankServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BenchmarkRunTest {
	@Before
	public void setUp() {
		RankServer.start();
	}

	@After
	public void tearDown() {
		RankServer.stop();
	}

	@Test
	public void wholeRun() {
		MainActivity main = Host.start();
		main.findViewById(R.id.btnstart).performClick();
		assertTrue(Global.inBenching);
		Host.runUntil(() -> Global.in2DBenchMode, 30000);
		Host.runOpenGL(main, 120);
		Host.runUntil(() -> Global.in3DBenchMode, 5000);
		Host.runOpenGL(main, 60);
		Host.runUntil(() -> !Global.inBenching, 60000);
		Host.run(1000);
		System.out.println("SCORE " + Global.SCORE + " total " + Global.score.getTotalScore());
		assertEquals(120, Global.score.getGraphic2d());
		assertEquals(60, Global.score.getGraphic3d());
		assertTrue(Global.score.getCpuInt() > 0);
		System.out.println(((TextView) main.findViewById(R.id.txtLastScore)).getText() + " / "
				+ ((TextView) main.findViewById(R.id.txtAllRank)).getText() + " / "
				+ ((TextView) main.findViewById(R.id.txtDeviceRank)).getText());
	}
}
