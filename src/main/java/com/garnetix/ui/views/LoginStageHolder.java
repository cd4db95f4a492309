/*
 * Holds the context, layout and login-start callback for a login-choice screen, and provides click
 * listeners that read those fields from the holder when a button is clicked rather than when it is
 * built.
 */
package com.garnetix.ui.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.ui.origin.ChooseLoginStage;
import com.garnetix.ui.origin.OriginalLoginActivity;

/**
 * 登录界面holder
 */
public final class LoginStageHolder {
	public Context context;
	public LinearLayout layout;
	public ChooseLoginStage.LoginStartListener callback;

	/**
	 * Garnetix account button: opens the account login.
	 */
	public static final class AccountLoginListener implements View.OnClickListener {
		private LoginStageHolder holder;

		public AccountLoginListener(LoginStageHolder holder) {
			this.holder = holder;
		}

		/**
		 * Requires holder.context to be an OriginalLoginActivity; the cast is checked only at
		 * click time.
		 */
		@Override
		public final void onClick(View v) {
			((OriginalLoginActivity) holder.context).showAccountLogin();
		}
	}

	/**
	 * 登录按钮点击
	 */
	public static final class ThirdPlatformLoginListener implements View.OnClickListener {
		private LoginStageHolder holder;
		private ThirdPlatform platform;

		public ThirdPlatformLoginListener(LoginStageHolder holder, ThirdPlatform platform) {
			this.holder = holder;
			this.platform = platform;
		}

		/**
		 * Asks the captured platform to start a login, passing null as its argument.
		 */
		@Override
		public final void onClick(View v) {
			platform.requestLogin(null);
		}
	}

	/**
	 * Guest button: the holder's callback is read at click time (it is set after the button).
	 */
	public static final class GuestLoginListener implements View.OnClickListener {
		private LoginStageHolder holder;

		public GuestLoginListener(LoginStageHolder holder) {
			this.holder = holder;
		}

		/**
		 * The callback is read when the button is clicked, so it must be assigned before the first
		 * click.
		 */
		@Override
		public final void onClick(View v) {
			holder.callback.onLoginRequested();
		}
	}
}
