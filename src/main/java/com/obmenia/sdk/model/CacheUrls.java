/*
 * Holds five domain lists, one per server role, so a fallback set can be kept when an update
 * request fails. Setters fill it, and isEmpty tells whether anything usable was kept.
 */
package com.obmenia.sdk.model;

import java.util.List;

/**
 * The domain lists kept after a failed update request.
 */
public class CacheUrls {

    private List<String> cacheFaces;
    private List<String> cacheAdnotifys;
    private List<String> cacheBdlogss;
    private List<String> cacheImages;
    private List<String> cachePosters;

    public void setCacheFaces(List<String> cacheFaces) {
        this.cacheFaces = cacheFaces;
    }

    public void setCacheAdnotifys(List<String> cacheAdnotifys) {
        this.cacheAdnotifys = cacheAdnotifys;
    }

    public void setCacheBdlogss(List<String> cacheBdlogss) {
        this.cacheBdlogss = cacheBdlogss;
    }

    public void setCacheImages(List<String> cacheImages) {
        this.cacheImages = cacheImages;
    }

    public void setCachePosters(List<String> cachePosters) {
        this.cachePosters = cachePosters;
    }

    /**
     * True when every list is null or empty.
     */
    public boolean isEmpty() {
        // Short-circuits on the first list that has entries, so one non-empty list makes the whole
        // object non-empty.
        return empty(cacheFaces) && empty(cacheAdnotifys) && empty(cacheBdlogss)
                && empty(cacheImages) && empty(cachePosters);
    }

    /**
     * Treats null like an empty list, so a list whose setter was never called does not count as
     * data.
     */
    private static boolean empty(List<String> l) {
        return l == null || l.isEmpty();
    }
}
