/*
 * Drives BIWorker's install logging against an AnalyticsServer on port 443, which records events
 * only for requests with a non-empty developer token and answers 401 otherwise. AsyncTasks run
 * inline, so once doLog has run and the main looper is idle, the worker's callback has already
 * fired. start builds a worker whose failure callback records each status before passing it on.
 */
package com.galmevel.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class BIWorkerTest {
	private final List<Integer> failures = new ArrayList<>();
	private AnalyticsServer server;
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	@Before
	public void setUp() throws Exception {
		server = new AnalyticsServer(443);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private BIWorker start(String devToken) {
		BIWorker worker = new BIWorker(activity) {
			@Override
			public void onRequestFailed(String errorMessage, int status) {
				failures.add(status);
				super.onRequestFailed(errorMessage, status);
			}
		};
		// The last two arguments come back as the lat and lon parameters 1.5 and -2.5.
		worker.startup("game", devToken, "obj", true, 1.5f, -2.5f);
		return worker;
	}

	private void log(BIWorker worker) {
		worker.doLog();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void logsTheInstallUntilItSucceeds() {
		BIWorker worker = start("dev");
		log(worker);
		// The second doLog must not add an event, so a worker that has succeeded sends nothing
		// more.
		log(worker);
		assertEquals(1, server.events.size());
		assertEquals("dev", server.events.get(0).developer());
		Map<String, String> params = server.events.get(0).params();
		assertEquals("Install", params.get("type"));
		assertEquals("game", params.get("app_token"));
		assertEquals("1.5", params.get("lat"));
		assertEquals("-2.5", params.get("lon"));
	}

	@Test
	public void triesAgainAfterTheServerRefuses() {
		// An empty token makes the server answer 401 and record nothing, and each doLog then
		// reports a failure.
		BIWorker worker = start("");
		log(worker);
		log(worker);
		assertEquals(List.of(401, 401), failures);
	}

	@Test
	public void sendsTheReferrerThatThePlayStoreBroadcast() {
		// A broadcast with no referrer extra must not put a referrer into the next event.
		activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
		shadowOf(getMainLooper()).idle();
		log(start("dev"));
		assertFalse(server.events.get(0).params().containsKey("referrer"));
		activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dads"));
		shadowOf(getMainLooper()).idle();
		log(start("dev"));
		assertEquals("utm_source=ads", server.events.get(1).params().get("referrer"));
	}
}
