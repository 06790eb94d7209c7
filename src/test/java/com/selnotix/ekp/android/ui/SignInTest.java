/*
 * Drives the whole sign-in path against the PortalServer. It covers the start-up request order and
 * the stored encoded password, error messages, the captcha after three failures, an unreachable
 * server and a failed menu step. It also covers the remembered password and auto sign-in across
 * restarts. restart() stands for a new process by closing host and building another AppHost, which
 * is why host is not final. answerAfterSignIn waits for the login screen before pressing OK on the
 * expected dialog.
 */
package com.selnotix.ekp.android.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.selnotix.ekp.android.AppHost;
import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.util.CodeUtil;
import com.selnotix.ekp.android.util.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** LoginActivity → LogoActivity (MainService tasks 17, 1, 10, push check) → MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private final PortalServer portal = AppHost.portal();
	private AppHost host = new AppHost(null);

	@After
	public void close() {
		host.close();
	}

	@Test
	public void signInRunsTheStartUpChainToTheWorkspace() throws Exception {
		LoginActivity login = host.firstLaunch(portal.getBaseUrl());
		int from = portal.getRequests().size();
		host.signIn(login, "zhangsan", "zs123456");
		host.waitFor(MainActivity.class, 30000);
		// The expected password is computed the same way the app encodes it. The value must appear
		// URL-encoded in the login post and be stored unencoded under password.
		String des = CryptoUtil.encodePassword("zs123456", null);
		// Only relative order is checked, so other requests may fall between the listed ones.
		assertInOrder(portal.getRequests().subList(from, portal.getRequests().size()),
				"GET /ekp/third/pda/resource/html/pdacfg.html",
				"POST /ekp/j_acegi_security_check j_username=zhangsan&j_password=" + URLEncoder.encode(des, "UTF-8"),
				"GET /ekp/third/pda/design/version.jsp", "GET /ekp/third/pda/config/menu.jsp",
				"GET /ekp/third/pda/count.do?todo=1", "GET /ekp/third/pda/config/icon.jsp");
		assertEquals(des, EkpApplication.sPref.getString("password", null));
	}

	@Test
	public void errorsReachTheUserAndThreeFailedSignInsAskForTheCaptcha() {
		// launch() without an address shows Settings. Cancelling leaves no address, so the sign-in
		// attempt gives the login_error_address toast.
		host.click(host.launch().findViewById(R.id.canclesetting));
		LoginActivity login = host.waitFor(LoginActivity.class, 5000);
		host.signIn(login, "zhangsan", "zs123456");
		assertEquals(login.getString(R.string.login_error_address), ShadowToast.getTextOfLatestToast());

		host.saveAddress(host.openSettings(login), portal.getBaseUrl());
		host.signIn(login, "zhangsan", "");
		assertEquals(login.getString(R.string.login_status_null_username_or_password),
				ShadowToast.getTextOfLatestToast());

		// After three wrong passwords, each answered on 用户名或密码错误, the fourth attempt shows the
		// captcha row even with the right password and does not reach LogoActivity.
		for (int i = 0; i < 3; i++) {
			host.signIn(login, "zhangsan", "zs000000");
			answerAfterSignIn("用户名或密码错误");
		}
		View codeRow = login.findViewById(R.id.codelinear);
		EditText code = login.findViewById(R.id.codeEt);
		host.signIn(login, "zhangsan", "zs123456");
		assertEquals(View.VISIBLE, codeRow.getVisibility());
		assertNull(host.find(LogoActivity.class));
		code.setText("#");
		host.click(login.findViewById(R.id.loginSubmit));
		assertEquals("验证码错误!", ShadowToast.getTextOfLatestToast());
		assertNull(host.find(LogoActivity.class));
		// The correct code is read back from the CodeUtil singleton that produced it, and with it
		// sign-in goes on to the main screen.
		code.setText(CodeUtil.getInstance().getCode());
		host.click(login.findViewById(R.id.loginSubmit));
		host.waitFor(MainActivity.class, 30000);
	}

	@Test
	public void unreachableServerGivesTaskSeventeensMessage() {
		// Nothing is expected to answer on port 1 of the loopback address, so task 17 reports the
		// connection failure.
		LoginActivity login = host.firstLaunch("http://127.0.0.1:1/ekp");
		host.signIn(login, "zhangsan", "zs123456");
		answerAfterSignIn("连接失败，请检查网络设置后重连.");
		// an address of seven characters without a scheme takes another branch of task 17
		host.saveAddress(host.openSettings(login), "127.1:1");
		host.signIn(login, "zhangsan", "zs123456");
		answerAfterSignIn("连接失败，请检查网络设置后重连.");
	}

	/** A failed menu step (here: the server gives no icon version) still lets the splash go on to the main screen. */
	@Test
	public void failedMenuStepStillOpensTheMainScreen() throws Exception {
		// Copies stubs/portal/data.json with configVersion.iconVersion removed into a temp file,
		// then starts a second PortalServer while portal.data points at that file. The property is
		// cleared right after start, so later servers read the default data.
		Path data = Files.createTempDirectory("portal").resolve("data.json");
		JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/portal/data.json")), UTF_8));
		json.getJSONObject("configVersion").remove("iconVersion");
		Files.write(data, json.toString().getBytes(UTF_8));
		System.setProperty("portal.data", data.toString());
		PortalServer noIcons = PortalServer.start(0);
		System.clearProperty("portal.data");
		ByteArrayOutputStream screens = new ByteArrayOutputStream();
		// A new AppHost writes screens to a UTF-8 stream. The test waits for the "== MainActivity"
		// marker in that text.
		host = new AppHost(new PrintStream(screens, true, "UTF-8"));
		host.signIn(host.firstLaunch(noIcons.getBaseUrl()), "zhangsan", "zs123456");
		host.until(() -> screens.toString().contains("== MainActivity"));
	}

	@Test
	public void rememberedPasswordFillsTheFieldsAutoSignInSignsInAndReloadStopsIt() {
		host.signIn(host.firstLaunch(portal.getBaseUrl()), "lisi", "ls123456");
		host.waitFor(MainActivity.class, 30000);
		// The first sign-in remembered the password. After the restart the fields are filled, but
		// with auto sign-in off LogoActivity is not started.
		restart();
		LoginActivity login = (LoginActivity) host.launch();
		assertEquals("lisi", ((EditText) login.findViewById(R.id.loginUserNameEdit)).getText().toString());
		assertEquals("ls123456", ((EditText) login.findViewById(R.id.loginPasswordEdit)).getText().toString());
		assertNull(host.find(LogoActivity.class));
		Activity settings = host.openSettings(login);
		// Turning auto sign-in on and saving makes the next launch go straight through to
		// MainActivity.
		host.click(settings.findViewById(R.id.main_myslipswitch));
		host.click(settings.findViewById(R.id.savesetting));
		restart();
		host.launch();
		host.click(host.waitFor(MainActivity.class, 30000).findViewById(R.id.searchimage));
		// Menu id 1 is 注销. After logout the login screen is on top, and auto sign-in does not
		// start LogoActivity again.
		host.waitFor(SearchActivity.class, 5000).onOptionsItemSelected(new RoboMenuItem(1)); // 注销
		host.pump(1500);
		assertTrue(host.top() instanceof LoginActivity);
		assertNull(host.find(LogoActivity.class));
	}

	/** The app's process ends and the user starts it again. */
	private void restart() {
		host.close();
		host = new AppHost(null);
	}

	/** Back on the sign-in screen, the user presses OK on the dialog with this message. */
	private void answerAfterSignIn(String message) {
		host.waitFor(LoginActivity.class, 30000);
		host.answer(message, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * For each expected entry, at moves forward to the first equal request. For example, requests
	 * [A, X, B] with expected A, B match at 0 and 2. at is not moved past a match, so a repeated
	 * expected entry can be met by the same request.
	 */
	private static void assertInOrder(List<String> requests, String... expected) {
		int at = 0;
		for (String e : expected) {
			while (at < requests.size() && !requests.get(at).equals(e)) {
				at++;
			}
			assertTrue(e + " in order in " + requests, at < requests.size());
		}
	}
}
