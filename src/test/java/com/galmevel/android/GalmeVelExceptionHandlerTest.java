/*
 * Checks that the handler installed by SetupHandler reports an uncaught exception to the
 * AnalyticsServer as an Error event, then passes it on to the handler that was the default before.
 * The fake default handler records the exception only when the server already holds one event, so
 * a forward that comes before the report fails the test.
 */
package com.galmevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class GalmeVelExceptionHandlerTest {
	/**
	 * Restored in tearDown so later tests run with the usual default handler.
	 */
	private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
	private final List<Throwable> forwarded = new ArrayList<>();
	private AnalyticsServer server;

	@Before
	public void setUp() throws Exception {
		server = new AnalyticsServer(443);
		// The next handler ends the process, so the report must have arrived.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> { if (server.events.size() == 1) forwarded.add(ex); });
		// Must follow the line above, so the fake handler is the default when SetupHandler runs.
		GalmeVelExceptionHandler.SetupHandler("dev", "game", "uid", true);
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(original);
		server.stop();
	}

	private Map<String, String> crash(RuntimeException ex) throws InterruptedException {
		Thread thread = new Thread(() -> { throw ex; });
		thread.start();
		thread.join();
		// List equality also requires exactly one forward.
		assertEquals(List.of(ex), forwarded);
		assertEquals(1, server.events.size());
		assertEquals("dev", server.events.get(0).developer());
		return server.events.get(0).params();
	}

	@Test
	public void reportsAnUncaughtExceptionAndForwardsIt() throws Exception {
		RuntimeException ex = new RuntimeException("boom");
		Map<String, String> params = crash(ex);
		assertEquals("Error", params.get("type"));
		assertEquals("game", params.get("app_token"));
		assertEquals("uid", params.get("app_uid"));
		assertEquals("boom", params.get("Message"));
		assertEquals(ex.getStackTrace()[0].toString(), params.get("TraceLine0"));
	}

	@Test
	public void anExceptionWithNoMessageSendsNoMessage() throws Exception {
		assertFalse(crash(new RuntimeException()).containsKey("Message"));
	}
}
