package com.belrefen.android;

import static com.belrefen.android.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.Backend;

@RunWith(AppTestRunner.class)
public class AddMediaTest {
	/**
	 * me is the id that signUp reads back from the userName pref. tag is a random word that goes
	 * into every title here and, with a leading "#", into the tags field.
	 */
	String me, tag;
	/**
	 * Built anew before each test, so no form state carries over from one test to the next.
	 */
	BWUAddMediaActivity add;

	/** The platform's media store: each picked item's row gives the path of a file it holds. */
	public static class MediaStoreRows extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				// The file is named by the URI's last segment. The path is built whether or not
				// that file exists, and never-written.png relies on that.
				boolean path = projection[i].equals("_data") && !uri.getLastPathSegment().equals("cloud.png"); // a cloud item has no path
				row[i] = path ? new File(RuntimeEnvironment.getApplication().getCacheDir(), uri.getLastPathSegment()).getPath()
						: projection[i].equals("_data") ? null : "1";
			}
			// Selection, arguments and sort order are ignored, so any query on the authority gets
			// this single row.
			rows.addRow(row);
			return rows;
		}

		/**
		 * The provider only serves queries: creation reports success, and the other operations
		 * change nothing and return null or 0.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void addMediaScreen() throws Exception {
		// Starts the backend before signUp, which needs it. This also lets background tasks left
		// by an earlier test finish first.
		startBackend();
		Robolectric.setupContentProvider(MediaStoreRows.class, "media");
		tag = unique("tag");
		// signUp leaves its user signed in before the screen is built, so uploads made from the
		// screen are owned by me.
		me = signUp(unique("me"));
		add = Robolectric.buildActivity(BWUAddMediaActivity.class).setup().get();
	}

	/** Picks a file through the icon's picker, as the platform's picker answers. */
	Backend.Media pick(int icon, String type, String name, byte[] content, String title) throws Exception {
		// Writes the bytes where MediaStoreRows will point for this name, before the picker
		// answers.
		Files.write(new File(add.getCacheDir(), name).toPath(), content);
		choose(icon, type, name, title, add.getString(R.string.user_success_hint));
		// get() throws if no backend post has this title, which fails the calling test.
		return backend.media.stream().filter(m -> title.equals(m.title)).findFirst().get();
	}

	/** Fills in the title, picks the item named through the icon's picker and waits for the hint the screen then shows. */
	void choose(int icon, String type, String name, String title, String hint) throws Exception {
		// The title and a tag that starts with "#" go in first. Without them the tap stops at a
		// validation message, as the first test shows.
		type(add, R.id.user_addmedia_title_editText, title);
		type(add, R.id.user_addmedia_tags_editText, "#" + tag);
		add.findViewById(icon).performClick();
		// The icon must have started an activity for a result, and its MIME type must begin with
		// the expected kind, e.g. "image".
		ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
		assertTrue(picker.intent.getType().startsWith(type));
		shadowOf(add).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/" + type + "/media/" + name)));
		// shown gives "" while the error line is hidden, so this waits until the line is visible
		// and shows exactly the expected hint.
		waitFor(() -> shown(add, R.id.user_error_textView).equals(hint));
	}

	@Test
	public void photoIsUploadedAndServedBack() throws Exception {
		// With an empty title the tap gives user_error, and with tags lacking "#" it gives the
		// tags hint. Neither case opens a picker, so nothing is posted.
		type(add, R.id.user_addmedia_title_editText, "");
		add.findViewById(R.id.addmedia_photos_imageView1).performClick();
		assertEquals(add.getString(R.string.user_error), shown(add, R.id.user_error_textView));
		type(add, R.id.user_addmedia_title_editText, "a title");
		type(add, R.id.user_addmedia_tags_editText, "no hash");
		add.findViewById(R.id.addmedia_photos_imageView1).performClick();
		assertEquals(add.getString(R.string.user_addmedia_tags_hint), shown(add, R.id.user_error_textView));

		// A 64x32 PNG. Its exact bytes are compared below with what the backend serves at the
		// post's url.
		byte[] photo = png(64, 32);
		Backend.Media posted = pick(R.id.addmedia_photos_imageView1, "image", "sun.png", photo, "sunny " + tag);
		assertEquals("photo", posted.type);
		assertEquals(me, posted.owner);
		assertArrayEquals(photo, AppTestSupport.bytes(posted.url));
	}

	@Test
	public void anItemThatCannotBeReadOrSentShowsAnErrorAndKeepsTheForm() throws Exception {
		String error = add.getString(R.string.user_error);
		TextView title = add.findViewById(R.id.user_addmedia_title_editText);
		choose(R.id.addmedia_photos_imageView1, "image", "cloud.png", "lost " + tag, error);
		assertEquals("lost " + tag, title.getText().toString());
		choose(R.id.addmedia_photos_imageView1, "image", "never-written.png", "lost " + tag, error);
		assertEquals("lost " + tag, title.getText().toString());
		Files.write(new File(add.getCacheDir(), "kept.png").toPath(), png(8, 8));
		backend.stop();
		try {
			choose(R.id.addmedia_photos_imageView1, "image", "kept.png", "lost " + tag, add.getString(R.string.user_error_internet));
			assertEquals("lost " + tag, title.getText().toString());
		} finally {
			// Restarted in finally, because later tests use the same backend.
			backend.start();
		}
		// None of the three attempts may have reached the backend.
		assertTrue(backend.media.stream().noneMatch(m -> m.title.equals("lost " + tag)));
	}

	@Test
	public void videoGifAndAudioUploadThePickedFile() throws Exception {
		// An unpicked file sits next to the picked one; the byte check below shows that only the
		// picked clip is sent.
		Files.write(new File(add.getCacheDir(), "other.mp4").toPath(), new byte[] {9, 9});
		byte[] clip = {1, 2, 3, 4};
		Backend.Media video = pick(R.id.addmedia_videos_imageView, "video", "clip.mp4", clip, "clip " + tag);
		assertEquals("video", video.type);
		// For video and audio, the uploaded bytes are served at farm rather than url.
		assertArrayEquals(clip, AppTestSupport.bytes(video.farm));
		Backend.Media gif = pick(R.id.addmedia_gif_imageView, "image", "fun.gif", new byte[] {5, 6}, "gif " + tag);
		// A GIF is picked as an "image" type through its own icon, yet it is stored with type
		// "video".
		assertEquals("video", gif.type);
		byte[] song = {7, 8, 9};
		Backend.Media audio = pick(R.id.addmedia_audio_imageView, "audio", "song.mp3", song, "song " + tag);
		assertEquals("audio", audio.type);
		assertArrayEquals(song, AppTestSupport.bytes(audio.farm));
	}

	@Test
	public void filesOverTheLimitAreNotSent() throws Exception {
		// setLength makes a 15600000-byte file without writing any data.
		try (java.io.RandomAccessFile big = new java.io.RandomAccessFile(new File(add.getCacheDir(), "big.mp4"), "rw")) {
			big.setLength(15600000);
		}
		type(add, R.id.user_addmedia_title_editText, "big " + tag);
		type(add, R.id.user_addmedia_tags_editText, "#" + tag);
		add.findViewById(R.id.addmedia_videos_imageView).performClick();
		// The big pick is answered without waiting for a hint. The small pick after it does wait
		// for success, so the check below runs after the screen has handled both picks.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/video/media/big.mp4")));
		pick(R.id.addmedia_videos_imageView, "video", "small.mp4", new byte[] {1}, "small " + tag);
		assertTrue(backend.media.stream().noneMatch(m -> m.title.equals("big " + tag)));
	}

	@Test
	public void linkAfterAFileCarriesNoFileAndTextPostsAreStories() throws Exception {
		// A file post comes first, so the link post after it must carry no file. Its farm must be
		// exactly the link text.
		pick(R.id.addmedia_photos_imageView1, "image", "first.png", png(8, 8), "first " + tag);
		type(add, R.id.user_addmedia_title_editText, "linked " + tag);
		type(add, R.id.user_addmedia_tags_editText, "#" + tag);
		add.findViewById(R.id.addmedia_links_imageView).performClick();
		// The links hint appears as soon as invalid text is typed, before any button is pressed.
		type(add, R.id.user_addmedia_links_editText, "not a link");
		assertEquals(add.getString(R.string.user_error_links_hint), shown(add, R.id.user_error_textView));
		String link = "http://media.example/media/far" + tag + ".mp4";
		type(add, R.id.user_addmedia_links_editText, link);
		add.findViewById(R.id.user_addmedia_links_button).performClick();
		waitFor(() -> shown(add, R.id.user_error_textView).equals(add.getString(R.string.user_success_hint)));
		Backend.Media linked = backend.media.stream().filter(m -> m.title.equals("linked " + tag)).findFirst().get();
		// The link ends in ".mp4", and the post is stored with type "video".
		assertEquals("video", linked.type);
		assertEquals(link, linked.farm);

		type(add, R.id.user_addmedia_title_editText, "once upon " + tag);
		type(add, R.id.user_addmedia_tags_editText, "#" + tag);
		// The text icon posts straight away, with no picker, as type "text". The wait checks both
		// title and type.
		add.findViewById(R.id.addmedia_text_imageView).performClick();
		waitFor(() -> backend.media.stream().anyMatch(m -> m.title.equals("once upon " + tag) && m.type.equals("text")));
		add.findViewById(R.id.user_addmedia_close_imageView).performClick();
		assertTrue(add.isFinishing());
	}

	@Test
	public void feedShowsFollowedUsersPostsAndThePollsStoreTheirState() throws Exception {
		String friendName = unique("friend");
		// The friend is made through the backend's protocol, not the register screen, so me stays
		// the signed-in user.
		String friend = otherUser(friendName);
		post(friend, "photo", "friend post " + tag, "#" + tag, "/sdcard/f.png", png(20, 20), "png");
		// Made as me about the friend. With it, the fresh user's feed holds exactly the friend's
		// one post, as the wait for one row checks.
		call("http://server.example/app/MANAGEprofile.php?getOption=6&getUSERUN=" + me + "&getOtherUSERUN=" + friend + "&getUSERDISPLAYNAME=", null);
		BWUFeedActivity feed = Robolectric.buildActivity(BWUFeedActivity.class).setup().get();
		ListView list = feed.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		String line = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.follow_ousername_textView)).getText().toString();
		// The row's text starts with the friend's display name followed by a space.
		assertTrue(line, line.startsWith(friendName + " "));

		Context app = RuntimeEnvironment.getApplication();
		// Background data is switched on before the feed poll runs.
		shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
		// handleIntent runs the service's work on this thread, so the prefs can be read right
		// after.
		Robolectric.buildIntentService(PollFeedService.class, new Intent(app, PollFeedService.class)).handleIntent();
		// The backend list is shared by all tests, so this is the owner of the newest post of any
		// test, not only the friend's post.
		String newest = backend.users.get(backend.media.get(backend.media.size() - 1).owner).name;
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("userFeed", "").startsWith(newest + " "));
		Robolectric.buildIntentService(PollInternetService.class, new Intent(app, PollInternetService.class)).handleIntent();
		// After the internet poll, the internetConnection pref is true.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("internetConnection", false));
	}
}
