/*
 * A single activity that swaps full-screen Stage fragments in android.R.id.content. onCreate picks
 * the opening stage from intent extras. The show and login methods build the next stage and link
 * it to the current one through previousStage or parentStage, then pass it to switchStage, the
 * only place that changes currentStage. Back presses go to the current stage rather than the
 * activity.
 */
package com.garnetix.ui.origin;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.ui.LoginActivity;

/**
 * Hosts the login stages. The first stage comes from the IK_REQUEST_STAGE extra; every switch runs
 * on the UI thread, since network callbacks call the show methods from worker threads.
 */
public class OriginalLoginActivity extends LoginActivity {
	/** The stage shown before the current one. */
	public Stage previousStage;
	private Stage currentStage;
	/**
	 * Taken from the intent and copied into every LoginStage that newLoginStage builds.
	 */
	private int orientation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stage fields are not saved, so fragments are never restored from a saved state.
		super.onCreate(null);
		orientation = getIntent().getIntExtra("screen_orientation", 0);
		// The default 0 matches neither Configuration.ORIENTATION_LANDSCAPE nor
		// ORIENTATION_PORTRAIT, so without the extra the declared orientation is kept.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// A missing or unknown value falls through to the last branch, a LoginStage with no
		// parent.
		String request = getIntent().getStringExtra("IK_REQUEST_STAGE");
		Stage first;
		if ("CHOOSW_LOGIN_STATE".equals(request)) {
			first = new ChooseLoginStage();
		} else if ("SWITCH_ACTIVITY".equals(request)) {
			first = getIntent().getBooleanExtra("LOGIN_SWITCH_IS_LOGIN_STAGE", false)
					? newLoginStage(null) : new TouristLoginStage();
		} else if ("LOGIN_SWITCH_ACTIVITY".equals(request)) {
			// For example, two saved usernames give TouristLoginStage, while none gives the login
			// stage.
			first = GarnetixController.getInstance().userDao.getAllUsernames().length > 0
					? new TouristLoginStage() : newLoginStage(null);
		} else if ("GUEST_2GARNETIX_STAGE".equals(request)) {
			// With no third platform enabled, the chooser is skipped and GuestUpgradeStage opens
			// directly with fromBindFlow set.
			if (GarnetixController.getInstance().thirdPlatformManager.getEnabledThirdPlatformNames().isEmpty()) {
				GuestUpgradeStage upgrade = new GuestUpgradeStage();
				upgrade.fromBindFlow = true;
				first = upgrade;
			} else {
				first = new ChooseUpgradeStage();
			}
		} else if ("BINDEMAIL_SINGLE_ACTIVITY".equals(request)) {
			first = new BindEmailStage();
		} else if ("GARNETIX_REGISTER_STAGE".equals(request)) {
			first = new RegisterStage();
		} else {
			first = newLoginStage(null);
		}
		// forward is false, so the opening stage leaves previousStage null.
		switchStage(first, false);
	}

	/**
	 * parent may be null, as in onCreate. The orientation is copied so the stage can read it.
	 */
	private LoginStage newLoginStage(Stage parent) {
		LoginStage stage = new LoginStage();
		stage.parentStage = parent;
		stage.orientation = orientation;
		return stage;
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so back closes nothing unless the stage does it.
		// With no stage yet, back does nothing.
		if (currentStage != null) {
			currentStage.onBack();
		}
	}

	/** Hides the soft keyboard after an error; the screen stays open. */
	public void close() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View focus = getCurrentFocus();
				if (focus != null) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(focus.getWindowToken(), 0);
				}
			}
		});
	}

	/**
	 * Shows the stage (null: nothing). With forward set, the current stage becomes previousStage.
	 */
	public void switchStage(final Stage stage, final boolean forward) {
		// The null check runs before anything is posted, so a null parent from backToLogin leaves
		// the current stage on screen.
		if (stage == null) {
			return;
		}
		// runOnUiThread runs at once on the UI thread and posts otherwise, so right after a call
		// from a worker thread currentStage may still be the old stage.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (forward && currentStage != null) {
					// Only forward switches record the stage they leave. Non-forward switches keep
					// the older previousStage.
					previousStage = currentStage;
				}
				currentStage = stage;
				// commitAllowingStateLoss lets a callback swap stages even after the state was
				// saved. The swap is then not kept, which matches onCreate(null).
				fragmentManager.beginTransaction().replace(android.R.id.content, stage)
						.commitAllowingStateLoss();
			}
		});
	}

	private Stage withArguments(Stage stage, Bundle args) {
		// Arguments are set before the stage reaches switchStage, so they are in place before the
		// fragment is attached.
		stage.setArguments(args);
		return stage;
	}

	/** Back from a login stage to the stage it was opened from. */
	public void backToLogin() {
		// Needs a current stage. A null parent leaves the screen as it is.
		switchStage(currentStage.getParentStage(), false);
	}

	public void showChooseLogin() {
		switchStage(new ChooseLoginStage(), false);
	}

	/** The Garnetix button of the choose-login screen. */
	public void showAccountLogin() {
		LoginTwoStage stage = new LoginTwoStage();
		// The stage's own previousStage is set here at call time, and the forward switch also sets
		// the activity's previousStage. They are separate fields.
		stage.previousStage = currentStage;
		switchStage(stage, true);
	}

	/** A login screen opened from the saved-account switcher. */
	public void showLoginFromSwitcher() {
		switchStage(newLoginStage(currentStage), true);
	}

	public void showRegister() {
		RegisterStage stage = new RegisterStage();
		stage.previousStage = currentStage;
		switchStage(stage, true);
	}

	public void showBindEmail() {
		BindTwoEmailStage stage = new BindTwoEmailStage();
		stage.previousStage = currentStage;
		switchStage(stage, true);
	}

	public void showRestorePassword() {
		RestorePasswordStage stage = new RestorePasswordStage();
		stage.previousStage = currentStage;
		switchStage(stage, true);
	}

	public void showRules() {
		// This stage gets no link of its own. Only the activity's previousStage records where it
		// was opened from.
		switchStage(new PopupwindowStage(), true);
	}

	public void showChooseUpgrade() {
		switchStage(new ChooseUpgradeStage(), false);
	}

	/** The Garnetix button of the upgrade chooser. */
	public void showGarnetixLogin() {
		GuestUpgradeStage stage = new GuestUpgradeStage();
		// This stage is linked through parentStage rather than previousStage.
		stage.parentStage = currentStage;
		switchStage(stage, true);
	}

	public void loginWithThirdPlatform(Bundle args) {
		// This stage receives only the args, with no link to the stage it was opened from.
		switchStage(withArguments(new SwichtRemindingStage(), args), true);
	}

	public void loginWithThirdParty(Bundle args) {
		UpgradeRemindingStage stage = new UpgradeRemindingStage();
		stage.parentStage = currentStage;
		switchStage(withArguments(stage, args), true);
	}

	public void showRegisterSuccessStage(Bundle args) {
		switchStage(withArguments(new RegisterSuccessStage(), args), true);
	}

	public void showRestorePasswordSuccessStage(Bundle args) {
		switchStage(withArguments(new RestorePasswordSuccessStage(), args), true);
	}

	public void showBindEmailSuccess(Bundle args) {
		switchStage(withArguments(new BindEmailSuccessStage(), args), true);
	}
}
