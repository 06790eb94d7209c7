package com.selnotix.ekp.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotix.ekp.android.api.EkpApi;
import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.logic.EkpWidget;
import com.selnotix.ekp.android.logic.EkpWidgetService;
import com.selnotix.ekp.android.logic.MainService;
import com.selnotix.ekp.android.ui.LoginActivity;
import com.selnotix.ekp.android.ui.MainActivity;
import com.selnotix.ekp.android.ui.R;
import com.selnotix.ekp.android.ui.SettingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.androidpn.client.Constants;

import portal.PortalServer;

/**
 * Plays the Android system's part for the app under Robolectric: it opens the activities the app starts
 * (handing back results), runs the services it starts, lets the main looper run, and prints each screen,
 * dialog and toast that appears. Used by LaunchApp and by the tests, with the few user steps (first start,
 * sign-in) and waits they share.
 */
public class AppHost {

	private static PortalServer sPortal;

	/** One activity on the host's back stack. */
	private static class Entry {
		ActivityController<? extends Activity> controller;
		Entry caller;
		int requestCode = -1;
		boolean resumed = true;
		List<Object[]> results = new ArrayList<>();
	}

	public final Application app = RuntimeEnvironment.getApplication();
	private final List<Entry> stack = new ArrayList<>();
	private final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	private final List<Dialog> printedDialogs = new ArrayList<>();
	private final PrintStream out;
	private int toasts;
	private ShadowActivity anyActivity;

	public AppHost(PrintStream out) {
		this.out = out;
		resetProcessState(app);
	}

	/** The portal stand-in, started once in this JVM. */
	public static synchronized PortalServer portal() {
		if (sPortal == null) {
			try {
				sPortal = PortalServer.start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return sPortal;
	}

	/** Opens the manifest's LAUNCHER activity. */
	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(app, info.activityInfo.name);
		open(main, null, -1);
		pump(300);
		return top();
	}

	/** Lets the app run for about {@code millis} ms of wall and looper time, doing the system's part. */
	public void pump(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			step();
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		step();
	}

	/** Pumps until the top screen is of the given class, or fails after {@code millis} ms. */
	public <T extends Activity> T waitFor(Class<T> cls, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			pump(50);
			if (cls.isInstance(top())) {
				return cls.cast(top());
			}
		}
		throw new AssertionError("no " + cls.getSimpleName() + " on top; top is " + top());
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T find(Class<T> cls) {
		for (Entry e : stack) {
			if (cls.isInstance(e.controller.get())) {
				return (T) e.controller.get();
			}
		}
		return null;
	}

	/** Clicks a view as a user would and lets the app react. */
	public void click(View v) {
		v.performClick();
		pump(100);
	}

	/** Runs a service as the system would after {@code startService}. */
	private void runService(Intent intent) {
		Class<? extends Service> cls = classOf(intent, Service.class);
		ServiceController<? extends Service> c = services.get(cls);
		if (c == null) {
			c = Robolectric.buildService(cls, intent).create();
			services.put(cls, c);
		}
		c.withIntent(intent).startCommand(0, 1);
	}

	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> c = services.get(cls);
		return c == null ? null : cls.cast(c.get());
	}

	/** Ends every screen and service, as when the process goes away. */
	public void close() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (e.resumed) {
				e.controller.pause();
			}
			e.controller.stop().destroy();
		}
		stack.clear();
		for (ServiceController<? extends Service> c : new ArrayList<>(services.values())) {
			c.destroy();
		}
		services.clear();
		shadowOf(Looper.getMainLooper()).idle();
		MainService.sIsrun = false;
	}

	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// Stops first: the app stops a service and starts it afresh in one go (LogoActivity's push check).
		Intent s;
		while ((s = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> c = services.remove(classOf(s, Service.class));
			if (c != null) {
				c.destroy();
			}
		}
		while ((s = shadowOf(app).getNextStartedService()) != null) {
			runService(s);
		}
		if (anyActivity != null) {
			ShadowActivity.IntentForResult next;
			while ((next = anyActivity.getNextStartedActivityForResult()) != null) {
				shadowOf(app).getNextStartedActivity();
				Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
				if (next.intent.getComponent() == null) {
					ResolveInfo r = app.getPackageManager().resolveActivity(next.intent, 0);
					if (r == null || !r.activityInfo.packageName.equals(app.getPackageName())) {
						otherApp(next.intent);
						continue;
					}
					next.intent.setClassName(app, r.activityInfo.name);
				} else if (!next.intent.getComponent().getPackageName().equals(app.getPackageName())) {
					otherApp(next.intent);
					continue;
				}
				open(next.intent, caller, next.requestCode);
			}
		}
		for (Entry e : new ArrayList<>(stack)) {
			finishFromChild(e.controller.get());
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (e.controller.get().isFinishing()) {
				finishEntry(e);
			}
		}
		printDialogsAndToasts();
	}

	private void open(Intent intent, Entry caller, int requestCode) {
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && below.resumed) {
			below.controller.pause();
			below.resumed = false;
		}
		Entry e = new Entry();
		e.caller = caller;
		e.requestCode = requestCode;
		e.controller = Robolectric.buildActivity(classOf(intent, Activity.class), intent);
		stack.add(e);
		e.controller.setup();
		anyActivity = shadowOf(e.controller.get());
		printScreen(e.controller.get());
		if (below != null && !below.controller.get().isFinishing()) {
			below.controller.stop();
		}
	}

	private void finishEntry(Entry e) {
		boolean wasTop = stack.get(stack.size() - 1) == e;
		stack.remove(e);
		if (e.resumed) {
			e.controller.pause();
		}
		if (e.caller != null && e.requestCode >= 0 && stack.contains(e.caller)) {
			ShadowActivity finished = shadowOf(e.controller.get());
			e.caller.results.add(new Object[] { e.requestCode, finished.getResultCode(), finished.getResultIntent() });
		}
		if (wasTop && !stack.isEmpty()) {
			Entry t = stack.get(stack.size() - 1);
			if (!t.resumed && !t.controller.get().isFinishing()) {
				t.controller.restart();
				// As Android does, a result reaches its caller just before the caller resumes.
				for (Object[] r : t.results) {
					shadowOf(t.controller.get()).callOnActivityResult((Integer) r[0], (Integer) r[1], (Intent) r[2]);
				}
				t.results.clear();
				t.controller.resume();
				t.resumed = true;
				printScreen(t.controller.get());
			}
		}
		e.controller.stop().destroy();
	}

	private void printDialogsAndToasts() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!printedDialogs.contains(d) && d.isShowing()) {
				printedDialogs.add(d);
				print("[dialog] " + texts(d.getWindow().getDecorView()));
			}
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			print("[toast] " + ShadowToast.getTextOfLatestToast());
		}
	}

	private void printScreen(Activity a) {
		if (out != null) {
			print("== " + a.getClass().getSimpleName() + ": " + texts(a.getWindow().getDecorView()));
		}
	}

	private void print(String line) {
		if (out != null) {
			out.println(line);
		}
	}

	/** The texts a user sees in a view tree, in order. */
	public static String texts(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, 480, Math.max(root.getMeasuredHeight(), 800));
		List<String> found = new ArrayList<>();
		collect(root, found);
		return String.join(" | ", found);
	}

	private static void collect(View v, List<String> found) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				found.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), found);
			}
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getChildCount() == 0
				&& ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				collect(list.getAdapter().getView(i, null, list), found);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> Class<? extends T> classOf(Intent intent, Class<T> base) {
		try {
			return (Class<? extends T>) Class.forName(intent.getComponent().getClassName()).asSubclass(base);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new process: the app's static state starts empty and the HTTP session is gone. */
	private static void resetProcessState(Application app) {
		MainService.sIsrun = false;
		MainService.sCfg = null;
		MainService.sCvg = null;
		MainService.sDesignInfo = null;
		MainService.sIconInfo = null;
		MainService.sMenuVersion = null;
		MainService.sIconVersion = null;
		MainService.sRecentTask = null;
		MainService.sTodoCounts.clear();
		try {
			for (String name : new String[] { "sAllTask", "sAllActivity" }) {
				Field f = MainService.class.getDeclaredField(name);
				f.setAccessible(true);
				((List<?>) f.get(null)).clear();
			}
			Field user = EkpApi.class.getDeclaredField("sUser");
			user.setAccessible(true);
			user.set(null, null);
			Field widgetUser = EkpWidgetService.class.getDeclaredField("sLoginUser");
			widgetUser.setAccessible(true);
			widgetUser.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		EkpWidget.sDocItems = null;
		EkpWidget.sPosition = 0;
		Constants.xmppManager = null;
		EkpApi.sAccessor = null;
		EkpApplication.sApi = EkpApi.getInstance(app);
		MainService.sApi = EkpApplication.sApi;
	}

	/** Signs in on the login screen (opening it first unless it is on top) against the stand-in; gives the main screen. */
	public MainActivity signIn(String user, String password) {
		if (!(top() instanceof LoginActivity)) {
			launchWithAddress();
		}
		signIn(top(), user, password);
		until(() -> find(MainActivity.class) != null);
		return find(MainActivity.class);
	}

	/** Starts the app with the stand-in's address already saved; gives the sign-in screen. */
	public LoginActivity launchWithAddress() {
		EkpApplication.sPref.edit().putString("ekp_url", portal().getBaseUrl()).commit();
		return (LoginActivity) launch();
	}

	/** First start: the sign-in screen opens Settings (no address yet), where the user saves {@code url}. */
	public LoginActivity firstLaunch(String url) {
		saveAddress(launch(), url);
		return waitFor(LoginActivity.class, 5000);
	}

	/** Presses the settings button of the sign-in screen; gives the settings screen. */
	public SettingActivity openSettings(Activity login) {
		click(login.findViewById(R.id.settingbutton));
		return waitFor(SettingActivity.class, 5000);
	}

	/** Types the server address into the settings screen and presses 保存. */
	public void saveAddress(Activity settings, String url) {
		((EditText) settings.findViewById(R.id.ekp_url)).setText(url);
		click(settings.findViewById(R.id.savesetting));
	}

	/** Types user and password into the sign-in screen and presses 登录. */
	public void signIn(Activity login, String user, String password) {
		((EditText) login.findViewById(R.id.loginUserNameEdit)).setText(user);
		((EditText) login.findViewById(R.id.loginPasswordEdit)).setText(password);
		click(login.findViewById(R.id.loginSubmit));
	}

	/** Intents the app sent to other apps (chooser, viewer, another app's screen), in order. */
	public final List<Intent> otherApps = new ArrayList<>();

	private void otherApp(Intent intent) {
		otherApps.add(intent);
		print("(other app) " + intent);
	}

	/**
	 * Android's part for screens inside an ActivityGroup (Robolectric only marks them finished): a child's
	 * finish() finishes its group, as Activity.finishFromChild does.
	 */
	private static void finishFromChild(Activity a) {
		if (!(a instanceof ActivityGroup) || a.isFinishing()) {
			return;
		}
		Map<String, ?> records = ReflectionHelpers.getField(((ActivityGroup) a).getLocalActivityManager(), "mActivities");
		for (Object r : records.values()) {
			Activity child = ReflectionHelpers.getField(r, "activity");
			if (child != null) {
				finishFromChild(child);
				if (child.isFinishing()) {
					a.finishFromChild(child);
					return;
				}
			}
		}
	}

	/** Pumps until {@code done} holds; fails after 30 s. */
	public void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; top is " + top());
			}
			pump(50);
		}
	}

	/** Pumps until a dialog with this message is showing; gives it. */
	public AlertDialog dialog(String message) {
		until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses button {@code which} of the dialog with this message once it shows. */
	public void answer(String message, int which) {
		click(dialog(message).getButton(which));
	}
}
