package com.talrilia.eventbus;

/**
 * Posted when the program's language changed: the screens that show texts load them again.
 */
public class RefreshPage {
}
