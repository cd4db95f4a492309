package com.garnetix.ui.views;

import android.view.View;

import com.garnetix.engine.thirdplatform.ThirdPlatform;

/**
 * 登录按钮点击
 */
public final class LoginStageHolder$2 implements View.OnClickListener {
	private LoginStageHolder holder;
	private ThirdPlatform platform;

	public LoginStageHolder$2(LoginStageHolder holder, ThirdPlatform platform) {
		this.holder = holder;
		this.platform = platform;
	}

	@Override
	public final void onClick(View v) {
		platform.requestLogin(null);
	}
}
