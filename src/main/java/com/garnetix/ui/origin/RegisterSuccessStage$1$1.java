package com.garnetix.ui.origin;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.network.LoginRequest;

final class RegisterSuccessStage$1$1
	extends LoginRequest
{
	final RegisterSuccessStage$1 owner;

	RegisterSuccessStage$1$1(RegisterSuccessStage$1 owner, String username, String password)
	{
		super(username, password);
		this.owner = owner;
	}

	@Override
	public final void onLoginSuccess(final String uid, final String nickname,
			final String username, final String token, final String password, final String email,
			String gender)
	{
		GarnetixController.getInstance().saveLoginInfo(uid, nickname, username, token, password, email, gender);
		GarnetixController.getInstance().saveCredentials(username, password);
		GarnetixController.getInstance().setRememberLogin(Boolean.valueOf(false));
		GarnetixController.getInstance().postToMain(new RegisterSuccessStage$1$1$1(this, uid, nickname, username, token, password, email));
		this.owner.stage.finishLogin(false);
	}

	@Override
	public final void onLoginFailed(int code, String message)
	{
		this.owner.stage.showError(message);
	}
}
