/*
 * Extends the Apache client with one request interceptor, added in the constructor and given this
 * client; enableLogging sets the tag and level held in logSettings, and describeRequest formats a
 * request as text.
 */
package com.unity3d.plugin.downloader.b;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/** The downloader's HTTP client, which logs each request once logging is enabled. */
public final class DownloaderHttpClient extends DefaultHttpClient {
    /** Null means no logging. */
    LogSettings logSettings;

    public DownloaderHttpClient() {
        addRequestInterceptor(new LogInterceptor(this));
    }

    public void enableLogging(String tag, int level) {
        LogSettings settings = new LogSettings();
        settings.tag = tag;
        settings.level = level;
        logSettings = settings;
    }

    static String describeRequest(HttpUriRequest request) {
        // The method, a space and the URI, then one line per header, e.g. GET and the URI followed
        // by a line X-R2-Developer: dev.
        StringBuilder description = new StringBuilder(request.getMethod()).append(' ').append(request.getURI());
        for (Header header : request.getAllHeaders()) {
            description.append('\n').append(header.getName()).append(": ").append(header.getValue());
        }
        return description.toString();
    }
}
