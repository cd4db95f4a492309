package com.garnetix.utils;

import android.content.DialogInterface;

import com.garnetix.engine.GarnetixApplication;

public final class PermissionRequester$1 implements DialogInterface.OnClickListener {

	private PermissionRequester requester;

	public PermissionRequester$1(PermissionRequester requester) {
		this.requester = requester;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		GarnetixApplication.getInstance().exit();
	}
}
