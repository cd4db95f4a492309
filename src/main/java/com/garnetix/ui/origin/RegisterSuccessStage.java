package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.UserSession;
import com.garnetix.utils.GarnetixString;
import com.garnetix.utils.UserDao;

public class RegisterSuccessStage extends Stage{

	private TextView messageView;
	private TextView bindHintView;
	
    private String email;
    String username;
    String password;

    UserDao loginRecorder;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.garnetix_fragment_register_success, null);
		view.findViewById(R.id.registersuccess_loginnow_btn).setOnClickListener(new RegisterSuccessStage$1(this));
		this.messageView = (TextView)view.findViewById(R.id.registersuccess_message);
		this.bindHintView = (TextView)view.findViewById(R.id.garnetix_register_bind_text);
		this.loginRecorder = GarnetixController.getInstance().userDao;
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			this.username = bundle.getString("username");
			this.password = bundle.getString("password");
            this.email = bundle.getString("email");
            StringBuilder sb = new StringBuilder();
            sb.append(GarnetixString.username_hint).append(" : ").append(this.username).append("\r\n");
            sb.append(GarnetixString.password_hint).append(" : ").append(this.password).append("\r\n");
            if(UserSession.isNotBlank(this.email)) {
            	sb.append(GarnetixString.email_hint).append(" : ").append(this.email).append("\r\n");
            }
            this.messageView.setText(sb.toString());
            if (GarnetixController.isRegister) {
            	this.bindHintView.setVisibility(View.VISIBLE);
            } else {
            	this.bindHintView.setVisibility(View.GONE);
            }
		}
	}

	@Override
	protected final void onBack() {
		this.finishLogin(true);
	}

}
