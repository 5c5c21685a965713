/*
 * Holds cookies in memory, grouped by the exact host of each URL, for an OkHttp client. When a
 * response arrives, saveFromResponse replaces any kept cookie with the same name and path and then
 * appends the new one. When a request goes out, loadForRequest deletes expired cookies from that
 * host's list and returns the rest that match the URL. Both methods lock the same instance, so the
 * map and its lists are only touched under that lock.
 */
package com.zalmevel.platform.OkHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The cookies of the calendar sync's own client, kept in memory by host (apart from the web
 * pages' cookies).
 */
public class CalCookieStore implements CookieJar {

    /**
     * Keyed by url.host(), so cookies saved for one host are never offered to another host, not
     * even a subdomain; a host's list is created on its first save.
     */
    private final Map<String, List<Cookie>> store = new HashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> kept = store.get(url.host());
        if (kept == null) {
            kept = new ArrayList<>();
            store.put(url.host(), kept);
        }
        for (Cookie cookie : cookies) {
            Iterator<Cookie> iterator = kept.iterator();
            while (iterator.hasNext()) {
                Cookie old = iterator.next();
                // Same name and same path means the new cookie takes the old one's place: saving a
                // second "sid" for path "/" still leaves one "sid" in the list.
                if (old.name().equals(cookie.name()) && old.path().equals(cookie.path())) {
                    iterator.remove();
                }
            }
            kept.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> kept = store.get(url.host());
        if (kept == null) {
            return result;
        }
        long now = System.currentTimeMillis();
        Iterator<Cookie> iterator = kept.iterator();
        while (iterator.hasNext()) {
            Cookie cookie = iterator.next();
            // Expiry is checked against wall-clock milliseconds, and expired cookies are removed
            // from the list for good, not only skipped.
            if (cookie.expiresAt() < now) {
                iterator.remove();
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }
}
