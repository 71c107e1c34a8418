/*
 * Robolectric tests of the two market pages inside the information tab and of the product detail
 * pane they open. The information tab is opened first through
 * InformationFragmentTest.openInformation, and market then switches the pager to the phone page
 * (1) or the pad page (2). Clicking a market row fills the detail pane. Its purchase button and
 * its image start PhoneWebViewActivity and DeviceImageActivity, which are built from the captured
 * intents to check what they show. Failed loads are caused by stopping RankServer, and recovery is
 * checked by starting it again and clicking the refresh view.
 */
package com.talrobex.benchmarkhd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrobex.benchmarkhd.DeviceImageActivity;
import com.talrobex.benchmarkhd.Host;
import com.talrobex.benchmarkhd.MainActivity;
import com.talrobex.benchmarkhd.PhoneWebViewActivity;
import com.talrobex.benchmarkhd.R;
import com.talrobex.rankserver.RankServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The phone and pad markets of the information tab, a product's detail, purchase page and image. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ProductDetailFragmentTest {
	/**
	 * Each test runs inside the rank server resource from Host.rankServer, which serves the market
	 * lists, the product details and the images.
	 */
	@Rule
	public final ExternalResource server = Host.rankServer();

	/** The market list of the pager's page (1 phones, 2 pads), once the tab is shown and filled. */
	private static ListView market(MainActivity main, int page) {
		// Page 1 is opened by btnInformation and any other page by btnInformation2. The pager is
		// then given 300 ms to switch.
		main.findViewById(page == 1 ? R.id.btnInformation : R.id.btnInformation2).performClick();
		Host.run(300);
		// The pager's child at index page is taken as that page, so page 1 is its second child.
		ListView list = (ListView) ((ViewGroup) main.findViewById(R.id.pager)).getChildAt(page).findViewById(R.id.infoList);
		// The list counts as filled only once it is shown and has at least one row, with a limit
		// of 10000 ms.
		Host.runUntil(() -> list.isShown() && list.getCount() > 0, 10000);
		return list;
	}

	private static String row(ListView list, int position) {
		// The row is built fresh with a null convertView, so rows that are not on the screen can
		// be read as well.
		return InformationFragmentTest.texts(list.getAdapter().getView(position, null, list));
	}

	private static String detail(MainActivity main) {
		return InformationFragmentTest.texts(main.findViewById(R.id.informationdetail));
	}

	@Test
	public void marketsDetailPurchaseAndImage() {
		MainActivity main = Host.start();
		InformationFragmentTest.openInformation(main);
		ListView phones = market(main, 1);
		assertTrue(row(phones, 0), row(phones, 0).matches("小米 MI 3\\|价格：1999元\\|评分：\\d+\\|骁龙800.+\\|"));
		// Row 0 is clicked through its laid-out child. The detail pane loads separately, so the
		// test polls until the product's name appears in the pane's texts.
		phones.performItemClick(phones.getChildAt(0), 0, 0);
		Host.runUntil(() -> detail(main).contains("|小米 MI 3|"), 10000);
		String detail = detail(main);
		assertTrue(detail, detail.startsWith("产品详情|小米 MI 3|参考价格：1999元|"));
		assertTrue(detail, detail.contains("|主要参数|CPU核数|4核|"));

		main.findViewById(R.id.btnPurchace).performClick();
		// The purchase click only records the started intent. The activity is then built from that
		// intent, to check that the intent carries the title and the page the web view loads.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PhoneWebViewActivity.class.getName(), intent.getComponent().getClassName());
		Activity web = Robolectric.buildActivity(PhoneWebViewActivity.class, intent).setup().get();
		assertEquals("小米 MI 3", ((TextView) web.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("http://rank.example/rank/product/1.html",
				shadowOf((WebView) web.findViewById(R.id.HTTPViewer)).getLastLoadedUrl());

		// The image click must pass the image address in the "imgurl" extra, and
		// DeviceImageActivity built from that intent must show the same title.
		main.findViewById(R.id.imgDevice).performClick();
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals("http://rank.example/rank/img/MI3.png", intent.getStringExtra("imgurl"));
		Activity image = Robolectric.buildActivity(DeviceImageActivity.class, intent).setup().get();
		assertEquals("小米 MI 3", ((TextView) image.findViewById(R.id.txtTitle)).getText().toString());
		// The image loads separately, so the test polls for up to 5000 ms until the ImageView has
		// a drawable.
		Host.runUntil(() -> ((ImageView) image.findViewById(R.id.imgDevice)).getDrawable() != null, 5000);
		image.findViewById(R.id.btnReturn).performClick();
		assertTrue(image.isFinishing());

		// the pad market hides the shown product; a pad clicked there replaces it
		ListView pads = market(main, 2);
		// Switching to the pad market hides the detail pane, and texts returns "" for a view that
		// is not visible.
		assertEquals("", detail(main));
		assertTrue(row(pads, 1), row(pads, 1).startsWith("三星 Galaxy Tab S 10.5|"));
		// Position 1 of the pad list is clicked, and the new product must replace the earlier one
		// in the pane, including its own core count.
		pads.performItemClick(pads.getChildAt(1), 1, 1);
		Host.runUntil(() -> detail(main).contains("|三星 Galaxy Tab S 10.5|"), 10000);
		assertTrue(detail(main).contains("|CPU核数|8核|"));
	}

	@Test
	public void marketLoadErrorThenRefresh() {
		// The server is stopped before the app starts, so the first phone market load fails and
		// the page shows only the error message and the refresh view.
		RankServer.stop();
		MainActivity main = Host.start();
		InformationFragmentTest.openInformation(main);
		main.findViewById(R.id.btnInformation).performClick();
		ViewGroup page = (ViewGroup) ((ViewGroup) main.findViewById(R.id.pager)).getChildAt(1);
		Host.runUntil(() -> page.findViewById(R.id.refresh).isShown(), 10000);
		assertEquals("读取失败，请点击刷新重试|刷新|", InformationFragmentTest.texts(page));

		// Once the server is running again, one click on refresh must load the list, and the first
		// row must then be laid out.
		RankServer.start();
		page.findViewById(R.id.refresh).performClick();
		ListView phones = (ListView) page.findViewById(R.id.infoList);
		Host.runUntil(() -> phones.isShown() && phones.getCount() > 0, 10000);
		assertNotNull(phones.getChildAt(0));
	}

	@Test
	public void productLoadErrorOrBadNoteShowsRefreshAndRefreshLoadsAgain() throws Exception {
		MainActivity main = Host.start();
		InformationFragmentTest.openInformation(main);
		ListView phones = market(main, 1);
		// The server is stopped only after the market list has loaded, so only the product load
		// fails and the pane shows its refresh view.
		RankServer.stop();
		phones.performItemClick(phones.getChildAt(0), 0, 0);
		View detail = main.findViewById(R.id.informationdetail);
		Host.runUntil(() -> detail.findViewById(R.id.refresh) != null && detail.findViewById(R.id.refresh).isShown(), 10000);
		View refresh = detail.findViewById(R.id.refresh);
		RankServer.start();
		// The refresh view found during the failure is kept, and the reload must fill the
		// parameters section.
		refresh.performClick();
		Host.runUntil(() -> detail(main).contains("|主要参数|"), 10000);

		// A response whose note does not give parameters is fed straight to onReadParameters. The
		// parameter list must still match its adapter's count, and the refresh view stays shown.
		ProductDetailFragment.newInstance().onReadParameters(new JSONObject(
				"{\"data\":{\"ImageURL\":\"\",\"price\":\"1\",\"name\":\"x\",\"url\":\"\",\"note\":\"-\"}}"));
		ListView list = (ListView) main.findViewById(R.id.lvParameters);
		assertEquals(list.getAdapter().getCount(), list.getCount());
		assertTrue(refresh.isShown());
	}
}
