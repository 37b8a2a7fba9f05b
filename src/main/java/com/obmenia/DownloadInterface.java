/*
 * Contract for a pluggable downloader, which callers probe with isSupportMethod before calling
 * download.
 */
package com.obmenia;

/**
 * Download plugin.
 */
public interface DownloadInterface {

    void download(String url, boolean installAfterDownload, boolean wifiOnly);

    boolean isSupportMethod(String methodName);
}
