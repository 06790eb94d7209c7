/*
 * Tests the 待办中心 tab screen. AgencyActivity builds one tab button per sub-menu of the server's
 * agency menu. Each tab shows an ActivityGroup whose LocalActivityManager embeds list, category,
 * search or document screens under agency_content. The helpers below reach into those groups,
 * since the embedded screens' views live in their own windows. The tests cover what each tab
 * shows, the tab row hiding while a group shows a document, back keys handed through to the
 * current group, and a session-expired reply that logs out. Each test signs in through ListSteps
 * and closes the host after.
 */
package com.selnotix.ekp.android.ui;

import static com.selnotix.ekp.android.ui.ListSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selnotix.ekp.android.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgencyActivityTest {

	private final ListSteps u = new ListSteps();
	/**
	 * The same host ListSteps drives, so shared steps and these helpers act on one app.
	 */
	private final AppHost host = u.host;

	@After
	public void close() {
		host.close();
	}

	private AgencyActivity openTodoCenter() {
		u.menu(u.signIn(), "待办中心");
		AgencyActivity agency = host.waitFor(AgencyActivity.class, 10000);
		// Gives the agency menu reply time to fill the tab row.
		host.pump(300);
		return agency;
	}

	private ViewGroup tabRow(AgencyActivity agency) {
		return (ViewGroup) agency.findViewById(R.id.agency_tabs);
	}

	/** Taps a tab button; gives the screen its group shows first. */
	private <T extends Activity> T tab(AgencyActivity agency, int i, String screenId, Class<T> cls) {
		host.click(tabRow(agency).getChildAt(i));
		// AgencyActivity's current embedded screen is the tapped tab's group. screenId is the id
		// under which the group started its screen; getActivity gives null for an unknown id, and
		// cls.cast passes the null on.
		ActivityGroup group = (ActivityGroup) agency.getLocalActivityManager().getCurrentActivity();
		return cls.cast(group.getLocalActivityManager().getActivity(screenId));
	}

	/** Taps the view of that id on the screen now shown under the tab row. */
	private void tap(AgencyActivity agency, int id) {
		host.click(find(agency.findViewById(R.id.agency_content), id));
	}

	/** findViewById stops at each embedded screen's own window, so look through them. */
	private static View find(View v, int id) {
		// Depth-first over the children in order; returns the first view with that id, or null
		// when none matches.
		if (v.getId() == id) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits until the screen under the tab row shows that text. */
	private void shows(AgencyActivity agency, String text) {
		host.until(() -> screen(agency).contains(text));
	}

	private static String screen(AgencyActivity agency) {
		return AppHost.texts(agency.findViewById(R.id.agency_content));
	}

	@Test
	public void eachSubMenuIsATabShowingItsGroup() {
		AgencyActivity agency = openTodoCenter();
		// The tabs come from the agency menu fetched from the portal.
		assertTrue(u.portal.getRequests().contains("GET /ekp/third/pda/menu.do?id=agency"));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < tabRow(agency).getChildCount(); i++) {
			names.add(((Button) tabRow(agency).getChildAt(i)).getText().toString());
		}
		// One button per sub-menu, in the server's order.
		assertEquals(Arrays.asList("我的待办", "知识分类", "知识搜索", "员工手册"), names);

		tab(agency, 0, "ListTabActivity", ListTabActivity.class);
		shows(agency, "请假申请 张三");
		tab(agency, 1, "SortListActivity", SortListActivity.class);
		shows(agency, "制度规范 | 公司各项管理制度");
		tab(agency, 2, "SearchActivity", SearchActivity.class);
		shows(agency, "模块搜索");
		DocActivity doc = tab(agency, 3, "DocActivity", DocActivity.class);
		assertEquals("员工手册", text(doc, R.id.doc_title));
		assertEquals(u.portal.getBaseUrl() + "/third/pda/doc.do?id=b1", u.loaded(doc));
		shows(agency, "员工手册");
		// 文档组只有这一页：返回即离开标签界面
		tap(agency, R.id.doc_btnBack);
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void goingDeeperHidesTabRowAndComingBackShowsIt() {
		AgencyActivity agency = openTodoCenter();
		// 待办列表 → 文档 → 返回
		ListTabActivity list = tab(agency, 0, "ListTabActivity", ListTabActivity.class);
		// Row 0 is the first data row; ListSteps shifts it past the list's pull header.
		u.row(list.findViewById(R.id.ekp_list), 0);
		assertEquals(View.GONE, tabRow(agency).getVisibility());
		// While a document shows, the content reads its back label (the tab name), then its title.
		assertEquals("我的待办 | 请假申请 张...", screen(agency));
		tap(agency, R.id.doc_btnBack);
		assertEquals(View.VISIBLE, tabRow(agency).getVisibility());
		shows(agency, "请假申请 张三 | 年假3天");

		// 知识分类 → 制度规范 → 文档"制度总则" → 返回到制度规范
		SortListActivity sort = tab(agency, 1, "SortListActivity", SortListActivity.class);
		u.row(sort.findViewById(R.id.sort_list), 0);
		// Entering a category keeps the tab row; only opening a document hides it.
		assertEquals(View.VISIBLE, tabRow(agency).getVisibility());
		// Looked up again because the group now shows the category's own screen; the earlier
		// reference is its parent list.
		sort = (SortListActivity) AgencySort.group.getLocalActivityManager().getActivity("SortListActivity");
		u.row(sort.findViewById(R.id.sort_list), 2);
		assertEquals("制度规范 | 制度总则", screen(agency));
		assertEquals(View.GONE, tabRow(agency).getVisibility());
		// 返回键经本界面交给当前的界面组
		pressBack(agency);
		assertEquals(View.VISIBLE, tabRow(agency).getVisibility());
		shows(agency, "人事制度 | 招聘、考勤与休假");
		pressBack(agency);
		shows(agency, "制度规范 | 公司各项管理制度");

		// 组的第一个界面再返回：离开标签界面，回到主界面
		pressBack(agency);
		assertTrue(host.top() instanceof MainActivity);
	}

	private void pressBack(AgencyActivity agency) {
		// Both down and up are sent, as a real key press would be.
		agency.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		agency.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.pump(200);
	}

	@Test
	public void subMenuCarryingServerMessageShowsItAndLogsOut() {
		MainActivity main = u.signIn();
		// Ends the server's sessions so the sub-menu request is answered with the relogin message.
		u.portal.endSessions();
		u.menu(main, "待办中心");
		AgencyActivity agency = host.waitFor(AgencyActivity.class, 10000);
		AlertDialog dialog = host.dialog("登录已超时，请重新登录");
		// No tabs are built from the rejected reply.
		assertEquals(0, tabRow(agency).getChildCount());
		assertEquals("重新登录", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		host.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		LoginActivity login = host.waitFor(LoginActivity.class, 5000);
		// The sign-in screen is started with reload set to "yes".
		assertEquals("yes", login.getIntent().getStringExtra("reload"));
	}
}
