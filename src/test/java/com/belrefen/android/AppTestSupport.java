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
	}

	/** Idles the main looper until the condition holds, while the app's background work runs. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String shown(android.app.Activity activity, int id) {
		TextView view = activity.findViewById(id);
		return view.getVisibility() == android.view.View.VISIBLE ? view.getText().toString() : "";
	}

	static String unique(String prefix) {
		return prefix + UUID.randomUUID().toString().substring(0, 8);
	}
}
