package com.zalmevel.teams.im.ettalk.network.api;

/**
 * The file api of the team server (no call of it is used yet).
 */
public interface FileService {
}
