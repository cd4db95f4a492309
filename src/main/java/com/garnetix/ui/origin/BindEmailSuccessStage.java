/*
 * Confirmation screen shown after an email is bound. It displays the address passed in its
 * arguments under "email". Its confirm button announces the finished login on the controller's
 * event bus and then closes the login flow through finishLogin(true).
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.BindEmailEvent;
import com.garnetix.event.PreLoginEvent;
import com.garnetix.event.UserLoginEvent;

public class BindEmailSuccessStage extends Stage {
	private TextView messageView;
	private String email;
	private BindEmailStage bindEmailStage;
	private String touristStageName;
	private String loginStageName;
	private String loginTwoStageName;
	private Bundle extras;
	public BindEmailSuccessStage() {
		this.bindEmailStage = new BindEmailStage();
		this.touristStageName = "TouristLoginStage";
		this.loginStageName = "LoginStage";
		this.loginTwoStageName = "LoginTwoStage";
		this.extras = new Bundle();
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		View view = layoutInflater.inflate(R.layout.garnetix_fragment_bind_email_success, null);
		final BindEmailSuccessStage stage = this;
		// Posts UserLoginEvent(1), PreLoginEvent(0) and BindEmailEvent(0, "") in that order, then
		// leaves through onBack.
		view.findViewById(R.id.bindemailsuccess_sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GarnetixController.getInstance().eventBus.post(new UserLoginEvent(1, null));
				GarnetixController.getInstance().eventBus.post(new PreLoginEvent(0, null));
				GarnetixController.getInstance().eventBus.post(new BindEmailEvent(0, ""));
				stage.onBack();
			}
		});
		// Kept in a field because the text is filled in onStart, which runs after the view exists.
		this.messageView = (TextView)view.findViewById(R.id.bindemailsuccess_message);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Without arguments the message view keeps the text from the layout.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			this.email = bundle.getString("email");
			this.messageView.setText(this.email);
		}
	}

	/**
	 * Back and confirm both end the flow with finishLogin(true); only confirm posts the events.
	 */
	@Override
	protected final void onBack() {
		this.finishLogin(true);
	}
}
