package com.selnotix.ekp.android.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.selnotix.ekp.android.AppHost;
import com.selnotix.ekp.android.model.DocItem;
import com.selnotix.ekp.android.ui.DocActivity;
import com.selnotix.ekp.android.ui.LoginActivity;
import com.selnotix.ekp.android.ui.MainActivity;
import com.selnotix.ekp.android.ui.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The home-screen widget: placed by the user, fed by EkpWidgetService from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EkpWidgetTest.ProviderUpdates.class)
public class EkpWidgetTest {

	/** The system's part Robolectric lacks: an update for a provider goes to each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class ProviderUpdates extends ShadowAppWidgetManager {
		/**
		 * Without this, an update addressed to the provider's ComponentName would not reach the
		 * per-id views that view() reads.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Expands the provider into its widget ids and reuses the per-id update, so the one
			// placed widget gets the new views.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private final AppHost host = new AppHost(null);
	/**
	 * Captured when the test instance is built, before any step runs, so tearDown can tell threads
	 * the test started from those already running.
	 */
	private final Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();
	private AppWidgetManager widgets;
	/**
	 * Set by placeWidget; view(), shows() and press() need placeWidget to have run first.
	 */
	private int id;

	@After
	public void tearDown() throws InterruptedException {
		host.close();
		// The widget service's thread ends within its 3 s pause once the service is gone.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only new threads with the default "Thread-" name are joined; threads given a name
			// are left alone.
			if (!threadsBefore.contains(t) && t.getName().startsWith("Thread-")) {
				// The join is bounded, so a thread that never ends delays teardown by at most 5 s.
				t.join(5000);
			}
		}
	}

	@Test
	public void widgetSignsInWithStoredUserAndShowsTheTodoItems() {
		host.signIn("zhangsan", "zs123456");
		// Requests up to here come from signing in; the sublist below keeps only those sent after
		// the widget was placed.
		int before = AppHost.portal().getRequests().size();
		placeWidget();
		host.until(() -> shows().startsWith("请假申请"));
		List<Intent> sentUpdates = shadowOf(host.app).getBroadcastIntents();
		assertEquals(host.app.getPackageName(), sentUpdates.get(sentUpdates.size() - 1).getPackage());
		String sent = AppHost.portal().getRequests().subList(before, AppHost.portal().getRequests().size()).toString();
		// The exact form body must appear among the widget's own requests, so this is its own
		// login with the stored user, not the earlier sign-in.
		assertTrue(sent, sent.contains("POST /ekp/j_acegi_security_check j_username=zhangsan&j_password=8%2FeVAGozRo6QTiNVKu8vQA%3D%3D"));
		assertTrue(sent, sent.contains("POST /ekp/sys/notify/sys_notify_todo/sysNotifyTodo.do?method=mngList&oprType=doing&fdType=2 pageno=1&rowsize=5"));
		// texts joins the view texts with " | ": subject, summary, then the two button labels.
		assertEquals("请假申请 张三 | 年假3天 | 下一条 | 上一条", shows());
		// The lock icon stays hidden for an item that has a document URL; compare the url-less
		// item in the next test.
		assertEquals(View.GONE, view().findViewById(R.id.imgLock).getVisibility());

		press(R.id.widget_btn_up);
		assertTrue(shows().startsWith("费用报销 差旅"));
		press(R.id.widget_btn_down);
		press(R.id.widget_btn_down); // before the first item it stays on the first
		assertTrue(shows().startsWith("请假申请 张三"));

		press(R.id.rlTotle);
		DocActivity doc = host.waitFor(DocActivity.class, 5000);
		assertEquals("返回", ((TextView) doc.findViewById(R.id.doc_btnBack)).getText().toString());
		assertEquals("请假申请 张...", ((TextView) doc.findViewById(R.id.doc_title)).getText().toString());
		WebView page = doc.findViewById(R.id.doc_webview);
		host.until(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertEquals(AppHost.portal().getBaseUrl() + "/third/pda/doc.do?id=f1", shadowOf(page).getLastLoadedUrl());

		press(R.id.ivWidgetLogo);
		host.waitFor(MainActivity.class, 10000);
	}

	@Test
	public void withoutStoredUserNothingIsFetchedAndAnItemWithoutUrlIsLocked() throws Exception {
		// No sign-in in this test, so no user is stored when the widget is placed.
		int before = AppHost.portal().getRequests().size();
		placeWidget();
		host.pump(500);
		assertNotNull(host.service(EkpWidgetService.class));
		assertEquals(before, AppHost.portal().getRequests().size());

		ArrayList<DocItem> items = new ArrayList<DocItem>();
		items.add(new DocItem(new JSONObject("{\"subject\":\"会议纪要\",\"summary\":\"仅限电脑查看\"}")));
		// Feeds the widget directly through its update broadcast, without the portal; the item has
		// a subject and summary but no url.
		host.app.sendBroadcast(new Intent("com.selnotix.ekp.EkpWidget.update").putExtra("docitems", items));
		host.pump(300);
		assertEquals("会议纪要 | 仅限电脑查看 | 下一条 | 上一条", shows());
		assertEquals(View.VISIBLE, view().findViewById(R.id.imgLock).getVisibility());
		press(R.id.rlTotle);
		// Tapping a locked item starts nothing.
		assertNull(shadowOf(host.app).getNextStartedActivity());
		// A sign-in screen is opened first so the wait below can tell a newly started
		// LoginActivity from this one.
		LoginActivity start = host.launchWithAddress();
		press(R.id.ivWidgetLogo); // not signed in: the main screen sends the user to sign in again
		host.until(() -> host.top() instanceof LoginActivity && host.top() != start);
	}

	/** The user puts the widget on the home screen: the system enables the provider and creates the widget. */
	private void placeWidget() {
		widgets = AppWidgetManager.getInstance(host.app);
		// createWidget enables the provider and returns the new widget id that view() reads from.
		id = shadowOf(widgets).createWidget(EkpWidget.class, R.layout.ekpwidget);
	}

	private View view() {
		return shadowOf(widgets).getViewFor(id);
	}

	private String shows() {
		return AppHost.texts(view());
	}

	private void press(int viewId) {
		view().findViewById(viewId).performClick();
		// The pause gives the click's broadcast and any service reply time to reach the widget.
		host.pump(300);
	}
}
