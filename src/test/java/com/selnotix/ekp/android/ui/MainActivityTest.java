/*
 * Each test first signs in through ListSteps and closes the shared AppHost afterwards. Between
 * those steps it exercises the main workspace: the menu grid's eight cells with their names, to-do
 * counts and loaded icons; the refresh button, which swaps to a spinner while the menu and counts
 * are fetched again; and the search and settings icons. Request checks slice portal.getRequests()
 * from a size taken before the action, so traffic from sign-in is ignored.
 */
package com.selnotix.ekp.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotix.ekp.android.AppHost;
import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.logic.MainService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * portal and host are read from u when the test object is built, so they are the same objects
	 * u.signIn() works with, and closing host ends that session.
	 */
	private final ListSteps u = new ListSteps();
	private final PortalServer portal = u.portal;
	private final AppHost host = u.host;
	private MainActivity main;

	@Before
	public void signIn() {
		main = u.signIn();
	}

	@After
	public void close() {
		host.close();
	}

	@Test
	public void gridShowsEachMenuItemsNameIconAndToDoCount() {
		GridView grid = main.findViewById(R.id.gridview);
		assertEquals(8, grid.getChildCount());
		String[] names = { "待办中心", "流程管理", "新闻中心", "会议安排", "公告通知", "员工手册", "邮件", "计算器" };
		String[] icons = { "todo", "flow", "news", "meeting", "bulletin", "handbook", "mail", "calc" };
		for (int i = 0; i < names.length; i++) {
			View cell = grid.getChildAt(i);
			assertEquals(names[i], ((TextView) cell.findViewById(R.id.menuitem_name)).getText().toString());
			TextView count = cell.findViewById(R.id.menuitem_count);
			// zhangsan has four flows to do; the other items have no count
			assertEquals(i < 2 ? View.VISIBLE : View.GONE, count.getVisibility());
			assertEquals(i < 2 ? "4" : "", count.getText().toString());
			ImageView icon = cell.findViewById(R.id.menuitem_icon);
			// Icons load asynchronously. until() waits for the image cache to hold the icon's URL,
			// and pump(100) gives the main thread time to put it on the view. assertSame then
			// requires that the ImageView shows that same cached Bitmap object.
			String url = EkpApplication.sAllIconsUrl.get(icons[i]);
			host.until(() -> EkpApplication.sImageLoader.getImageManager().get(url) != null);
			host.pump(100);
			assertSame(EkpApplication.sImageLoader.getImageManager().get(url),
					((BitmapDrawable) icon.getDrawable()).getBitmap());
		}
	}

	@Test
	public void refreshReloadsMenuAndCountsAndSwapsBackFromTheSpinner() {
		// Without an older version the refresh would have no newer menu to take. The last
		// assertion checks that the version was replaced by the server's.
		MainService.sMenuVersion = "20240101000000000"; // the server's menu is newer than this one
		int from = portal.getRequests().size();
		// The refresh control has the id btnExit. While the reload runs it is INVISIBLE and the
		// spinner VISIBLE; once the spinner is GONE the button must be VISIBLE again.
		View refresh = main.findViewById(R.id.btnExit);
		View spinner = main.findViewById(R.id.progressreflesh);
		refresh.performClick();
		assertEquals(View.INVISIBLE, refresh.getVisibility());
		assertEquals(View.VISIBLE, spinner.getVisibility());
		host.until(() -> spinner.getVisibility() == View.GONE);
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals(View.VISIBLE, refresh.getVisibility());
		// Only requests sent after the click are checked, for example entries from index from
		// onward if sign-in left from entries.
		List<String> sent = portal.getRequests().subList(from, portal.getRequests().size());
		// Passing sent.toString() as the message lists every request sent if menu.jsp is missing.
		assertTrue(sent.toString(), sent.contains("GET /ekp/third/pda/config/menu.jsp"));
		assertTrue(sent.contains("GET /ekp/third/pda/count.do?todo=1"));
		assertEquals("20240301101500001", MainService.sMenuVersion);
	}

	@Test
	public void searchAndSettingsIconsOpenTheirScreens() {
		// The search screen is opened and left with its back button before settings, so
		// MainActivity must be on top again before the second icon is clicked.
		host.click(main.findViewById(R.id.searchimage));
		Activity search = host.waitFor(SearchActivity.class, 5000);
		host.click(search.findViewById(R.id.btnBack));
		host.waitFor(MainActivity.class, 5000);

		host.click(main.findViewById(R.id.settingicon));
		Activity settings = host.waitFor(SettingActivity.class, 5000);
		// signed in: the address and the push switch are locked, the other switches still save
		assertFalse(settings.findViewById(R.id.ekp_url).isEnabled());
		assertFalse(settings.findViewById(R.id.main_myslipswitch_pull_note).isEnabled());
		host.click(settings.findViewById(R.id.main_myslipswitch));
		host.click(settings.findViewById(R.id.savesetting));
		host.waitFor(MainActivity.class, 5000);
		// Clicking main_myslipswitch and saving stores use_autologin as true. ekp_url still equals
		// the portal's base URL because the locked address field is saved unchanged.
		assertTrue(EkpApplication.sPref.getBoolean("use_autologin", false));
		assertEquals(portal.getBaseUrl(), EkpApplication.sPref.getString("ekp_url", null));
	}
}
