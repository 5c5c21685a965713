/*
 * Contract for pulling a list of URL strings out of message text.
 */
package com.zalmevel.teams.imkit.preview.url;

import java.util.List;

public interface UrlExtractionStrategy {

    List<String> extractUrls(String msg);
}
