/*
 * Tests the comment list and reblog screens opened from rows of the home list. Setup makes a
 * poster through the backend protocol, adds a photo post and a text story, signs up a viewer and
 * waits for at least two rows. Robolectric only records a started activity. So open checks the
 * started class and then builds that screen itself, and the screen finds its post from what the
 * row tap stored.
 */
package com.belrefen.android;

import static com.belrefen.android.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class CommentsReblogTest {
	/**
	 * poster is the backend id of the other user; me and tag are as in the other tests.
	 */
	String me, poster, tag;
	OUBWListActivity home;
	ListView list;

	@Before
	public void homeList() throws Exception {
		startBackend();
		tag = unique("tag");
		poster = otherUser(unique("poster"));
		post(poster, "photo", "photo " + tag, "#" + tag, "/sdcard/p.png", png(60, 30), "png");
		// The story is posted with getOption=4 on the upload URL and carries only a description
		// and tags, with no file.
		call("http://upload.example/app/MANAGEimg.php?getOption=4&getUSERUN=" + poster + "&getFILEDESCRIPTION=story%20" + tag + "&getFILETAGS=%23" + tag, null);
		me = signUp(unique("me"));
		home = Robolectric.buildActivity(OUBWListActivity.class).setup().get();
		list = home.findViewById(android.R.id.list);
		// At least two, because the shared backend may already list posts from earlier tests.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
	}

	View row(String title) {
		// A null convertView makes the adapter bind a new row view for the post's current
		// position.
		return list.getAdapter().getView(position(list, title), null, list);
	}

	<T extends Activity> T open(View row, int icon, Class<T> screen) {
		row.findViewById(icon).performClick();
		// Fails unless the row's icon started exactly this screen class.
		assertEquals(screen.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** The post's comment list once its fetch has answered. */
	ListView comments(View row, int count) throws Exception {
		ListView shown = open(row, R.id.gallery_item_comments_imageView, UCommentListActivity.class).findViewById(android.R.id.list);
		// The comment fetch runs as an AsyncTask. tasksDone waits for it and then idles the
		// looper, so the count is final.
		tasksDone();
		assertEquals(count, shown.getAdapter().getCount());
		return shown;
	}

	@Test
	public void aPostsCommentsAreSentAndShownToEveryoneOnThatPostAlone() throws Exception {
		// The story row is bound first. The comments opened from it must still be the story's,
		// although the photo row is bound after it.
		View text = row("story " + tag);
		row("photo " + tag); // bound last
		ListView shown = comments(text, 0);
		UCommentListActivity screen = (UCommentListActivity) shown.getContext();
		for (String words : new String[] {"lovely story", "more please", "k"}) {
			type(screen, R.id.user_messages_send_editText, words);
			screen.findViewById(R.id.user_messages_send_Button).performClick();
			// Each sent comment appears at the end of the list at once, before the backend has
			// confirmed it.
			assertEquals(words, ((UComment) shown.getAdapter().getItem(shown.getAdapter().getCount() - 1)).getUComment());
		}
		String id = backend.media.stream().filter(m -> m.title.equals("story " + tag)).findFirst().get().id + "";
		// Waits until the backend holds exactly three comments by me on the story's media id; mid
		// is compared as a string.
		waitFor(() -> backend.comments.stream().filter(c -> String.valueOf(c.mid).equals(id) && c.author.equals(me)).count() == 3);
		// A further tap, with nothing new typed, leaves the list at three.
		screen.findViewById(R.id.user_messages_send_Button).performClick();
		assertEquals(3, shown.getAdapter().getCount());

		// a third user sees them on the story and adds one; the poster's other post has none
		String dora = signUp(unique("dora"));
		ListView hers = comments(text, 3);
		type((Activity) hers.getContext(), R.id.user_messages_send_editText, "me too");
		((Activity) hers.getContext()).findViewById(R.id.user_messages_send_Button).performClick();
		waitFor(() -> backend.comments.stream().anyMatch(c -> String.valueOf(c.mid).equals(id) && c.author.equals(dora)));
		String photo = backend.media.stream().filter(m -> m.title.equals("photo " + tag)).findFirst().get().id + "";
		// The poster comments on the photo through the protocol. The photo's list must then hold
		// only that comment.
		call("http://app.example/belrefen/MANAGEmsgsAcomments.php?getOption=7&getUSERUN=" + poster + "&getMEDIAMIDBW=" + photo + "&getUComment=thanks", null);
		ListView other = comments(row("photo " + tag), 1);
		assertEquals("thanks", ((UComment) other.getAdapter().getItem(0)).getUComment());

		for (String user : new String[] {poster, me, dora}) {
			// Switches the signed-in user by rewriting the userName pref. For each of the three
			// users, the story must show the same four comments in order. Authors start with "me"
			// for the first three and with "dora" for the last.
			android.preference.PreferenceManager.getDefaultSharedPreferences(home).edit().putString("userName", user).commit();
			ListView again = comments(text, 4);
			String[] words = {"lovely story", "more please", "k", "me too"};
			for (int i = 0; i < 4; i++) {
				View item = again.getAdapter().getView(i, null, again);
				assertEquals(words[i], ((TextView) item.findViewById(R.id.msg_lastmessage_textView)).getText().toString());
				assertTrue(((TextView) item.findViewById(R.id.msg_ousername_textView)).getText().toString().startsWith(i < 3 ? "me" : "dora"));
			}
			// The close item finishes the comment screen.
			shadowOf((Activity) again.getContext()).clickMenuItem(R.id.menu_item_close);
			assertTrue(((Activity) again.getContext()).isFinishing());
		}
	}

	@Test
	public void reblogMakesThePostTheUsersOwn() throws Exception {
		View photo = row("photo " + tag);
		ImageView image = photo.findViewById(R.id.gallery_item_imageView);
		// Waits until the bitmap width is no longer 96 before the reblog screen is opened.
		waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() != 96);
		row("story " + tag); // bound last
		BWUReblogMediaActivity reblog = open(photo, R.id.gallery_item_reblog_imageView, BWUReblogMediaActivity.class);
		// The reblog screen shows a bitmap equal to the one in the row's image.
		assertEquals(((BitmapDrawable) image.getDrawable()).getBitmap(),
				((BitmapDrawable) ((ImageView) reblog.findViewById(R.id.user_reblog_imageView)).getDrawable()).getBitmap());
		type(reblog, R.id.user_reblog_comment_editText, "ok");
		reblog.findViewById(R.id.user_reblog_done_button).performClick();
		// A comment of "ok" gets user_error, while "so good" succeeds. The second reblog then
		// appears as a photo owned by me, titled with the comment.
		assertEquals(reblog.getString(R.string.user_error), shown(reblog, R.id.user_error_textView));
		type(reblog, R.id.user_reblog_comment_editText, "so good");
		reblog.findViewById(R.id.user_reblog_done_button).performClick();
		assertEquals(reblog.getString(R.string.user_success_hint), shown(reblog, R.id.user_error_textView));
		waitFor(() -> backend.media.stream().anyMatch(m -> m.owner.equals(me) && m.title.equals("so good") && m.type.equals("photo")));
		// The next item finishes the reblog screen.
		shadowOf(reblog).clickMenuItem(R.id.menu_item_next);
		assertTrue(reblog.isFinishing());
	}
}
