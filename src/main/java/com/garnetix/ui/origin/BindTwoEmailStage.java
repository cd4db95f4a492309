/*
 * A login stage that binds an email address to an account given by username and password. The
 * three inputs are checked in order, and the first one that fails flashes its hint and stops the
 * click. A valid form sends a request carrying only the credentials and the address; success hands
 * username, password and returned email to the host's bind-success screen, and failure shows the
 * error. previousStage decides both the return button's icon and where back leads.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.network.BindEmailRequest;
import com.garnetix.ui.views.ClearableInput;

public class BindTwoEmailStage extends Stage {

	ClearableInput usernameField;
	ClearableInput passwordField;
	ClearableInput emailField;

	/**
	 * Null means the stage was opened directly: the return button then shows a close icon and back
	 * finishes the host activity. Otherwise back switches to this stage, which getParentStage also
	 * returns. It is package-private, so it can be assigned from this package.
	 */
	Stage previousStage;

	private String touristStageName = "TouristLoginStage";
	private String loginStageName = "LoginStage";
	private String loginTwoStageName = "LoginTwoStage";

	/**
	 * Starts as true and is not changed here, so the password field is always masked.
	 */
	private Boolean showHint = true;

	@Override
	public final Stage getParentStage() {
		return previousStage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final BindTwoEmailStage stage = this;
		View view = inflater.inflate(R.layout.garnetix_fragment_bind_email, null);
		this.usernameField = new ClearableInput(
			(EditText)view.findViewById(R.id.bindemail_username_edittext),
			(ImageView)view.findViewById(R.id.bindemail_username_clear),
			(ImageView)view.findViewById(R.id.bindemail_username_alert)
		);
		this.passwordField = new ClearableInput(
			(EditText)view.findViewById(R.id.bindemail_password_edittext),
			(ImageView)view.findViewById(R.id.bindemail_password_clear),
			(ImageView)view.findViewById(R.id.bindemail_password_alert)
		);
		this.emailField = new ClearableInput(
			(EditText)view.findViewById(R.id.bindemail_email_edittext),
			(ImageView)view.findViewById(R.id.bindemail_email_clear),
			(ImageView)view.findViewById(R.id.bindemail_email_alert)
		);
		view.findViewById(R.id.bindemail_sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String usernameValue = usernameField.getText().toString();
				String passwordValue = passwordField.getText().toString();
				String emailValue = emailField.getText().toString();

				// Only the first failing field is flagged. For example, a bad username with a bad
				// email flashes just the username hint, and no request goes out.
				if (!checkUsername(usernameValue)) {
					usernameField.flashHint();
					return;
				}
				if (!checkPassword(passwordValue)) {
					passwordField.flashHint();
					return;
				}
				if (!checkEmail(emailValue)) {
					emailField.flashHint();
					return;
				}

				// Credentials-based bind: mode, user id and token are null, the reverse of
				// BindEmailStage.
				new BindEmailRequest(usernameValue, passwordValue, emailValue, null, null, null) {
					@Override
					public void onBindSuccess(String returnedEmail) {
						GarnetixController.getInstance().setUserToken(returnedEmail);
						Bundle bundle = new Bundle();
						// The bundle carries the typed username and password along with the
						// returned email; BindEmailSuccessStage reads only "email".
						bundle.putString("username", usernameValue);
						bundle.putString("password", passwordValue);
						bundle.putString("email", returnedEmail);
						OriginalLoginActivity activity = (OriginalLoginActivity)stage.getActivity();
						activity.showBindEmailSuccess(bundle);
					}

					@Override
					public void onBindFailed(String errorMessage) {
						stage.showError(errorMessage);
					}
				}.connect();
			}
		});

		ImageView returnButton = (ImageView)view.findViewById(R.id.bindemail_return_btn);
		// The icon is chosen once, when the view is built, from the value previousStage has at
		// that moment.
		if (this.previousStage == null) {
			returnButton.setImageResource(R.drawable.garnetix_close_btn);
		}
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stage.onBack();
			}
		});
		// TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD makes the input display
		// masked characters.
		if (showHint) {
			this.passwordField.setInputType(
				EditorInfo.TYPE_CLASS_TEXT |
				EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
			);
		}

		return view;
	}

	/**
	 * The local copy and the field are the same reference here; the branch depends only on whether
	 * a previous stage was set.
	 */
	@Override
	protected final void onBack() {
		Stage previousStage = this.previousStage;
		if (this.previousStage == null) {
			((OriginalLoginActivity)this.getActivity()).finish();
		} else {
			OriginalLoginActivity activity = (OriginalLoginActivity)this.getActivity();
			activity.switchStage(previousStage, false);
		}
	}
}
