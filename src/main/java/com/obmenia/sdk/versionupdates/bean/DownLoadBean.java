/*
 * A progress record: a tag naming the download, a percent, the DownloadManager status, and the
 * downloaded and total byte counts. There are no setters, so a record never changes after it is
 * built.
 */
package com.obmenia.sdk.versionupdates.bean;

/**
 * Download progress posted on EventBus; status is a DownloadManager STATUS_* value.
 */
public class DownLoadBean {

    private String tag;
    private int percent;
    private int status;
    private long downloadedBytes;
    private long totalBytes;

    public DownLoadBean(String tag, int percent, int status, long downloadedBytes, long totalBytes) {
        this.tag = tag;
        this.percent = percent;
        this.status = status;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
    }

    /**
     * Short form for updates that carry no byte counts. Both counts become 0, so a reader working
     * out a ratio from the bytes must check for a total of 0.
     */
    public DownLoadBean(String tag, int percent, int status) {
        this(tag, percent, status, 0, 0);
    }

    public String getTag() {
        return tag;
    }

    public int getPercent() {
        return percent;
    }

    public int getStatus() {
        return status;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
