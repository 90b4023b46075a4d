/*
 * Runs OUBWSearchFetchr and ThumbnailDownloader directly, without any screen. It uses the stub
 * backend and a one-off local HTTP server, covering an empty download, a non-OK reply, a story
 * element with no link, and a failed picture. Setup starts the backend and calls BWOUserLab.get
 * with the application before any test body runs.
 */
package com.belrefen.android;

import static com.belrefen.android.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** The fetcher and the picture downloader on replies and failures that the lists meet. */
@RunWith(AppTestRunner.class)
public class FetcherTest {
	@Before
	public void backendUp() throws Exception {
		startBackend();
		BWOUserLab.get(RuntimeEnvironment.getApplication());
	}

	@Test
	public void anEmptyFileDownloadsAndTheNextDownloadRuns() throws Exception {
		String owner = otherUser(unique("owner")), title = unique("empty");
		// Uploads a video with zero bytes, so the served file is empty.
		post(owner, "video", title, "#e", "/sdcard/e.mp4", new byte[0], "mp4");
		String url = backend.media.stream().filter(m -> m.title.equals(title)).findFirst().get().farm;
		// A fresh directory name. The trailing "/" is added again when the path is passed, because
		// downloadUrl takes a directory path ending in "/".
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), unique("saved") + "/");
		new OUBWSearchFetchr().downloadUrl(url, dir.getPath() + "/", "e.mp4");
		tasksDone(); // the copy ends, so later tasks are not held up
		assertTrue(new File(dir, "e.mp4").exists());
	}

	@Test
	public void aReplyOtherThanOkGivesNoItemsAndAPhotoWithoutLinkIsKept() throws Exception {
		// Port 0 lets the OS choose a free port, and the handler answers every request 204 with no
		// body (length -1).
		com.sun.net.httpserver.HttpServer noContent = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", 0), 1);
		noContent.createContext("/", ex -> {
			ex.sendResponseHeaders(204, -1);
			ex.close();
		});
		noContent.start();
		try {
			// A reply that is not OK must give an empty item list rather than an exception.
			assertEquals(0, new OUBWSearchFetchr().fetchItems("http://localhost:" + noContent.getAddress().getPort() + "/feed").size());
		} finally {
			// Stops the server with no delay, even if the assertion fails.
			noContent.stop(0);
		}

		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		// A photo element with media="text" and no link attribute must still become an item that
		// keeps its title.
		parser.setInput(new StringReader("<rsp><photo id=\"1\" owner=\"x\" title=\"a story\" media=\"text\" /></rsp>"));
		ArrayList<BWOUser> items = new ArrayList<BWOUser>();
		new OUBWSearchFetchr().parseItems(items, parser);
		assertEquals("a story", items.get(0).getBWOUpicturetitles());
	}

	@Test
	public void aFailedPictureGivesBackTheViewsOwnPicture() throws Exception {
		String owner = otherUser(unique("owner")), title = unique("pic");
		post(owner, "photo", title, "#p", "/sdcard/p.png", png(40, 20), "png");
		String url = backend.media.stream().filter(m -> m.title.equals(title)).findFirst().get().url;
		Map<ImageView, Bitmap> delivered = new ConcurrentHashMap<ImageView, Bitmap>();
		ThumbnailDownloader<ImageView> downloader = new ThumbnailDownloader<ImageView>(new Handler());
		// The listener records the picture delivered for each view. A ConcurrentHashMap is used
		// because delivery may come from another thread.
		downloader.setListener((view, picture, video, controller, type, path) -> delivered.put(view, picture));
		downloader.start();
		// Nothing is queued until the downloader thread has set mHandler.
		waitFor(() -> downloader.mHandler != null);
		ImageView found = new ImageView(RuntimeEnvironment.getApplication()), lost = new ImageView(RuntimeEnvironment.getApplication());
		// The two views start with different drawables, so the failed one's fallback can be told
		// apart.
		found.setImageResource(R.drawable.ic_no_content_spaceman);
		lost.setImageResource(R.drawable.ic_launcher);
		downloader.queueThumbnail(found, null, null, found, "photo", "", url, "40", "20");
		// The .invalid host never resolves, so this download always fails.
		downloader.queueThumbnail(lost, null, null, lost, "photo", "", "http://unknown-host.invalid/p.png", "40", "20");
		waitFor(() -> delivered.size() == 2);
		// The 40x20 upload comes back with a width of twice its height.
		assertEquals(2 * delivered.get(found).getHeight(), delivered.get(found).getWidth());
		// On failure, the very bitmap the view already showed is delivered.
		assertSame(((BitmapDrawable) lost.getDrawable()).getBitmap(), delivered.get(lost));
		downloader.quit();
	}
}
