/*
 * Tests the main menu's "app" items. host.otherApps records the intents the app sent to other
 * apps, so the tests read what the app asked the system to open. With checkActivities(true),
 * starting a component no installed app provides throws ActivityNotFoundException, as on a device;
 * that is how an installed or missing app is set up.
 */
package com.selnotix.ekp.android.ui;

import static com.selnotix.ekp.android.ui.ListSteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.selnotix.ekp.android.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Main menu items of type "app": mail, another app, and that app's download page when it is missing. */
@RunWith(RobolectricTestRunner.class)
public class AppMenuItemTest {

	private final ListSteps u = new ListSteps();
	private final AppHost host = u.host;

	@After
	public void close() {
		host.close();
	}

	@Test
	public void mailItemOffersChooserAndAppItemOpensThatApp() {
		MainActivity main = u.signIn();
		u.menu(main, "邮件");
		// The mail item sends a chooser; the SEND intent is carried inside it as EXTRA_INTENT.
		Intent chooser = host.otherApps.get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("您目前安装有多款E_Mail软件，请选择....", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());

		// 设备上装有计算器；找不到的界面会像在设备上一样抛出 ActivityNotFoundException
		shadowOf(host.app).checkActivities(true);
		ComponentName calc = new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator");
		shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(calc);
		u.menu(main, "计算器");
		// Index 1, since the mail item's chooser is still at index 0.
		assertEquals(calc, host.otherApps.get(1).getComponent());
		// Handing off to the other app leaves the main screen on top.
		assertEquals(main, host.top());
	}

	@Test
	public void missingAppOpensItsDownloadPage() {
		MainActivity main = u.signIn();
		// The calculator is not registered here, so starting it fails and the item's download page
		// opens instead.
		shadowOf(host.app).checkActivities(true);
		u.menu(main, "计算器");
		DocActivity doc = host.waitFor(DocActivity.class, 5000);
		assertEquals("工作台", text(doc, R.id.doc_btnBack));
		assertEquals("计算器", text(doc, R.id.doc_title));
		assertEquals(u.portal.getBaseUrl() + "/update/ekp.apk", u.loaded(doc));
		// Nothing reached another app.
		assertEquals(0, host.otherApps.size());
	}
}
