/*
 * Shared base for the Robolectric tests: it makes sure the shop server answers before a test class
 * runs, clears the app's statics after each test, and gives helpers to launch the app (logged in
 * or not), build the activity that was started, wait on background work, find views by id or text,
 * and call the shop server directly. waitFor is the point where the test and the app meet: it runs
 * the main looper in 50 ms steps and sleeps the test thread so the app's own threads run, failing
 * after 20 seconds. launchAs needs its steps in order: a first launch, no requests in flight, the
 * saved login, restartApp, LoginType 1, then a second launch. post sends AppContext.PHPSESSID as
 * its cookie, so data set up through api or data belongs to the session the app uses.
 */
package com.lanvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvano.app.AppConfig;
import com.lanvano.app.AppContext;
import com.lanvano.app.AppStart;
import com.lanvano.bean.AlbumHelper;
import com.lanvano.bean.User;
import com.lanvano.view.activity.MainActivity;
import com.umeng.message.PushAgent;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the job tests: the app starts from its launcher under Robolectric and talks to the shop
 * stand-in (stubs/shop), which is started here once when nothing answers on port 80 yet.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	/**
	 * Password of every account that newUser registers and launchAs saves.
	 */
	public static final String PWD = "123456";

	@BeforeClass
	public static void startShop() throws Exception {
		// When a server already answers, started earlier in this JVM or outside it, none is
		// started.
		if (shopAnswers()) {
			return;
		}
		// The server runs as class shop.ShopServer in a child JVM, with its classpath taken from
		// the shop.classpath system property; inheritIO sends its output to the test's console.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("shop.classpath"), "shop.ShopServer")
				.inheritIO().start();
		// The hook stops the child when the test JVM exits, so no server outlives the run.
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		// Polls up to 200 × 100 ms = 20 seconds for both ports to accept connections.
		for (int i = 0; i < 200 && !shopAnswers(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean shopAnswers() {
		// Ready only when both 443 and 80 accept a connection; either refusal returns false.
		try (Socket s = new Socket("127.0.0.1", 443); Socket t = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The app's statics outlive a test; a new process would start without them. */
	@After
	public void clearStatics() throws Exception {
		// Reflection nulls the private static appConfig field so that no state built in one test
		// remains for the next.
		Field f = AppConfig.class.getDeclaredField("appConfig");
		f.setAccessible(true);
		f.set(null, null);
		// The same is done to the instance field of PushAgent and AlbumHelper.
		for (Class<?> c : new Class<?>[] { PushAgent.class, AlbumHelper.class }) {
			f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// The public login statics go back to logged-out values.
		AppConfig.LoginType = 0;
		AppConfig.LoginName = "";
		AppConfig.userinfo = new User();
		AppContext.PHPSESSID = null;
	}

	/** Starts the app again as a new process would: statics cleared, saved settings kept. */
	protected void restartApp() throws Exception {
		clearStatics();
		((AppContext) RuntimeEnvironment.getApplication()).onCreate();
	}

	/** Launches AppStart; on a first launch taps through the guide. Returns the main screen. */
	protected MainActivity launch() {
		// setup drives create, start and resume.
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		ViewPager guide = (ViewPager) start.findViewById(R.id.vp_guide);
		// The guide pager only exists on a first launch; it is moved to its last page and whatever
		// child there takes clicks is clicked.
		if (guide != null) {
			guide.setCurrentItem(guide.getAdapter().getCount() - 1);
			idle();
			for (int i = 0; i < guide.getChildCount(); i++) {
				if (guide.getChildAt(i).hasOnClickListeners()) {
					guide.getChildAt(i).performClick();
				}
			}
		}
		// AppStart starts the main screen only after its own work, so the started intent is waited
		// for.
		waitFor("main screen", () -> shadowOf(start).peekNextStartedActivity() != null);
		return next(start);
	}

	/** Saves an account as the login screen does and restarts, so the app logs itself in. */
	protected MainActivity launchAs(String name) throws Exception {
		launch();
		// a late reply to the first start would hand the app a new, logged-out session
		waitFor("start requests", () -> !requesting());
		// setLoginType stores type 1 with the name and PWD, as the login screen does.
		AppConfig.getAppConfig(RuntimeEnvironment.getApplication()).setLoginType(1, name, PWD);
		restartApp();
		// LoginType becomes 1 once the app's automatic login has gone through.
		waitFor("login", () -> AppConfig.LoginType == 1);
		return launch();
	}

	/** Creates the activity that {@code from} started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) {
		// getNextStartedActivity takes the intent off the queue, so each started activity is built
		// once.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), it);
		try {
			// The class comes from the intent's component; the cast is unchecked, so the caller's
			// T must match it.
			Class<T> c = (Class<T>) Class.forName(it.getComponent().getClassName());
			return Robolectric.buildActivity(c, it).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands a finished activity's result back to the activity that started it. */
	protected static void returnResult(Activity child, Activity parent) {
		// The child's result code and intent go to the parent's onActivityResult, keyed by the
		// child's own intent.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** Whether one of the app's server calls is still running. */
	protected static boolean requesting() {
		// Every thread's stack is searched for a frame of a class ending in RequestJsonThread; one
		// frame anywhere counts as a request in flight.
		for (StackTraceElement[] st : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : st) {
				if (e.getClassName().endsWith("RequestJsonThread")) {
					return true;
				}
			}
		}
		return false;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's threads and the main looper run until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier cond) {
		// Deadline of 20 seconds from the first call.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// idleFor moves the main looper's clock 50 ms ahead and runs what is due, so delayed
			// posts fire too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (cond.getAsBoolean()) {
				return;
			}
			// The condition is checked before the deadline, so a last pass that meets it still
			// succeeds.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			sleep(50);
		}
	}

	/** Pauses the test's own thread; the app's threads go on. */
	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	protected static void waitForToast(String text) {
		// Only the latest toast is compared; an earlier toast with the same text and none after it
		// also satisfies the wait.
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void click(Activity a, int id) {
		// idle after the click runs the work it posted.
		a.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the first shown view with the id under root. */
	protected static String text(View root, int id) {
		return ((TextView) view(root, id)).getText().toString();
	}

	/** The first shown view with the id under root (hidden tabs are skipped). */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T view(View root, int id) {
		// A view that is not VISIBLE is skipped with its whole subtree, so hidden tabs never
		// match.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root.getId() == id) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = view(((ViewGroup) root).getChildAt(i), id);
				if (v != null) {
					return (T) v;
				}
			}
		}
		return null;
	}

	/** A view of the bottom bar (home list cells reuse the ids ll1, ll2). */
	protected static View bar(Activity main, int id) {
		// The bottom bar is the second child of fcontent's parent, and the search is limited to
		// it.
		return ((ViewGroup) main.findViewById(R.id.fcontent).getParent()).getChildAt(1).findViewById(id);
	}

	/** The texts of view {@code id} in each row, as the adapter draws them. */
	protected static String texts(AdapterView<?> v, int id) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			// Passing no convertView inflates a fresh row for each item, drawn from the adapter's
			// current data.
			View row = v.getAdapter().getView(i, null, (ViewGroup) v);
			sb.append(i == 0 ? "" : ",").append(((TextView) row.findViewById(id)).getText());
		}
		return sb.toString();
	}

	/** The list's own adapter, without the header and footer rows. */
	protected static ListAdapter items(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// A list with headers or footers, as a pull-to-refresh list has, wraps its adapter;
		// unwrapping gives counts of real items only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Scrolls the list to its last row and lets it come to rest there, as a fling does. */
	protected static void scrollToEnd(Activity a, ListView lv) {
		// The activity must itself be the list's OnScrollListener, otherwise the cast below
		// throws.
		lv.setSelection(lv.getCount() - 1);
		idle();
		((AbsListView.OnScrollListener) a).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls a PullToRefresh list down from its top and lets go. */
	protected static void pull(View ptr) {
		((PullToRefreshListView) ptr).getRefreshableView().setSelection(0);
		idle();
		// y runs 0 to 600 in steps of 30: DOWN at 0, MOVE up to 570, UP at 600, all at x 100 and
		// 10 pixels lower.
		for (int y = 0; y <= 600; y += 30) {
			int a = y == 0 ? MotionEvent.ACTION_DOWN : y == 600 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 100, y + 10, 0));
		}
		idle();
	}

	/** The latest dialog's button (bt1 confirms, bt2 cancels), after checking its title. */
	protected static void answer(String title, int button) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The title is asserted first, so the wrong dialog is never answered.
		assertEquals(title, ((TextView) d.findViewById(R.id.tvtitle)).getText().toString());
		d.findViewById(button).performClick();
		idle();
	}

	/** The pop-up window shown last. */
	@SuppressWarnings("unchecked")
	protected static <T extends PopupWindow> T pop() {
		// The latest pop-up shown in the application, or null if none was shown.
		return (T) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The first shown view under root whose text is exactly {@code text}, or null. */
	protected static TextView findText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The whole text must be equal; a part of a longer text does not match.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = findText(g.getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Waits until a view with the text shows, then returns it. */
	protected static TextView waitForText(Activity a, String text) {
		// Only the activity's own window is searched.
		View root = a.getWindow().getDecorView();
		waitFor("text " + text, () -> findText(root, text) != null);
		return findText(root, text);
	}

	/** A new user registered at the stand-in, with password PWD. */
	protected static String newUser() throws Exception {
		// The name is u followed by up to eight digits of System.nanoTime().
		String name = "u" + System.nanoTime() % 100000000;
		api(null, "register.php", "username", name, "email", name + "@mail.example", "password", PWD);
		return name;
	}

	/** Posts straight to the stand-in (setting up data the way another client would). */
	protected static JSONObject api(String session, String path, String... kv) throws Exception {
		// Every app call lives under api/phone/; the reply is parsed as one JSON object.
		return new JSONObject(post(session, "api/phone/" + path, kv));
	}

	/** A stand-in call with the app's current session; returns the reply's data. */
	protected static JSONObject data(String path, String... kv) throws Exception {
		// Throws JSONException when the reply has no data object.
		return api(AppContext.PHPSESSID, path, kv).getJSONObject("data");
	}

	/** An address saved for the logged-in user straight at the stand-in; returns its id. */
	protected static String address(String name, String province, String city, String district, String street) throws Exception {
		// The phone and country are fixed; only the names and street vary.
		return data("order/add_consignee.php", "consignee", name, "tel", "13800000000", "country", "1",
				"province", province, "city", city, "district", district, "address", street).getString("id");
	}

	/** Paid, as the payment gateway's notice tells the shop ("1,2,0"). */
	protected static JSONObject paid(JSONObject o) throws Exception {
		// The notice carries no session; the shop must answer success for the order's order_sn.
		assertEquals("success", post(null, "alipay_notify.php", "trade_status", "TRADE_SUCCESS", "out_trade_no", o.getString("order_sn")));
		return o;
	}

	/** Paid, then shipped by the back office with 顺丰速运 ("5,2,1"). */
	protected static JSONObject ship(JSONObject o) throws Exception {
		// The waybill number is SF followed by the order id, and the order is paid first.
		assertEquals("success", post(null, "admin/ship.php", "shipping_name", "顺丰速运", "invoice_no", "SF" + o.getString("order_id"),
				"order_sn", paid(o).getString("order_sn")));
		return o;
	}

	/** Posts to a path of the stand-in's site; returns its reply. */
	protected static String post(String session, String path, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.shop.example/" + path).openConnection();
		// setDoOutput makes the request a POST with a form body.
		c.setDoOutput(true);
		if (session != null) {
			c.setRequestProperty("Cookie", "PHPSESSID=" + session);
		}
		StringBuilder body = new StringBuilder();
		// kv alternates key and value; only values are URL-encoded as UTF-8, keys are sent as
		// given.
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an error status, so a failed call fails the test.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
