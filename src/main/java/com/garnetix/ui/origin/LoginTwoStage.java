/*
 * Builds the account login screen: a username and password form, links to the register, bind-email
 * and restore-password screens, and one icon per enabled third platform. Pressing login runs the
 * Stage validators on both fields and sends an AccountLoginRequest only if both pass. On success
 * the request saves the session in GarnetixController, hands the account record to postToMain for
 * loginRecorder, and finishes the activity without the cancel events. All navigation casts
 * getActivity() to OriginalLoginActivity, so the stage must be hosted by that activity.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.network.LoginRequest;
import com.garnetix.ui.views.ClearableInput;
import com.garnetix.utils.UserDao;

import java.util.List;

public class LoginTwoStage extends Stage {
    /**
     * Read by getParentStage and by onCreateView, which calls toString on it. It must therefore be
     * set before the view is created.
     */
    Stage previousStage;

    private ClearableInput usernameField;

    private ClearableInput passwordField;

    /**
     * Set from GarnetixController.userDao at the end of onCreateView. AccountLoginRequest uses it
     * after a successful login to store the account.
     */
    UserDao loginRecorder;

    private ImageView returnButton;

    private ImageView closeButton;

    @Override
    public final Stage getParentStage() {
        // Overrides the Stage default, which asks the host activity, and returns this stage's own
        // previousStage instead.
        return this.previousStage;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LoginTwoStage stage;
        stage = this;
        View mGarnetixView = inflater.inflate(R.layout.garnetix_fragment_login, null);

        this.returnButton = (ImageView)mGarnetixView.findViewById(R.id.login_stage_return_btn);
        this.closeButton = (ImageView)mGarnetixView.findViewById(R.id.login_stage_close_btn);
        // The choice rests on the previous stage's toString text. When it contains
        // "ChooseLoginStage" the user can return to the chooser; otherwise only a close button is
        // shown, and closing counts as a cancelled login.
        if (this.previousStage.toString().contains("ChooseLoginStage"))
        {
            this.returnButton.setVisibility(View.VISIBLE);
            this.closeButton.setVisibility(View.GONE);
            this.returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OriginalLoginActivity)stage.getActivity()).showChooseLogin();
                }
            });
        }else
        {
            this.returnButton.setVisibility(View.GONE);
            this.closeButton.setVisibility(View.VISIBLE);
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing true posts the cancel login and upgrade events before the activity
                    // finishes.
                    stage.finishLogin(true);
                }
            });

        }

        mGarnetixView.findViewById(R.id.login_login_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // usernameField and passwordField are assigned further down in onCreateView. This
                // listener reads them only on click, after the method has returned, so they are
                // set by then.
                String username = usernameField.getText().toString();
                String password = passwordField.getText().toString();
                // Checks run in order and stop at the first failure, so a bad username hides any
                // password error. Each failing check has already shown a toast and closed the host
                // activity through showError before the hint flashes.
                if (!checkUsername(username)) {
                    usernameField.flashHint();
                } else if (!checkPassword(password)) {
                    passwordField.flashHint();
                } else {
                    // The request holds this stage so its callbacks can save the login and then
                    // finish or report an error.
                    new AccountLoginRequest(stage, username, password).connect();
                }
            }
        });
        // register
        mGarnetixView.findViewById(R.id.login_to_register_btn).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((OriginalLoginActivity)stage.getActivity()).showRegister();
        }
        });

        // bind
        mGarnetixView.findViewById(R.id.login_to_bindemail_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              ((OriginalLoginActivity)stage.getActivity()).showBindEmail();
            }
        });

        // restore password
        mGarnetixView.findViewById(R.id.login_to_restorepassword_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              ((OriginalLoginActivity)stage.getActivity()).showRestorePassword();
            }
        });

        // The username input pairs its edit text with a clear icon and an alert icon. The password
        // input gets the visibility icon in the second slot instead.
        this.usernameField = new ClearableInput((EditText)mGarnetixView.findViewById(R.id.login_username_edittext), (ImageView)mGarnetixView.findViewById(R.id.login_username_clear), (ImageView)mGarnetixView.findViewById(R.id.login_username_alert));
        this.passwordField = new ClearableInput((EditText)mGarnetixView.findViewById(R.id.login_password_edittext), (ImageView)mGarnetixView.findViewById(R.id.login_password_visible), (ImageView)mGarnetixView.findViewById(R.id.login_password_alert));
        this.passwordField.setInputType(129);

        // Google icons are hidden unless the "GoogleGame" platform exists and reports Google
        // support. If there is no such platform, the flag stays false.
        boolean isSupportGoogle = false;
        ThirdPlatform platform = GarnetixController.getInstance().thirdPlatformManager.getThirdPlatformByName("GoogleGame");
        if (platform != null) {
            isSupportGoogle = platform.isSupportGoogle();
        }
        List<String> thirdPlatformNames = GarnetixController.getInstance().thirdPlatformManager.getEnabledThirdPlatformNames();
        LinearLayout loginbar = (LinearLayout)mGarnetixView.findViewById(R.id.login_tplogin_layout);
        // When no platforms are enabled, the whole icon bar and its divider are removed rather
        // than showing an empty row.
        if (thirdPlatformNames.size() == 0) {
            loginbar.setVisibility(View.GONE);
            mGarnetixView.findViewById(R.id.login_tplogin_divider).setVisibility(View.GONE);
        } else {
            for (int i = 0; i < thirdPlatformNames.size(); i++) {
                String tpName = thirdPlatformNames.get(i);
                ThirdPlatform thirdPlatform = GarnetixController.getInstance().thirdPlatformManager.getThirdPlatformByName(tpName);
                ImageView imageView = new ImageView(mGarnetixView.getContext());
                imageView.setImageResource(thirdPlatform.getIconResource());
                // Icons are square at the garnetix_layout_value_40 dimension. Only icons after the
                // first get a left margin of garnetix_layout_value_12, so gaps fall between icons
                // and never before the first one. With three icons, for example, the first has no
                // margin and the other two each have one.
                int iconSize = (int)mGarnetixView.getContext().getResources().getDimension(R.dimen.garnetix_layout_value_40);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
                if (i > 0) {
                    params.leftMargin = (int)mGarnetixView.getContext().getResources().getDimension(R.dimen.garnetix_layout_value_12);
                }
                imageView.setLayoutParams(params);
                imageView.setOnClickListener(new ThirdPlatformIconListener(this, tpName));
                // The icon is created and given its listener before this filter runs, so a
                // filtered Google icon is built but never added to the bar.
                if (!isSupportGoogle) {
                    if ((!tpName.equalsIgnoreCase("GoogleGame")) && (!tpName.equalsIgnoreCase("GooglePlus"))) {
                        loginbar.addView(imageView);
                    }
                } else {
                    loginbar.addView(imageView);
                }

            }
        }
        GarnetixController.getInstance().setUserName("LoginStage");
        this.loginRecorder= GarnetixController.getInstance().userDao;
        return mGarnetixView;
	}

	@Override
	protected final void onBack() {
		// Back behaves like the close button: it reports a cancelled login and finishes the
		// activity.
		this.finishLogin(true);
	}

    /** Logs in with the entered account, then saves and records it. */
    static final class AccountLoginRequest extends LoginRequest {
        final LoginTwoStage stage;

        AccountLoginRequest(LoginTwoStage stage, String username, String password) {
            super(username, password);
            this.stage = stage;
        }

        @Override
        public final void onLoginSuccess(final String username, final String password, final String userId, final String nickname, final String loginToken, final String userType, String extraData ) {
            // Saves the session, sets the mode to GARNETIX_LOGIN, stores the id and token, and
            // turns remember-login off, all before the stage is finished below.
            GarnetixController.getInstance().saveLoginInfo(username, password, userId, nickname, loginToken, userType, extraData);
            GarnetixController.getInstance().setLoginMode("GARNETIX_LOGIN");
            GarnetixController.getInstance().saveCredentials(userId, loginToken);
            GarnetixController.getInstance().setRememberLogin(Boolean.valueOf(false));
            // The record write goes to postToMain as a runnable rather than running inline. The
            // captured parameters are final so the runnable can read them.
            GarnetixController.getInstance().postToMain(new Runnable() {
                @Override
                public final void run() {
                    // The account is stored with the current time in milliseconds as its login
                    // time and 1 as the last argument.
                    long loginTime = System.currentTimeMillis();
                    stage.loginRecorder.saveUser(username, password, userId, nickname, loginToken, userType, loginTime, 1);
                }
            });
            // false means no cancel events are posted; the activity simply finishes.
            this.stage.finishLogin(false);
        }

        @Override
        public final void onLoginFailed(int code, String message)
        {
            // showError toasts the server message and closes the host activity, so a failed login
            // also leaves this screen.
            this.stage.showError(message);
        }
    }

    /** Starts the login with the third platform whose icon is clicked. */
    static final class ThirdPlatformIconListener implements View.OnClickListener {
    	/**
    	 * Kept per icon so each listener sends its own platform name.
    	 */
    	private LoginTwoStage stage;

    	private String tpName;

    	ThirdPlatformIconListener(LoginTwoStage stage, String tpName) {
    		this.stage = stage;
    		this.tpName = tpName;
    	}

    	@Override
    	public final void onClick(View v) {
    		Bundle args = new Bundle();
    		// The platform name is the only argument loginWithThirdPlatform receives, carried in
    		// the bundle under the "tpName" key.
    		args.putString("tpName", tpName);
    		((OriginalLoginActivity)stage.getActivity()).loginWithThirdPlatform(args);
    	}
    }
}
