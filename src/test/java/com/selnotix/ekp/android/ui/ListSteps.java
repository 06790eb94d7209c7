package com.selnotix.ekp.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotix.ekp.android.AppHost;
import com.selnotix.ekp.android.model.DocItem;
import com.selnotix.ekp.android.model.MenuItem;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/** What a signed-in user does on the list, category, search and filter screens (tests of issue 5). */
class ListSteps {

	final PortalServer portal = AppHost.portal();
	final AppHost host = new AppHost(null);
	private int mark;
	private int toasts;

	/** Signs in as zhangsan; requests are counted from the main menu on. */
	MainActivity signIn() {
		Activity settings = host.launch();
		((EditText) settings.findViewById(R.id.ekp_url)).setText(portal.getBaseUrl());
		host.click(settings.findViewById(R.id.savesetting));
		LoginActivity login = host.waitFor(LoginActivity.class, 5000);
		((EditText) login.findViewById(R.id.loginUserNameEdit)).setText("zhangsan");
		((EditText) login.findViewById(R.id.loginPasswordEdit)).setText("zs123456");
		host.click(login.findViewById(R.id.loginSubmit));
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
		until(() -> current(AgencySort.group) instanceof SortListActivity);
		rows(current(AgencySort.group).findViewById(R.id.sort_list), 2);
		return (SortListActivity) current(AgencySort.group);
	}

	/** Taps the row of the group's category list and returns the screen it opens in the group. */
	SortListActivity enter(int index) {
		Activity parent = current(AgencySort.group);
		row(parent.findViewById(R.id.sort_list), index);
		until(() -> current(AgencySort.group) != parent);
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
		until(() -> subjects(list).size() == count);
		return subjects(list);
	}

	/** Taps data row {@code index} (the list's row 0 is its pull header). */
	void row(ListView list, int index) {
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
		until(() -> ShadowToast.shownToastCount() > toasts);
		toasts = ShadowToast.shownToastCount();
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Waits for a dialog with this message and presses its OK button. */
	void confirm(String message) {
		until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.pump(100);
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
		until(() -> requests().contains(request));
	}

	void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out; requests " + requests(), System.currentTimeMillis() < end);
			host.pump(50);
		}
	}
}
