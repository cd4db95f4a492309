/*
 * Declares show, hide and release for a toolbar.
 */
package com.garnetix.manager;

import com.garnetix.utils.NotProguard;

/**
 * 工具栏服务
 */
public interface ToolBarManager extends NotProguard {
	void show();

	void hide();

	void release();
}
