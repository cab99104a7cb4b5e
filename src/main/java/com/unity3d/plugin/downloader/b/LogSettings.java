package com.unity3d.plugin.downloader.b;

/** Keeps track of logging settings. */
final class LogSettings {
    /** Tag used for logging. */
    String tag;

    /** {@code android.util.Log} priority level used for logging. */
    int level;
}
