package com.nj.wellsign.sdk.verticalScreen.hq.manager.common;

/**
 * Base for the result callbacks written inline.
 */
public abstract class AppTaskResult<T1, T2, T3> implements IAppTaskResult<T1, T2, T3> {
}
