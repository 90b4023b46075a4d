/*
 * Tests the settings screens of a freshly signed-up user: the hub's buttons and menu, editing name
 * and about, changing the password, choosing a profile picture from own posts and deleting the
 * account. Each change is checked in the backend record, the local user store and the local
 * database row. Login through OnboardingTest then confirms the effect of the password change and
 * of the deletion.
 */
package com.belrefen.android;

import static com.belrefen.android.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.GridView;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class SettingsTest {
	String me, name;

	@Before
	public void signIn() throws Exception {
		startBackend();
		name = unique("me");
		me = signUp(name);
	}

	String localRow(String column) {
		try {
			return new RunDatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication()).select("bwuser", column, "bwuseremail", name + "@mail.example", 1);
		} catch (Exception none) {
			return null;
		}
	}

	@Test
	public void hubButtonsOpenTheirScreens() {
		UPreferenceStartActivity hub = Robolectric.buildActivity(UPreferenceStartActivity.class).setup().get();
		// buttons and screens pair by index, so each click must start the screen at the same
		// position.
		int[] buttons = {R.id.user_preferences_update_profile_button, R.id.user_preferences_update_password_button, R.id.user_preferences_update_topics_button};
		Class<?>[] screens = {UPreferenceProfileActivity.class, UPreferencePasswordActivity.class, UPreferenceCrimeActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			hub.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
		shadowOf(hub).clickMenuItem(R.id.menu_item_feed);
		assertEquals(BWUFeedActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editProfileStoresNameAndAbout() throws Exception {
		UPreferenceProfileActivity profile = Robolectric.buildActivity(UPreferenceProfileActivity.class).setup().get();
		// A display name of three letters is refused with the text size hint.
		type(profile, R.id.user_preferences_displayname_editText, "abc");
		type(profile, R.id.user_preferences_about_editText, "about me");
		profile.findViewById(R.id.user_preferences_done_button).performClick();
		assertEquals(profile.getString(R.string.user_error_text_size_hint), shown(profile, R.id.user_error_textView));
		String newName = unique("renamed");
		type(profile, R.id.user_preferences_displayname_editText, newName);
		type(profile, R.id.user_preferences_about_editText, "about me");
		profile.findViewById(R.id.user_preferences_done_button).performClick();
		assertEquals(profile.getString(R.string.user_success_hint), shown(profile, R.id.user_error_textView));
		// The backend, BWUserLab and the database row must all carry the new values.
		waitFor(() -> newName.equals(backend.users.get(me).name) && "about me".equals(backend.users.get(me).about));
		assertEquals(newName, BWUserLab.get(profile).getBWUser(UUID.fromString(me)).getBWUserName());
		assertEquals("about me", localRow("bwuserabout"));
		profile.findViewById(R.id.user_preferences_profilepicture_imageView).performClick();
		assertEquals(UPreferencePictureActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changePasswordChecksTheOldOneAndLoginTakesTheNew() throws Exception {
		UPreferencePasswordActivity password = Robolectric.buildActivity(UPreferencePasswordActivity.class).setup().get();
		// Old password and its confirmation differ, so the confirm hint shows before the old
		// password itself is checked.
		type(password, R.id.user_preferences_update_oldpassword_editText, "password1");
		type(password, R.id.user_preferences_update_confirm_oldpassword_editText, "password9");
		type(password, R.id.user_preferences_update_newpassword_editText, "newsecret1");
		password.findViewById(R.id.user_preferences_done_button).performClick();
		assertEquals(password.getString(R.string.user_error_password_confirm_hint), shown(password, R.id.user_error_textView));
		// Both now match but aren't the sign-up password password1, so the password hint shows;
		// the new password typed earlier is still in its field.
		type(password, R.id.user_preferences_update_oldpassword_editText, "password7");
		type(password, R.id.user_preferences_update_confirm_oldpassword_editText, "password7");
		password.findViewById(R.id.user_preferences_done_button).performClick();
		assertEquals(password.getString(R.string.user_error_password_hint), shown(password, R.id.user_error_textView));
		type(password, R.id.user_preferences_update_oldpassword_editText, "password1");
		type(password, R.id.user_preferences_update_confirm_oldpassword_editText, "password1");
		type(password, R.id.user_preferences_update_newpassword_editText, "newsecret1");
		password.findViewById(R.id.user_preferences_done_button).performClick();
		assertEquals(password.getString(R.string.user_success_hint), shown(password, R.id.user_error_textView));
		waitFor(() -> "newsecret1".equals(backend.users.get(me).pwd));
		assertEquals("newsecret1", localRow("bwuserpassword"));

		// The old password must now fail with the password hint, and the new one must lead to the
		// home list.
		ULoginCrimeActivity old = OnboardingTest.login(name + "@mail.example", "password1");
		String wrong = old.getString(R.string.user_error_password_hint);
		waitFor(() -> shown(old, R.id.user_error_textView).equals(wrong));
		assertEquals(OUBWListActivity.class.getName(), OnboardingTest.next(OnboardingTest.login(name + "@mail.example", "newsecret1")));
	}

	@Test
	public void profilePictureIsChosenFromOwnPhotos() throws Exception {
		post(me, "photo", "pic one", "#me", "/sdcard/a.png", png(30, 30), "png");
		post(me, "photo", "pic two", "#me", "/sdcard/b.png", png(30, 30), "png");
		UPreferencePictureActivity picture = Robolectric.buildActivity(UPreferencePictureActivity.class).setup().get();
		GridView grid = picture.findViewById(R.id.gridView);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// Row 0 is the later post "pic two", since rows come newest first.
		CheckBox first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.preference_item_checkBox);
		CheckBox second = grid.getAdapter().getView(1, null, grid).findViewById(R.id.preference_item_checkBox);
		first.setChecked(true);
		second.setChecked(true);
		shadowOf(picture).clickMenuItem(R.id.menu_item_next);
		// With two photos checked the next item refuses and shows the photo-number hint as the
		// title.
		assertEquals(picture.getString(R.string.user_error_photo_number_hint), picture.getTitle().toString());
		second.setChecked(false);
		// With one photo checked the screen finishes, and the backend and BWUserLab record that
		// post's URL as the profile picture.
		shadowOf(picture).clickMenuItem(R.id.menu_item_next);
		assertTrue(picture.isFinishing());
		String chosen = backend.media.stream().filter(m -> m.title.equals("pic two")).findFirst().get().url;
		waitFor(() -> chosen.equals(backend.users.get(me).pic));
		assertEquals(chosen, BWUserLab.get(picture).getBWUser(UUID.fromString(me)).getBWUprofilepictures());
	}

	@Test
	public void deleteAccountRemovesItEverywhere() throws Exception {
		UPreferenceStartActivity hub = Robolectric.buildActivity(UPreferenceStartActivity.class).setup().get();
		hub.findViewById(R.id.user_preferences_update_delete_profile_button).performClick();
		// Cancelling the dialog must keep the account.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(backend.users.containsKey(me));
		hub.findViewById(R.id.user_preferences_update_delete_profile_button).performClick();
		// Confirming opens the start screen and removes the account from the backend and the local
		// database, where localRow then finds no row and returns null.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(UStartCrimeActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> !backend.users.containsKey(me));
		assertEquals(null, localRow("bwuid"));
		// Login with the deleted account's credentials must end in the profile-not-found hint.
		ULoginCrimeActivity login = OnboardingTest.login(name + "@mail.example", "password1");
		String notFound = login.getString(R.string.user_error_profile_not_found_hint);
		waitFor(() -> shown(login, R.id.user_error_textView).equals(notFound));
	}
}
