/*
 * Robolectric tests of the rank tab: the hot rank bars, the pad, phone and similar-device lists,
 * the PK comparison and the device detail pane, all loaded from RankServer. openRank starts the
 * app with a score made of nine equal parts and opens the tab on the hot rank. tab switches pages
 * and waits for a list to fill, and rows flattens a list into " | "-joined strings through texts.
 * Tests change the server by editing its static records, changing its secret or stopping it. They
 * also write to the shared static Global fields (score, corenumber, hotRankList), so every value a
 * test depends on is set inside that test.
 */
package com.talrobex.benchmarkhd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.mobilesafe.bench.utility.Base64;
import com.qihoo360.mobilesafe.bench.utility.HardwareJNILib;
import com.talrobex.benchmarkhd.DeviceImageActivity;
import com.talrobex.benchmarkhd.Host;
import com.talrobex.benchmarkhd.MainActivity;
import com.talrobex.benchmarkhd.R;
import com.talrobex.benchmarkhd.utils.Global;
import com.talrobex.rankserver.RankServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The rank tab (job 8) against the stand-in rank server: hot rank, lists, similar devices, PK, device detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class RankFragmentTest {
	/**
	 * Indexes of the rank pager's pages, with 0 being the hot rank. Passing any page of 0 or less
	 * to tab only clicks the button and does not wait for a list.
	 */
	private static final int PAD = 1, PHONE = 2, LIKE = 3;
	private MainActivity main;

	@Rule
	public final ExternalResource server = Host.rankServer();

	@Test
	public void hotRankBarsGrowToTheirTotals() {
		// With no score, ten bars are drawn, each with a name and a score no higher than the bar
		// before it, and the eleventh bar, scoreBar11, stays hidden.
		openRank(0);
		for (int i = 0; i < 10; i++) {
			assertFalse(bar(i, R.id.txtName).isEmpty());
			assertTrue(i == 0 || score(bar(i - 1, R.id.txtScore)) >= score(bar(i, R.id.txtScore)));
		}
		assertFalse(main.findViewById(R.id.scoreBar11).isShown());
		final List<Integer> seen = new ArrayList<Integer>();
		// A watcher on the first bar's score records every value the bar shows while it grows
		// after a refresh.
		TextView first = (TextView) main.findViewById(R.id.scoreBar1).findViewById(R.id.txtScore);
		first.addTextChangedListener(new android.text.TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void onTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void afterTextChanged(android.text.Editable s) {
				seen.add(score(s.toString()));
			}
		});
		refresh();
		// The test waits until more than 20 values have been recorded, then allows 200 ms for the
		// growth to end. Values must never fall, the first must be under a tenth of the last, and
		// the last must be the text the bar ends on.
		Host.runUntil(() -> seen.size() > 20, 10000);
		Host.run(200);
		for (int i = 1; i < seen.size(); i++)
			assertTrue(seen.toString(), seen.get(i) >= seen.get(i - 1));
		assertTrue(seen.toString(), seen.get(0) < seen.get(seen.size() - 1) / 10);
		assertEquals(score(first.getText().toString()), (int) seen.get(seen.size() - 1));
	}

	@Test
	public void hotRankFromServerChangesWithPostedScoresElseRaw() {
		// The model is set before start. With 1000 per part, the bar for this device shows the
		// total of 9000 and the eleventh bar is shown.
		ShadowBuild.setModel("MI PAD");
		openRank(1000);
		assertTrue(main.findViewById(R.id.scoreBar11).isShown());
		assertEquals(main.getString(R.string.score, 9000), findBar(main.getString(R.string.imhere)));
		int seed = score(findBar("小米 MI PAD"));
		// Opening the pad list posts this device's score, so the server's hot rank value for this
		// model changes from the seed.
		tab(R.id.btnPadList, PAD);
		tab(R.id.btnHot, 0);
		refresh();
		Host.runUntil(() -> score(findBar("小米 MI PAD")) < seed, 10000);
		// With the server stopped, a refresh must fall back to showing the seed value again.
		RankServer.stop();
		refresh();
		Host.runUntil(() -> score(findBar("小米 MI PAD")) == seed, 10000);
	}

	@Test
	public void phoneAndPadListsMoveThePosterOnANewScore() {
		openRank(1000);
		tab(R.id.btnPhoneList, PHONE);
		List<String> phones = rows(PHONE);
		// Row 0 of the phone list is the top-ten header. On the pad list, index 11 is the header
		// for the devices around this one, coming after the top header and ten rows.
		assertEquals(main.getString(R.string.top, 10), phones.get(0));
		assertTrue(phones.get(1), phones.get(1).startsWith("Galaxy S5"));
		tab(R.id.btnPadList, PAD);
		List<String> pads = rows(PAD);
		assertTrue(pads.get(1), pads.get(1).startsWith("MI PAD"));
		assertEquals(main.getString(R.string.around), pads.get(11));
		int before = myRank(pads);
		assertTrue(before < Integer.MAX_VALUE);
		// Raising every part to 1500 and refreshing posts a higher score, so this device's rank
		// among the rows around it must become smaller.
		score(1500);
		refresh();
		Host.runUntil(() -> myRank(rows(PAD)) < before, 10000);
	}

	@Test
	public void similarDevicesHaveThePostersCoresAndMoveOnANewScore() {
		openRank(500);
		// The core count is set after openRank and before the similar-devices tab opens, so the
		// list is requested for 2 cores.
		Global.corenumber = 2;
		tab(R.id.btnLike, LIKE);
		List<String> like = rows(LIKE);
		Set<String> names = new HashSet<String>();
		for (String row : like.subList(1, like.indexOf(main.getString(R.string.around))))
			names.add(row.replaceFirst("^\\d+\\. \\| ", "").split(" \\| ")[0]);
		assertEquals(new HashSet<String>(Arrays.asList("K900", "Nexus 10", "MeMO Pad FHD 10", "Galaxy Tab 3 10.1",
				main.getString(R.string.imhere))), names);
		int before = myRank(like);
		assertTrue(before < Integer.MAX_VALUE);
		score(1000);
		refresh();
		Host.runUntil(() -> myRank(rows(LIKE)) < before, 10000);
	}

	@Test
	public void hotRankOfZeroScoresAndOfNoModelsDrawsWithoutFailing() {
		// Every field whose key contains "point" is set to 0 in the server's records, so the first
		// hot bar must show a score of 0.
		for (Map<String, Object> r : records())
			r.replaceAll((key, value) -> key.contains("point") ? 0L : value);
		openRank(0);
		assertEquals(main.getString(R.string.score, 0), bar(0, R.id.txtScore));
		// With the records cleared, a refresh empties Global.hotRankList. The pad list is opened
		// without waiting, and the hot page must then draw without showing its info panel.
		records().clear();
		refresh();
		Host.runUntil(() -> Global.hotRankList.isEmpty(), 10000);
		tab(R.id.btnPadList, -1);
		tab(R.id.btnHot, 0);
		assertFalse(text(page(0), R.id.txtInfo), page(0).findViewById(R.id.pnlInfo).isShown());
	}

	@Test
	public void similarDeviceRowsDrawWithoutAFrequencyAndOnARecycledHeader() {
		// Every record loses its cpu_frequency before the app starts, so the similar-device rows
		// are drawn without it.
		for (Map<String, Object> r : records())
			r.remove("cpu_frequency");
		openRank(500);
		Global.corenumber = 2;
		tab(R.id.btnLike, LIKE);
		ListView list = list(LIKE);
		View header = list.getAdapter().getView(rows(LIKE).indexOf(main.getString(R.string.around)), null, list);
		// Passing the around header as convertView for row 1 must give the same texts as building
		// row 1 from nothing.
		assertEquals(texts(list.getAdapter().getView(1, null, list)), texts(list.getAdapter().getView(1, header, list)));
	}

	@Test
	public void listsAndSimilarDevicesPostTheManufacturer() {
		ShadowBuild.setManufacturer("Xiaomi");
		ShadowBuild.setModel("MI PAD");
		openRank(1000);
		tab(R.id.btnPadList, PAD);
		// Opening the pad list posts the manufacturer. It is then blanked in the server's record,
		// so it appears again only if opening the similar-devices list posts it as well.
		assertEquals("Xiaomi", poster().get("manufacturer"));
		poster().put("manufacturer", "");
		tab(R.id.btnLike, LIKE);
		assertEquals("Xiaomi", poster().get("manufacturer"));
	}

	@Test
	public void wrongTokenEndsInLoadErrorAndRefreshLoadsAgain() {
		openRank(0);
		// Once the server's secret no longer matches the app's, the phone list load fails and its
		// page shows the load error.
		RankServer.setSecret("another");
		tab(R.id.btnPhoneList, -1);
		Host.runUntil(() -> main.getString(R.string.loaderror).equals(text(page(PHONE), R.id.txtInfo)), 10000);
		// The matching secret is restored before the retry, so one click on refresh must fill the
		// list again.
		RankServer.setSecret("talrobex-benchmarkhd");
		View retry = page(PHONE).findViewById(R.id.refresh);
		assertTrue(retry.isShown());
		retry.performClick();
		Host.runUntil(() -> list(PHONE).getAdapter().getCount() > 1, 10000);
	}

	@Test
	public void pkComparesWithAListedDevice() {
		ShadowBuild.setModel("Nexus 7");
		openRank(0);
		tab(R.id.btnPadList, PAD);
		// Without a score, the compare button only shows the noscore toast.
		row(PAD, 1).findViewById(R.id.btnCompare).performClick();
		assertEquals(main.getString(R.string.noscore), ShadowToast.getTextOfLatestToast());
		// At 5000 per part, this device has to reach rank 1 before the row at index 2 is compared.
		score(5000);
		refresh();
		Host.runUntil(() -> myRank(rows(PAD)) == 1, 10000);
		String other = rows(PAD).get(2);
		row(PAD, 2).findViewById(R.id.btnCompare).performClick();
		// Row 0 of the comparison names its columns. Row 1 is the integer CPU score, 5000, and row
		// 10 is the total, 45000 (nine times 5000). The other device's total must also appear in
		// its list row.
		List<String> pk = pk();
		assertEquals(Arrays.asList(main.getString(R.string.item), main.getString(R.string.myscore),
				main.getString(R.string.otherscore)), Arrays.asList(pk.get(0).split(" \\| ")));
		assertTrue(pk.get(1).startsWith(main.getString(R.string.benchcpuint) + " | 5000 | "));
		assertTrue(pk.get(10).startsWith(main.getString(R.string.benchtotal) + " | 45000 | "));
		assertTrue(other.contains(" | " + pk.get(10).split(" \\| ")[2] + " | "));
		assertEquals("MI PAD", text(detail(), R.id.otherscore));
		assertEquals(main.getString(R.string.benchhigh, "Nexus 7 (2013)", 9, "MI PAD"), text(detail(), R.id.txtHint));
		// The score is lowered without a refresh, so comparing with row 5 must switch the hint to
		// the benchlow message and the other column to that row's name.
		score(1);
		String name = rows(PAD).get(5).split(" \\| ")[1];
		row(PAD, 5).findViewById(R.id.btnCompare).performClick();
		Host.runUntil(() -> text(detail(), R.id.txtHint).equals(main.getString(R.string.benchlow, "Nexus 7 (2013)", name)),
				10000);
		assertEquals(name, text(detail(), R.id.otherscore));
	}

	@Test
	public void pkLoadErrorAfterACompareShowsTheHintAndRefreshLoadsAgain() {
		openRank(1000);
		tab(R.id.btnPadList, PAD);
		// A first comparison has to load before the secret is changed. The load error is then
		// shown after a comparison has already filled the pane.
		row(PAD, 1).findViewById(R.id.btnCompare).performClick();
		pk();
		RankServer.setSecret("another");
		row(PAD, 2).findViewById(R.id.btnCompare).performClick();
		Host.runUntil(() -> main.getString(R.string.loaderror).equals(text(detail(), R.id.txtInfo))
				&& detail().findViewById(R.id.txtInfo).isShown(), 10000);
		// While the error is shown the comparison list is hidden, and the refresh view must bring
		// it back once the secret matches again.
		assertFalse(detail().findViewById(R.id.lvCompare).isShown());
		RankServer.setSecret("talrobex-benchmarkhd");
		detail().findViewById(R.id.refresh).performClick();
		Host.runUntil(() -> detail().findViewById(R.id.lvCompare).isShown(), 10000);
	}

	@Test
	public void pkRowMadeFromTheHeaderRowShowsItsDevices() {
		openRank(1000);
		tab(R.id.btnPadList, PAD);
		row(PAD, 1).findViewById(R.id.btnCompare).performClick();
		String cpu = pk().get(1);
		// A comparison row has five fields, so the leading " | " that texts adds has to be cut off
		// with substring(3).
		assertEquals(5, cpu.split(" \\| ").length);
		ListView list = (ListView) detail().findViewById(R.id.lvCompare);
		// The header row is passed as convertView for row 1 and must give the same texts as the
		// row loaded on its own.
		assertEquals(cpu, texts(list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list)).substring(3));
	}

	@Test
	public void deviceDetailListsTheServersParameters() {
		openRank(0);
		tab(R.id.btnPadList, PAD);
		// Row 1 of the pad list opens the device detail. Parameters are read once loaded, and the
		// image click must pass the image address and the device name in its extras.
		row(PAD, 1).findViewById(R.id.btnViewDetail).performClick();
		List<String> params = params();
		assertEquals("小米 MI PAD", text(detail(), R.id.txtDevice));
		assertEquals(main.getString(R.string.price, "1499元"), text(detail(), R.id.txtPrice));
		assertTrue(params.contains(main.getString(R.string.hwinfo_cpu) + " | NVIDIA Tegra K1 4核 2.2GHz"));
		assertTrue(params.contains(main.getString(R.string.hwinfo_camera) + " | 后置摄像头 800万像素"));
		assertTrue(params.contains(main.getString(R.string.hwinfo_system) + " | Android 4.3"));

		detail().findViewById(R.id.imgDevice).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DeviceImageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://rank.example/rank/img/MIPAD.png", intent.getStringExtra("imgurl"));
		assertEquals("小米 MI PAD", intent.getStringExtra("modal"));
	}

	@Test
	public void deviceDetailLeavesOutMissingParametersAndUnknownModels() {
		openRank(5000);
		tab(R.id.btnPadList, PAD);
		// Row 8's detail lacks camera data, so no parameter row may start with the camera label.
		row(PAD, 8).findViewById(R.id.btnViewDetail).performClick();
		List<String> params = params();
		assertEquals("亚马逊 Kindle Fire HDX 7", text(detail(), R.id.txtDevice));
		assertTrue(params.toString(), params.contains(main.getString(R.string.hwinfo_cpu) + " | 骁龙800 MSM8974 4核 2.2GHz"));
		for (String param : params)
			assertFalse(param.startsWith(main.getString(R.string.hwinfo_camera)));
		// Row 1's model has no detail on the server, so the pane shows nodetail and hides the
		// parameter list.
		row(PAD, 1).findViewById(R.id.btnViewDetail).performClick();
		Host.runUntil(() -> main.getString(R.string.nodetail).equals(text(detail(), R.id.txtInfo)), 10000);
		assertFalse(detail().findViewById(R.id.lvParameters).isShown());
	}

	@Test
	public void deviceDetailRefreshAfterALoadErrorLoadsAgain() {
		openRank(0);
		tab(R.id.btnPadList, PAD);
		// The secret is changed before the detail is opened, so its first load fails. params()
		// waits until the reload after refresh has filled the list.
		RankServer.setSecret("another");
		row(PAD, 1).findViewById(R.id.btnViewDetail).performClick();
		Host.runUntil(() -> main.getString(R.string.loaderror).equals(text(detail(), R.id.txtInfo)), 10000);
		RankServer.setSecret("talrobex-benchmarkhd");
		detail().findViewById(R.id.refresh).performClick();
		assertFalse(params().isEmpty());
	}

	/** The stand-in server's records. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> records() {
		// This is the server's live static list, so changes made through it alter every later
		// response within the test.
		return (List<Map<String, Object>>) ReflectionHelpers.getStaticField(RankServer.class, "records");
	}

	/** The server's record of what this device posted. */
	private Map<String, Object> poster() {
		// Records are matched by the same MD5 of the phone id that the app posts. The result is
		// null if this device has posted nothing.
		String mid = Base64.MD5(HardwareJNILib.getPhoneID(main).getBytes());
		for (Map<String, Object> r : records()) {
			if (r.get("mid").equals(mid))
				return r;
		}
		return null;
	}

	/** Starts the app with a score of nine equal parts (0: none) and opens the rank tab on the hot rank. */
	private void openRank(int part) {
		// The score is set after the app starts and before the rank tab opens, so the first hot
		// rank already uses it.
		main = Host.start();
		score(part);
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		// The menu is the activity's android.R.id.list, and the rank tab is clicked through its
		// laid-out child at TAB_RANK.
		menu.performItemClick(menu.getChildAt(MainMenuFragment.TAB_RANK), MainMenuFragment.TAB_RANK, 0);
		// Once the hot rank list has arrived, 500 ms more lets the bars be drawn.
		Host.runUntil(() -> !Global.hotRankList.isEmpty(), 10000);
		Host.run(500);
	}

	private static void score(int part) {
		// All nine parts get the same value, so the total is nine times part; for example, 1000
		// gives 9000.
		Global.score.setCpuInt(part);
		Global.score.setCpuFloat(part);
		Global.score.setMemory(part);
		Global.score.setGraphic2d(part);
		Global.score.setGraphic3d(part);
		Global.score.setSdExt(part);
		Global.score.setSdInternal(part);
		Global.score.setDb(part);
		Global.score.setScreen(part);
	}

	private void refresh() {
		// btnFunction is the refresh action of the rank tab.
		main.findViewById(R.id.btnFunction).performClick();
	}

	/** Clicks the tab's button; waits for its list (page > 0) to fill. */
	private void tab(int button, int page) {
		main.findViewById(button).performClick();
		Host.run(300);
		// The wait needs more than one row, because a list holding only its header is not yet
		// filled.
		if (page > 0)
			Host.runUntil(() -> list(page).getAdapter().getCount() > 1, 10000);
	}

	private String bar(int index, int id) {
		// index is the bar's child index in hotBars, so 0 is the top bar.
		return text(((ViewGroup) main.findViewById(R.id.hotBars)).getChildAt(index), id);
	}

	/** The score shown in the hot bar whose name is name. */
	private String findBar(String name) {
		// Only the first 11 bars are searched. A missing name gives "", which score(String) cannot
		// parse.
		for (int i = 0; i < 11; i++) {
			if (bar(i, R.id.txtName).equals(name))
				return bar(i, R.id.txtScore);
		}
		return "";
	}

	private static int score(String text) {
		// Every non-digit is removed before parsing, so "9,000 points" gives 9000. Text with no
		// digits makes parseInt throw NumberFormatException.
		return Integer.parseInt(text.replaceAll("\\D", ""));
	}

	private static String text(View root, int id) {
		View view = root.findViewById(id);
		// A missing view reads as "", so checks on panes that are not built yet simply fail
		// instead of throwing.
		return view == null ? "" : ((TextView) view).getText().toString();
	}

	/** The rank tab's pages in the ViewPager: hot, pad list, phone list, similar devices. */
	private View page(int page) {
		// The first child of pnlRank is the pager, and its children are the pages in that order.
		return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.pnlRank)).getChildAt(0)).getChildAt(page);
	}

	private ListView list(int page) {
		// The list is always the page's second child.
		return (ListView) ((ViewGroup) page(page)).getChildAt(1);
	}

	/** The texts of each row of the page's list, as its adapter makes them. */
	private List<String> rows(int page) {
		return rows(list(page));
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Header views are skipped, and substring(3) removes the " | " that texts puts before the
		// first text.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++)
			rows.add(texts(adapter.getView(i, null, list)).substring(3));
		return rows;
	}

	private static String texts(View view) {
		// Unlike InformationFragmentTest.texts, an empty TextView adds nothing, and each text is
		// preceded by " | " rather than followed by "|".
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText().length() > 0 ? " | " + ((TextView) view).getText() : "";
		String texts = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts += texts(((ViewGroup) view).getChildAt(i));
		return texts;
	}

	/** The rank of the poster's row among the rows around it. */
	private int myRank(List<String> rows) {
		// Only the rows after the around header are searched. A row starting with a number and a
		// dot gives that number, for example "3. | ..." gives 3, while a matching row without a
		// number counts as rank 1. Integer.MAX_VALUE means this device was not found.
		for (String row : rows.subList(rows.indexOf(main.getString(R.string.around)) + 1, rows.size())) {
			if (row.contains(main.getString(R.string.imhere)))
				return row.matches("\\d+\\..*") ? Integer.parseInt(row.substring(0, row.indexOf('.'))) : 1;
		}
		return Integer.MAX_VALUE;
	}

	/** The row of the list at position (headers counted), scrolled onto the screen. */
	private View row(int page, int position) {
		ListView list = list(page);
		// The list is scrolled in 100-pixel steps, with 40 ms for each to lay out, until position
		// is on the screen. The child is then taken relative to the first visible position.
		while (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.scrollListBy(position < list.getFirstVisiblePosition() ? -100 : 100);
			Host.run(40);
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private View detail() {
		return main.findViewById(R.id.rankdetail);
	}

	/** The PK compare rows, once loaded. */
	private List<String> pk() {
		// The comparison is loaded only when its adapter holds 11 rows, the column titles and ten
		// score lines.
		Host.runUntil(() -> detail().findViewById(R.id.lvCompare) != null
				&& ((ListView) detail().findViewById(R.id.lvCompare)).getAdapter().getCount() == 11, 10000);
		return rows((ListView) detail().findViewById(R.id.lvCompare));
	}

	/** The device detail's parameter rows, once loaded. */
	private List<String> params() {
		// The parameters count as loaded only when the list exists, is shown and has more than one
		// row.
		Host.runUntil(() -> detail().findViewById(R.id.lvParameters) != null
				&& detail().findViewById(R.id.lvParameters).isShown()
				&& ((ListView) detail().findViewById(R.id.lvParameters)).getAdapter().getCount() > 1, 10000);
		return rows((ListView) detail().findViewById(R.id.lvParameters));
	}
}
