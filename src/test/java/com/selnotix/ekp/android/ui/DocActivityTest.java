package com.selnotix.ekp.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotix.ekp.android.AppHost;
import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.model.MenuItem;

import org.apache.http.cookie.Cookie;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocActivityTest {

	private final AppHost host = new AppHost(null);
	private final String base = AppHost.portal().getBaseUrl();

	@After
	public void close() {
		host.close();
	}

	/** Signs in as zhangsan through the screens and returns the main menu. */
	static MainActivity signIn(AppHost host) {
		Activity screen = host.launch();
		if (screen instanceof SettingActivity) {
			((EditText) screen.findViewById(R.id.ekp_url)).setText(AppHost.portal().getBaseUrl());
			host.click(screen.findViewById(R.id.savesetting));
		}
		LoginActivity login = host.waitFor(LoginActivity.class, 5000);
		((EditText) login.findViewById(R.id.loginUserNameEdit)).setText("zhangsan");
		((EditText) login.findViewById(R.id.loginPasswordEdit)).setText("zs123456");
		host.click(login.findViewById(R.id.loginSubmit));
		MainActivity main = host.waitFor(MainActivity.class, 30000);
		host.pump(300);
		return main;
	}

	/** Taps the main menu item of that name. */
	static void tapMenu(AppHost host, MainActivity main, String name) {
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (name.equals(((MenuItem) grid.getAdapter().getItem(i)).getName())) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				host.pump(200);
				return;
			}
		}
		throw new AssertionError("no menu item " + name);
	}

	/** Taps a list row once the list has loaded (row 1 is the first data row). */
	static void tapRow(AppHost host, AdapterView<?> list, int row) {
		long end = System.currentTimeMillis() + 10000;
		while (list.getCount() <= row + 1 && System.currentTimeMillis() < end) {
			host.pump(100);
		}
		list.performItemClick(null, row, row);
		host.pump(200);
	}

	/** What the document's WebView was given to load, once the sign-in check is done. */
	static String loaded(AppHost host, Activity doc) {
		WebView web = (WebView) doc.findViewById(R.id.doc_webview);
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(web).getLastLoadedUrl() == null && System.currentTimeMillis() < end) {
			host.pump(100);
		}
		return shadowOf(web).getLastLoadedUrl();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void docMenuItemLoadsDocumentWithSessionCookies() {
		MainActivity main = signIn(host);
		tapMenu(host, main, "员工手册");
		DocActivity doc = host.waitFor(DocActivity.class, 5000);
		assertEquals("工作台", text(doc, R.id.doc_btnBack));
		assertEquals("员工手册", text(doc, R.id.doc_title));
		assertEquals(base + "/third/pda/doc.do?id=b1", loaded(host, doc));
		assertTrue(AppHost.portal().getRequests().contains("GET /ekp/third/pda/doc.do?id=b1"));
		Cookie session = EkpApplication.sApi.getDefaultHttpClient().getCookieStore().getCookies().get(0);
		assertTrue(CookieManager.getInstance().getCookie(base).contains(session.getName() + "=" + session.getValue()));
		host.click(doc.findViewById(R.id.doc_btnBack));
		assertEquals(main, host.top());
	}

	@Test
	public void listRowOpensDocumentAndBackKeyReturnsToList() {
		MainActivity main = signIn(host);
		tapMenu(host, main, "公告通知");
		ListTabActivity list = host.waitFor(ListTabActivity.class, 5000);
		tapRow(host, (AdapterView<?>) list.findViewById(R.id.ekp_list), 2);
		DocActivity doc = host.waitFor(DocActivity.class, 5000);
		assertEquals("公告通知", text(doc, R.id.doc_btnBack));
		assertEquals("国庆放假通知", text(doc, R.id.doc_title));
		assertEquals(base + "/third/pda/doc.do?id=b2", loaded(host, doc));
		doc.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.pump(200);
		assertEquals(list, host.top());
	}

	@Test
	public void attachmentIsSavedAndOfferedToOpen() throws Exception {
		DocActivity doc = openHandbook();
		download(doc, "/third/pda/att.do?id=b1");
		assertEquals("正在下载附件…", ShadowToast.getTextOfLatestToast());
		Intent view = waitForOtherApp();
		File saved = new File(Environment.getExternalStorageDirectory(), "ekp/handbook.txt");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(saved), view.getData());
		assertEquals("text/plain", view.getType());
		assertEquals(new String(Files.readAllBytes(new File("stubs/portal/files/handbook.txt").toPath()), "UTF-8"),
				new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
	}

	@Test
	public void attachmentFailuresAreToldToTheUser() {
		DocActivity doc = openHandbook();
		// 服务器没有这个附件
		download(doc, "/third/pda/att.do?id=b2");
		assertEquals("附件下载失败", waitForToast("附件下载失败"));
		// 附件已保存，但没有程序能打开它
		shadowOf(host.app).checkActivities(true);
		download(doc, "/third/pda/att.do?id=b1");
		assertEquals("没有可以打开该附件的程序", waitForToast("没有可以打开该附件的程序"));
		assertTrue(host.otherApps.isEmpty());
	}

	@Test
	public void signInRequestShowsServerMessageAndLogsOut() {
		MainActivity main = signIn(host);
		AppHost.portal().endSessions();
		tapMenu(host, main, "员工手册");
		DocActivity doc = host.waitFor(DocActivity.class, 5000);
		AlertDialog dialog = waitForDialog(host);
		assertEquals("登录已超时，请重新登录", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertNull(shadowOf((WebView) doc.findViewById(R.id.doc_webview)).getLastLoadedUrl());
		int sent = AppHost.portal().getRequests().size();
		host.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		LoginActivity login = host.waitFor(LoginActivity.class, 5000);
		assertEquals("yes", login.getIntent().getStringExtra("reload"));
		assertTrue(main.isFinishing() || main.isDestroyed());
		List<String> requests = AppHost.portal().getRequests();
		assertTrue(requests.subList(sent, requests.size()).contains("GET /ekp/logout.jsp"));
	}

	private DocActivity openHandbook() {
		tapMenu(host, signIn(host), "员工手册");
		DocActivity doc = host.waitFor(DocActivity.class, 5000);
		loaded(host, doc);
		return doc;
	}

	/** The page's attachment link: the WebView hands the download to the app's DownloadListener. */
	private void download(DocActivity doc, String path) {
		DownloadListener l = shadowOf((WebView) doc.findViewById(R.id.doc_webview)).getDownloadListener();
		l.onDownloadStart(base + path, "Mozilla/5.0", "attachment; filename=\"handbook.txt\"", "text/plain", 150);
		host.pump(100);
	}

	private Intent waitForOtherApp() {
		long end = System.currentTimeMillis() + 10000;
		while (host.otherApps.isEmpty() && System.currentTimeMillis() < end) {
			host.pump(100);
		}
		return host.otherApps.get(0);
	}

	private String waitForToast(String text) {
		long end = System.currentTimeMillis() + 10000;
		while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
			host.pump(100);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	static AlertDialog waitForDialog(AppHost host) {
		long end = System.currentTimeMillis() + 10000;
		while (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) && System.currentTimeMillis() < end) {
			host.pump(100);
		}
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
