/*
 * Covers two sign-in paths for the push client against the shared portal. With the push switch
 * turned on in Settings before sign-in, the device name stored under push_username must be
 * registered with the portal, and the last message post must carry that token with msgStatus 1.
 * With the switch left off, no NotificationService may run and the portal's counts of push users
 * and posts must not change. Each test builds its own AppHost and closes it in tearDown.
 */
package com.selnotix.ekp.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selnotix.ekp.android.AppHost;
import com.selnotix.ekp.android.app.EkpApplication;

import org.androidpn.client.NotificationService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Push at sign-in: LogoActivity starts the push client when the switch in Settings is on. */
@RunWith(RobolectricTestRunner.class)
public class PushSignInTest {

	private final AppHost host = new AppHost(null);

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void switchOnConnectsPushReportsTheDeviceAndOpensTheMainScreen() {
		Activity settings = host.openSettings(host.launchWithAddress());
		host.click(settings.findViewById(R.id.main_myslipswitch_pull_note));
		host.click(settings.findViewById(R.id.savesetting));
		host.waitFor(LoginActivity.class, 5000);

		host.signIn("lisi", "ls123456");
		// The empty default would only match an empty entry in the push user list, so a missing
		// push_username fails the next assertion.
		String device = EkpApplication.sPref.getString("push_username", "");
		assertTrue(AppHost.portal().getPushUsers().contains(device));
		List<Map<String, String>> posts = AppHost.portal().getMessagePosts();
		assertEquals("{deviceToken=" + device + ", msgStatus=1}", posts.get(posts.size() - 1).toString());
		assertEquals("/third/pda/list.do?todo=1", EkpApplication.sPref.getString("dataurl", null));
		assertNull(host.find(LogoActivity.class));
		assertTrue(EkpApplication.sPref.getBoolean("check_message", false));
	}

	@Test
	public void switchOffGoesStraightToTheMainScreenAndStaysOff() {
		// AppHost.portal() is reached statically and may already hold entries from other tests.
		// The counts are therefore taken before sign-in and compared afterwards, not checked
		// against zero.
		int pushUsers = AppHost.portal().getPushUsers().size();
		int posts = AppHost.portal().getMessagePosts().size();
		host.signIn("lisi", "ls123456");
		host.pump(500);
		assertNull(host.service(NotificationService.class));
		assertEquals(pushUsers, AppHost.portal().getPushUsers().size());
		assertEquals(posts, AppHost.portal().getMessagePosts().size());
		assertFalse(EkpApplication.sPref.getBoolean("check_message", true));
	}
}
