/*
 * Drives another user's profile screen end to end against the test backend. Setup creates two
 * other users with three tagged posts, signs up the viewer and opens the home list. It then
 * replays the intent fired by clicking row 0's owner name as the profile activity that every test
 * here uses. The tests read the posts tab, reopen it with a stored search, send messages, and
 * switch the follow and block menu items. They check titles on screen and the follows, blocks and
 * conversations that the backend records.
 */
package com.belrefen.android;

import static com.belrefen.android.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class OtherUserTest {
	/**
	 * me, other and third hold what signUp and otherUser return, the values the backend keys
	 * follows, blocks and conversations by; otherName is the display name the profile title must
	 * show; tag keeps each run's titles and hashtags distinct.
	 */
	String me, other, otherName, tag;
	OUBWTabActivity profile;
	String third;

	/** The viewer opens another user's profile from the owner name of that user's post in the home list. */
	@Before
	public void openProfile() throws Exception {
		startBackend();
		tag = unique("tag");
		otherName = unique("other");
		other = otherUser(otherName);
		third = otherUser(unique("third"));
		post(other, "video", "first " + tag, "#" + tag, "http://media.example/media/a" + tag, null, ""); // a link with no extension
		post(third, "", "third " + tag, "#" + tag, "http://media.example/media/b" + tag + ".mp4", null, "mp4");
		post(other, "", "second " + tag, "#" + tag, "http://media.example/media/c" + tag + ".mp4", null, "mp4");
		me = signUp(unique("me"));
		OUBWListActivity home = Robolectric.buildActivity(OUBWListActivity.class).setup().get();
		ListView list = home.findViewById(android.R.id.list);
		// At least the three posts made above must be listed before row 0 is bound.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
		// The tests rely on row 0 being the newest post, other's "second" one, so this click leads
		// to other's profile.
		list.getAdapter().getView(0, null, list).findViewById(R.id.gallery_list_item_ounameTextView).performClick();
		// Robolectric records the started intent instead of launching it, so it is replayed into a
		// new OUBWTabActivity.
		Intent open = shadowOf(home).getNextStartedActivity();
		profile = Robolectric.buildActivity(OUBWTabActivity.class, open).setup().get();
	}

	<T extends Fragment> T tab(Class<T> type) {
		// Returns the first attached fragment of the given type on the profile screen; a missing
		// tab fails the test with an AssertionError naming the type.
		for (Fragment f : profile.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
		throw new AssertionError("no tab " + type);
	}

	@Test
	public void profileListsOnlyThatUsersPostsAndSendsMessages() throws Exception {
		ListView posts = (ListView) tab(OUBWMediaListTabFragment.class).getView().findViewById(android.R.id.list);
		// Exactly two rows are expected: other's posts only, without the one third made under the
		// same tag.
		waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 2);
		ListAdapter adapter = posts.getAdapter();
		// Rows come newest first, so "second" precedes "first".
		assertEquals("second " + tag, ((BWOUser) adapter.getItem(0)).getBWOUpicturetitles());
		assertEquals("first " + tag, ((BWOUser) adapter.getItem(1)).getBWOUpicturetitles());
		contextItem(tab(OUBWMediaListTabFragment.class), 1, R.id.menu_item_download); // saved under a made-up name
		assertEquals(otherName, profile.getTitle().toString());

		// with a home search stored, only their matching posts
		android.preference.PreferenceManager.getDefaultSharedPreferences(profile).edit().putString("searchQuery", "first " + tag).commit();
		OUBWTabActivity searched = Robolectric.buildActivity(OUBWTabActivity.class, profile.getIntent()).setup().get();
		OUBWMediaListTabFragment found = null;
		// The last match wins; tab() can't be used here because it searches the earlier profile
		// activity.
		for (Fragment f : searched.getSupportFragmentManager().getFragments()) if (f instanceof OUBWMediaListTabFragment) found = (OUBWMediaListTabFragment) f;
		ListView matching = (ListView) found.getView().findViewById(android.R.id.list);
		// Only "first " + tag matches the stored query.
		waitFor(() -> matching.getAdapter() != null && matching.getAdapter().getCount() == 1);
		assertEquals("first " + tag, ((BWOUser) matching.getAdapter().getItem(0)).getBWOUpicturetitles());

		android.view.View messages = tab(UMessageListFragment.class).getView();
		((android.widget.EditText) messages.findViewById(R.id.user_messages_send_editText)).setText("hello there");
		// The send must record a conversation from me to other holding exactly this one message.
		messages.findViewById(R.id.user_messages_send_Button).performClick();
		waitFor(() -> backend.conversations.stream().anyMatch(c -> c.a.equals(me) && c.b.equals(other)
				&& c.msgs.size() == 1 && c.msgs.get(0).text.equals("hello there")));
		// A second click, with no new text typed, must show the user_error message.
		messages.findViewById(R.id.user_messages_send_Button).performClick();
		assertEquals(profile.getString(R.string.user_error),
				((android.widget.TextView) messages.findViewById(R.id.user_error_textView)).getText().toString());
	}

	/**
	 * Looks up the item in the options menu Robolectric captured and selects it as an
	 * options-panel click; the item is returned so its title can be read after the activity
	 * changes it.
	 */
	MenuItem select(int id) {
		Menu menu = shadowOf(profile).getOptionsMenu();
		MenuItem item = menu.findItem(id);
		profile.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		return item;
	}

	@Test
	public void followAndUnfollow() throws Exception {
		rowThumbnailDelivered();
		// another profile opened meanwhile leaves this one on its own user
		Robolectric.buildActivity(OUBWTabActivity.class, new Intent().putExtra(OUBWTabActivity.EXTRA_BWOUID, third)
				.putExtra(OUBWTabActivity.EXTRA_BWOUStringID, third).putExtra(OUBWTabActivity.EXTRA_BWOUSERNAME, "third")).setup();
		// The title switches to the following text at once, while the backend follow arrives
		// later, hence the wait.
		MenuItem follow = select(R.id.menu_item_follow_otheruser);
		assertEquals(profile.getString(R.string.menu_item_following_otheruser), follow.getTitle().toString());
		waitFor(() -> backend.follows.contains(me + ">" + other));
		// Unfollowing asks for confirmation; the positive answer restores the follow title and
		// removes me>other.
		select(R.id.menu_item_follow_otheruser);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(profile.getString(R.string.menu_item_follow_otheruser), follow.getTitle().toString());
		waitFor(() -> !backend.follows.contains(me + ">" + other));
	}

	@Test
	public void blockAndUnblock() throws Exception {
		rowThumbnailDelivered();
		// Blocking asks for confirmation first; unblocking below needs none.
		MenuItem block = select(R.id.menu_item_block_otheruser);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(profile.getString(R.string.menu_item_blocked_otheruser), block.getTitle().toString());
		waitFor(() -> backend.blocks.contains(me + ">" + other));
		// Blocking also leaves no follow from me to other.
		assertTrue(!backend.follows.contains(me + ">" + other));
		select(R.id.menu_item_block_otheruser);
		waitFor(() -> !backend.blocks.contains(me + ">" + other));
	}

	/** The profile's posts are listed and a row's thumbnail is delivered: the menu must stay on the profile's user, not on another post. */
	void rowThumbnailDelivered() throws Exception {
		ListView posts = (ListView) tab(OUBWMediaListTabFragment.class).getView().findViewById(android.R.id.list);
		waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 2);
		// The profile's own user is looked up in BWOUserLab by the UUID in the intent extra.
		BWOUser user = BWOUserLab.get(profile).getBWOUser(java.util.UUID.fromString(profile.getIntent().getStringExtra("com.belrefen.android.bwouid")));
		// Every other stored record is marked followed and blocked and the profile's user is not,
		// so a menu that read another record's flags would start in the wrong state.
		for (BWOUser post : BWOUserLab.get(profile).getBWOUsers()) {
			post.setFollowing(post != user);
			post.setBlocked(post != user);
		}
		android.view.View row = posts.getAdapter().getView(0, null, posts);
		// Row 0 is bound, and the wait ends once its image view is no longer VISIBLE.
		waitFor(() -> row.findViewById(R.id.gallery_item_imageView).getVisibility() != android.view.View.VISIBLE);
	}
}
