/*
 * Converts the current guest account into a named account. The user enters a username, password
 * and email and accepts the rules, and a GuestUpgradeRequest is sent with the stored login token
 * and user id. On success, the main thread announces the upgrade on the event bus and reacts to
 * the email-binding flag in extraData. It then removes stored guest rows, saves the new user
 * locally and in AccountManager, updates userSession and finishes login. fromBindFlow switches the
 * back route and return icon and is read during onCreateView, so it must be set before the view is
 * created.
 */
package com.garnetix.ui.origin;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.manager.AccountManager;
import com.garnetix.event.BindEmailEvent;
import com.garnetix.event.UserUpgradeEvent;
import com.garnetix.network.GuestUpgradeRequest;
import com.garnetix.ui.views.AgreementCheckBox;
import com.garnetix.ui.views.ClearableInput;
import com.garnetix.utils.Logger;
import com.garnetix.utils.GarnetixString;
import com.garnetix.utils.UserDao;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestUpgradeStage
        extends Stage {
    ClearableInput usernameField;
    ClearableInput passwordField;
    ClearableInput emailField;
    /**
     * Starts true, so the password field opens masked; each change of the show-password toggle
     * flips it.
     */
    private boolean passwordHidden = true;
    /**
     * Follows the rules checkbox's checked state through its listener. While true, the upgrade
     * button shows the accept-agreement toast and closes the host activity instead of sending a
     * request.
     */
    boolean rulesUnticked;
    private AgreementCheckBox rulesToggle;
    private TextView rulesLinkText;
    private AgreementCheckBox showPasswordToggle;
    UserDao userDbHelper;
    Stage parentStage;
    /**
     * Boxed Boolean, unboxed in each if test. It is read in onCreateView for the return icon and
     * email hint, and again in onBack.
     */
    Boolean fromBindFlow = false;

    @Override
  	public final Stage getParentStage() {
  		return parentStage;
  	}
	    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.garnetix_fragment_guest_upgrade, null);
		// Fetched before any click handler can run, because the success callback below writes
		// through userDbHelper.
		this.userDbHelper = GarnetixController.getInstance().userDao;
        view.findViewById(R.id.guest_upgrade_upgrade_btn).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
            	 if(rulesUnticked) {
             		GarnetixController.getInstance().showToast(GarnetixString.please_accept_agreement);
             		closeHostActivity();
             	}else{
             	
                AccountManager accountManager = GarnetixController.getInstance().accountManager;
                // The current session's token and user id are read at click time and passed to the
                // request along with the three entered fields.
                final String loginToken = accountManager.getLoginToken();
                final String userId = accountManager.getUserId();
                final String username = usernameField.getText().toString();
                final String password = passwordField.getText().toString();
                final String email = emailField.getText().toString();            

                // Fields are validated in order: username, password, email. Only the first failing
                // field flashes its hint, and no request is sent.
                if (!checkUsername(username)) {
                    usernameField.flashHint();
                } else if (!checkPassword(password)) {
                    passwordField.flashHint();
                } else if (!checkEmail(email)) {
                    emailField.flashHint();
                } else
                new GuestUpgradeRequest(username, password, email,loginToken,userId) {
                    @Override
                    public final void onGuestUpgradeSuccess(final String username,
                    		final String password,
                            final String userId, final String nickname,
                            final String loginToken, final String userType, 
                            final String extraData) {
                    	
                    	 // Runs on the callback's own thread before the rest of the work is handed
                    	 // to postToMain.
                    	 GarnetixController.getInstance().setLoginMode("GARNETIX_LOGIN");
                         GarnetixController.getInstance().postToMain(new Runnable() {
                             public final void run() {       
                            	 
                    		// Posted before userSession.upgrade and login below, so the event
                    		// carries the session's currentUser as it is at that moment.
                    		GarnetixController.getInstance().eventBus.post(new UserUpgradeEvent(0,
                    				GarnetixController.getInstance().userSession.currentUser));
                    		// Null or blank extraData skips both the bind-email event and the
                    		// success toast. For example, {"email_binding":true} posts
                    		// BindEmailEvent. {"email_binding":false}, a missing key, or
                    		// unparsable text all fall back to false, so only the toast appears.
                    		if (extraData!=null && !extraData.trim().equals("")){
                        		/*	{"email_binding":false}*/
                        		boolean bindemail_success = false;
                        		try {
    								JSONObject jobject = new JSONObject(extraData);
    								bindemail_success = jobject.getBoolean("email_binding");
    							} catch (JSONException e) {
    								Log.e("", e.getMessage());
    								bindemail_success = false;
    							}  
                        		if(bindemail_success){
                        			GarnetixController.getInstance().eventBus.post(new BindEmailEvent(0,""));
                        		}else{
                        			 GarnetixController.getInstance().showToast(GarnetixString.upgrade_success);
                        		}
                        	}
                    		
                             GarnetixController.getInstance().saveCredentials(userId, loginToken);
             			 	GarnetixController.getInstance().setRememberLogin(false);
                             long createTime = System.currentTimeMillis();
                             // drop the stored guest account
                             Logger.debug("deleteType ====\u300b\u300b  \u5220\u9664");
                             // userDbHelper.database is replaced with the controller's database
                             // before the raw delete and saveUser use it.
                             userDbHelper.database = GarnetixController.getInstance().getDatabase();
                             // Removes every row whose usertype is garnetix_guest, not only this
                             // user's row.
                             long deletedRows = userDbHelper.database.delete("garnetix_user_table_100",
                                     "usertype = '" + "garnetix_guest" + "'", null);
                             // Saved after the guest rows are deleted, so the new row is not
                             // caught by that delete; createTime is the local save time in
                             // milliseconds.
                             userDbHelper.saveUser(username, password, userId, nickname, loginToken,
                             		userType, createTime, 1);
                             
                             GarnetixController controller = GarnetixController.getInstance();
                             controller.accountManager.saveUsername(username);
                             controller.accountManager.savePassword(password);
                             controller.accountManager.saveLoginInfo(userId, nickname, loginToken);
                             controller.accountManager.saveUserType(userType);
                             // upgrade runs before login on the same session, both with the
                             // server-returned values; finishLogin(false) then closes the flow.
                             controller.userSession.upgrade(userId, nickname, loginToken, userType, null, null, extraData);
                             controller.userSession.login(userId, nickname, loginToken, userType, null, null, extraData);
                         	 // finish login
                             finishLogin(false);
                         }
                     });
                    }
                    @Override
                    public final void onGuestUpgradeFailed(final String errMsg) {
                        // On failure only the error is shown; the entered fields keep their text.
                        showError(errMsg);
                    }
                }.connect();
            }
          }
        });
        
        // The checkbox starts from rulesUnticked, which is false unless it was changed before the
        // view is built.
        rulesToggle = new AgreementCheckBox(
                view.findViewById(R.id.guest_upgrade_rules_layout),
                (ImageView) view.findViewById(R.id.guest_upgrade_rules_checkbox),
                rulesUnticked);
        rulesToggle.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
		
					public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
						if(isChecked){
							rulesUnticked = true;
						}else{
							rulesUnticked = false;
						}
					}
		});
        
        ImageView returnBtn = ((ImageView) view.findViewById(R.id.guest_upgrade_return_btn));
        if(fromBindFlow){
			// In the bind flow, the return control shows a close icon and ends login instead of
			// going back.
			returnBtn.setImageResource(R.drawable.garnetix_close_btn);
		}
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
				if(fromBindFlow){
					finishLogin(true);
				}else {
					onBack();
				}
            }
        });

        rulesLinkText = (TextView)view.findViewById(R.id.guest_upgrade_rules_tv);
        // setFlags replaces all of the paint's flags with the underline flag alone.
        rulesLinkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        rulesLinkText.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View v) {
  
            	((OriginalLoginActivity) getActivity()).showRules();
            }
        });
        
        usernameField = new ClearableInput(
                (EditText) view.findViewById(R.id.guest_upgrade_username_edittext),
                (ImageView) view.findViewById(R.id.guest_upgrade_username_clear),
                (ImageView) view.findViewById(R.id.guest_upgrade_username_alert));
        passwordField = new ClearableInput(
                (EditText) view.findViewById(R.id.guest_upgrade_password_edittext),
                (ImageView) view.findViewById(R.id.guest_upgrade_password_clear),
                (ImageView) view.findViewById(R.id.guest_upgrade_password_alert));
        
        EditText email_edittext = (EditText)view.findViewById(R.id.guest_upgrade_email_edittext);
        emailField = new ClearableInput(
        	email_edittext,
        	(ImageView) view.findViewById(R.id.guest_upgrade_email_clear),
        	(ImageView) view.findViewById(R.id.guest_upgrade_email_alert));
        
        // Only the bind flow swaps in the email hint string; otherwise the layout's own hint
        // stays.
        if(fromBindFlow) {
        	email_edittext.setHint(R.string.garnetix_email_hint);
        }


        // Applied before the toggle is created, so the field opens masked to match the toggle's
        // initial state.
        if (passwordHidden)
            passwordField.setInputType(
            		InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        showPasswordToggle = new AgreementCheckBox(
                view.findViewById(R.id.guest_upgrade_show_password_layout),
                (ImageView) view.findViewById(R.id.guest_upgrade_show_password_checkbox),
                passwordHidden);
        showPasswordToggle.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
		
					public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
			               // isChecked is ignored; each change flips passwordHidden and switches
			               // between the masked and visible-password input types.
			               passwordHidden = !passwordHidden;
			               if (passwordHidden)
			                   passwordField.setInputType(
			                		   InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			               else
			                   passwordField.setInputType(
			                		   InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			         
					}
		});

        // Return view
        return view;
    }
    /**
     * super.onBack() runs first. The bind flow then ends login with finishLogin(true), while the
     * normal flow returns to the upgrade picker through showChooseUpgrade.
     */
    @Override
    protected final void onBack() {
    	super.onBack();
    	if(fromBindFlow){
    		finishLogin(true);
    	}else{
            ((OriginalLoginActivity) getActivity()).showChooseUpgrade();
    	}
    }
}
