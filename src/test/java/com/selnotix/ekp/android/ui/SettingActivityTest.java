/*
 * Checks what the Settings screen writes to the shared preferences. One test flips all three
 * switches and saves an address, then reads back ekp_url, use_autologin, rememberme and
 * check_message. The other seeds version prefs and a cached logo bitmap, then shows that cancel
 * and saving the same address keep them. Saving a different address blanks logo_bg_url,
 * background_bg_url and iconVersion and evicts the logo from the image cache.
 */
package com.selnotix.ekp.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.selnotix.ekp.android.AppHost;
import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.app.ImageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * LOGO is OLD followed by the logo_bg_url path seeded in the test, which is the key the cached
	 * bitmap is stored under.
	 */
	private static final String OLD = "http://127.0.0.1:1/ekp";
	private static final String LOGO = "http://127.0.0.1:1/ekp/files/logo.png";

	private final AppHost host = new AppHost(null);
	/**
	 * Fields initialise in order, so this is read after host has been constructed.
	 */
	private final SharedPreferences pref = EkpApplication.sPref;

	@After
	public void close() {
		host.close();
	}

	@Test
	public void saveStoresAddressAndSwitchesAsTheCodeWritesThem() {
		Activity settings = host.launch();
		// 记住密码 starts on (the sign-in screen set it, having no address); the other two start off
		host.click(settings.findViewById(R.id.main_myslipswitch));
		host.click(settings.findViewById(R.id.main_myslipswitch_remember_pass));
		host.click(settings.findViewById(R.id.main_myslipswitch_pull_note));
		host.saveAddress(settings, OLD);
		host.waitFor(LoginActivity.class, 5000);
		assertEquals(OLD, pref.getString("ekp_url", null));
		assertTrue(pref.getBoolean("use_autologin", false));
		// Clicking 记住密码 turns it from on to off, and the code stores that as the string "false",
		// not as a boolean.
		assertEquals("false", pref.getString("rememberme", null));
		assertTrue(pref.getBoolean("check_message", false));
	}

	@Test
	public void onlyAChangedAddressClearsCachedImagesAndCancelKeepsEverything() {
		LoginActivity login = host.firstLaunch(OLD);
		pref.edit().putString("logo_bg_url", "/files/logo.png").putString("background_bg_url", "/files/background.png")
				.putString("iconVersion", "20240301101500001").commit();
		ImageManager images = EkpApplication.sImageLoader.getImageManager();
		images.put(LOGO, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

		Activity settings = host.openSettings(login);
		((EditText) settings.findViewById(R.id.ekp_url)).setText("127.0.0.1:2/ekp");
		host.click(settings.findViewById(R.id.main_myslipswitch));
		host.click(settings.findViewById(R.id.canclesetting));
		assertEquals(OLD, pref.getString("ekp_url", null));
		assertFalse(pref.getBoolean("use_autologin", false));
		assertCacheKept(images);

		// Saving an address equal to the stored one counts as unchanged, so nothing cached is
		// cleared.
		host.saveAddress(host.openSettings(login), OLD);
		assertCacheKept(images);

		host.saveAddress(host.openSettings(login), "127.0.0.1:2/ekp");
		assertEquals("127.0.0.1:2/ekp", pref.getString("ekp_url", null));
		// The three prefs are set to empty strings rather than removed, since a null default is
		// not what comes back.
		assertEquals("", pref.getString("logo_bg_url", null));
		assertEquals("", pref.getString("background_bg_url", null));
		assertEquals("", pref.getString("iconVersion", null));
		assertNull(images.get(LOGO));
	}

	private void assertCacheKept(ImageManager images) {
		// Saving returns to the login screen; the prefs are read only once it is on top again.
		host.waitFor(LoginActivity.class, 5000);
		assertEquals("/files/logo.png", pref.getString("logo_bg_url", null));
		assertEquals("20240301101500001", pref.getString("iconVersion", null));
		assertNotNull(images.get(LOGO));
	}
}
