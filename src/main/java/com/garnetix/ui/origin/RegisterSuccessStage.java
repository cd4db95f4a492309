/*
 * Confirms a new account and lets the user log straight in with it. onStart reads the username,
 * password and email that RegisterStage put into the arguments, shows them as lines of text, and
 * shows the bind hint only when GarnetixController.isRegister is set. The login-now button sends a
 * NewAccountLoginRequest with the stored username and password. On success the request saves the
 * session, hands a LoginRecordSaver to postToMain to record the account, and finishes the activity
 * without cancel events. Without arguments the fields stay null and the message is left unset.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.UserSession;
import com.garnetix.network.LoginRequest;
import com.garnetix.utils.GarnetixString;
import com.garnetix.utils.UserDao;

public class RegisterSuccessStage extends Stage{

	private TextView messageView;
	private TextView bindHintView;
	
    private String email;
    /**
     * Filled from the arguments in onStart and read by LoginNowListener when the button is
     * pressed.
     */
    String username;
    String password;

    /**
     * Set in onCreateView. LoginRecordSaver reaches it through owner.owner.stage.
     */
    UserDao loginRecorder;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.garnetix_fragment_register_success, null);
		view.findViewById(R.id.registersuccess_loginnow_btn).setOnClickListener(new LoginNowListener(this));
		this.messageView = (TextView)view.findViewById(R.id.registersuccess_message);
		this.bindHintView = (TextView)view.findViewById(R.id.garnetix_register_bind_text);
		this.loginRecorder = GarnetixController.getInstance().userDao;
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs after onCreateView, so messageView already exists when its text is set
		// here.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			this.username = bundle.getString("username");
			this.password = bundle.getString("password");
            this.email = bundle.getString("email");
            // Each line has the form "label : value" and ends in CRLF. For example, username abcde
            // and password secret1 give two lines; an email adds a third line only when isNotBlank
            // accepts it.
            StringBuilder sb = new StringBuilder();
            sb.append(GarnetixString.username_hint).append(" : ").append(this.username).append("\r\n");
            sb.append(GarnetixString.password_hint).append(" : ").append(this.password).append("\r\n");
            if(UserSession.isNotBlank(this.email)) {
            	sb.append(GarnetixString.email_hint).append(" : ").append(this.email).append("\r\n");
            }
            this.messageView.setText(sb.toString());
            // The bind hint's visibility follows the global isRegister flag, not anything in the
            // arguments.
            if (GarnetixController.isRegister) {
            	this.bindHintView.setVisibility(View.VISIBLE);
            } else {
            	this.bindHintView.setVisibility(View.GONE);
            }
		}
	}

	@Override
	protected final void onBack() {
		// Back counts as a cancelled login: the cancel events are posted and the activity
		// finishes.
		this.finishLogin(true);
	}

	/** Logs in with the account just registered. */
	static final class LoginNowListener
		implements View.OnClickListener
	{
		final RegisterSuccessStage stage;

		LoginNowListener(RegisterSuccessStage stage)
		{
			this.stage = stage;
		}

		@Override
		public final void onClick(View view)
		{
			// Sends the values stored in onStart, not anything read from the screen.
			new NewAccountLoginRequest(this, this.stage.username, this.stage.password).connect();
		}
	}

	/** Logs in with the new account, then saves and records it. */
	static final class NewAccountLoginRequest
		extends LoginRequest
	{
		final LoginNowListener owner;

		NewAccountLoginRequest(LoginNowListener owner, String username, String password)
		{
			super(username, password);
			this.owner = owner;
		}

		@Override
		public final void onLoginSuccess(final String username, final String password,
				final String userId, final String nickname, final String loginToken, final String userType,
				String extraData)
		{
			// Unlike AccountLoginRequest in LoginTwoStage, this path does not set the login mode.
			// It saves the session and credentials and turns remember-login off.
			GarnetixController.getInstance().saveLoginInfo(username, password, userId, nickname, loginToken, userType, extraData);
			GarnetixController.getInstance().saveCredentials(userId, loginToken);
			GarnetixController.getInstance().setRememberLogin(Boolean.valueOf(false));
			// Recording is handed to postToMain as a separate runnable that carries its own copies
			// of the values, and the stage is finished on the next line.
			GarnetixController.getInstance().postToMain(new LoginRecordSaver(this, username, password, userId, nickname, loginToken, userType));
			this.owner.stage.finishLogin(false);
		}

		@Override
		public final void onLoginFailed(int code, String message)
		{
			// Toasts the server message and closes the host activity.
			this.owner.stage.showError(message);
		}
	}

	/** Records the logged-in account in the login recorder. */
	static final class LoginRecordSaver
	implements Runnable{
	               private String username,password,userId,nickname,loginToken,userType;
	               /**
	                * The chain owner.owner.stage leads back to the RegisterSuccessStage whose
	                * loginRecorder stores the account.
	                */
	               private NewAccountLoginRequest owner;
	                LoginRecordSaver(NewAccountLoginRequest owner,
	                                           String username,
	                                           String password,
	                                           String userId,
	                                           String nickname,
	                                           String loginToken,
	                                           String userType) {
	                    this.owner = owner;
	                    this.username = username;
	                    this.password = password;
	                    this.userId = userId;
	                    this.nickname = nickname;
	                    this.loginToken = loginToken;
	                    this.userType = userType;

	                }

		@Override
		public final void run()
		{
			// The login time is taken when the runnable runs, in milliseconds. The last argument
			// is 1, the same as on the login screen.
			long now = System.currentTimeMillis();
			this.owner.owner.stage.loginRecorder.saveUser(  username,password,
	                						 userId,
	                						 nickname ,
	                						 loginToken,
	                						 userType,
	                						 now,
	                						 1);
		}
	}
}
