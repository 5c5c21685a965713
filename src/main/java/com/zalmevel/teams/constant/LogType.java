/*
 * Log type codes: 1 for runtime logs and 2 for crash logs.
 */
package com.zalmevel.teams.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention drops the annotation after compilation, while its constants stay usable.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface LogType {
	// 日志类型-运行时
	int TYPE_RUN_TIME = 1;
	// 日志类型-Crash
	int TYPE_CRASH = 2;
}
