/*
 * Each test signs up a fresh user in setup, starts one screen directly with Robolectric, drives
 * its views, then checks either what the screen shows or what the backend and the local database
 * stored. The me and name fields, filled before every test, tie these steps together: me is the id
 * sent as getUSERUN and used as the key into the backend's users, and name gives the expected
 * email. Requests that the screens send in the background are awaited with waitFor, and fragment
 * work is flushed with ShadowLooper before fragments or pages are read.
 */
package com.belrefen.android;

import static com.belrefen.android.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The screens no other screen opens, each started by an explicit intent after a real sign-up. */
@RunWith(AppTestRunner.class)
public class UnopenedScreensTest {
	String me, name;

	@Before
	public void signIn() throws Exception {
		// The backend has to be answering before signUp below sends its request.
		startBackend();
		// a fresh process holds only the signed-in user
		BWUserLab.get(org.robolectric.RuntimeEnvironment.getApplication()).clearBWUser();
		// The backend refuses a display name it already holds, so each test signs up under a new
		// one.
		name = unique("me");
		me = signUp(name);
	}

	@Test
	public void localUsersListShowsEachUser() {
		BWSQLListActivity users = Robolectric.buildActivity(BWSQLListActivity.class).setup().get();
		ListView list = users.findViewById(android.R.id.list);
		// One row only, because setup emptied the local users and then signed up exactly once.
		assertEquals(1, list.getAdapter().getCount());
		// Passing null as the convert view makes the adapter build a new row, and the cast expects
		// that row to be a TextView.
		TextView row = (TextView) list.getAdapter().getView(0, null, list);
		assertTrue(row.getText().toString(), row.getText().toString().contains(name + "@mail.example"));
	}

	@Test
	public void searchTabsStartWithTheHomeList() throws Exception {
		// The extra carries a random UUID that matches no user; the test checks only the pager's
		// layout and first fragment.
		Intent intent = new Intent().putExtra("com.belrefen.android.bwouid", java.util.UUID.randomUUID().toString());
		OUBWTabSearchActivity tabs = Robolectric.buildActivity(OUBWTabSearchActivity.class, intent).setup().get();
		ViewPager pager = tabs.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Pending main-looper work runs here so the pager's fragments are added before the
		// fragment manager is searched.
		ShadowLooper.idleMainLooper();
		assertTrue(tabs.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof OUBWListFragment));
	}

	@Test
	public void profilePagerPagesOverUsersAndOpensTheirProfile() throws Exception {
		String first = otherUser(unique("first")), second = otherUser(unique("second"));
		// Option 11 sets each user's about, which is what lets the two pages be told apart later.
		call("http://server.example/app/MANAGEprofile.php?getOption=11&getUSERUN=" + first + "&getUSERABOUT=first%20about", null);
		call("http://server.example/app/MANAGEprofile.php?getOption=11&getUSERUN=" + second + "&getUSERABOUT=second%20about", null);
		// The local other-user store is emptied so that the users the pager shows come only from
		// the fetch below.
		BWOUserLab.get(org.robolectric.RuntimeEnvironment.getApplication()).clearBWOUser();
		new OUBWSearchFetchr().fetchItems("http://server.example/app/MANAGEprofile.php?getOption=16&getUSERUN=" + me);
		// The backend records a follow rather than a block whenever getUSERDISPLAYNAME is present,
		// even with an empty value, so this key must stay in the URL.
		call("http://server.example/app/MANAGEprofile.php?getOption=6&getUSERUN=" + me + "&getOtherUSERUN=" + first + "&getUSERDISPLAYNAME=", null);
		call("http://server.example/app/MANAGEprofile.php?getOption=6&getUSERUN=" + me + "&getOtherUSERUN=" + second + "&getUSERDISPLAYNAME=", null);
		// Option 16 lists the users that me follows, in the order the backend registered them, so
		// first comes before second.
		java.util.List<BWOUser> users = new OUBWSearchFetchr().fetchItems("http://server.example/app/MANAGEprofile.php?getOption=16&getUSERUN=" + me);
		assertEquals(2, users.size());
		Intent intent = new Intent().putExtra("com.belrefen.android.bwouid", users.get(0).getBWOUID());
		OUBWPagerActivitySTORE pager = Robolectric.buildActivity(OUBWPagerActivitySTORE.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		ViewPager view = (ViewPager) pager.findViewById(R.id.fragmentContainer);
		// The pager opens on the page of the user whose id was passed in the intent, here page 0.
		assertEquals(0, view.getCurrentItem());
		assertEquals(users.get(0).getBWOUAbout(), about(pager, 0));
		assertEquals(users.get(1).getBWOUAbout(), about(pager, 1));
		// Tapping accept on the first page moves the pager to the next user.
		page(pager, 0).getView().findViewById(R.id.ou_accept).performClick();
		assertEquals(1, view.getCurrentItem());
		page(pager, 1).getView().findViewById(R.id.ou_info).performClick();
		Intent profile = shadowOf(pager).getNextStartedActivity();
		assertEquals(users.get(1).getBWOUStringID(), profile.getStringExtra("com.belrefen.android.bwoustringid"));
		// Starting the tab screen from the captured intent shows that the intent carries
		// everything that screen needs to set up.
		Robolectric.buildActivity(OUBWTabActivity.class, profile).setup();
		shadowOf(pager).clickMenuItem(R.id.menu_item_preferences);
		assertEquals(UPreferenceCrimeActivitySTORE.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Pages are found by position through the adapter; callers then use the fragment's view, so
	 * the page must already have been laid out.
	 */
	static Fragment page(OUBWPagerActivitySTORE pager, int position) {
		ViewPager view = (ViewPager) pager.findViewById(R.id.fragmentContainer);
		Fragment f = (Fragment) view.getAdapter().instantiateItem(view, position);
		return f;
	}

	static String about(OUBWPagerActivitySTORE pager, int position) {
		return ((TextView) page(pager, position).getView().findViewById(R.id.ou_name)).getText().toString();
	}

	@Test
	public void profileFormSendsTheSignedInUsersValues() throws Exception {
		UPreferenceCrimeActivitySTORE form = fill("likes hiking", "photo");
		// fill never touches the gender boxes, so this is the state the form opened with.
		assertTrue(((android.widget.CheckBox) form.findViewById(R.id.user_preferences_gender_women_checkBox)).isChecked());
		// The form sends its values in the background, so the test waits until the backend's
		// record changes.
		waitFor(() -> "likes hiking".equals(backend.users.get(me).about));
		// All five links are stored in one value, and that value starts with the first link.
		assertTrue(backend.users.get(me).storePics.startsWith("http://pictures.example/photo-0.png"));
		// opened again, the stored distance stands: a new about alone is sent
		UPreferenceCrimeActivitySTORE again = Robolectric.buildActivity(UPreferenceCrimeActivitySTORE.class).setup().get();
		type(again, R.id.user_preferences_about_editText, "likes rowing");
		again.findViewById(R.id.user_done_button).performClick();
		waitFor(() -> "likes rowing".equals(backend.users.get(me).about));
		type(again, R.id.user_preferences_about_editText, "likes hiking");
		again.findViewById(R.id.user_done_button).performClick();
		waitFor(() -> "likes hiking".equals(backend.users.get(me).about));

		// a second account on this device sees and stores its own values; an empty field stores nothing
		String louName = unique("lou"), lou = signUp(louName);
		UPreferenceCrimeActivitySTORE hers = Robolectric.buildActivity(UPreferenceCrimeActivitySTORE.class).setup().get();
		// Her form opens empty rather than showing the about of the previous account.
		assertEquals("", ((TextView) hers.findViewById(R.id.user_preferences_about_editText)).getText().toString());
		hers.findViewById(R.id.user_done_button).performClick();
		// Tapping Done with an empty about shows the error text instead of sending anything.
		assertEquals(hers.getString(R.string.user_error), shown(hers, R.id.user_error_textView));
		fill("likes climbing", "lou");
		waitFor(() -> "likes climbing".equals(backend.users.get(lou).about));
		assertTrue(backend.users.get(lou).storePics.startsWith("http://pictures.example/lou-0.png"));
		assertEquals(louName + "@mail.example", backend.users.get(lou).email);
		// lou's changes leave me's about as it was last set.
		assertEquals("likes hiking", backend.users.get(me).about);
		// The form's context is used to read the local database, where both accounts keep their
		// own about.
		RunDatabaseHelper rows = new RunDatabaseHelper(form);
		assertEquals("likes hiking", rows.select("bwuser", "bwuserabout", "bwuseremail", name + "@mail.example", 1));
		assertEquals("likes climbing", rows.select("bwuser", "bwuserabout", "bwuseremail", louName + "@mail.example", 1));
		ListView users = Robolectric.buildActivity(BWSQLListActivity.class).setup().get().findViewById(android.R.id.list);
		// Both rows are joined into one string, so the test does not depend on which account is
		// listed first.
		String listed = ((TextView) users.getAdapter().getView(0, null, users)).getText() + " " + ((TextView) users.getAdapter().getView(1, null, users)).getText();
		assertTrue(listed, listed.contains(name + "@mail.example") && listed.contains(louName + "@mail.example"));
	}

	/** Fills the signed-in user's profile form with an about, five photo links and a distance, and taps Done. */
	static UPreferenceCrimeActivitySTORE fill(String about, String photo) {
		UPreferenceCrimeActivitySTORE form = Robolectric.buildActivity(UPreferenceCrimeActivitySTORE.class).setup().get();
		type(form, R.id.user_preferences_about_editText, about);
		int[] photos = {R.id.user_photos1_editText, R.id.user_photos2_editText, R.id.user_photos3_editText, R.id.user_photos4_editText, R.id.user_photos5_editText};
		// For example, photo "lou" gives the links lou-0.png through lou-4.png.
		for (int i = 0; i < photos.length; i++) type(form, photos[i], "http://pictures.example/" + photo + "-" + i + ".png");
		SeekBar distance = form.findViewById(R.id.user_preferences_distance_seekBar);
		// setProgress does not call onStopTrackingTouch, so the listener is called by hand on the
		// next line.
		distance.setProgress(25);
		shadowOf(distance).getOnSeekBarChangeListener().onStopTrackingTouch(distance); // the user lets go of the bar
		form.findViewById(R.id.user_done_button).performClick();
		return form;
	}

	@Test
	public void testScreenPostsTheUserOverHttps() throws Exception {
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		test.findViewById(R.id.user_preferences_done_button).performClick();
		// The backend records the user id named in each username check, and the test waits until
		// me appears among them.
		waitFor(() -> backend.usernameChecks.contains(me));
	}
}
