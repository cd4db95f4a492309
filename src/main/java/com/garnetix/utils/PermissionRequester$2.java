package com.garnetix.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class PermissionRequester$2 implements DialogInterface.OnClickListener {
	private PermissionRequester requester;

	public PermissionRequester$2(PermissionRequester requester) {
		this.requester = requester;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PermissionRequester requester = this.requester;
		Intent localIntent = new Intent(
				Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		localIntent.setData(Uri.fromParts("package",
				requester.activity.getPackageName(), null));
		requester.activity.startActivityForResult(localIntent, 9998);
	}
}
