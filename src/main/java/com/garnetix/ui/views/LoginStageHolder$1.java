package com.garnetix.ui.views;

import android.view.View;

import com.garnetix.ui.origin.OriginalLoginActivity;

/**
 * Garnetix account button: opens the account login.
 */
public final class LoginStageHolder$1 implements View.OnClickListener {
	private LoginStageHolder holder;

	public LoginStageHolder$1(LoginStageHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(View v) {
		((OriginalLoginActivity) holder.context).showAccountLogin();
	}
}
