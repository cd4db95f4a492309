package com.garnetix.manager;

import com.garnetix.utils.NotProguard;

/**
 * 错误提交服务
 */
public interface ExceptionManager extends NotProguard {
}
