/*
 * Finds URLs in a message with SearchUrls and trims only the first match with
 * TextCrawler.extendedTrim. Later matches are returned as found.
 */
package com.zalmevel.teams.imkit.preview.url;

import com.zalmevel.teams.imkit.preview.SearchUrls;
import com.zalmevel.teams.imkit.preview.TextCrawler;

import java.util.List;

public class DefaultUrlExtractionStrategy implements UrlExtractionStrategy {
    @Override
    public List<String> extractUrls(String msg) {
        List<String> urls = SearchUrls.matches(msg);
        if (urls.size() > 0) {
            urls.set(0, TextCrawler.extendedTrim(urls.get(0)));
        }
        return urls;
    }
}
