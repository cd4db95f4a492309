/*
 * A login stage that binds an email address to the account already signed in. The typed address
 * must pass checkEmail; the request then carries the session's user id and login token instead of
 * a username and password. On success the returned address is handed to the host activity's
 * bind-success screen, and on failure the error is shown in place. The return button closes the
 * whole host activity.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.entity.User;
import com.garnetix.network.BindEmailRequest;
import com.garnetix.ui.views.ClearableInput;

public class BindEmailStage extends Stage {
	private ClearableInput emailField;
	/**
	 * Fixed at "1" and passed as the request's mode argument; nothing here changes it.
	 */
	private String bindMode = "1";
	public BindEmailStage() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final BindEmailStage stage = this;
		View view = inflater.inflate(R.layout.garnetix_fragment_bind_email_single, null);

		emailField = new ClearableInput(
			(EditText)view.findViewById(R.id.bindemail_edittext),
			(ImageView)view.findViewById(R.id.bindemail_email_clear),
			(ImageView)view.findViewById(R.id.bindemail_email_alert)
		);

		Button loginButton = (Button)view.findViewById(R.id.bindemail_sure_btn);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = emailField.getText().toString();
				// An invalid address only flashes the field's hint; no request is sent.
				if (!stage.checkEmail(email)) {
					emailField.flashHint();
					return;
				}

				User user = GarnetixController.getInstance().userSession.currentUser;
				// With no current user, a null user id is sent along with whatever token the
				// session holds.
				String userId = user != null ? user.getUserId() : null;
				String userToken = GarnetixController.getInstance().userSession.loginToken;

				// Unlike BindTwoEmailStage, the first two arguments are null and the account is
				// identified by user id and token.
				new BindEmailRequest(null, null, email, stage.bindMode, userId, userToken) {
					@Override
					public void onBindSuccess(String returnedEmail) {
						// The address returned by the server, not the typed one, goes to
						// setUserToken and to the success screen under the key "email".
						GarnetixController.getInstance().setUserToken(returnedEmail);
						Bundle bundle = new Bundle();
						bundle.putString("email", returnedEmail);
						// The cast requires this stage to be hosted by OriginalLoginActivity.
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

		view.findViewById(R.id.bindemail_return_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stage.onBack();
			}
		});
		return view;
	}

	/**
	 * Back ends the host activity rather than switching to an earlier stage.
	 */
	@Override
	protected final void onBack() {
		OriginalLoginActivity activity = (OriginalLoginActivity)this.getActivity();
		activity.finish();
	}
}
