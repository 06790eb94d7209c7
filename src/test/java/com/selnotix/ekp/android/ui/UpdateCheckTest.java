/*
 * Drives the app's update check under Robolectric through an AppHost, whose portal is given the
 * client URL before any test runs. Each test either signs in or opens Settings, waits for
 * AutoUpdate and clicks views that find locates by their labels. It then checks the outcome: the
 * downloaded APK bytes and the VIEW intent in the text AppHost prints to shown, the stored
 * update_date, the no-SD-card dialog, or a toast. setUp restores the static URL and the mounted
 * storage state on every run, because some tests change both.
 */
package com.selnotix.ekp.android.ui;

import static com.selnotix.ekp.android.ui.ListSteps.find;
import static com.selnotix.ekp.android.ui.ListSteps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ProgressBar;

import com.selnotix.ekp.android.AppHost;
import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.model.Configuration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The update check: task 9 on the main screen and the check row in Settings (HandCheck), then AutoUpdate. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	/**
	 * JUnit builds a new test instance for each test, so this buffer starts empty every time;
	 * tests search it for intent and dialog lines.
	 */
	private final ByteArrayOutputStream shown = new ByteArrayOutputStream();
	/**
	 * Reassigned inside laterIsStoredAndTheMainScreenAsksOnlyOnceADay, so tearDown closes
	 * whichever host is current.
	 */
	private AppHost host;

	@BeforeClass
	public static void pointAtStandIn() {
		// Set once for the class so Configuration.getClientURL() can pick it up; checks() counts
		// requests for this same path.
		System.setProperty("ekpdroid.clientURL", AppHost.portal().getBaseUrl() + "/update/ekpdroid.xml");
	}

	@AfterClass
	public static void unset() {
		// Cleared so that later test classes in the same JVM do not inherit the URL.
		System.clearProperty("ekpdroid.clientURL");
	}

	@Before
	public void setUp() {
		// checkRowSaysWhenNoUpdateIsNeededOrTheVersionCannotBeRead overwrites this static field
		// with missing.xml, so each test resets it.
		EkpApplication.sUpdateVersionXmlUrl = Configuration.getClientURL();
		// The download test needs a mounted card, and checkRowOpensAutoUpdate... switches the
		// state to removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Autoflush makes each printed line reach shown at once, so until() and the asserts can
		// see it.
		host = new AppHost(new PrintStream(shown, true));
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void mainScreenOffersNewerVersionAndDownloadsIt() throws Exception {
		// Signing in starts the main-screen check, which should open AutoUpdate because the portal
		// offers version 1.1.
		host.signIn("zhangsan", "zs123456");
		AutoUpdate update = host.waitFor(AutoUpdate.class, 10000);
		assertEquals("版本更新：1.1", text(update, R.id.update_title));
		assertEquals("1.1版：新增会议安排与知识筛选。", text(update, R.id.update_notes));

		host.click(find(update.getWindow().getDecorView(), "立即更新"));
		File apk = new File(Environment.getExternalStorageDirectory(), "SelnotixEMP/ekp.apk");
		// Waits until the printed output names the APK MIME type, meaning the install intent was
		// started after the download.
		host.until(() -> shown.toString().contains("package-archive"));
		// The whole output is passed as the failure message, so a failed run shows what was
		// printed.
		assertTrue(shown.toString(), shown.toString().contains("(other app) Intent { act=android.intent.action.VIEW"));
		// Compares the downloaded file byte for byte with the file the portal serves from
		// stubs/portal/files, a path relative to the working directory.
		assertArrayEquals(Files.readAllBytes(new File("stubs/portal/files/ekp.apk").toPath()), Files.readAllBytes(apk.toPath()));
		ProgressBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.pb_update_progress);
		// A progress above zero shows the dialog was updated during the download, not only when it
		// was shown.
		assertTrue(bar.getProgress() > 0);
	}

	@Test
	public void laterIsStoredAndTheMainScreenAsksOnlyOnceADay() {
		host.signIn("zhangsan", "zs123456");
		AutoUpdate update = host.waitFor(AutoUpdate.class, 10000);
		host.click(find(update.getWindow().getDecorView(), "以后再说"));
		assertTrue(update.isFinishing());
		// Choosing "later" stores today's date as eight digits, year then month then day, under
		// update_date.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), EkpApplication.sPref.getString("update_date", ""));

		host.close();
		// A null stream means this second host's output is not captured; only the portal's request
		// log is checked from here on.
		host = new AppHost(null);
		// The portal keeps its request log across hosts, so the count is taken relative to this
		// baseline.
		int before = checks();
		host.signIn("zhangsan", "zs123456");
		host.until(() -> checks() != before);
		// Gives AutoUpdate time to appear if the date check failed to suppress it.
		host.pump(1000);
		// Exactly one new request shows the check still runs; the stored date only stops the
		// dialog.
		assertEquals(before + 1, checks());
		assertNull(host.find(AutoUpdate.class));
	}

	@Test
	public void checkRowOpensAutoUpdateAndWithoutCardNothingIsDownloaded() {
		Activity settings = host.openSettings(host.launchWithAddress());
		host.click(settings.findViewById(R.id.check_relativelayout));
		AutoUpdate update = host.waitFor(AutoUpdate.class, 10000);
		assertEquals("版本更新：1.1", text(update, R.id.update_title));

		// The card is removed only after AutoUpdate is on screen, so the version check succeeds
		// and only the download sees no card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		host.click(find(update.getWindow().getDecorView(), "立即更新"));
		host.pump(500);
		assertTrue(shown.toString().contains("[dialog] 提示 | 当前设备无SD卡，数据无法下载"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "SelnotixEMP/ekp.apk").exists());
	}

	@Test
	public void checkRowSaysWhenNoUpdateIsNeededOrTheVersionCannotBeRead() {
		// Makes the installed version equal to the offered 1.1, so the check finds nothing newer.
		shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionName = "1.1";
		Activity settings = host.openSettings(host.launchWithAddress());
		host.click(settings.findViewById(R.id.check_relativelayout));
		// The app should stay on Settings and show a toast instead of opening AutoUpdate.
		host.waitFor(SettingActivity.class, 10000);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		// A URL that returns no readable update XML, which drives the "cannot get version" branch.
		EkpApplication.sUpdateVersionXmlUrl = AppHost.portal().getBaseUrl() + "/update/missing.xml";
		host.click(settings.findViewById(R.id.check_relativelayout));
		host.waitFor(SettingActivity.class, 10000);
		assertEquals("无法获取软件版本信息", ShadowToast.getTextOfLatestToast());
		assertNull(host.find(AutoUpdate.class));
	}

	private static int checks() {
		int n = 0;
		for (String r : AppHost.portal().getRequests()) {
			// startsWith also counts the request if a query string follows the path.
			n += r.startsWith("GET /ekp/update/ekpdroid.xml") ? 1 : 0;
		}
		return n;
	}
}
