/*
 * Sends one request through a client with logging enabled and one through a client without, both
 * to the AnalyticsServer. It then expects a single log entry under the tag, holding the request
 * line and its header.
 */
package com.unity3d.plugin.downloader.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class DownloaderHttpClientTest {
	private static void get(DownloaderHttpClient client) throws Exception {
		HttpGet request = new HttpGet("https://bi-stage.analytics.example/v1/track/?type=Download");
		request.addHeader("X-R2-Developer", "dev");
		// Consuming the entity releases the connection once the body is read.
		client.execute(request).getEntity().consumeContent();
	}

	@Test
	public void logsEachRequestOnlyOnceLoggingIsEnabled() throws Exception {
		AnalyticsServer server = new AnalyticsServer(443);
		try {
			DownloaderHttpClient client = new DownloaderHttpClient();
			client.enableLogging("downloader", Log.INFO);
			get(client);
			get(new DownloaderHttpClient());
		} finally {
			server.stop();
		}
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("downloader");
		assertEquals(1, logs.size());
		// The logged request line carries the path and query, not the host.
		assertTrue(logs.get(0).msg, logs.get(0).msg.startsWith("GET /v1/track/?type=Download\n"));
		assertTrue(logs.get(0).msg, logs.get(0).msg.contains("\nX-R2-Developer: dev"));
	}
}
