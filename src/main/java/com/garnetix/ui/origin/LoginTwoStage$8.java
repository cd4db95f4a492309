package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.View;

final class LoginTwoStage$8 implements View.OnClickListener {
	private LoginTwoStage stage;

	private String tpName;

	LoginTwoStage$8(LoginTwoStage stage, String tpName) {
		this.stage = stage;
		this.tpName = tpName;
	}

	@Override
	public final void onClick(View v) {
		Bundle args = new Bundle();
		args.putString("tpName", tpName);
		((OriginalLoginActivity)stage.getActivity()).loginWithThirdPlatform(args);
	}
}
