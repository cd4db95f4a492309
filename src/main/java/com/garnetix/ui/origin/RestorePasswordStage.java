/*
 * Collects an email for a password reset. The sure button validates it with checkEmail and sends a
 * ResetPasswordRequest; on success that request opens the restore password success stage with the
 * email in its arguments. Both the return button and back switch to previousStage without
 * finishing the login. Validation and server errors go through showError, which closes the host
 * activity.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.garnetix.R;
import com.garnetix.network.PasswordResetRequest;
import com.garnetix.ui.views.ClearableInput;

public class RestorePasswordStage extends Stage{


	ClearableInput emailField;

    @Override
    public final Stage getParentStage() {
        // Overrides the Stage default and returns this stage's own previousStage.
        return this.previousStage;
    }

    Stage previousStage;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.garnetix_fragment_restore_password, null);
		final RestorePasswordStage stage;
        stage = this;
		view.findViewById(R.id.restorepassword_sure_btn).setOnClickListener(new SureButtonListener(this));
		// Reads previousStage at click time, so it goes to the same target as onBack.
		view.findViewById(R.id.restorepassword_return_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity)stage.getActivity()).switchStage(previousStage, false);
            }
        });
		// The view ids use "username" names, but this input holds the email that
		// SureButtonListener validates.
		this.emailField = new ClearableInput((EditText)view.findViewById(R.id.restorepassword_username_edittext), (ImageView)view.findViewById(R.id.restorepassword_username_clear), (ImageView)view.findViewById(R.id.restorepassword_username_alert));
		return view;
	}
	
	@Override
	protected final void onBack() {
        ((OriginalLoginActivity)this.getActivity()).switchStage(this.previousStage, false);
	}

	/** Checks the entered email and sends the password reset request. */
	static final class SureButtonListener implements View.OnClickListener {
		final RestorePasswordStage stage;

		SureButtonListener(RestorePasswordStage stage) {
			this.stage = stage;
		}

		@Override
		public final void onClick(View view) {
			String email = this.stage.emailField.getText().toString();
			// A blank or malformed email shows its error and flashes the hint, and no request is
			// sent.
			if (!this.stage.checkEmail(email)) {
				this.stage.emailField.flashHint();
			} else
				new ResetPasswordRequest(this, email, email).connect();
		}
	}

	/** Asks for a password reset, then shows the restore password success stage. */
	static final class ResetPasswordRequest extends PasswordResetRequest {
		private SureButtonListener owner;
		private String email;

		/**
		 * Both arguments receive the same email: one goes to PasswordResetRequest and the other is
		 * kept for the success bundle.
		 */
		ResetPasswordRequest(SureButtonListener owner, String emailAddress, String email) {
			super(emailAddress);
			this.owner = owner;
			this.email = email;
		}

		@Override
		public final void onSuccess() {
			Bundle args = new Bundle();
			// The "email" key is the one RestorePasswordSuccessStage.onStart reads.
			args.putString("email", this.email);
			((OriginalLoginActivity) this.owner.stage.getActivity()).showRestorePasswordSuccessStage(args);
		}

		@Override
		public final void onFailed(String message) {
			// Toasts the server message and closes the host activity.
			this.owner.stage.showError(message);
		}
	}
}
