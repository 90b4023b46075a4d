/*
 * Builds each screen that needs a signed-in user, first with no user name stored and then with an
 * empty one, and expects every screen to start the start screen.
 */
package com.belrefen.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A screen that needs a signed-in user, opened with none (or an empty one) stored, sends to the start screen. */
@RunWith(AppTestRunner.class)
public class SignedOutTest {
	@Test
	public void screensNeedingAUserOpenTheStartScreen() {
		Intent other = new Intent().putExtra(OUBWTabActivity.EXTRA_BWOUID, java.util.UUID.randomUUID().toString());
		// A null value leaves no name stored and "" stores an empty one; each pass sets it before
		// all ten screens are built.
		for (String stored : new String[] {null, ""}) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("userName", stored)
					.putString("mediabwouserindex", "0").commit();
			for (Class<? extends Activity> screen : java.util.List.of(UPreferencePasswordActivity.class, UPreferenceCrimeActivity.class,
					UPreferenceCrimeActivitySTORE.class, UPreferencePictureActivity.class, UPreferenceProfileActivity.class,
					BWUContactUsActivity.class, BWUReblogMediaActivity.class, UCommentListActivity.class, BWUTabActivity.class,
					OUBWTabActivity.class)) {
				BWOUserLab.get(RuntimeEnvironment.getApplication()).clearBWOUser(); // a post, as the comment and reblog screens find it stored
				BWOUserLab.addBWOUser(new BWOUser());
				// The intent carries a random other-user id for screens such as OUBWTabActivity
				// that read one.
				Activity activity = Robolectric.buildActivity(screen, other).setup().get();
				Intent started = shadowOf(activity).getNextStartedActivity();
				// The screen's simple name is the assertion message, so a failure names the
				// screen.
				assertEquals(screen.getSimpleName(), UStartCrimeActivity.class.getName(), started.getComponent().getClassName());
			}
		}
	}
}
