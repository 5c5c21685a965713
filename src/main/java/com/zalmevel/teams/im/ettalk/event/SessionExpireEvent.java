package com.zalmevel.teams.im.ettalk.event;

/**
 * session 过期
 */
public class SessionExpireEvent {
}
