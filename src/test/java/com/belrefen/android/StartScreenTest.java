/*
 * Checks the start screen's title and register label, and that its register and login buttons
 * start the register and login screens.
 */
package com.belrefen.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class StartScreenTest {

	@Test
	public void registerAndLoginOpenTheirScreens() {
		UStartCrimeActivity activity = Robolectric.buildActivity(UStartCrimeActivity.class).setup().get();
		assertEquals("Belrefen", activity.getTitle().toString());

		Button register = activity.findViewById(R.id.user_register_button);
		assertEquals("Register", register.getText().toString());
		// Robolectric records the started intent, which is read back before the next click.
		register.performClick();
		assertEquals(URegisterCrimeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.user_login_button).performClick();
		assertEquals(ULoginCrimeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
