package com.belrefen.android;

import stubs.Backend;

/** Starts the replacement backend in stubs/ once for all tests, unless one already runs. */
final class AppTestSupport {
	static Backend backend;

	static synchronized void startBackend() throws Exception {
		Backend started = Backend.startIfNotRunning();
		if (started != null) backend = started;
	}
}
