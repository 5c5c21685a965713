/*
 * Pulls URLs out of text by splitting it on spaces and keeping every word java.net.URL accepts, or
 * only the first one.
 */
package com.zalmevel.teams.imkit.preview;

import java.net.URL;
import java.util.ArrayList;

public class SearchUrls {

    public static final int ALL = 0;
    public static final int FIRST = 1;

    public static ArrayList<String> matches(String text) {
        return matches(text, ALL);
    }

    public static ArrayList<String> matches(String text, int findUrls) {
        ArrayList<String> containedUrls = new ArrayList<>();
        String[] words = text.split(" ");
        for (String word : words) {
            try {
                URL url = new URL(word);
                containedUrls.add(url.toString());
            } catch (Exception e) {
            }

            // With FIRST the loop stops after the first URL; any other mode value scans every
            // word, and words that fail to parse are skipped.
            if (findUrls == FIRST && containedUrls.size() > 0) {
                break;
            }
        }
        return containedUrls;
    }
}
