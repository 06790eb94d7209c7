package com.selnotix.ekp.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotix.ekp.android.AppHost;
import com.selnotix.ekp.android.model.DocItem;
import com.selnotix.ekp.android.model.MenuItem;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import portal.PortalServer;

/** What a signed-in user does on the app's screens: the steps several ui tests share. */
class ListSteps {

	final PortalServer portal = AppHost.portal();
	final AppHost host = new AppHost(null);
	private int mark;
	private int toasts;

	/** First start: saves the stand-in's address and signs in as zhangsan; requests are counted from the main menu on. */
	MainActivity signIn() {
		host.signIn(host.firstLaunch(portal.getBaseUrl()), "zhangsan", "zs123456");
		MainActivity main = host.waitFor(MainActivity.class, 30000);
		host.pump(300);
		mark = portal.getRequests().size();
		toasts = ShadowToast.shownToastCount();
		return main;
	}

	/** Taps a main-menu cell by its name. */
	void menu(MainActivity main, String name) {
		AdapterView<?> grid = main.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (name.equals(((MenuItem) grid.getAdapter().getItem(i)).getName())) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				host.pump(100);
				return;
			}
		}
		throw new AssertionError("no menu " + name);
	}

	/** Signs in, opens 待办中心 and its tab of that name. */
	void agencyTab(String tab) {
		menu(signIn(), "待办中心");
		host.click(find(host.waitFor(AgencyActivity.class, 10000).getWindow().getDecorView(), tab));
	}

	/** Signs in and opens 待办中心 › 知识分类; returns its category list once shown. */
	SortListActivity categories() {
		agencyTab("知识分类");
		host.until(() -> current(AgencySort.group) instanceof SortListActivity);
		rows(current(AgencySort.group).findViewById(R.id.sort_list), 2);
		return (SortListActivity) current(AgencySort.group);
	}

	/** Taps the row of the group's category list and returns the screen it opens in the group. */
	SortListActivity enter(int index) {
		Activity parent = current(AgencySort.group);
		row(parent.findViewById(R.id.sort_list), index);
		host.until(() -> current(AgencySort.group) != parent);
		return (SortListActivity) current(AgencySort.group);
	}

	/** The screen a group shows now. */
	static Activity current(ActivityGroup group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The subjects of the rows a list shows. */
	static List<String> subjects(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof DocItem) {
				out.add(((DocItem) list.getAdapter().getItem(i)).getSubject());
			}
		}
		return out;
	}

	List<String> rows(ListView list, int count) {
		host.until(() -> subjects(list).size() == count);
		return subjects(list);
	}

	/** Taps data row {@code index} once shown (the list's row 0 is its pull header). */
	void row(ListView list, int index) {
		host.until(() -> subjects(list).size() > index);
		list.performItemClick(null, index + 1, index + 1);
		host.pump(100);
	}

	/** Taps the list's 查看更多 footer. */
	void more(ListView list) {
		int last = list.getAdapter().getCount() - 1;
		host.click(find(list.getAdapter().getView(last, null, list), "查看更多"));
	}

	/** Pulls the list down and lets go. */
	void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 500; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 500, 0));
		host.pump(100);
	}

	/** Waits for the next toast and checks its text. */
	void toast(String text) {
		host.until(() -> ShadowToast.shownToastCount() > toasts);
		toasts = ShadowToast.shownToastCount();
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Requests the portal got since sign-in, without the menu's image downloads. */
	List<String> requests() {
		List<String> all = portal.getRequests();
		List<String> out = new ArrayList<String>();
		for (String r : all.subList(mark, all.size())) {
			if (!r.startsWith("GET /ekp/files/")) {
				out.add(r);
			}
		}
		return out;
	}

	/** Waits until the portal got this request (the line as PortalServer records it). */
	void sent(String request) {
		host.until(() -> requests().contains(request));
	}

	/** What the document's WebView was given to load, once the sign-in check is done. */
	String loaded(Activity doc) {
		WebView web = doc.findViewById(R.id.doc_webview);
		host.until(() -> shadowOf(web).getLastLoadedUrl() != null);
		return shadowOf(web).getLastLoadedUrl();
	}
}
