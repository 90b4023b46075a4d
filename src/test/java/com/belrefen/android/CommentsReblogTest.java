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
	String me, tag;
	OUBWListActivity home;
	ListView list;

	@Before
	public void homeList() throws Exception {
		startBackend();
		tag = unique("tag");
		String poster = otherUser(unique("poster"));
		post(poster, "photo", "photo " + tag, "#" + tag, "/sdcard/p.png", png(60, 30), "png");
		call("http://upload.example/app/MANAGEimg.php?getOption=4&getUSERUN=" + poster + "&getFILEDESCRIPTION=story%20" + tag + "&getFILETAGS=%23" + tag, null);
		me = signUp(unique("me"));
		home = Robolectric.buildActivity(OUBWListActivity.class).setup().get();
		list = home.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
	}

	View row(String title) {
		return list.getAdapter().getView(position(list, title), null, list);
	}

	<T extends Activity> T open(View row, int icon, Class<T> screen) {
		row.findViewById(icon).performClick();
		assertEquals(screen.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		return Robolectric.buildActivity(screen).setup().get();
	}

	@Test
	public void commentsAreSentAndShownAgain() throws Exception {
		View text = row("story " + tag);
		row("photo " + tag); // bound last
		UCommentListActivity comments = open(text, R.id.gallery_item_comments_imageView, UCommentListActivity.class);
		ListView shown = comments.findViewById(android.R.id.list);
		type(comments, R.id.user_messages_send_editText, "lovely story");
		comments.findViewById(R.id.user_messages_send_Button).performClick();
		assertEquals("lovely story", ((UComment) shown.getAdapter().getItem(shown.getAdapter().getCount() - 1)).getUComment());
		String id = backend.media.stream().filter(m -> m.title.equals("story " + tag)).findFirst().get().id + "";
		waitFor(() -> backend.comments.stream().anyMatch(c -> c.text.equals("lovely story") && String.valueOf(c.mid).equals(id) && c.author.equals(me)));
		int sent = shown.getAdapter().getCount();
		comments.findViewById(R.id.user_messages_send_Button).performClick();
		assertEquals(sent, shown.getAdapter().getCount());

		UCommentListActivity again = open(text, R.id.gallery_item_comments_imageView, UCommentListActivity.class);
		ListView reopened = again.findViewById(android.R.id.list);
		waitFor(() -> reopened.getAdapter().getCount() == 1);
		View item = reopened.getAdapter().getView(0, null, reopened);
		assertEquals("lovely story", ((TextView) item.findViewById(R.id.msg_lastmessage_textView)).getText().toString());
		assertTrue(((TextView) item.findViewById(R.id.msg_ousername_textView)).getText().toString().startsWith("me"));
		shadowOf(again).clickMenuItem(R.id.menu_item_close);
		assertTrue(again.isFinishing());
	}

	@Test
	public void reblogMakesThePostTheUsersOwn() throws Exception {
		View photo = row("photo " + tag);
		ImageView image = photo.findViewById(R.id.gallery_item_imageView);
		waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() != 96);
		row("story " + tag); // bound last
		BWUReblogMediaActivity reblog = open(photo, R.id.gallery_item_reblog_imageView, BWUReblogMediaActivity.class);
		assertEquals(((BitmapDrawable) image.getDrawable()).getBitmap(),
				((BitmapDrawable) ((ImageView) reblog.findViewById(R.id.user_reblog_imageView)).getDrawable()).getBitmap());
		type(reblog, R.id.user_reblog_comment_editText, "ok");
		reblog.findViewById(R.id.user_reblog_done_button).performClick();
		assertEquals(reblog.getString(R.string.user_error), shown(reblog, R.id.user_error_textView));
		type(reblog, R.id.user_reblog_comment_editText, "so good");
		reblog.findViewById(R.id.user_reblog_done_button).performClick();
		assertEquals(reblog.getString(R.string.user_success_hint), shown(reblog, R.id.user_error_textView));
		waitFor(() -> backend.media.stream().anyMatch(m -> m.owner.equals(me) && m.title.equals("so good") && m.type.equals("photo")));
		shadowOf(reblog).clickMenuItem(R.id.menu_item_next);
		assertTrue(reblog.isFinishing());
	}
}
