package com.garnetix.ui.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.garnetix.ui.origin.ChooseLoginStage;

/**
 * 登录界面holder
 */
public final class LoginStageHolder {
	public Context context;
	public LinearLayout layout;
	public ChooseLoginStage.LoginStartListener callback;
}
