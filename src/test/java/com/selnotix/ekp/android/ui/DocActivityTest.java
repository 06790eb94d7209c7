/*
 * Tests DocActivity, which shows a portal page in a WebView. The tests open it from menu items and
 * list rows and check the back button's label, which names the screen it came from (工作台, or the
 * list's name). They check that the API client's session cookie reaches the WebView's
 * CookieManager, that attachments handed over by the WebView's DownloadListener are saved and
 * offered to a viewer, and that a relogin reply logs the user out. Each test signs in through
 * ListSteps and closes the host afterwards.
 */
package com.selnotix.ekp.android.ui;

import static com.selnotix.ekp.android.ui.ListSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.selnotix.ekp.android.AppHost;
import com.selnotix.ekp.android.app.EkpApplication;

import org.apache.http.cookie.Cookie;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocActivityTest {

	private final ListSteps u = new ListSteps();
	private final AppHost host = u.host;
	private final String base = u.portal.getBaseUrl();

	@After
	public void close() {
		host.close();
	}

	@Test
	public void docMenuItemLoadsDocumentWithSessionCookies() {
		MainActivity main = u.signIn();
		u.menu(main, "员工手册");
		DocActivity doc = host.waitFor(DocActivity.class, 5000);
		assertEquals("工作台", text(doc, R.id.doc_btnBack));
		assertEquals("员工手册", text(doc, R.id.doc_title));
		assertEquals(base + "/third/pda/doc.do?id=b1", u.loaded(doc));
		assertTrue(u.portal.getRequests().contains("GET /ekp/third/pda/doc.do?id=b1"));
		// The first cookie the app's HTTP client got at sign-in must be in the WebView's cookie
		// string for the base URL, so the page loads in the signed-in session.
		Cookie session = EkpApplication.sApi.getDefaultHttpClient().getCookieStore().getCookies().get(0);
		assertTrue(CookieManager.getInstance().getCookie(base).contains(session.getName() + "=" + session.getValue()));
		host.click(doc.findViewById(R.id.doc_btnBack));
		assertEquals(main, host.top());
	}

	@Test
	public void listRowOpensDocumentAndBackKeyReturnsToList() {
		u.menu(u.signIn(), "公告通知");
		ListTabActivity list = host.waitFor(ListTabActivity.class, 5000);
		// Second data row, 国庆放假通知.
		u.row(list.findViewById(R.id.ekp_list), 1);
		DocActivity doc = host.waitFor(DocActivity.class, 5000);
		assertEquals("公告通知", text(doc, R.id.doc_btnBack));
		assertEquals("国庆放假通知", text(doc, R.id.doc_title));
		assertEquals(base + "/third/pda/doc.do?id=b2", u.loaded(doc));
		// Back is sent straight to onKeyDown; the document finishes and the list is on top again.
		doc.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.pump(200);
		assertEquals(list, host.top());
	}

	@Test
	public void attachmentIsSavedAndOfferedToOpen() throws Exception {
		DocActivity doc = openHandbook();
		download(doc, "/third/pda/att.do?id=b1");
		// The toast shows at once, before the file is saved.
		assertEquals("正在下载附件…", ShadowToast.getTextOfLatestToast());
		// Saving finishes later; the VIEW intent sent to another app marks it done.
		host.until(() -> !host.otherApps.isEmpty());
		Intent view = host.otherApps.get(0);
		// The saved file's name matches the filename in the Content-Disposition passed by
		// download.
		File saved = new File(Environment.getExternalStorageDirectory(), "ekp/handbook.txt");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(saved), view.getData());
		assertEquals("text/plain", view.getType());
		// The saved bytes must equal the portal's file, read from a path relative to the working
		// directory.
		assertEquals(new String(Files.readAllBytes(new File("stubs/portal/files/handbook.txt").toPath()), "UTF-8"),
				new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
	}

	@Test
	public void attachmentFailuresAreToldToTheUser() {
		DocActivity doc = openHandbook();
		// 服务器没有这个附件
		download(doc, "/third/pda/att.do?id=b2");
		host.until(() -> "附件下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// 附件已保存，但没有程序能打开它
		shadowOf(host.app).checkActivities(true);
		download(doc, "/third/pda/att.do?id=b1");
		host.until(() -> "没有可以打开该附件的程序".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(host.otherApps.isEmpty());
	}

	@Test
	public void signInRequestShowsServerMessageAndLogsOut() {
		MainActivity main = u.signIn();
		// Ends the server's sessions so the document's sign-in check gets the relogin message.
		u.portal.endSessions();
		u.menu(main, "员工手册");
		DocActivity doc = host.waitFor(DocActivity.class, 5000);
		AlertDialog dialog = host.dialog("登录已超时，请重新登录");
		// The page is never loaded once the check fails.
		assertNull(shadowOf((WebView) doc.findViewById(R.id.doc_webview)).getLastLoadedUrl());
		// Counted before the click, so the sublist below holds only requests from the logout on.
		int sent = u.portal.getRequests().size();
		host.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		LoginActivity login = host.waitFor(LoginActivity.class, 5000);
		assertEquals("yes", login.getIntent().getStringExtra("reload"));
		assertTrue(main.isFinishing() || main.isDestroyed());
		List<String> requests = u.portal.getRequests();
		assertTrue(requests.subList(sent, requests.size()).contains("GET /ekp/logout.jsp"));
	}

	private DocActivity openHandbook() {
		u.menu(u.signIn(), "员工手册");
		DocActivity doc = host.waitFor(DocActivity.class, 5000);
		// Waits for the page to load before a test starts downloads.
		u.loaded(doc);
		return doc;
	}

	/** The page's attachment link: the WebView hands the download to the app's DownloadListener. */
	private void download(DocActivity doc, String path) {
		DownloadListener l = shadowOf((WebView) doc.findViewById(R.id.doc_webview)).getDownloadListener();
		l.onDownloadStart(base + path, "Mozilla/5.0", "attachment; filename=\"handbook.txt\"", "text/plain", 150);
		// Lets the listener's toast and the start of the download run.
		host.pump(100);
	}
}
