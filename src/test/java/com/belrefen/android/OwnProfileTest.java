/*
 * Tests the signed-in user's own profile screen, whose pager holds the posts, following and
 * followers tabs at pages 0, 1 and 2. Each test signs up a fresh user and seeds posts or follow
 * relations in the backend. It then opens the profile on one page and checks that tab's list, its
 * context menu or row button, and the matching backend state. The last test checks the menu items
 * that start other screens.
 */
package com.belrefen.android;

import static com.belrefen.android.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class OwnProfileTest {
	String me, tag;

	@Before
	public void signIn() throws Exception {
		startBackend();
		tag = unique("tag");
		me = signUp(unique("me"));
	}

	/**
	 * Selecting the page and then idling the main looper lets the page change and fragment
	 * creation run before list() searches the fragments.
	 */
	BWUTabActivity openProfile(int page) throws Exception {
		BWUTabActivity profile = Robolectric.buildActivity(BWUTabActivity.class).setup().get();
		((ViewPager) profile.findViewById(R.id.pager)).setCurrentItem(page);
		ShadowLooper.idleMainLooper();
		return profile;
	}

	/**
	 * Finds the first attached fragment of the given type and waits until its list adapter exists
	 * and holds exactly count rows; an absent tab fails with an AssertionError.
	 */
	static ListView list(BWUTabActivity profile, Class<? extends Fragment> tab, int count) throws Exception {
		for (Fragment f : profile.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				ListView list = f.getView().findViewById(android.R.id.list);
				waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
				return list;
			}
		}
		throw new AssertionError("no tab " + tab);
	}

	@Test
	public void myPostsListsThemAndDeletesTheChosenOne() throws Exception {
		post(me, "photo", "one " + tag, "#" + tag, "/sdcard/1.png", png(40, 40), "png");
		post(me, "photo", "two " + tag, "#" + tag, "/sdcard/2.png", png(40, 40), "png");
		BWUTabActivity profile = openProfile(0);
		ListView posts = list(profile, BWUMediaListFragment.class, 2);
		// Rows come newest first, so row 1 is the earlier post "one".
		BWOUser second = (BWOUser) posts.getAdapter().getItem(1);
		assertEquals("one " + tag, second.getBWOUpicturetitles());
		posts.getAdapter().getView(0, null, posts); // bound last

		// Fragment 0 is taken as the posts tab, the page this profile opened on.
		Fragment mine = profile.getSupportFragmentManager().getFragments().get(0);
		contextItem(mine, 1, R.id.menu_item_download);
		String url = second.getBWOUpictures();
		// The download is expected under Belrefen/ in external storage, named by the last path
		// segment of the post's URL; a URL ending in /1.png gives Belrefen/1.png.
		java.io.File saved = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Belrefen/" + url.substring(url.lastIndexOf('/') + 1));
		waitFor(() -> saved.length() > 0);
		// Deleting asks for confirmation; the row leaves the list at once, while the backend
		// record goes later.
		contextItem(mine, 1, R.id.menu_item_delete);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, posts.getAdapter().getCount());
		assertEquals("two " + tag, ((BWOUser) posts.getAdapter().getItem(0)).getBWOUpicturetitles());
		assertEquals(profile.getString(R.string.user_success_hint), ShadowToast.getTextOfLatestToast());
		waitFor(() -> backend.media.stream().noneMatch(m -> m.title.equals("one " + tag)));
		assertTrue(backend.media.stream().anyMatch(m -> m.title.equals("two " + tag)));

		// a link with no extension is saved under a made-up name
		post(me, "video", "bare " + tag, "#" + tag, "http://media.example/media/bare" + tag, null, "");
		BWUTabActivity again = openProfile(0);
		// Two rows are expected: the post "two" and the new bare post, since "one" was deleted.
		ListView fresh = list(again, BWUMediaListFragment.class, 2);
		// position() finds the bare post's row by its title rather than by a fixed index.
		contextItem(again.getSupportFragmentManager().getFragments().get(0), position(fresh, "bare " + tag), R.id.menu_item_download);
	}

	@Test
	public void followingListUnfollowsAndFollowsItsRowsUser() throws Exception {
		String first = otherUser(unique("first")), second = otherUser(unique("second"));
		for (String other : new String[] {first, second}) {
			// For each user this request records me following them, as the two-row following list
			// and the me>first checks below require.
			call("http://server.example/app/MANAGEprofile.php?getOption=6&getUSERUN=" + me + "&getOtherUSERUN=" + other + "&getUSERDISPLAYNAME=", null);
		}
		ListView following = list(openProfile(1), BWUFollowingFragment.class, 2);
		// The list order isn't fixed, so the row of first is found by its string id.
		int row = ((BWOUser) following.getAdapter().getItem(0)).getBWOUStringID().equals(first) ? 0 : 1;
		following.getAdapter().getView(1 - row, null, following); // bound last
		Button button = following.getAdapter().getView(row, null, following).findViewById(R.id.follow_Button);
		assertEquals(following.getContext().getString(R.string.user_follow_unfollow_otheruser), button.getText().toString());
		// Unfollowing first must leave the follow of second in place.
		button.performClick();
		waitFor(() -> !backend.follows.contains(me + ">" + first));
		assertTrue(backend.follows.contains(me + ">" + second));
		// The same button now follows first again.
		button.performClick();
		waitFor(() -> backend.follows.contains(me + ">" + first));
	}

	@Test
	public void followersListFollowsBack() throws Exception {
		String fan = otherUser(unique("fan"));
		// Here fan follows me, so fan appears in my followers list on page 2.
		call("http://server.example/app/MANAGEprofile.php?getOption=6&getUSERUN=" + fan + "&getOtherUSERUN=" + me + "&getUSERDISPLAYNAME=", null);
		ListView followers = list(openProfile(2), BWUFollowersFragment.class, 1);
		Button button = followers.getAdapter().getView(0, null, followers).findViewById(R.id.follow_Button);
		assertEquals(followers.getContext().getString(R.string.user_follow_follow_otheruser), button.getText().toString());
		// Following back records me>fan and turns the button into the unfollow label.
		button.performClick();
		waitFor(() -> backend.follows.contains(me + ">" + fan));
		assertEquals(followers.getContext().getString(R.string.user_follow_unfollow_otheruser), button.getText().toString());
	}

	@Test
	public void tabMenusOpenTheHomeListScreens() throws Exception {
		BWUTabActivity profile = openProfile(0);
		// clickMenuItem selects the item through the shadow; each started intent is read back
		// before the next click.
		shadowOf(profile).clickMenuItem(R.id.menu_item_search);
		assertEquals(OUBWListActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		shadowOf(profile).clickMenuItem(R.id.menu_item_contactus);
		assertEquals(BWUContactUsActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
	}
}
