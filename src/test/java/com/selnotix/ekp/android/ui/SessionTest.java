/*
 * Covers About, the options menu, logout, leaving the app and the session expiry. AppHost writes
 * to a PrintStream over shown, and tests search that captured text for 登录已过期 to tell whether the
 * expiry message appeared. Time is moved with the main looper shadow's idleFor, so timers fire
 * without real waiting. assertClosed is the end state shared by every exit path: no activity on
 * top, no MainService and MainService.sIsrun false.
 */
package com.selnotix.ekp.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AdapterView;

import com.selnotix.ekp.android.AppHost;
import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.logic.DialogService;
import com.selnotix.ekp.android.logic.MainService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

/** About, the options menu, logout, leaving the app and the session expiry. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	private final ByteArrayOutputStream shown = new ByteArrayOutputStream();
	private final AppHost host = new AppHost(new PrintStream(shown, true));

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void foregroundNoticeOpensAboutWithNameAndVersion() throws Exception {
		host.launchWithAddress();
		// The About screen is reached by sending the content intent of the foreground notification
		// that DialogService posted.
		shadowOf(host.service(DialogService.class)).getLastForegroundNotification().contentIntent.send();
		Activity about = host.waitFor(AboutActivity.class, 5000);
		assertEquals("移动EKP | 版本 1.0", AppHost.texts(about.getWindow().getDecorView()));
	}

	@Test
	public void listMenuHasFourItemsAndLogoutReturnsToLoginWithoutSigningIn() {
		MainActivity main = host.signIn("zhangsan", "zs123456");
		((AdapterView<?>) main.findViewById(R.id.gridview)).performItemClick(null, 4, 0); // 公告通知
		ListTabActivity list = host.waitFor(ListTabActivity.class, 10000);
		RoboMenu menu = new RoboMenu(list);
		// onCreateOptionsMenu is called on a RoboMenu so that titles and ids can be read without
		// showing the menu.
		list.onCreateOptionsMenu(menu);
		assertEquals("注销 设置 关于 退出", menu.getItem(0).getTitle() + " " + menu.getItem(1).getTitle() + " "
				+ menu.getItem(2).getTitle() + " " + menu.getItem(3).getTitle());
		assertEquals(4, menu.getItem(3).getItemId());

		// clickMenuItem takes an item id, not a position. The ids run from 1 to 4 for 注销, 设置, 关于
		// and 退出, so 3 opens About and 2 opens Settings.
		shadowOf(list).clickMenuItem(3);
		host.waitFor(AboutActivity.class, 5000).finish();
		host.waitFor(ListTabActivity.class, 5000);
		shadowOf(list).clickMenuItem(2);
		host.waitFor(SettingActivity.class, 5000).finish();
		host.waitFor(ListTabActivity.class, 5000);

		// The user has switched on remembering and auto sign-in meanwhile.
		EkpApplication.sPref.edit().putString("rememberme", "true").putBoolean("use_autologin", true).commit();
		int before = AppHost.portal().getRequests().size();
		// Id 1 is 注销. With the preferences above set, logging out must still stop at the login
		// screen: no j_username post may follow logout.jsp.
		shadowOf(list).clickMenuItem(1);
		host.waitFor(LoginActivity.class, 5000);
		host.pump(1000);
		// Idling 31 minutes after logout checks that the old session's expiry timer no longer
		// shows 登录已过期.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		host.pump(300);
		List<String> sent = AppHost.portal().getRequests().subList(before, AppHost.portal().getRequests().size());
		assertTrue(sent.toString(), sent.contains("GET /ekp/logout.jsp"));
		assertFalse(sent.toString(), sent.toString().contains("j_username"));
		assertNull(host.find(MainActivity.class));
		assertNull(host.find(ListTabActivity.class));
		assertFalse(shown.toString().contains("登录已过期"));
	}

	@Test
	public void searchMenuExitClosesEveryScreenAndStopsTheService() {
		MainActivity main = host.signIn("zhangsan", "zs123456");
		host.click(main.findViewById(R.id.searchimage));
		SearchActivity search = host.waitFor(SearchActivity.class, 5000);
		// Id 4 is 退出 in SearchActivity's menu as well, and choosing it must close every screen and
		// stop MainService.
		shadowOf(search).clickMenuItem(4);
		host.pump(1000);
		assertClosed();
	}

	@Test
	public void backOnLoginAndMainAsksToLeave() {
		LoginActivity login = host.launchWithAddress();
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The negative button keeps the app open, so the login screen must still be on top.
		host.answer("确定要退出程序吗？", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(login, host.top());

		MainActivity main = host.signIn("lisi", "ls123456");
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.answer("确定要退出程序吗？", DialogInterface.BUTTON_POSITIVE);
		host.pump(1000);
		assertClosed();
	}

	@Test
	public void exitRowInSettingsAsksThenClosesEverything() {
		MainActivity main = host.signIn("lisi", "ls123456");
		host.click(main.findViewById(R.id.settingicon));
		host.click(host.waitFor(SettingActivity.class, 5000).findViewById(R.id.exitrelativelayout));
		host.waitFor(ExitActivity.class, 5000);
		host.answer("确定要退出程序吗？", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(main, host.waitFor(MainActivity.class, 5000));

		host.click(main.findViewById(R.id.settingicon));
		host.click(host.waitFor(SettingActivity.class, 5000).findViewById(R.id.exitrelativelayout));
		host.waitFor(ExitActivity.class, 5000);
		host.answer("确定要退出程序吗？", DialogInterface.BUTTON_POSITIVE);
		host.pump(1000);
		assertClosed();
	}

	@Test
	public void expiredSessionAsksToSignInAgain() {
		host.signIn("wangwu", "ww123456"); // the login reply gives 20 minutes
		// 19 minutes is still inside the 20-minute session, so no message has been printed. Two
		// more minutes make 21, past the limit, and the dialog must appear. OK on it returns to
		// login with MainActivity gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(19));
		host.pump(300);
		assertFalse(shown.toString().contains("登录已过期"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		host.answer("登录已过期，请重新登录", DialogInterface.BUTTON_POSITIVE);
		host.waitFor(LoginActivity.class, 5000);
		assertNull(host.find(MainActivity.class));
	}

	private void assertClosed() {
		// The message prints whichever activity is still on top when the check fails.
		assertNull(String.valueOf(host.top()), host.top());
		assertNull(host.service(MainService.class));
		assertFalse(MainService.sIsrun);
	}
}
