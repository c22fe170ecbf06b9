package com.lanvano;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvano.app.AppConfig;
import com.lanvano.app.AppContext;
import com.lanvano.app.AppStart;
import com.lanvano.bean.User;
import com.lanvano.view.activity.MainActivity;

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
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the job tests: the app starts from its launcher under Robolectric and talks to the shop
 * stand-in (stubs/shop), which is started here once when nothing answers on port 80 yet.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	public static final String PWD = "123456";

	@BeforeClass
	public static void startShop() throws Exception {
		if (shopAnswers()) {
			return;
		}
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("shop.classpath"), "shop.ShopServer")
				.inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		for (int i = 0; i < 200 && !shopAnswers(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean shopAnswers() {
		try (Socket s = new Socket("127.0.0.1", 443); Socket t = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The app's statics outlive a test; a new process would start without them. */
	@After
	public void clearStatics() throws Exception {
		Field f = AppConfig.class.getDeclaredField("appConfig");
		f.setAccessible(true);
		f.set(null, null);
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
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		ViewPager guide = (ViewPager) start.findViewById(R.id.vp_guide);
		if (guide != null) {
			guide.setCurrentItem(guide.getAdapter().getCount() - 1);
			idle();
			for (int i = 0; i < guide.getChildCount(); i++) {
				if (guide.getChildAt(i).hasOnClickListeners()) {
					guide.getChildAt(i).performClick();
				}
			}
		}
		waitFor("main screen", () -> shadowOf(start).peekNextStartedActivity() != null);
		return next(start);
	}

	/** Saves an account as the login screen does and restarts, so the app logs itself in. */
	protected MainActivity launchAs(String name) throws Exception {
		launch();
		// a late reply to the first start would hand the app a new, logged-out session
		waitFor("start requests", () -> !requesting());
		AppConfig.getAppConfig(RuntimeEnvironment.getApplication()).setLoginType(1, name, PWD);
		restartApp();
		waitFor("login", () -> AppConfig.LoginType == 1);
		return launch();
	}

	/** Creates the activity that {@code from} started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), it);
		try {
			Class<T> c = (Class<T>) Class.forName(it.getComponent().getClassName());
			return Robolectric.buildActivity(c, it).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands a finished activity's result back to the activity that started it. */
	protected static void returnResult(Activity child, Activity parent) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** Whether one of the app's server calls is still running. */
	protected static boolean requesting() {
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
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The first shown view under root whose text is exactly {@code text}, or null. */
	protected static TextView findText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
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
		View root = a.getWindow().getDecorView();
		waitFor("text " + text, () -> findText(root, text) != null);
		return findText(root, text);
	}

	/** A new user registered at the stand-in, with password PWD. */
	protected static String newUser() throws Exception {
		String name = "u" + System.nanoTime() % 100000000;
		api(null, "register.php", "username", name, "email", name + "@mail.example", "password", PWD);
		return name;
	}

	/** Posts straight to the stand-in (setting up data the way another client would). */
	protected static JSONObject api(String session, String path, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.shop.example/api/phone/" + path).openConnection();
		c.setDoOutput(true);
		if (session != null) {
			c.setRequestProperty("Cookie", "PHPSESSID=" + session);
		}
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
