/*
 * Shows the username/password sign-in screen and a row of third-party sign-in icons. The header
 * shows either a return button or a close button, chosen by matching parentStage's toString text
 * against stage names. That match decides whether going back leads to the login screen, to the
 * login picker, or ends login, and onBack follows the same routing. A successful LoginRequest
 * saves the session through GarnetixController, hands the local user row to the main thread and
 * finishes login. Each enabled third-party platform gets a generated icon that calls that
 * platform's requestLogin. orientation and parentStage are read in onCreateView, so both must be
 * set before the view is created.
 */
package com.garnetix.ui.origin;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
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

public class LoginStage
        extends Stage {
    /**
     * Null means the screen was opened directly; then only the close button shows and going back
     * ends login.
     */
    Stage parentStage;
    private ImageView returnButton;
    /**
     * Compared with Configuration.ORIENTATION_LANDSCAPE to pick the landscape layout; any other
     * value, including the default 0, gives the portrait layout.
     */
    int orientation;
    private ClearableInput usernameField;
    private ClearableInput passwordField;
    private ImageView closeButton;
    /**
     * Assigned at the end of onCreateView and used by the login success callback to store the user
     * row.
     */
    UserDao dbHelper;

    @Override
	public final Stage getParentStage() {
		return parentStage;
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

         // Reads the stored field rather than the device's current configuration.
         if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view = inflater.inflate(R.layout.garnetix_fragment_login_landscape, null);
        } else {
             view = inflater.inflate(R.layout.garnetix_fragment_login, null);
         }

        // Reference login views from given view
        returnButton = (ImageView)view.findViewById(R.id.login_stage_return_btn);
        closeButton = (ImageView)view.findViewById(R.id.login_stage_close_btn);

        // Routing depends on text in parentStage.toString(), so renaming those stage classes, or
        // changing what their toString returns, changes which button appears. The null test must
        // come first, because calling toString on null would throw.
        if (parentStage == null) {
            returnButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                final LoginStage stage = LoginStage.this;
    			public final void onClick(final View v) {
                    stage.finishLogin(true);
    			}
    		});
        } else if (parentStage.toString().contains("TouristLoginStage")||
        		parentStage.toString().contains("LoginTwoStage")||
              parentStage.toString().contains("RestorePasswordStage") ||
              parentStage.toString().contains("BindEmailStage") ||
              parentStage.toString().contains("BindTwoEmailStage") ||
              parentStage.toString().contains("RegisterStage")) {
            // Reached when the parent's text contains any of the six listed stage names, for
            // example a RegisterStage parent; its return button goes back through backToLogin.
            returnButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            returnButton.setOnClickListener(new View.OnClickListener() {
				private final LoginStage stage = LoginStage.this;
				public final void onClick(View view) {
                    ((OriginalLoginActivity) this.stage.getActivity()).backToLogin();
                }
            });
        } else if (parentStage.toString().contains("ChooseLoginStage")) {
            // A ChooseLoginStage parent instead gets a return button leading to the login picker.
            returnButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            returnButton.setOnClickListener(new View.OnClickListener() {
                private final LoginStage stage = LoginStage.this;

                public final void onClick(View v) {
                  ((OriginalLoginActivity) this.stage.getActivity()).showChooseLogin();
                }
            });
        } else {
            // Any other parent is treated like no parent: only the close button shows, and it ends
            // login with finishLogin(true).
            returnButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                final LoginStage stage = LoginStage.this;
    			public final void onClick(final View v) {
                    stage.finishLogin(true);
    			}
    		});
        }

        // Bind listeners
        view.findViewById(R.id.login_login_btn)
                .setOnClickListener(new View.OnClickListener() {
                    protected final LoginStage stage = LoginStage.this;

                    public final void onClick(View v) {
                        final String username = usernameField.getText().toString();
                        final String password = passwordField.getText().toString();
                        // Username is checked before password; a failing field flashes its hint
                        // and no request is sent.
                        if (!checkUsername(username)) {
                            usernameField.flashHint();
                        } else if (!checkPassword(password)) {
                            passwordField.flashHint();
                        } else {
                            new LoginRequest(username, password) {
                                @Override
                                public final void onLoginSuccess(
                                        final String username,
                                        final String password,                             
                        		        final String userId,
                            		    final String nickname,
                            		    final String loginToken, 
										final String userType, 
                            		    final String extraData) {
                    				// Session data is stored through the controller directly on
                    				// the callback's thread; only the local user row goes through
                    				// postToMain.
                    				GarnetixController.getInstance().saveLoginInfo(
                    						username,
											password, 
                    						userId,
											nickname, 
											loginToken, 
											userType, 
											extraData);
                                	GarnetixController.getInstance().setLoginMode("GARNETIX_LOGIN");
                    	            GarnetixController.getInstance().saveCredentials(userId, loginToken);    
                    	            GarnetixController.getInstance().setRememberLogin(false);
                                	// finishLogin(false) below is called straight after this
                                	// handoff, without waiting for the posted save to run.
                                	GarnetixController.getInstance().postToMain(new Runnable() {
                                        public final void run() {
					                		long createTime = System.currentTimeMillis();
					                		stage.dbHelper.saveUser(username, password, userId, nickname, loginToken, userType, createTime, 1);
                                        }
                                    });
                                	// finish login
                                    stage.finishLogin(false);
                                }
                                @Override
                                public final void onLoginFailed(int err, final String errMsg) {
                                    // Only errMsg is shown; the entered text stays in the fields.
                                    stage.showError(errMsg);
                                }
                            }.connect();
                        }
                    }
                });
        // These three links only switch the host activity to another stage; the entered username
        // and password are not passed along.
        view.findViewById(R.id.login_to_register_btn)
                .setOnClickListener(new View.OnClickListener() {
                    private final LoginStage stage = LoginStage.this;
                    public final void onClick(View v) {
                        ((OriginalLoginActivity) this.stage.getActivity()).showRegister();
                    }
                });
        view.findViewById(R.id.login_to_bindemail_btn)
        .setOnClickListener(new View.OnClickListener() {
            private final LoginStage stage = LoginStage.this;
            public final void onClick(View v) {
            	 ((OriginalLoginActivity) this.stage.getActivity()).showBindEmail();
            }
        });
        view.findViewById(R.id.login_to_restorepassword_btn)
        .setOnClickListener(new View.OnClickListener() {
            private final LoginStage stage = LoginStage.this;
            public final void onClick(View v) {
            	((OriginalLoginActivity) this.stage.getActivity()).showRestorePassword();
            }
        });
        usernameField = new ClearableInput(
                ((EditText) view.findViewById(R.id.login_username_edittext)),
                ((ImageView) view.findViewById(R.id.login_username_clear)),
                ((ImageView) view.findViewById(R.id.login_username_alert)));
        // The password field's second image is the login_password_visible view, passed in the slot
        // that the username field fills with its clear button.
        passwordField = new ClearableInput(
                ((EditText) view.findViewById(R.id.login_password_edittext)),
                ((ImageView) view.findViewById(R.id.login_password_visible)),
                ((ImageView) view.findViewById(R.id.login_password_alert)));
        // Starts masked, and no control in this screen changes the input type afterwards.
        passwordField.setInputType(
        		InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        
        ThirdPlatform googlegame = GarnetixController.getInstance().thirdPlatformManager
        		.getThirdPlatformByName("GoogleGame");
        List<String> enabledPlatforms = GarnetixController.getInstance().thirdPlatformManager.getEnabledThirdPlatformNames();
        LinearLayout tplogin_layout = (LinearLayout) view.findViewById(R.id.login_tplogin_layout);
        // With no enabled platforms, the icon row and its divider are hidden and no icons are
        // built.
        if(enabledPlatforms.size()==0){
        	tplogin_layout.setVisibility(View.GONE);
        	view.findViewById(R.id.login_tplogin_divider).setVisibility(View.GONE);
        }else{
	        
	
	       for (int i = 0; i < enabledPlatforms.size(); i++) {
	    	   final String platformName = enabledPlatforms.get(i);
	    	   ThirdPlatform helper = GarnetixController.getInstance().thirdPlatformManager
		        		.getThirdPlatformByName(platformName);
	    	   ImageView imageView = new ImageView(view.getContext());
	    	   imageView.setImageResource(helper.getIconResource());
	    	    // Icons are square, sized from garnetix_layout_value_40. Every icon after the
	    	    // first in the enabled list gets a left margin of garnetix_layout_value_12.
	    	    int width = (int)(view.getContext().getResources()
	                    .getDimension(R.dimen.garnetix_layout_value_40));
	    	    int height = width;
	    	    LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(width, height);
	    	    if(i >0){
	    	    	params.leftMargin = (int)(view.getContext().getResources()
	                    .getDimension(R.dimen.garnetix_layout_value_12));
	    	    }
	    	    
	    	    imageView.setLayoutParams(params);
	    	    imageView.setOnClickListener(new View.OnClickListener() {
	                private final LoginStage stage = LoginStage.this;
	                // The platform name is copied into each listener when it is created, so each
	                // icon logs in with its own platform; the platform lookup is repeated at click
	                // time.
	                private String tpName;
	                {
	                tpName = platformName;
	                }
	                public void onClick(View v) {
	                	Bundle params = new Bundle();
	    	            params.putString("tpName", tpName); 
	    	            ThirdPlatform helper = GarnetixController.getInstance().thirdPlatformManager
	    		        		.getThirdPlatformByName(tpName);
	    	            helper.requestLogin(null);
	                }
	            });
	    	    // without Google support, the Google platforms get no button
	    	    if(helper!=null && helper.isSupportGoogle()==false &&
	    	    		!platformName.equalsIgnoreCase("GoogleGame") 
	    	    		&& !platformName.equalsIgnoreCase("GooglePlus")){
	    	    	// Platforms other than GoogleGame and GooglePlus are added here even when they
	    	    	// report no Google support.
	    	    	tplogin_layout.addView(imageView);
	    	    	continue;
	    	    }
	    	    // Together with the test above, an icon is left out only when its platform reports
	    	    // isSupportGoogle false and its name is GoogleGame or GooglePlus. For example,
	    	    // Facebook without support is added by the first test, GoogleGame without support
	    	    // reaches the else branch and is skipped, and any platform with support is added
	    	    // here.
	    	    if(!(helper!=null && helper.isSupportGoogle()==false)){
	    	    	tplogin_layout.addView(imageView);
	        		
	    	    }else{
	    	    	continue;
	    	    }
	        }
        }
        // Records "LoginStage" with the controller each time this view is built.
        GarnetixController.getInstance().setUserName("LoginStage");
        // Set after the click handlers are attached; this is still safe, because clicks only
        // arrive once the returned view is shown.
        this.dbHelper = GarnetixController.getInstance().userDao;
        // Return view
        return view;
    }
    /**
     * Mirrors the header-button routing in onCreateView, so the system back key and the on-screen
     * button lead to the same place.
     */
    @Override
    protected final void onBack() {
        if (parentStage == null) {
            finishLogin(true);
        }else if(parentStage.toString().contains("TouristLoginStage")||
        		parentStage.toString().contains("LoginTwoStage")||
                parentStage.toString().contains("RestorePasswordStage") ||
                parentStage.toString().contains("BindEmailStage") ||
                parentStage.toString().contains("BindTwoEmailStage") ||
                parentStage.toString().contains("RegisterStage")) {
        	((OriginalLoginActivity) this.getActivity()).backToLogin();
        } else if (parentStage.toString().contains("ChooseLoginStage")) {
            ((OriginalLoginActivity) this.getActivity()).showChooseLogin();
        } else {
            finishLogin(true);
        }
    }
}
