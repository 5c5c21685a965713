/*
 * One shared instance maps paragraph nodes to their text layouts; clear drops every entry and
 * removeCache drops one node's entry.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.text.Layout;

import java.util.HashMap;
import java.util.Map;

/**
 * The text layouts made for paragraphs, kept until the paragraphs change.
 */
public class ParagraphsCache {
	private static final ParagraphsCache instance = new ParagraphsCache();
	private final Map<ParagraphNode, Layout> layouts = new HashMap<ParagraphNode, Layout>();

	public static ParagraphsCache getInstance() {
		return instance;
	}

	public synchronized void clear() {
		layouts.clear();
	}

	/**
	 * Locks the instance itself, the same monitor the synchronized clear uses, so the two never
	 * interleave.
	 */
	public static void removeCache(ParagraphNode node) {
		synchronized (instance) {
			instance.layouts.remove(node);
		}
	}
}
