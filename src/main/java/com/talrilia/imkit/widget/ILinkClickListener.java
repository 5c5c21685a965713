package com.talrilia.imkit.widget;

/**
 * Told when a link in a message's text is tapped; true when the tap was handled.
 */
public interface ILinkClickListener {
    boolean onLinkClick(String link);
}
