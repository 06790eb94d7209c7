package com.selnotix.ekp.android;

import android.app.Activity;
import com.selnotix.ekp.android.ui.LoginActivity;
import com.selnotix.ekp.android.ui.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, and prints each screen that opens.
 * mvn -q test -Dtest=LaunchApp [-Dekp.url=http://127.0.0.1:8088/ekp] [-Dekp.user=zhangsan -Dekp.password=zs123456]
 *     [-Dekpdroid.clientURL=http://127.0.0.1:8088/ekp/update/ekpdroid.xml]
 * Without ekp.url the portal stand-in is started in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() {
		String url = System.getProperty("ekp.url", "");
		if (url.isEmpty()) {
			url = AppHost.portal().getBaseUrl();
			System.out.println("portal stand-in at " + url);
		}
		AppHost host = new AppHost(System.out);
		Activity screen = host.launch();
		if (screen instanceof SettingActivity) {
			// The user types the server address into the settings screen and saves it.
			host.saveAddress(screen, url);
		}
		String user = System.getProperty("ekp.user", "");
		if (!user.isEmpty()) {
			host.waitFor(LoginActivity.class, 5000);
			// Signs in on it and waits until the main screen has opened; a screen over it (AutoUpdate) is printed too.
			host.signIn(user, System.getProperty("ekp.password", ""));
			host.pump(1000);
		}
		host.close();
	}
}
