/*
 * Runs the charge-history screen against ChargeHistoryServer on a loopback port, with the Uuzu
 * history address repointed at it before each test. The orders file gives uid u1 twenty-one orders
 * and u9 one, so a first page of twenty leaves exactly one order for the second page. A request is
 * made during setup or a footer click, and its result reaches the screen once the main looper is
 * idled.
 */
package com.obsatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.obsatix.android.util.Uuzu;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.ChargeHistoryServer;

@RunWith(RobolectricTestRunner.class)
public class ChargeHistoryActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ChargeHistoryServer server;

	@Before
	public void setUp() throws Exception {
		// the request runs as it is asked for; its answer waits on the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// UTC pins the time column, so epoch seconds format the same on every machine.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// This u9 order exercises the server's uid filter; it must never show for u1.
		StringBuilder orders = new StringBuilder("u9\tacc9\t1400000000\tX1\t1\t支付宝\t5\t50\n");
		// Order i gets oid Oi, time 1400000000+i, money i and u_money 10*i, so O1 is listed first
		// with money 1.
		for (int i = 1; i <= 21; i++) {
			orders.append("u1\tacc\t").append(1400000000 + i).append("\tO").append(i).append("\t1\t支付宝\t").append(i).append("\t").append(10 * i).append('\n');
		}
		Path file = folder.newFile("orders.txt").toPath();
		Files.write(file, orders.toString().getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the system pick a free port, which port() then reports.
		server = new ChargeHistoryServer(0, file);
		Uuzu.getInstance().chargeHistoryUrl = "http://127.0.0.1:" + server.port() + "/order/history";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(ChargeHistoryActivity activity, View item, String id) {
		return ((TextView) item.findViewById(activity.findId(id, "id"))).getText().toString();
	}

	private static void clickFooter(ChargeHistoryActivity activity) {
		// With a footer view added, the list's own adapter puts the footer at position
		// adapter.getCount(); clicking it asks for the next page.
		activity.listview.getAdapter().getView(activity.adapter.getCount(), null, activity.listview).performClick();
		// Delivers the queued answer so the adapter and toast update before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsPagesOfOrdersUntilTheLastOne() {
		BBSActivityTest.saveUser("u1", "", "", "");
		ChargeHistoryActivity activity = Robolectric.buildActivity(ChargeHistoryActivity.class).setup().get();
		// The first page holds twenty of u1's twenty-one orders.
		assertEquals(20, activity.adapter.getCount());
		View first = activity.adapter.getView(0, null, activity.listview);
		assertEquals("订单号:O1", text(activity, first, "orderId"));
		assertEquals("充值成功", text(activity, first, "status"));
		assertEquals("金额:1", text(activity, first, "money"));
		assertEquals("支付宝", text(activity, first, "type"));
		assertEquals("2014-05-13 16:53:21", text(activity, first, "time"));
		Spanned orderId = (Spanned) ((TextView) first.findViewById(activity.findId("orderId", "id"))).getText();
		// The label part of the order-id text, its first four characters, is drawn in the hint
		// colour.
		assertEquals(activity.getColor(activity.findId("hint", "color")), orderId.getSpans(0, 4, ForegroundColorSpan.class)[0].getForegroundColor());

		clickFooter(activity);
		// The second page adds only O21.
		assertEquals(21, activity.adapter.getCount());
		assertEquals("获取数据成功", ShadowToast.getTextOfLatestToast());
		clickFooter(activity);
		// The server answers page 3 with page 2 again, yet the count stays at 21 and the toast
		// reports the end.
		assertEquals(21, activity.adapter.getCount());
		assertEquals("已经到最后一条充值记录了", ShadowToast.getTextOfLatestToast());

		// The back button finishes the screen.
		activity.findViewById(activity.findId("back", "id")).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void saysWhenTheAnswerHoldsNoOrders() {
		// status other than 0: the service asks for a uid
		BBSActivityTest.saveUser("", "", "", "");
		// The empty uid is still sent as uid=, which the server treats like a missing one.
		Robolectric.buildActivity(ChargeHistoryActivity.class).setup();
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());

		BBSActivityTest.saveUser("u2", "", "", "");
		// u2 has no orders, so the server answers status 0 with an empty orders array.
		Robolectric.buildActivity(ChargeHistoryActivity.class).setup();
		assertEquals("没有找到您的充值记录", ShadowToast.getTextOfLatestToast());

		// no service listening
		server.stop();
		// Connection refused makes AsyncUuzuRunner return null, shown the same as a failed status.
		Robolectric.buildActivity(ChargeHistoryActivity.class).setup();
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
	}
}
