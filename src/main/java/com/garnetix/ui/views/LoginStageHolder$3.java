package com.garnetix.ui.views;

import android.view.View;

/**
 * Guest button: the holder's callback is read at click time (it is set after the button).
 */
public final class LoginStageHolder$3 implements View.OnClickListener {
	private LoginStageHolder holder;

	public LoginStageHolder$3(LoginStageHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(View v) {
		holder.callback.onLoginRequested();
	}
}
