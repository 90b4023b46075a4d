/*
 * Checks the home list's rows, search, row actions, context menu, full-screen player and menu
 * items. Setup has a fresh poster add a photo, a video, a story, an audio link, a video link
 * without an extension and a photo marked NSFW, all tagged with one new word. Then a viewer signs
 * up and the test waits for at least six rows. Rows are bound through the adapter, and started
 * screens are built separately. The chosen post is read back through the mediabwouserindex pref,
 * which indexes BWOUserLab's list.
 */
package com.belrefen.android;

import static com.belrefen.android.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(AppTestRunner.class)
public class HomeListTest {
	String tag;
	byte[] photo;
	/**
	 * The controller is kept so that search intents can be delivered to the running screen.
	 */
	ActivityController<OUBWListActivity> controller;
	OUBWListActivity home;
	ListView list;

	/** Another user's photo, video, audio, text and NSFW posts, all tagged with one new word; then a sign-in and the home list. */
	@Before
	public void homeList() throws Exception {
		startBackend();
		tag = unique("tag");
		String poster = otherUser(unique("poster"));
		photo = png(200, 100);
		post(poster, "photo", "photo " + tag, "#" + tag, "/sdcard/p.png", photo, "png");
		post(poster, "video", "video " + tag, "#" + tag, "/sdcard/clip.mp4", new byte[] {1, 2, 3}, "mp4");
		// An empty type with a link ending in ".mp3" and no bytes. It is later shown with the
		// audio controller.
		post(poster, "", "audio " + tag, "#" + tag, "http://media.example/media/song" + tag + ".mp3", null, "mp3");
		call("http://upload.example/app/MANAGEimg.php?getOption=4&getUSERUN=" + poster + "&getFILEDESCRIPTION=text%20" + tag + "&getFILETAGS=%23" + tag, null);
		// A link whose last segment has no extension, with an empty extension.
		post(poster, "video", "bare " + tag, "#" + tag, "http://media.example/media/bare" + tag, null, "");
		post(poster, "photo", "nsfw " + tag, "#" + tag, "/sdcard/n.png", png(50, 50), "png");
		// The NSFW photo was just added, so it is the backend's last post. The flag is set on that
		// record directly.
		backend.media.get(backend.media.size() - 1).nsfw = "NSFW";
		signUp(unique("viewer"));
		controller = Robolectric.buildActivity(OUBWListActivity.class).setup();
		home = controller.get();
		list = home.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 6);
	}

	int position(String title) {
		// Throws AssertionError when no row has this title.
		return AppTestSupport.position(list, title);
	}

	View row(String title) {
		return list.getAdapter().getView(position(title), null, list);
	}

	static boolean visible(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void eachRowShowsItsOwnPost() throws Exception {
		View photoRow = row("photo " + tag), video = row("video " + tag), audio = row("audio " + tag);
		View text = row("text " + tag), nsfw = row("nsfw " + tag);
		ImageView image = photoRow.findViewById(R.id.gallery_item_imageView);
		// Waits until the bitmap width is no longer 96 before reading the thumbnail.
		waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() != 96);
		android.graphics.Bitmap thumbnail = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(2 * thumbnail.getHeight(), thumbnail.getWidth()); // the 200x100 photo keeps its shape
		assertTrue(((TextView) photoRow.findViewById(R.id.gallery_list_item_ounameTextView)).getText().toString().startsWith("poster"));
		assertEquals("#" + tag, ((TextView) photoRow.findViewById(R.id.gallery_list_item_tagsTextView)).getText().toString());
		// Waits for the audio controller, the story block, the NSFW block and the hidden video
		// image together, since rows may fill in later.
		waitFor(() -> visible(audio, R.id.gallery_item_audioController) && visible(text, R.id.gallery_item_oustorylinearLayout)
				&& visible(nsfw, R.id.gallery_item_nsfwlinearLayout) && !visible(video, R.id.gallery_item_imageView));
		// The video row's player holds the post's video URI.
		assertEquals(((BWOUser) list.getAdapter().getItem(position("video " + tag))).getBWOUvideos(),
				shadowOf((android.widget.VideoView) video.findViewById(R.id.gallery_item_videoView1)).getVideoURIString());
		assertEquals("text " + tag, ((TextView) text.findViewById(R.id.gallery_item_oustorytextView)).getText().toString());
		// The NSFW row shows the ic_nsfw_18 resource in place of its picture.
		assertEquals(R.drawable.ic_nsfw_18, shadowOf(((ImageView) nsfw.findViewById(R.id.gallery_item_imageView)).getDrawable()).getCreatedFromResId());
		for (View other : new View[] {photoRow, video, audio, text}) {
			assertTrue(!visible(other, R.id.gallery_item_nsfwlinearLayout));
		}
		assertTrue(!visible(photoRow, R.id.gallery_item_audioController) && !visible(photoRow, R.id.gallery_item_oustorylinearLayout));

		// the video's row, recycled for the photo, shows the photo
		View recycled = list.getAdapter().getView(position("photo " + tag), video, list);
		// The recycled view must show the photo's picture in its image view.
		ImageView shown = recycled.findViewById(R.id.gallery_item_imageView);
		waitFor(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() != 96);
		assertTrue(visible(recycled, R.id.gallery_item_imageView));
	}

	@Test
	public void searchShowsOnlyMatchingPostsAndClearBringsAllBack() throws Exception {
		// The full count is kept so the test can tell that clearing the search brings every row
		// back.
		int all = list.getAdapter().getCount();
		assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.menu_item_search).getActionView() instanceof android.widget.SearchView);
		// The platform's search manager (which has no searchables under Robolectric) hands the SearchView's query on as this intent.
		Intent searchIntent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "audio " + tag);
		// newIntent delivers the search to the running screen, without building a new one.
		controller.newIntent(searchIntent);
		// The tag is unique, so only the audio post matches this title.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("audio " + tag, ((BWOUser) list.getAdapter().getItem(0)).getBWOUpicturetitles());

		shadowOf(home).clickMenuItem(R.id.menu_item_clear);
		waitFor(() -> list.getAdapter().getCount() == all);
	}

	/** The post that the screens opened from a row find through mediabwouserindex. */
	BWOUser chosen() {
		// parseInt throws if the pref was never stored. The lookup relies on the lab's list order
		// matching the stored index.
		String index = PreferenceManager.getDefaultSharedPreferences(home).getString("mediabwouserindex", null);
		return BWOUserLab.get(home).getBWOUsers().get(Integer.parseInt(index));
	}

	@Test
	public void rowActionsWorkOnTheirOwnRow() throws Exception {
		View text = row("text " + tag), nsfw = row("nsfw " + tag), audio = row("audio " + tag);
		BWOUser textPost = (BWOUser) list.getAdapter().getItem(position("text " + tag));
		// Binding the photo row last means the assertSame checks below show that a tap stores its
		// own row's post, not the post of whichever row was bound most recently.
		row("photo " + tag); // bound last

		text.findViewById(R.id.gallery_item_comments_imageView).performClick();
		assertEquals(UCommentListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertSame(textPost, chosen());
		text.findViewById(R.id.gallery_item_reblog_imageView).performClick();
		assertEquals(BWUReblogMediaActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertSame(textPost, chosen());

		text.findViewById(R.id.gallery_list_item_ounameTextView).performClick();
		Intent profile = shadowOf(home).getNextStartedActivity();
		assertEquals(OUBWTabActivity.class.getName(), profile.getComponent().getClassName());
		// The poster name opens the profile tabs, with the post's string id as an extra.
		assertEquals(textPost.getBWOUStringID(), profile.getStringExtra("com.belrefen.android.bwoustringid"));
		text.findViewById(R.id.gallery_item_share_imageView).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());

		TextView likes = text.findViewById(R.id.gallery_item_like_textView);
		int count = Integer.parseInt(likes.getText().toString());
		text.findViewById(R.id.gallery_item_like_imageView).performClick();
		// A first tap on like adds one to the shown count, and a second tap takes it back.
		assertEquals(count + 1, Integer.parseInt(likes.getText().toString()));
		text.findViewById(R.id.gallery_item_like_imageView).performClick();
		assertEquals(count, Integer.parseInt(likes.getText().toString()));

		waitFor(() -> visible(nsfw, R.id.gallery_item_nsfwlinearLayout));
		// Yes hides the NSFW block and No shows it again.
		nsfw.findViewById(R.id.gallery_item_yesButton).performClick();
		assertTrue(!visible(nsfw, R.id.gallery_item_nsfwlinearLayout));
		nsfw.findViewById(R.id.gallery_item_noButton).performClick();
		assertTrue(visible(nsfw, R.id.gallery_item_nsfwlinearLayout));

		String song = "http://media.example/media/song" + tag + ".mp3";
		// Gives the shadow player 1000 ms of media with no preparation delay. Only then does Play
		// disable itself, as the full-screen part below shows.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(1000, 0));
		View play = audio.findViewById(R.id.gallery_item_playButton);
		play.performClick();
		assertEquals(song, chosen().getBWOUvideos());
		assertTrue(!play.isEnabled());
		audio.findViewById(R.id.gallery_item_stopButton).performClick();
		assertTrue(play.isEnabled());
	}

	void contextItem(String title, int id) {
		// Opens the context menu on the fragment in fragmentContainer, at this title's current
		// position.
		AppTestSupport.contextItem(home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer), position(title), id);
	}

	@Test
	public void contextMenuDownloadsAndOpensFullScreen() throws Exception {
		BWOUser photoPost = (BWOUser) list.getAdapter().getItem(position("photo " + tag));
		String url = photoPost.getBWOUpictures();
		contextItem("photo " + tag, R.id.menu_item_download);
		// The file is saved under the app's folder on external storage, named by the URL's last
		// segment.
		File saved = new File(Environment.getExternalStorageDirectory(), "Belrefen/" + url.substring(url.lastIndexOf('/') + 1));
		// Compared by length first, so that the bytes are read only once the download has
		// finished.
		waitFor(() -> saved.length() == photo.length);
		assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));

		ImageView image = row("photo " + tag).findViewById(R.id.gallery_item_imageView);
		// Full screen reuses the post's cached bitmap, so the test waits for it before opening.
		waitFor(() -> photoPost.getBWOUpicturesbitmaps() != null);
		contextItem("photo " + tag, R.id.menu_item_fullscreen);
		assertEquals(BWUFullScreenActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		BWUFullScreenActivity full = Robolectric.buildActivity(BWUFullScreenActivity.class).setup().get();
		ImageView shown = full.findViewById(R.id.fullScreen_imageView);
		// The same Bitmap object as the cached one.
		assertSame(photoPost.getBWOUpicturesbitmaps(), ((BitmapDrawable) shown.getDrawable()).getBitmap());
		assertNotSame(null, image.getDrawable());
		// posts opened after it show their own picture, or none, and their own controls or story
		BWUFullScreenActivity audio = fullScreen("audio " + tag);
		assertTrue(visible(audio.getWindow().getDecorView(), R.id.gallery_item_audioController));
		BWUFullScreenActivity text = fullScreen("text " + tag);
		assertEquals("text " + tag, ((TextView) text.findViewById(R.id.gallery_item_oustorytextView)).getText().toString());
		for (BWUFullScreenActivity other : new BWUFullScreenActivity[] {audio, text}) {
			android.graphics.drawable.Drawable own = ((ImageView) other.findViewById(R.id.fullScreen_imageView)).getDrawable();
			// A later post's full screen may show no picture, but never the photo's bitmap.
			assertTrue(own == null || ((BitmapDrawable) own).getBitmap() != photoPost.getBWOUpicturesbitmaps());
		}
		// a link whose last segment has no extension is saved under a made-up name, from the list and from its player
		contextItem("bare " + tag, R.id.menu_item_download);
		BWUFullScreenActivity bare = fullScreen("bare " + tag);
		// Only the press is made. The test passes if both saves of the bare link complete without
		// an exception.
		button(controller(bare.findViewById(R.id.fullScreen_videoView)), R.drawable.ic_menu_save).performClick();
		contextItem("photo " + tag, R.id.menu_item_share);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());

		// an audio post plays on its full screen until the screen goes; one that cannot be opened plays nothing
		contextItem("audio " + tag, R.id.menu_item_fullscreen);
		// Takes the recorded intent, so the next check of started activities sees only later
		// starts.
		shadowOf(home).getNextStartedActivity();
		ActivityController<BWUFullScreenActivity> screen = Robolectric.buildActivity(BWUFullScreenActivity.class).setup();
		View play = screen.get().findViewById(R.id.gallery_item_playButton);
		play.performClick();
		// No media info is registered for the song yet, so Play stays enabled.
		assertTrue(play.isEnabled());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/media/song" + tag + ".mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		play.performClick();
		assertTrue(!play.isEnabled());
		java.lang.reflect.Field player = BWUFullScreenFragment.class.getDeclaredField("mPlayer");
		player.setAccessible(true);
		// Reads the fragment's private mPlayer, to see whether it is still playing once the screen
		// is gone.
		AudioPlayer sound = (AudioPlayer) player.get(screen.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));
		// After pause, stop and destroy, the player must have stopped.
		screen.pause().stop().destroy();
		assertTrue(!sound.isPlaying());
	}

	BWUFullScreenActivity fullScreen(String title) {
		contextItem(title, R.id.menu_item_fullscreen);
		assertEquals(BWUFullScreenActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		return Robolectric.buildActivity(BWUFullScreenActivity.class).setup().get();
	}

	static android.view.ViewGroup controller(android.widget.VideoView player) {
		try {
			java.lang.reflect.Field field = android.widget.VideoView.class.getDeclaredField("mMediaController");
			field.setAccessible(true);
			// VideoView keeps its MediaController in the private mMediaController field. A missing
			// field turns into AssertionError.
			return (android.view.ViewGroup) field.get(player);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The controller's button showing this icon. */
	static View button(android.view.ViewGroup controller, int icon) {
		for (int i = 0; i < controller.getChildCount(); i++) {
			View button = controller.getChildAt(i);
			// Matches an ImageButton by the resource id its drawable was created from.
			if (button instanceof android.widget.ImageButton && shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId() == icon) return button;
		}
		throw new AssertionError("no button");
	}

	@Test
	public void videoRowsControllerOpensItsOwnVideoFullScreen() throws Exception {
		BWOUser videoPost = (BWOUser) list.getAdapter().getItem(position("video " + tag));
		android.widget.VideoView rowPlayer = row("video " + tag).findViewById(R.id.gallery_item_videoView1);
		waitFor(() -> controller(rowPlayer) != null);
		// The video post's index, taken before the photo row binds.
		String index = BWOUserLab.get(home).indexOfBWOUser(videoPost);
		android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(home);
		row("photo " + tag); // a picture that arrives later moves the stored index on
		waitFor(() -> !index.equals(prefs.getString("mediabwouserindex", null)));
		// The tap comes after the stored index has moved on. The check below shows that the
		// controller still opens its own video.
		button(controller(rowPlayer), R.drawable.ic_media_fullscreen_stretch).performClick();
		assertEquals(BWUFullScreenActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		BWUFullScreenActivity video = Robolectric.buildActivity(BWUFullScreenActivity.class).setup().get();
		android.widget.VideoView player = video.findViewById(R.id.fullScreen_videoView);
		String clip = videoPost.getBWOUvideos();
		assertEquals(clip, shadowOf(player).getVideoURIString());
		button(controller(player), R.drawable.ic_menu_save).performClick();
		File saved = new File(Environment.getExternalStorageDirectory(), "Belrefen/" + clip.substring(clip.lastIndexOf('/') + 1));
		// The video upload was three bytes long, so a length of 3 means the save finished.
		waitFor(() -> saved.length() == 3);
		// The shrink button finishes the full screen.
		button(controller(player), R.drawable.ic_media_fullscreen_shrink).performClick();
		assertTrue(video.isFinishing());
	}

	@Test
	public void menuItemsOpenTheirScreens() {
		// items and screens are paired by index, so each menu item must open the screen at the
		// same position.
		int[] items = {R.id.menu_item_messages, R.id.menu_item_addmedia, R.id.menu_item_feed, R.id.menu_item_profile,
				R.id.menu_item_preferences, R.id.menu_item_contactus, R.id.menu_item_logout};
		Class<?>[] screens = {UMessageCrimeActivity.class, BWUAddMediaActivity.class, BWUFeedActivity.class, BWUTabActivity.class,
				UPreferenceStartActivity.class, BWUContactUsActivity.class, UStartCrimeActivity.class};
		for (int i = 0; i < items.length; i++) {
			shadowOf(home).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// All three poll alarms are on after the home screen has started.
		assertTrue(PollService.isServiceAlarmOn(home) && PollFeedService.isServiceAlarmOn(home) && PollInternetService.isServiceAlarmOn(home));
		// the internet poll, run with no connection, tells of it
		android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Calls onHandleIntent directly on a created service, rather than through handleIntent.
		Robolectric.buildIntentService(PollInternetService.class).create().get().onHandleIntent(new Intent());
		// The service must have sent a broadcast with the internet notification action.
		assertTrue(shadowOf(home.getApplication()).getBroadcastIntents().stream().anyMatch(i -> PollInternetService.ACTION_SHOW_NOTIFICATION_INTERNET.equals(i.getAction())));
	}
}
