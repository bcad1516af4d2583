package com.gallemex.yianyihuiseller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Starts the server stand-in for each test and points the app's HTTP(S) at it through the JVM's
 * proxy settings, as the README's start does; helpers drive screens as a person would.
 */
public abstract class ServerTestBase {

	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start(0);
		pointAppAt(server);
	}

	/** The JVM's proxy and trust-store settings that send the app's calls to the server stand-in. */
	static void pointAppAt(StubServer server) {
		String port = String.valueOf(server.port());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		System.setProperty("javax.net.ssl.trustStore", server.trustStorePath());
		System.setProperty("javax.net.ssl.trustStorePassword", server.trustStorePassword());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the server's reply has been handled). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Starts the screen that the given screen asked for last. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The code in the server's last log line of that kind for the phone. */
	protected String lastCode(String kind, String phone) {
		List<String> log = server.log();
		for (int i = log.size() - 1; i >= 0; i--) {
			String[] parts = log.get(i).split(" ");
			if (parts[0].equals(kind) && parts[1].equals(phone)) {
				return parts[3];
			}
		}
		throw new AssertionError("no " + kind + " code for " + phone);
	}

	/** Opens the login screen from the start screen, as the app joins them. */
	protected static LoginActivity openLogin() throws Exception {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		click(index, R.id.login_view);
		return next(index, LoginActivity.class);
	}

	/** Fills in the code and the new password twice, and submits. */
	protected static void submitNewPassword(Activity a, String code, String password, String confirm) {
		type(a, R.id.edittext_code, code);
		type(a, R.id.edittext_newpwd, password);
		type(a, R.id.edittext_confirmpwd, confirm);
		click(a, R.id.confirm_view);
	}

	/** Logs in on the login screen and waits for the server's answer. */
	protected static void login(LoginActivity login, String name, String password, String toast) {
		type(login, R.id.username, name);
		type(login, R.id.password, password);
		ShadowToast.reset();
		click(login, R.id.login_view);
		waitForToast(toast);
	}

	/** Logs in from the start screen as a seeded shop (password 123456) and lands on its own main screen. */
	protected static Activity mainScreen(String shop) throws Exception {
		LoginActivity login = openLogin();
		login(login, shop, "123456", "登录成功！");
		Activity main = next(login, MainActivity.class);
		if (main.isFinishing()) {
			// MainActivity hands hotel and other shops on to their own main screens
			Intent intent = shadowOf(main).getNextStartedActivity();
			main = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup().get();
		}
		return main;
	}

	/** From a seeded shop's main screen, taps a home shortcut and starts the screen it opens. */
	protected static <T extends Activity> T openFromHome(String shop, int id, Class<T> screen) throws Exception {
		Activity main = mainScreen(shop);
		click(main, id);
		return next(main, screen);
	}

	/** From a seeded shop's main screen, taps an entry of the me tab and starts the screen it opens. */
	protected static <T extends Activity> T openFromMe(String shop, int id, Class<T> screen) throws Exception {
		Activity main = mainScreen(shop);
		tab(main, R.id.wode);
		click(main, id);
		return next(main, screen);
	}

	/** Taps a main screen's tab and lets its fragment transaction run. */
	protected static void tab(Activity main, int id) {
		click(main, id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper's tasks one at a time until the condition holds, so that no frame (a list's
	 * new measure) runs after the task that made it hold, as when a person scrolls right then.
	 */
	protected static void stepUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}

	/** Pulls the list down, and scrolls it right after its rows are cleared, before the first page is back. */
	protected static void pullDownAndScroll(ListView list) throws InterruptedException {
		int before = list.getAdapter().getCount();
		pull(list, true);
		stepUntil(() -> list.getAdapter().getCount() < before);
		list.scrollListBy(300);
	}

	/** A finger pull down at the top (header) or up at the bottom (footer) of a pull-to-refresh list. */
	protected static void pull(ListView list, boolean down) {
		PullToRefreshListView p = (PullToRefreshListView) list.getParent();
		list.setSelection(down ? 0 : list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		float x = p.getWidth() / 2f;
		float y = down ? 40 : p.getHeight() - 40;
		float to = down ? y + 400 : y - 400;
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (y + to) / 2, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, to, 0));
	}

	/** Stops the server stand-in, so that the app's next calls fail as on a lost network. */
	protected void serverDown() {
		server.stop();
	}

	/** Starts the server stand-in again from its seed data, and points the app at it. */
	protected void serverUp() {
		server = StubServer.start(0);
		pointAppAt(server);
	}
}
