package com.garnetix.ui.origin;

import android.view.View;

final class RegisterSuccessStage$1
	implements View.OnClickListener
{
	final RegisterSuccessStage stage;

	RegisterSuccessStage$1(RegisterSuccessStage stage)
	{
		this.stage = stage;
	}

	@Override
	public final void onClick(View view)
	{
		new RegisterSuccessStage$1$1(this, this.stage.username, this.stage.password).connect();
	}
}
