/*
 * Shows the email the reset was requested for, taken from the "email" argument in onStart. The
 * sure button posts a UserLoginEvent with 1 and null, then calls onBack, which finishes the
 * activity without the cancel events.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.UserLoginEvent;

public class RestorePasswordSuccessStage extends Stage{
	
	private TextView messageView;
	private String email;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.garnetix_fragment_restore_password_success, null);
		final RestorePasswordSuccessStage stage;
        stage = this;
		view.findViewById(R.id.restorepasswordsuccess_sure_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Posts the same login event a cancelled finishLogin would, but without the
				// UserUpgradeEvent, because onBack passes false.
				GarnetixController.getInstance().eventBus.post(new UserLoginEvent(1, null));
				stage.onBack();
		    }
		});
		this.messageView = (TextView)view.findViewById(R.id.restorepasswordsuccess_message);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			this.email = bundle.getString("email");
			this.messageView.setText(this.email);
		}
	}

	@Override
	protected final void onBack() {
		// With false, finishLogin posts no events here; it hides the progress and finishes the
		// activity.
		this.finishLogin(false);
	}

}
