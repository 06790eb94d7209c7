/*
 * Runs the app's launcher intent and checks that the first activity it resolves to is
 * LoginActivity. It then builds that activity from the same intent and checks that the user name,
 * password and submit views exist. The last assertion checks that creating the login screen
 * already started SettingActivity, where the address is entered.
 */
package com.selnotix.ekp.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void launcherOpensLoginWithFieldsAndAsksForAddress() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// found.get(0) throws if no launcher activity resolves for the package. Only the first
		// match is compared.
		assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);
		Activity login = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
		assertNotNull(login.findViewById(R.id.loginUserNameEdit));
		assertNotNull(login.findViewById(R.id.loginPasswordEdit));
		assertNotNull(login.findViewById(R.id.loginSubmit));
		// getNextStartedActivity removes the intent it returns from the shadow's queue. If nothing
		// was started it returns null, so the chained calls throw instead of failing the
		// assertion.
		assertEquals(SettingActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
