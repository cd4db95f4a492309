/*
 * Builds the list of login choices into the inflated layout and installs the callback that
 * performs the actual login. When triggered, the callback finishes the host activity and ignores
 * repeat requests while loginInProgress is set. It then posts a loading dialog to the main thread
 * and either starts a guest login after a one-second delay, when no username or password is
 * stored, or logs in with the stored account. Both success paths save the login info and
 * credentials, end the flow with finishLogin(true) and store a user record through the
 * controller's userDao. Failures show a toast and clear the in-progress flag.
 */
package com.garnetix.ui.origin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.network.GuestLoginRequest;
import com.garnetix.network.LoginRequest;
import com.garnetix.ui.views.ChooseLoginButtonView;
import com.garnetix.ui.views.LoginStageHolder;
import com.garnetix.ui.views.LoginStageHolder.AccountLoginListener;
import com.garnetix.ui.views.LoginStageHolder.ThirdPlatformLoginListener;
import com.garnetix.ui.views.LoginStageHolder.GuestLoginListener;
import com.garnetix.ui.views.button.LoginButton;
import com.garnetix.utils.Logger;
import com.garnetix.utils.UserDao;

import java.util.List;

/**
 * Lists login choices: the Garnetix button first, one button per enabled third platform in the
 * manager's order, and the guest button last. The listener installed on the holder runs either a
 * guest login or a login with the stored account.
 */
public class ChooseLoginStage extends Stage {

	/**
	 * Assigned from the controller's userDao only inside the success callbacks, just before
	 * saveUser.
	 */
	UserDao loginManager;
	/**
	 * Holds the guest request so the dialog's switch button can interrupt it, and so the delayed
	 * starter can check isInterrupted before connecting.
	 */
	GuestLoginRequest loginThread;

	/**
	 * Recreated for each login attempt; dismissed on success, on failure or when the switch button
	 * is pressed.
	 */
	Dialog loadingDialog;

	/**
	 * Guards against overlapping logins. It is set when the callback starts a login and cleared on
	 * failure or switch. After success, the guest path clears it only once the user record is
	 * saved, while the account path clears it at the start of its posted runnable.
	 */
	public boolean loginInProgress = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.garnetix_fragment_choose_login, null);
		LoginStageHolder loginStageHolder = new LoginStageHolder();
		FragmentActivity context = getActivity();

		// The cast requires the layout's root to be a LinearLayout; buttons are appended after
		// anything the layout already contains.
		if (loginStageHolder.layout == null) {
			loginStageHolder.layout = (LinearLayout)view;
		}
		loginStageHolder.context = context;

		LoginButton garnetixButton = new ChooseLoginButtonView(loginStageHolder.context);
		garnetixButton.setImageIcon(loginStageHolder.context.getResources().getDrawable(R.drawable.garnetix_icon_red));
		garnetixButton.setText(loginStageHolder.context.getResources().getText(R.string.garnetix_movgalogin_text));
		garnetixButton.build();
		loginStageHolder.layout.addView(garnetixButton.getView());
		// update marginTop
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)garnetixButton.getView().getLayoutParams();
		// The first button's top margin is doubled, for example 8 px becomes 16, to set it apart
		// from the header.
		params.topMargin *= 2;
		garnetixButton.getView().setLayoutParams(params);
		garnetixButton.setOnClickListener(new AccountLoginListener(loginStageHolder));

		List<String> enabledThirdPlatformNames = GarnetixController.getInstance().thirdPlatformManager.getEnabledThirdPlatformNames();
		// With no enabled platforms only the Garnetix and guest buttons are shown.
		if (enabledThirdPlatformNames.size() != 0) {
			for (int i = 0; i < enabledThirdPlatformNames.size(); i++) {
				String name = enabledThirdPlatformNames.get(i);
				// The enabled names are assumed to resolve to a platform; a null here would fail
				// on getIconResource.
				ThirdPlatform platform = GarnetixController.getInstance().thirdPlatformManager.getThirdPlatformByName(name);
				LoginButton button = new ChooseLoginButtonView(loginStageHolder.context);
				button.setImageIcon(loginStageHolder.context.getResources().getDrawable(platform.getIconResource()));
				button.setText(loginStageHolder.context.getResources().getText(platform.getResourceLoginText()));
				button.build();
				loginStageHolder.layout.addView(button.getView());
				// Each platform button gets its own listener bound to its platform, so the order
				// of buttons follows the manager's list.
				button.setOnClickListener(new ThirdPlatformLoginListener(loginStageHolder, platform));
			}
		}

		LoginButton guestButton = new ChooseLoginButtonView(loginStageHolder.context);
		guestButton.setImageIcon(loginStageHolder.context.getResources().getDrawable(R.drawable.guest_icon));
		guestButton.setText(loginStageHolder.context.getResources().getText(R.string.garnetix_guestlogin_text));
		guestButton.build();
		loginStageHolder.layout.addView(guestButton.getView());
		guestButton.setOnClickListener(new GuestLoginListener(loginStageHolder));
		// update marginBottom
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)guestButton.getView().getLayoutParams();
		// The bottom margin is doubled for the last button, mirroring the top margin of the first.
		params2.bottomMargin *= 2;
		guestButton.getView().setLayoutParams(params2);

		final ChooseLoginStage chooseStage = this;
		// The host activity is finished before any login starts, so the dialog and the switch
		// intent later use the controller's contexts rather than this stage's activity.
		loginStageHolder.callback = new LoginStartListener() {
			@Override
			public void onLoginRequested() {
				Activity activity = (Activity)chooseStage.getActivity();
				if (activity != null) {
					activity.finish();
				}

				// A request that arrives while a login is running does nothing beyond finishing
				// the activity.
				if (!chooseStage.loginInProgress) {
					chooseStage.loginInProgress = true;
					String username = GarnetixController.getInstance().accountManager.getUsername();
					String password = GarnetixController.getInstance().accountManager.getPassword();

					// CREATE GUEST LOGIN REQUEST
					chooseStage.loginThread = new GuestLoginRequest() {
						@Override
						public void onGuestLoginSuccess(final String username, final String password, final String userId, final String nickname, final String loginToken, final String userType, final String extraData) {
							// Guest success order: save the login info, turn off remember-login,
							// save credentials, dismiss the dialog, finishLogin(true), then post
							// saving the user record with the current time and 1.
							GarnetixController.getInstance().saveLoginInfo(username, password, userId, nickname, loginToken, userType, extraData);
							GarnetixController.getInstance().setRememberLogin(false);
							GarnetixController.getInstance().saveCredentials(userId, loginToken);
							if (chooseStage.loadingDialog != null && chooseStage.loadingDialog.isShowing()) {
								chooseStage.loadingDialog.dismiss();
							}
							chooseStage.finishLogin(true);
							Runnable runnable = new Runnable() {
								@Override
								public void run() {
									chooseStage.loginManager = GarnetixController.getInstance().userDao;
									long current = System.currentTimeMillis();
									chooseStage.loginManager.saveUser(username, password, userId, nickname, loginToken, userType, current, 1);
									chooseStage.loginInProgress = false;
								}
							};
							GarnetixController.getInstance().postToMain(runnable);
						}

						@Override
						public void onGuestLoginFailed(String errorMessage) {
							GarnetixController.getInstance().showToast(errorMessage);
							if (chooseStage.loadingDialog != null && chooseStage.loadingDialog.isShowing()) {
								chooseStage.loadingDialog.dismiss();
							}
							chooseStage.loginInProgress = false;
						}
					};

					// Built inside a runnable passed to postToMain, using the controller's
					// activity context, since this stage's own activity was finished above.
					Runnable showLoadingDialog = new Runnable() {
						@Override
						public void run() {
							if (chooseStage.loadingDialog != null && chooseStage.loadingDialog.isShowing()) {
								chooseStage.loadingDialog.dismiss();
							}
							chooseStage.loadingDialog = new Dialog(GarnetixController.getInstance().getActivityContext(), R.style.garnetix_fullscreen_transparent_dialog);
							chooseStage.loadingDialog.setContentView(R.layout.garnetix_login_loading);
							// The switch button is visible only while GarnetixController.isSwitchUser
							// is set.
							chooseStage.loadingDialog.findViewById(R.id.garnetix_loginloading_switch_btn).setVisibility(GarnetixController.isSwitchUser ? View.VISIBLE : View.GONE);
							// Switch interrupts the guest request, closes the dialog and clears
							// the flag. It then opens OriginalLoginActivity on the switch stage,
							// and the cast requires the controller's context to be an Activity.
							chooseStage.loadingDialog.findViewById(R.id.garnetix_loginloading_switch_btn).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (chooseStage.loginThread != null) {
										chooseStage.loginThread.interrupt();
									}
									if (chooseStage.loadingDialog.isShowing()) {
										chooseStage.loadingDialog.dismiss();
									}
									chooseStage.loginInProgress = false;
									// start switch
									Activity activity = (Activity)GarnetixController.getInstance().getContext();
									Logger.logWarn("startSwitchActivity ===========>");
			                        Intent intent = new Intent(activity, OriginalLoginActivity.class);
			                        intent.putExtra("IK_REQUEST_STAGE", "SWITCH_ACTIVITY");
			                        intent.putExtra("LOGIN_SWITCH_IS_LOGIN_STAGE", false);
	                                activity.startActivity(intent);
								}
							});
							chooseStage.loadingDialog.show();
							// Not cancelable, so the back key cannot close it; only the login
							// callbacks or the switch button do.
							chooseStage.loadingDialog.setCancelable(false);
						}
					};
					GarnetixController.getInstance().postToMain(showLoadingDialog);
					// Both values are empty, so this is the guest path; the return keeps the
					// account request from being sent.
					if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
						// no stored account: start the guest login after a short delay
						Thread delayedGuestLogin = new Thread() {
							@Override
							public void run() {
								try {
									// The one-second pause gives the switch button a window to
									// interrupt. An InterruptedException is ignored, and the check
									// below decides whether to connect.
									Thread.sleep(1000);
								} catch (InterruptedException e) {

								}
								// If the switch button interrupted the guest request during the
								// pause, it is never connected.
								if (!chooseStage.loginThread.isInterrupted()) {
									chooseStage.loginThread.connect();
								}
							}
						};
						delayedGuestLogin.start();
						return;
					}
					if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
						username = GarnetixController.getInstance().accountManager.getUsername();
						password = GarnetixController.getInstance().accountManager.getPassword();
					}
					// Stored-account path, reached when at least one of username or password is
					// non-empty.
					new LoginRequest(username, password) {
						@Override
						public void onLoginSuccess(final String username, final String password, final String userId, final String nickname, final String loginToken, final String userType, String extraData) {
							// Saving and disabling remember-login happen here and again in the
							// posted runnable. The dialog is dismissed after that runnable is
							// posted.
							GarnetixController.getInstance().saveLoginInfo(username, password, userId, nickname, loginToken, userType, extraData);
							GarnetixController.getInstance().setRememberLogin(false);
							Runnable runnable = new Runnable() {
								@Override
								public void run() {
									// Unlike the guest path, the flag is cleared here, before
									// finishLogin and before the user record is saved in a further
									// posted runnable.
									chooseStage.loginInProgress = false;
									GarnetixController.getInstance().saveLoginInfo(username, password, userId, nickname, loginToken, userType, extraData);
									GarnetixController.getInstance().saveCredentials(userId, loginToken);
									GarnetixController.getInstance().setRememberLogin(false);
									chooseStage.finishLogin(true);
									Runnable runnable = new Runnable() {
										@Override
										public void run() {
											chooseStage.loginManager = GarnetixController.getInstance().userDao;
											long current = System.currentTimeMillis();
											chooseStage.loginManager.saveUser(username, password, userId, nickname, loginToken, userType, current, 1);
										}
									};
									GarnetixController.getInstance().postToMain(runnable);
								}
							};
							GarnetixController.getInstance().postToMain(runnable);
							if (chooseStage.loadingDialog != null && chooseStage.loadingDialog.isShowing()) {
								chooseStage.loadingDialog.dismiss();
							}
						}

						@Override
						public void onLoginFailed(int statusCode, String errorMessage) {
							GarnetixController.getInstance().showToast(errorMessage);
							if (chooseStage.loadingDialog != null && chooseStage.loadingDialog.isShowing()) {
								chooseStage.loadingDialog.dismiss();
							}
							chooseStage.loginInProgress = false;
						}
					}.connect();
				}
			}
		};

		view.findViewById(R.id.register_return_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseStage.onBack();
			}
		});
		return view;
	}

	/**
	 * Runs Stage's own back handling first, then ends the flow with finishLogin(true).
	 */
	@Override
	protected final void onBack() {
		super.onBack();
		finishLogin(true);
	}

	/**
	 * Implemented inline in onCreateView and installed as the holder's callback.
	 */
	public interface LoginStartListener {
		void onLoginRequested();
	}
}
