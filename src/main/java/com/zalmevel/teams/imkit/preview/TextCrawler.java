/*
 * Turns a piece of text into a link preview. makePreview cancels any running task and starts a new
 * CrawlerTask. onPreExecute calls callback.onPre, and doInBackground takes the first URL found in
 * the text, fetches it with jsoup and fills a SourceContent from the page's meta tags, first
 * paragraph and pictures. onPostExecute then passes that content with a flag to callback.onPos.
 * Only one task is held at a time, in task.
 */
package com.zalmevel.teams.imkit.preview;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalmevel.teams.imkit.preview.url.DefaultUrlExtractionStrategy;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.HashMap;
import java.util.List;

/**
 * Makes the preview of the first link in a text: fetches the page and reads its title,
 * description and pictures, then hands them to the callback on the main thread.
 */
public class TextCrawler {
    /**
     * Timeout handed to jsoup for the page fetch, ten seconds.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private CrawlerTask task;

    /**
     * Trims white space, non-breaking spaces included, from both ends.
     */
    public static String extendedTrim(String content) {
        if (content == null) {
            return null;
        }
        return content.replace('\u00a0', ' ').trim();
    }

    public void makePreview(LinkPreviewCallback callback, String text) {
        // An AsyncTask cancelled here runs onCancelled instead of onPostExecute, so a preview
        // started for earlier text never reaches the callback.
        cancel();
        task = new CrawlerTask(callback);
        task.execute(text);
    }

    public void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    private static class CrawlerTask extends AsyncTask<String, Void, SourceContent> {
        private final LinkPreviewCallback callback;
        /**
         * Stays true unless the fetch and parse succeed; handed to onPos so the callback can tell
         * a real preview from an empty or failed one.
         */
        private boolean isNull = true;

        CrawlerTask(LinkPreviewCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            callback.onPre();
        }

        @Override
        protected SourceContent doInBackground(String... texts) {
            SourceContent content = new SourceContent();
            // A null text is treated as empty, so no URL is found and an unsuccessful content with
            // only default fields is returned.
            List<String> urls = new DefaultUrlExtractionStrategy().extractUrls(texts[0] == null ? "" : texts[0]);
            if (urls.isEmpty()) {
                return content;
            }
            String url = urls.get(0);
            content.setUrl(url);
            try {
                // With redirects followed, document.location() is the address of the page actually
                // read, which is stored as finalUrl.
                Document document = Jsoup.connect(url).timeout(TIMEOUT_MILLIS).followRedirects(true).get();
                content.setFinalUrl(document.location());
                HashMap<String, String> metaTags = readMetaTags(document);
                content.setMetaTags(metaTags);
                // The title or og:title meta tag wins; the page's title element is the fallback.
                content.setTitle(!TextUtils.isEmpty(metaTags.get("title")) ? metaTags.get("title") : document.title());
                String description = metaTags.get("description");
                if (TextUtils.isEmpty(description)) {
                    // Without a description meta tag, the text of the first paragraph stands in,
                    // or "" when the page has none.
                    Element paragraph = document.select("p").first();
                    description = paragraph == null ? "" : paragraph.text();
                }
                content.setDescription(extendedTrim(description));
                content.setImages(new DefaultImagePickingStrategy().getImages(this, document, metaTags));
                content.setSuccess(true);
                isNull = false;
            } catch (Exception e) {
                content.setSuccess(false);
            }
            return content;
        }

        @Override
        protected void onPostExecute(SourceContent content) {
            callback.onPos(content, isNull);
        }

        /**
         * The title, description and image named by the page's meta tags (og: or plain names).
         */
        private static HashMap<String, String> readMetaTags(Document document) {
            HashMap<String, String> tags = new HashMap<>();
            for (Element meta : document.select("meta")) {
                // The property attribute (used by og: tags) wins over name, and the og: prefix is
                // stripped so "og:title" and "title" share one key. Only the first non-empty tag
                // for each of the three keys is kept. The image value is made absolute against the
                // page address, so a relative path in content becomes a full URL.
                String key = meta.hasAttr("property") ? meta.attr("property") : meta.attr("name");
                if (key.startsWith("og:")) {
                    key = key.substring(3);
                }
                String value = meta.hasAttr("content") ? meta.attr("content") : "";
                if (("title".equals(key) || "description".equals(key) || "image".equals(key))
                        && !tags.containsKey(key) && !TextUtils.isEmpty(value)) {
                    tags.put(key, "image".equals(key) ? meta.absUrl("content") : value);
                }
            }
            return tags;
        }
    }
}
