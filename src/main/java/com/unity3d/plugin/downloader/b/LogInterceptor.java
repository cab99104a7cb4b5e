package com.unity3d.plugin.downloader.b;

import android.util.Log;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * Intercepts outgoing HttpRequests and logs a description of each request.
 */
final class LogInterceptor implements HttpRequestInterceptor {
    /**
     * Intercepts the request and logs it if the owner's settings allow it.
     */
    @Override
    public final void process(HttpRequest request, HttpContext context) {
        // Are we logging and is it a loggable request type? If so, do so.
        final LogSettings settings = owner.logSettings;
        // Log only when settings exist, the tag is enabled at that level, and the request carries
        // a URI.
        if (settings != null && Log.isLoggable(settings.tag, settings.level)
                && request instanceof HttpUriRequest) {
            Log.println(settings.level,
            		settings.tag,
                    DownloaderHttpClient.describeRequest((HttpUriRequest) request));
        }
    }

    /** Constructor. */
    LogInterceptor(DownloaderHttpClient owner) {
        this.owner = owner;
    }

    /** Owning object to which this interceptor belongs. */
    final DownloaderHttpClient owner;
}
