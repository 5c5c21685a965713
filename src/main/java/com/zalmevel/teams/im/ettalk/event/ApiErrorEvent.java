/*
 * Empty marker event posted on EventBus when a server call is rejected.
 */
package com.zalmevel.teams.im.ettalk.event;

public class ApiErrorEvent {
}
