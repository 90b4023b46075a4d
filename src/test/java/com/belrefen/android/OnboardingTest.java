/*
 * Tests the first-run screens: the start screen's location handling, registration and its field
 * checks, the first choice of topics, login, and the password reminder. All of them run against
 * one backend started once for the class. Small helpers build a screen, type into its fields and
 * click. next waits until a screen starts another and returns that screen's class name. Tests then
 * compare saved preferences, the local stores and the backend's users or reminders, using names
 * from unique so tests sharing the backend do not collide.
 */
package com.belrefen.android;

import static com.belrefen.android.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.GridView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class OnboardingTest {

	@BeforeClass
	public static void backend() throws Exception {
		// One backend serves every test in the class, so tests keep apart through unique names
		// rather than a fresh store.
		startBackend();
	}

	static URegisterCrimeActivity register(String name, String email, String password) {
		URegisterCrimeActivity activity = Robolectric.buildActivity(URegisterCrimeActivity.class).setup().get();
		type(activity, R.id.user_name_editText, name);
		type(activity, R.id.user_email_editText, email);
		type(activity, R.id.user_password_editText, password);
		// Nothing waits after the click, so the caller checks the result, usually by polling.
		activity.findViewById(R.id.user_register_button).performClick();
		return activity;
	}

	static ULoginCrimeActivity login(String email, String password) {
		ULoginCrimeActivity activity = Robolectric.buildActivity(ULoginCrimeActivity.class).setup().get();
		type(activity, R.id.user_email_editText, email);
		type(activity, R.id.user_password_editText, password);
		activity.findViewById(R.id.user_login_button).performClick();
		return activity;
	}

	static String next(android.app.Activity activity) throws Exception {
		// The work behind a click may finish later. peek leaves the started intent queued while
		// polling, and get then takes it, so each call consumes one started screen.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void startScreenStoresTheLocationFixAndTellsOfTheProvider() throws Exception {
		// the manager is a process-wide singleton: let it take this test's application
		java.lang.reflect.Field singleton = BWULocationManager.class.getDeclaredField("sBWULocationManager");
		singleton.setAccessible(true);
		// A null static makes the next access build a fresh manager on this test's application.
		singleton.set(null, null);
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// no GPS on this device: the network provider serves
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// A last known fix for the network provider lets setup broadcast a location right away,
		// which the intent search below depends on.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, new Location(LocationManager.NETWORK_PROVIDER));
		Robolectric.buildActivity(UStartCrimeActivity.class).setup();
		// findFirst().get() fails the test if no location broadcast was sent at all.
		Intent last = shadowOf((android.app.Application) app).getBroadcastIntents().stream()
				.filter(i -> BWULocationManager.ACTION_LOCATION.equals(i.getAction())).findFirst().get();
		assertEquals(app.getPackageName(), last.getPackage()); // the fix goes to this app alone

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.12);
		shadowOf(lm).simulateLocation(fix);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Latitude appearing is taken as the sign that the fix was stored; longitude is then
		// compared in its string form.
		waitFor(() -> prefs.getString("userLatitude", null) != null);
		assertEquals("-0.12", prefs.getString("userLongitude", null));

		// Turning off the only enabled provider should make the screen toast the location error.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		String off = app.getString(R.string.user_error_gps_location);
		waitFor(() -> off.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerCreatesTheAccountAndRefusesDuplicates() throws Exception {
		String name = unique("reg");
		URegisterCrimeActivity activity = register(name, name + "@mail.example", "password1");
		assertEquals(UPreferenceCrimeActivity.class.getName(), next(activity));
		// The userName preference holds the new account's id, which is the key both for the
		// backend's users and, parsed as a UUID, for the local BWUserLab.
		String id = PreferenceManager.getDefaultSharedPreferences(activity).getString("userName", null);
		assertEquals(name, backend.users.get(id).name);
		assertEquals(name, BWUserLab.get(activity).getBWUser(java.util.UUID.fromString(id)).getBWUserName());

		URegisterCrimeActivity sameEmail = register(unique("other"), name + "@mail.example", "password1");
		String duplicate = activity.getString(R.string.user_error_duplicate_profile_hint);
		// The same address with a new name is refused as a duplicate profile; the same name with a
		// new address, below, is refused as a taken name.
		waitFor(() -> shown(sameEmail, R.id.user_error_textView).equals(duplicate));
		URegisterCrimeActivity sameName = register(name, unique("x") + "@mail.example", "password1");
		String taken = activity.getString(R.string.user_error_duplicate_profilename_hint);
		waitFor(() -> shown(sameName, R.id.user_error_textView).equals(taken));
		// Neither refusal created an account: exactly one has this name.
		assertEquals(1, backend.users.values().stream().filter(u -> u.name.equals(name)).count());

		// an address this device holds, which the backend no longer knows, is refused and signs nobody in
		synchronized (backend) {
			// The account disappears from the backend but stays in this device's local store.
			backend.users.remove(id);
		}
		URegisterCrimeActivity stale = register(unique("again"), name + "@mail.example", "password1");
		waitFor(() -> shown(stale, R.id.user_error_textView).equals(duplicate));
		// No screen is started, and the stored id is still the earlier account's.
		assertEquals(null, shadowOf(stale).peekNextStartedActivity());
		assertEquals(id, PreferenceManager.getDefaultSharedPreferences(activity).getString("userName", null));
	}

	@Test
	public void registerChecksItsFields() {
		URegisterCrimeActivity activity = register("someone", "no-at-sign", "short");
		// Both the address and the password are invalid, so only the generic error shows.
		assertEquals(activity.getString(R.string.user_error), shown(activity, R.id.user_error_textView));
		type(activity, R.id.user_email_editText, "x@mail.example");
		activity.findViewById(R.id.user_register_button).performClick();
		// With a valid address in place, the short password gets the size hint.
		assertEquals(activity.getString(R.string.user_error_text_size_hint), shown(activity, R.id.user_error_textView));
		type(activity, R.id.user_email_editText, "nothing");
		// The address hint shows as soon as an invalid address is typed, with no click.
		assertEquals(activity.getString(R.string.user_error_email_hint), shown(activity, R.id.user_error_textView));
		// the valid address typed before is dropped: nothing is registered under it
		type(activity, R.id.user_password_editText, "password1");
		activity.findViewById(R.id.user_register_button).performClick();
		assertEquals(activity.getString(R.string.user_error), shown(activity, R.id.user_error_textView));
	}

	@Test
	public void firstTopicChoiceNeedsFiveAndIsKept() throws Exception {
		String name = unique("topic");
		assertEquals(UPreferenceCrimeActivity.class.getName(), next(register(name, name + "@mail.example", "password1")));
		// Two visits: the first ticks and submits topics, and the second only checks that the
		// choices are kept, then breaks out.
		for (int visit = 0; visit < 2; visit++) {
			UPreferenceCrimeActivity topics = Robolectric.buildActivity(UPreferenceCrimeActivity.class).setup().get();
			GridView grid = topics.findViewById(R.id.gridView);
			waitFor(() -> grid.getAdapter() != null);
			assertEquals(8, grid.getAdapter().getCount());
			if (visit == 1) {
				// the second visit shows the five kept choices ticked
				assertEquals(5, UPreferenceLab.get(topics).getUPreference().stream().filter(UPreference::getUPreferenceisSelected).count());
				break;
			}
			for (int i = 0; i < 4; i++) tick(grid, i);
			shadowOf(topics).clickMenuItem(R.id.menu_item_next);
			// Four ticks are refused with a toast; the fifth lets Next move on to the start
			// screen.
			assertEquals(topics.getString(R.string.user_error_topics_hint), ShadowToast.getTextOfLatestToast());
			tick(grid, 4);
			shadowOf(topics).clickMenuItem(R.id.menu_item_next);
			assertEquals(UPreferenceStartActivity.class.getName(), next(topics));
			String id = PreferenceManager.getDefaultSharedPreferences(topics).getString("userName", null);
			// The backend stores the topics as one string; splitting it on the fixed separator
			// must give five parts.
			waitFor(() -> backend.users.get(id).topics.split("4oCh76yC").length == 5);
		}
	}

	/**
	 * Ticks through a freshly made cell; the choice has to reach the item, since the view is
	 * thrown away.
	 */
	static void tick(GridView grid, int position) {
		((CheckBox) grid.getAdapter().getView(position, null, grid).findViewById(R.id.preference_item_checkBox)).setChecked(true);
	}

	@Test
	public void loginOpensTheHomeListOnlyWithTheRightPassword() throws Exception {
		String name = unique("login");
		String email = name + "@mail.example";
		next(register(name, email, "password1"));

		ULoginCrimeActivity wrong = login(email, "password2");
		String hint = wrong.getString(R.string.user_error_password_hint);
		waitFor(() -> shown(wrong, R.id.user_error_textView).equals(hint));
		// A wrong password starts no screen.
		assertEquals(null, shadowOf(wrong).getNextStartedActivity());

		ULoginCrimeActivity unknown = login(unique("nobody") + "@mail.example", "password1");
		String notFound = unknown.getString(R.string.user_error_profile_not_found_hint);
		waitFor(() -> shown(unknown, R.id.user_error_textView).equals(notFound));

		// The earlier screen is reused: an address without @ fails the local check, so the error
		// shows at once with no request.
		type(wrong, R.id.user_email_editText, "login-at-mail");
		wrong.findViewById(R.id.user_login_button).performClick();
		assertEquals(wrong.getString(R.string.user_error), shown(wrong, R.id.user_error_textView));

		ULoginCrimeActivity right = login(email, "password1");
		assertEquals(OUBWListActivity.class.getName(), next(right));
		String id = PreferenceManager.getDefaultSharedPreferences(right).getString("userName", null);
		assertEquals(name, backend.users.get(id).name);
	}

	@Test
	public void everyAccountOnADeviceLogsIn() throws Exception {
		String ann = unique("ann"), bob = unique("bob");
		next(register(ann, ann + "@mail.example", "password1"));
		next(register(bob, bob + "@mail.example", "password1"));
		// Logging in in reverse order shows that an older account still works after a newer one
		// registered on the same device.
		for (String name : new String[] {bob, ann}) {
			ULoginCrimeActivity screen = login(name + "@mail.example", "password1");
			assertEquals(OUBWListActivity.class.getName(), next(screen));
			String id = PreferenceManager.getDefaultSharedPreferences(screen).getString("userName", null);
			assertEquals(name, backend.users.get(id).name);
		}
		// made on another device: the first tap stores the server's profile, the next logs in
		String carl = unique("carl");
		String id = otherUser(carl);
		ULoginCrimeActivity screen = login(carl + "@mail.example", "password1");
		// The first tap only has to show some message; which message is not checked.
		waitFor(() -> !shown(screen, R.id.user_error_textView).isEmpty());
		screen.findViewById(R.id.user_login_button).performClick();
		assertEquals(OUBWListActivity.class.getName(), next(screen));
		assertEquals(id, PreferenceManager.getDefaultSharedPreferences(screen).getString("userName", null));
	}

	@Test
	public void forgotPasswordSendsTheReminderForAKnownAccount() throws Exception {
		String name = unique("forgot");
		String email = name + "@mail.example";
		ULoginCrimeActivity none = Robolectric.buildActivity(ULoginCrimeActivity.class).setup().get();
		type(none, R.id.user_email_editText, email);
		none.findViewById(R.id.user_forgot_password_button).performClick();
		// Before the address is registered, the reminder request ends with the database failure
		// hint.
		assertEquals(none.getString(R.string.user_error_database_failure_hint), shown(none, R.id.user_error_textView));

		next(register(name, email, "password1"));
		ULoginCrimeActivity activity = Robolectric.buildActivity(ULoginCrimeActivity.class).setup().get();
		type(activity, R.id.user_email_editText, email);
		activity.findViewById(R.id.user_forgot_password_button).performClick();
		assertEquals(activity.getString(R.string.user_error_forgot_password_hint), shown(activity, R.id.user_error_textView));
		// The reminder reaches the backend after the hint is shown, so the test polls for it.
		waitFor(() -> backend.reminders.stream().anyMatch(r -> r.contains(email)));
	}
}
