/*
 * Base fragment for every login-flow screen, hosted by OriginalLoginActivity. Subclasses override
 * onBack and often getParentStage, call the three checkers before sending any request, and end the
 * flow through finishLogin or showError. Each checker shows its own error, so callers only flash a
 * hint when it returns false.
 */
package com.garnetix.ui.origin;

import android.support.v4.app.Fragment;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.UserUpgradeEvent;
import com.garnetix.utils.GarnetixString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Stage extends Fragment{

	protected void onBack() {
	}
	
	/**
	 * Skips the close when the fragment is detached, because getActivity() is then null.
	 */
	protected final void closeHostActivity() {
		if(this.getActivity() != null){
			((OriginalLoginActivity)this.getActivity()).close();
		}
	}

	protected Stage getParentStage() {
		// The default parent is the host activity's previousStage. Several stages override this
		// with their own field.
		return ((OriginalLoginActivity)this.getActivity()).previousStage;
	}
	
	protected final void finishLogin(boolean cancel) {
		// With cancel true, a UserLoginEvent and a UserUpgradeEvent are both posted with 1 and
		// null before the activity finishes.
		if (cancel) {
			GarnetixController.getInstance().eventBus.post(new UserLoginEvent(1, null));
			GarnetixController.getInstance().eventBus.post(new UserUpgradeEvent(1, null));
		}
		GarnetixController.getInstance().hideProgressWhenReady();
		if(this.getActivity() != null){
			this.getActivity().finish();
		}
	}
	
	protected final boolean checkUsername(String newUsername) {
		String errorMessage;
		if (newUsername != null && !newUsername.trim().equals("")) {
			// The whole string must be 5 to 30 ASCII letters or digits: "abc12" passes, while
			// "abc1" and "abc_12" fail. Null or blank input gets the blank message instead.
			Pattern pattern = Pattern.compile("[0-9a-zA-Z]{5,30}");
			Matcher matcher = pattern.matcher(newUsername);
			if (matcher.matches()) {
				errorMessage = null;
			} else {
				errorMessage = GarnetixString.username_format_incorrect;
			}
		} else {
			errorMessage = GarnetixString.username_blank;
		}
		boolean result = true;
		if (errorMessage != null) {
			showError(errorMessage);
			result = false;
		}
		return result;
	}
	
	protected final boolean checkPassword(String newPassword) {
		String errorMessage;
		if (newPassword != null && !newPassword.trim().equals("")) {
			// Same rule as for usernames but up to 32 characters, so a 31-character password
			// passes where a 31-character username would not.
			Pattern pattern = Pattern.compile("[0-9a-zA-Z]{5,32}");
			Matcher matcher = pattern.matcher(newPassword);
			if (matcher.matches()) {
				errorMessage = null;
			} else {
				errorMessage = GarnetixString.password_format_incorrect;
			}
		} else {
			errorMessage = GarnetixString.password_blank;
		}
		boolean result = true;
		if (errorMessage != null) {
			showError(errorMessage);
			result = false;
		}
		return result;
	}
	
	protected final boolean checkEmail(String email) {
		String errorMessage;
		if (email != null && !email.trim().equals("")) {
			Pattern pattern = Pattern.compile("^([\\w\\-])+(\\.[\\w\\-]+)*@([\\w\\-])+((\\.[\\w\\-]+)+)$");
			Matcher matcher = pattern.matcher(email);
			if (matcher.matches()) {
				errorMessage = null;
			} else {
				errorMessage = GarnetixString.email_format_incorrect;
			}
		} else {
			errorMessage = GarnetixString.email_blank;
		}
		boolean result = true;
		if (errorMessage != null) {
			showError(errorMessage);
			result = false;
		}
		return result;
	}

	/**
	 * Every validation or request error ends here, so any error closes the host activity right
	 * after the toast.
	 */
	protected final void showError(String message) {
		GarnetixController.getInstance().showToast(message);
		closeHostActivity();
	}
	
}
