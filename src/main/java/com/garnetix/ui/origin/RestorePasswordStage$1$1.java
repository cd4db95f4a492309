package com.garnetix.ui.origin;

import android.os.Bundle;

import com.garnetix.network.PasswordResetRequest;

final class RestorePasswordStage$1$1 extends PasswordResetRequest {
	private RestorePasswordStage$1 owner;
	private String email;

	RestorePasswordStage$1$1(RestorePasswordStage$1 owner, String emailAddress, String email) {
		super(emailAddress);
		this.owner = owner;
		this.email = email;
	}

	@Override
	public final void onSuccess() {
		Bundle app = new Bundle();
		app.putString("email", this.email);
		((OriginalLoginActivity) this.owner.stage.getActivity()).showRestorePasswordSuccessStage(app);
	}

	@Override
	public final void onFailed(String message) {
		this.owner.stage.showError(message);
	}
}
