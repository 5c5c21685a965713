/*
 * Builds its whole view in code rather than from a layout: a vertical LinearLayout with a title
 * TextView on top and a WebView filling the rest. The arguments are read once, in onCreateView,
 * and the title bar then follows the page's own title only when no "title" argument was given. The
 * back methods and getCurrentUrl work on the same WebView field, which is cleared in
 * onDestroyView, so each of them checks it for null first.
 */
package com.zalmevel.platform.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevel.platform.listener.WebViewFunction;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.TopMenuManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Shows one web page of the program: the "url" argument (a path is taken on the "server"
 * argument), with the request headers of "toheaders" (a JSON object), under a title bar with the
 * "title" argument unless "hideHead" is set or "needFragmentHeader" is false. The back key goes
 * back in the page's history, then closes the screen.
 */
public class WebViewFragment extends BaseViewPagerFragment implements WebViewFunction {

    private WebView webView;
    private TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment made without arguments gets an empty Bundle, so every lookup below falls back
        // to its default.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        // Both flags must agree. For example, "needFragmentHeader" left out (true) and "hideHead"
        // true hides the bar.
        boolean showHeader = args.getBoolean("needFragmentHeader", true) && !args.getBoolean("hideHead", false);
        titleView = new TextView(inflater.getContext());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        int padding = ActivityUtil.dip2px(inflater.getContext(), 12);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setText(args.getString("title", ""));
        titleView.setTextColor(TopMenuManager.getManager().getTitleColor());
        titleView.setBackgroundColor(TopMenuManager.getManager().getBackGroundColor());
        titleView.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        webView = new WebView(inflater.getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With a WebViewClient set, links the page opens load in this WebView instead of being
        // handed to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                Bundle arguments = getArguments();
                // Only a missing or empty "title" argument lets the page's title replace the bar
                // text. The text is still set while the bar is hidden.
                if (titleView != null && (arguments == null || TextUtils.isEmpty(arguments.getString("title")))) {
                    titleView.setText(title);
                }
            }
        });
        // Height 0 with weight 1 gives the WebView all the height the title bar leaves.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        String url = args.getString("url");
        String server = args.getString("server");
        if (!TextUtils.isEmpty(url)) {
            // Any url starting with "http" (so also "https") or "file:" is kept as is. Otherwise
            // the server is prefixed with no separator, so a path "/p/a.html" becomes server +
            // "/p/a.html", and any slash between them must come from one of the two.
            if (!url.startsWith("http") && !url.startsWith("file:") && !TextUtils.isEmpty(server)) {
                url = server + url;
            }
            // With no "url" argument nothing is loaded and the page stays blank.
            webView.loadUrl(url, headers(args.getString("toheaders")));
        }
        return root;
    }

    /**
     * Each key of the JSON object becomes one header, with its value as text, so {"n":5} gives n =
     * "5". Text that is not a JSON object fails in the constructor, and no headers are sent.
     */
    private static Map<String, String> headers(String json) {
        Map<String, String> headers = new HashMap<>();
        if (TextUtils.isEmpty(json)) {
            return headers;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                headers.put(key, object.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headers;
    }

    /** The title shown above the page. */
    public String getTitle() {
        // This is the bar's text even while the bar is hidden.
        return titleView == null ? "" : titleView.getText().toString();
    }

    @Override
    public String getCurrentUrl() {
        // getUrl is null before any page has loaded, and this gives "".
        return webView == null || webView.getUrl() == null ? "" : webView.getUrl();
    }

    @Override
    public void backKeyDown() {
        // Each press steps back one page; only at the first page of the history is the activity
        // finished.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void backListener(Object data) {
        backKeyDown();
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before the view goes, and the field is cleared so the back
        // methods then fall through to finishing the activity.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
