/*
 * Drives the goods-management screen of the 'canting' shop against the seeded server: paging the
 * on-sale list, the off-sale tab, moving goods between the two, and editing one. Both tabs hold a
 * pull-to-refresh list, and list() walks the window to the one that is shown. Every count or row
 * read first idles the main looper so that posted replies are handled. Rows are read by scrolling
 * them into view and taking the visible child, because a ListView only has children for the rows
 * on screen.
 */
package com.gallemex.yianyihuiseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gallemex.yianyihuiseller.activity.ShangpinEditActivity;
import com.gallemex.yianyihuiseller.activity.ShangpinManageActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsJobsTest extends ServerTestBase {

	@Test
	public void goodsOnSaleLoadPageByPageAndOffSaleShowInTheirTab() throws Exception {
		ShangpinManageActivity manage = openGoods();
		ListView online = list(manage);
		// The first page of on-sale goods is ten rows.
		waitFor(() -> rows(online) == 10);
		assertEquals("宫保鸡丁", name(online, 0));

		pull(manage, false);
		// A pull up adds the last three goods, 13 in all. The next pull up finds none and leaves
		// the count at 13.
		waitFor(() -> rows(online) == 13);
		assertEquals("鲜榨橙汁", name(online, 12));
		ShadowToast.reset();
		pull(manage, false);
		waitForToast("没有更多内容了");
		assertEquals(13, rows(online));

		pull(manage, true);
		// A pull down starts over at the first page.
		waitFor(() -> rows(online) == 10);

		click(manage, R.id.offline);
		ListView offline = list(manage);
		waitFor(() -> rows(offline) == 3);
		assertEquals("回锅肉", name(offline, 0));
	}

	@Test
	public void aPullDownOnAShownListThenAScrollKeepsTheList() throws Exception {
		ShangpinManageActivity manage = openGoods();
		ListView online = list(manage);
		waitFor(() -> rows(online) == 10);
		pullDownAndScroll(online);
		// On each tab the row count is expected to be unchanged after the pull down and scroll.
		waitFor(() -> rows(online) == 10);

		click(manage, R.id.offline);
		ListView offline = list(manage);
		waitFor(() -> rows(offline) == 3);
		pullDownAndScroll(offline);
		waitFor(() -> rows(offline) == 3);
	}

	@Test
	public void aFailedLoadSaysSoAndTheNextPullBringsThatPage() throws Exception {
		ShangpinManageActivity manage = openGoods();
		ListView online = list(manage);
		waitFor(() -> rows(online) == 10);
		serverDown();
		pull(manage, false);
		waitForToast("网络连接出错");
		serverUp();
		pull(manage, false);
		// The page that failed is asked for again on the next pull, so the total becomes 10 + 3.
		waitFor(() -> rows(online) == 13);

		click(manage, R.id.offline);
		ListView offline = list(manage);
		waitFor(() -> rows(offline) == 3);
		serverDown();
		ShadowToast.reset();
		pull(manage, false);
		waitForToast("网络连接出错");
		serverUp();
	}

	@Test
	public void goodsTakenOffSaleAndPutBackMoveBetweenTheLists() throws Exception {
		ShangpinManageActivity manage = openGoods();
		ListView online = list(manage);
		waitFor(() -> rows(online) == 10);

		// Row 1 goes off sale once the dialog is confirmed, and row 2, 红烧肉, moves up into its
		// place.
		row(online, 1).findViewById(R.id.shangpin_offline).performClick();
		confirm();
		waitForToast("下线成功");
		assertEquals(9, rows(online));
		assertEquals("红烧肉", name(online, 1));

		click(manage, R.id.offline);
		ListView offline = list(manage);
		// Waits for at least four rows, then settles and expects exactly four, so a late reply
		// that added a row twice would fail the test.
		waitFor(() -> rows(offline) >= 4);
		settle();
		assertEquals(4, rows(offline));
		// The good just taken off sale comes first in the off-sale list.
		assertEquals("鱼香肉丝", name(offline, 0));

		row(offline, 0).findViewById(R.id.shangpin_online).performClick();
		confirm();
		waitForToast("上线成功");
		assertEquals(3, rows(offline));

		click(manage, R.id.online);
		// Back on the on-sale tab, the wait lasts until there are ten rows again with the good put
		// back at the top.
		waitFor(() -> rows(online) == 10 && "鱼香肉丝".equals(name(online, 0)));
	}

	@Test
	public void editedNameAndPriceShowInTheList() throws Exception {
		ShangpinManageActivity manage = openGoods();
		ListView online = list(manage);
		waitFor(() -> rows(online) == 10);

		row(online, 2).findViewById(R.id.shangpin_edit).performClick();
		ShangpinEditActivity edit = next(manage, ShangpinEditActivity.class);
		assertEquals("红烧肉", ((TextView) edit.findViewById(R.id.edittext_name)).getText().toString());
		assertEquals("38", ((TextView) edit.findViewById(R.id.edittext_price)).getText().toString());

		type(edit, R.id.edittext_name, "东坡肉");
		type(edit, R.id.edittext_price, "42.5");
		click(edit, R.id.btn_save);
		waitForToast("修改成功");
		assertTrue(edit.isFinishing());

		// A pause and resume of the manage screen is what brings the edited good into the list.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(manage);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(manage);
		// The edited good is expected at the top, showing the price as typed.
		waitFor(() -> rows(online) == 10 && "东坡肉".equals(name(online, 0)));
		assertEquals("42.5", text(online, 0, R.id.shangpin_price));
	}

	@Test
	public void editStaysOpenOnMissingNameOrBadPrice() throws Exception {
		ShangpinManageActivity manage = openGoods();
		ListView online = list(manage);
		waitFor(() -> rows(online) == 10);
		row(online, 0).findViewById(R.id.shangpin_edit).performClick();
		ShangpinEditActivity edit = next(manage, ShangpinEditActivity.class);

		// An empty name stops the save with a dialog, not a toast.
		type(edit, R.id.edittext_name, "");
		click(edit, R.id.btn_save);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(edit.getString(R.string.msg_input_allinfo),
				((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		dialog.dismiss();

		type(edit, R.id.edittext_name, "宫保鸡丁");
		// A price that does not parse is refused by toast, and the edit screen stays open.
		type(edit, R.id.edittext_price, "1.2.3");
		click(edit, R.id.btn_save);
		waitForToast("价格格式不正确");
		assertFalse(edit.isFinishing());
	}

	private ShangpinManageActivity openGoods() throws Exception {
		return openFromHome("canting", R.id.shangpin_manage, ShangpinManageActivity.class);
	}

	/** The inner list of the shown tab. */
	private static ListView list(Activity a) {
		layout();
		// If several lists are shown, the last one found in the walk wins. If none is shown, shown
		// stays null and the call throws.
		PullToRefreshListView shown = null;
		for (PullToRefreshListView p : pullViews(a)) {
			if (p.isShown()) {
				shown = p;
			}
		}
		return shown.getRefreshableView();
	}

	/**
	 * A breadth-first walk from the decor view that does not look inside a PullToRefreshListView
	 * once it finds one.
	 */
	private static List<PullToRefreshListView> pullViews(Activity a) {
		List<PullToRefreshListView> out = new ArrayList<>();
		ArrayDeque<View> todo = new ArrayDeque<>();
		todo.add(a.getWindow().getDecorView());
		while (!todo.isEmpty()) {
			View v = todo.poll();
			if (v instanceof PullToRefreshListView) {
				out.add((PullToRefreshListView) v);
			} else if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;
				for (int k = 0; k < g.getChildCount(); k++) {
					todo.add(g.getChildAt(k));
				}
			}
		}
		return out;
	}

	private static int rows(ListView list) {
		layout();
		// A list with no adapter yet counts as zero rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static String name(ListView list, int row) {
		return text(list, row, R.id.shangpin_name);
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) row(list, row).findViewById(id)).getText().toString();
	}

	/** The row's view, scrolled into sight. */
	private static View row(ListView list, int row) {
		layout();
		// setSelection plus a second layout put the row on screen before its child is read.
		list.setSelection(row);
		layout();
		// Children are indexed from the first visible row, so row 12 with row 5 first visible is
		// child 7.
		return list.getChildAt(row - list.getFirstVisiblePosition());
	}

	/** Lets late server replies arrive and be handled. */
	private static void settle() throws InterruptedException {
		// 30 rounds of 50 ms looper time and 10 ms real sleep give about 1.5 s of posted work and
		// 0.3 s of wall time for replies that come from other threads.
		for (int k = 0; k < 30; k++) {
			layout();
			Thread.sleep(10);
		}
	}

	private static void layout() {
		// idleFor moves the main looper's clock on by 50 ms and runs the tasks that fall due
		// within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** A finger pull down at the top (header) or up at the bottom (footer) of the shown list. */
	private static void pull(Activity a, boolean down) {
		// The shown tab's list is picked first, so the pull acts on the tab in view.
		pull(list(a), down);
	}

	/** Presses 确定 on the confirmation dialog. */
	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// dialog_positive is the confirm button of the latest dialog.
		dialog.findViewById(R.id.dialog_positive).performClick();
	}
}
