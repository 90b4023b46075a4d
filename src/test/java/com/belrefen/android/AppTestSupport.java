package com.belrefen.android;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import stubs.Backend;

/** Starts the replacement backend in stubs/ once for all tests, and drives screens that wait on it. */
final class AppTestSupport {
	static Backend backend;

	static synchronized void startBackend() throws Exception {
		Backend started = Backend.startIfNotRunning();
		if (started != null) backend = started;
		tasksDone(); // what an earlier test left running ends first
	}

	/** Idles the main looper until the condition holds, while the app's background work runs. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper.idleMainLooper();
			synchronized (backend) { // the lock the backend answers under, so no list is read while a request writes it
				if (condition.getAsBoolean()) return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for the background tasks started so far, then runs what they handed to the main thread. */
	static void tasksDone() throws Exception {
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(15, java.util.concurrent.TimeUnit.SECONDS));
		ShadowLooper.idleMainLooper();
	}

	static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String shown(android.app.Activity activity, int id) {
		TextView view = activity.findViewById(id);
		return view.getVisibility() == android.view.View.VISIBLE ? view.getText().toString() : "";
	}

	/** Registers through the app's own register screen; the user is then signed in. Returns its id. */
	static String signUp(String name) throws Exception {
		org.robolectric.android.controller.ActivityController<URegisterCrimeActivity> screen =
				org.robolectric.Robolectric.buildActivity(URegisterCrimeActivity.class).setup();
		URegisterCrimeActivity activity = screen.get();
		type(activity, R.id.user_name_editText, name);
		type(activity, R.id.user_email_editText, name + "@mail.example");
		type(activity, R.id.user_password_editText, "password1");
		activity.findViewById(R.id.user_register_button).performClick();
		android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(activity);
		waitFor(() -> org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity() != null);
		org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
		screen.pause().stop(); // the topics screen it opened covers it
		return prefs.getString("userName", null);
	}

	/** Another user of the backend with its own posts, made through the backend's protocol. */
	static String otherUser(String name) throws Exception {
		String id = UUID.randomUUID().toString();
		call("http://server.example/app/MANAGEonboarding.php?getOption=10&getUSERUN=" + id + "&getUSEREMAIL=" + name
				+ "%40mail.example&getUSERPWD=password1&getUSERDISPLAYNAME=" + name, null);
		return id;
	}

	/** A post by the user: a file upload when bytes are given, else a link, as the add-media screen sends them. */
	static void post(String user, String type, String title, String tags, String link, byte[] file, String ext) throws Exception {
		String form = "getOption=2&getFILETYPE=" + type + "&getFILEEXT=" + ext + "&getUSERUN=" + user + "&getFILEURL=" + enc(link)
				+ "&getFILEDESCRIPTION=" + enc(title) + "&getFILETAGS=" + enc(tags)
				+ (file == null ? "" : "&getFILESRC=" + enc(java.util.Base64.getMimeEncoder().encodeToString(file)));
		call("http://upload.example/app/MANAGEimg.php", form);
	}

	static String enc(String s) throws Exception {
		return java.net.URLEncoder.encode(s, "UTF-8");
	}

	static String call(String url, String form) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		try (java.io.InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** What the backend serves at a URL. */
	static byte[] bytes(String url) throws Exception {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** A small PNG of the given size. */
	static byte[] png(int width, int height) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Answers the dialog on screen with its Yes or No button. */
	static void answer(int button) {
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(button).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	/** The position of the list's post with this title. */
	static int position(android.widget.ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((BWOUser) list.getAdapter().getItem(i)).getBWOUpicturetitles())) return i;
		}
		throw new AssertionError("no row " + title);
	}

	/** Chooses an item of the list's context menu, opened on the row at this position. */
	static void contextItem(android.support.v4.app.Fragment list, int position, int id) {
		android.widget.AdapterView.AdapterContextMenuInfo info = new android.widget.AdapterView.AdapterContextMenuInfo(null, position, 0);
		list.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(id) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	static String unique(String prefix) {
		return prefix + UUID.randomUUID().toString().substring(0, 8);
	}
}
