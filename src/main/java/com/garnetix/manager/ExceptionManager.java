package com.garnetix.manager;

import com.garnetix.utils.NotProguard;

/**
 * 错误提交服务: uncaught exceptions are reported on their own; others through reportException.
 */
public interface ExceptionManager extends NotProguard {
	void reportException(Throwable throwable);
}
