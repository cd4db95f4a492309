package com.garnetix.ui.origin;

import android.view.View;

final class RestorePasswordStage$1 implements View.OnClickListener {
	final RestorePasswordStage stage;

	RestorePasswordStage$1(RestorePasswordStage stage) {
		this.stage = stage;
	}

	@Override
	public final void onClick(View view) {
		String email = this.stage.emailField.getText().toString();
		if (!this.stage.checkEmail(email)) {
			this.stage.emailField.flashHint();
		} else
			new RestorePasswordStage$1$1(this, email, email).connect();
	}
}
