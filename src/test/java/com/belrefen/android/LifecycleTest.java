/*
 * Drives screens through recreation and teardown against a backend started before each test, with
 * a fresh user signed up first. One test posts two photos and checks that the picture and topic
 * grids keep their item counts across recreate(), and that a reused cell takes the selection of
 * the item it is rebound to. The other tears down several screens while their fetches may still
 * run, then counts live threads by name to show that the feed's downloader ends with its screen.
 */
package com.belrefen.android;

import static com.belrefen.android.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Screens turned with the device, and screens left while their work still runs. */
@RunWith(AppTestRunner.class)
public class LifecycleTest {
	/**
	 * Set by signIn before each test; post uses it as the posting user.
	 */
	String me;

	@Before
	public void signIn() throws Exception {
		startBackend();
		me = signUp(unique("me"));
	}

	@Test
	public void gridsKeepTheirItemsWhenTheScreenTurns() throws Exception {
		post(me, "photo", unique("turned"), "#me", "/sdcard/a.png", png(30, 30), "png");
		post(me, "photo", unique("turned"), "#me", "/sdcard/b.png", png(30, 30), "png");
		ActivityController<UPreferencePictureActivity> picture = Robolectric.buildActivity(UPreferencePictureActivity.class).setup();
		GridView before = picture.get().findViewById(R.id.gridView);
		// Items arrive after the screen is set up, so the test polls until both posted photos are
		// in the adapter; recreating earlier would compare against an empty grid.
		waitFor(() -> before.getAdapter() != null && before.getAdapter().getCount() == 2);
		picture.recreate();
		// recreate() builds a new activity instance, so the grid is looked up again; the old
		// reference belongs to the destroyed screen.
		GridView grid = picture.get().findViewById(R.id.gridView);
		assertEquals(2, grid.getAdapter().getCount());
		// a recycled cell shows the choice of the item it now shows
		View cell = grid.getAdapter().getView(0, null, grid);
		((CheckBox) cell.findViewById(R.id.preference_item_checkBox)).setChecked(true);
		// The cell was made for item 0 and ticked; rebinding that same view to item 1 must leave
		// the box unticked, while only item 0's model records the choice.
		assertFalse(((CheckBox) grid.getAdapter().getView(1, cell, grid).findViewById(R.id.preference_item_checkBox)).isChecked());
		assertTrue(((BWOUser) grid.getAdapter().getItem(0)).getSelected());
		assertFalse(((BWOUser) grid.getAdapter().getItem(1)).getSelected());

		ActivityController<UPreferenceCrimeActivity> topics = Robolectric.buildActivity(UPreferenceCrimeActivity.class).setup();
		GridView shown = topics.get().findViewById(R.id.gridView);
		waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getCount() > 0);
		// Captured before recreating so the new screen's grid can be compared with it.
		int count = shown.getAdapter().getCount();
		topics.recreate(); // its downloader thread is not started twice
		assertEquals(count, ((GridView) topics.get().findViewById(R.id.gridView)).getAdapter().getCount());

		// The home list only has to survive recreation without throwing; nothing about it is
		// asserted.
		Robolectric.buildActivity(OUBWListActivity.class).setup().recreate();
	}

	@Test
	public void listsLeftBeforeTheirFetchEndsStayQuiet() throws Exception {
		ActivityController<BWUTabActivity> profile = Robolectric.buildActivity(BWUTabActivity.class).setup();
		((ViewPager) profile.get().findViewById(R.id.pager)).setCurrentItem(1); // following and followers both made
		// Runs the posted main-thread work so that the pager's second page and its lists exist
		// before the screen is torn down.
		ShadowLooper.idleMainLooper();
		ActivityController<UMessageCrimeActivity> conversations = Robolectric.buildActivity(UMessageCrimeActivity.class).setup();
		ActivityController<OUBWListActivity> home = Robolectric.buildActivity(OUBWListActivity.class).setup();
		profile.pause().stop().destroy();
		conversations.pause().stop().destroy();
		home.pause().stop().destroy();
		// Called only after all three screens are destroyed, so any fetch still running finishes
		// with no screen left to update.
		tasksDone();

		// the feed's picture downloader ends with the screen
		long before = downloaders();
		ActivityController<BWUFeedActivity> feed = Robolectric.buildActivity(BWUFeedActivity.class).setup();
		// Setting up the feed must start exactly one more thread named ThumbnailDownloader; the
		// baseline leaves out any threads left over from earlier tests.
		assertEquals(before + 1, downloaders());
		feed.pause().stop().destroy();
		// A thread does not stop the moment its screen is destroyed, so this polls until the count
		// falls back to the baseline.
		waitFor(() -> downloaders() == before);
	}

	/**
	 * Counts the JVM's live threads named exactly ThumbnailDownloader; a listed thread that has
	 * already ended is not counted.
	 */
	static long downloaders() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().equals("ThumbnailDownloader")).count();
	}
}
