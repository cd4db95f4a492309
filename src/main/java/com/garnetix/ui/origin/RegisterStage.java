/*
 * Builds the registration screen: username, password and email inputs, an underlined rules link
 * and an agreement checkbox. RegisterButtonListener checks the agreement flag, then the three
 * fields in order, and sends an AccountRegisterRequest only if all pass. On success the request
 * posts a UserRegisterEvent, sets the login mode and opens the register success stage with the
 * entered username, password and email, which that stage uses to log in. Validation and server
 * errors both go through showError, which closes the host activity.
 */
package com.garnetix.ui.origin;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.UserSession;
import com.garnetix.event.UserRegisterEvent;
import com.garnetix.network.RegisterRequest;
import com.garnetix.ui.views.AgreementCheckBox;
import com.garnetix.ui.views.ClearableInput;
import com.garnetix.utils.GarnetixString;

public class RegisterStage extends Stage{

    /**
     * Mirrors the checkbox: the change listener copies the checked state into it, and
     * RegisterButtonListener registers only while it is false. Its current value is also passed to
     * the AgreementCheckBox when the box is built.
     */
    protected boolean agreementUnticked = false;

    @Override
    public final Stage getParentStage() {
        return this.previousStage;
    }

    Stage previousStage;

    ClearableInput usernameField;

    ClearableInput passwordField;

    ClearableInput emailField;

	private TextView rulesLink;

    private AgreementCheckBox agreementBox;


    private Boolean defaultFlag = true;
    private Boolean showPasswordFlag = true;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final RegisterStage stage;
        View mGarnetixView;
        stage = this;
		mGarnetixView = inflater.inflate(R.layout.garnetix_fragment_register, null);
		// The register button gets a listener that holds this stage and reads the three inputs
		// only when clicked.
		mGarnetixView.findViewById(R.id.register_register_btn).setOnClickListener(new RegisterButtonListener(this));
		mGarnetixView.findViewById(R.id.register_return_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stage.onBack();
            }
        });
		this.usernameField = new ClearableInput((EditText)mGarnetixView.findViewById(R.id.register_username_edittext), (ImageView)mGarnetixView.findViewById(R.id.register_username_clear), (ImageView)mGarnetixView.findViewById(R.id.register_username_alert));
		this.passwordField = new ClearableInput((EditText)mGarnetixView.findViewById(R.id.register_password_edittext), (ImageView)mGarnetixView.findViewById(R.id.login_password_visible), (ImageView)mGarnetixView.findViewById(R.id.register_password_alert));
		this.emailField = new ClearableInput((EditText)mGarnetixView.findViewById(R.id.register_email_edittext), (ImageView)mGarnetixView.findViewById(R.id.register_email_clear), (ImageView)mGarnetixView.findViewById(R.id.register_email_alert));
		// showPasswordFlag starts true and nothing here changes it, so the password input type is
		// always set.
		if (showPasswordFlag) {
			this.passwordField.setInputType(129);
		}
		this.rulesLink = (TextView)mGarnetixView.findViewById(R.id.guest_register_rules_tv);
		// Setting the underline flag on the paint makes the rules text look like a link.
		this.rulesLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		this.rulesLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              ((OriginalLoginActivity)stage.getActivity()).showRules();
            }
        });
        this.agreementBox = new AgreementCheckBox(mGarnetixView.findViewById(R.id.guest_register_rules_layout), (ImageView)mGarnetixView.findViewById(R.id.guest_register_rules_checkbox), agreementUnticked);
        this.agreementBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Copies isChecked directly into agreementUnticked. A true value here blocks
                // registration in RegisterButtonListener.
                if (isChecked)
                    stage.agreementUnticked = true;
                else
                    stage.agreementUnticked = false;
            }


        });
        return mGarnetixView;
	}

	@Override
	protected final void onBack() {
        ((OriginalLoginActivity)this.getActivity()).switchStage(this.previousStage, false);
        // switchStage is called first even when previousStage is null. In that case the login is
        // also finished as cancelled, which posts the cancel events and closes the activity.
        if (this.previousStage == null) {
            this.finishLogin(true);
        }
	}

    /** Checks the entered account and sends the register request. */
    static final class RegisterButtonListener
      implements View.OnClickListener
    {
      final RegisterStage stage;

      RegisterButtonListener(RegisterStage stage)
      {
        this.stage = stage;
      }

      @Override
      public final void onClick(final View view)
      {
        // When agreementUnticked is true, registration is refused: a toast is shown and the host
        // activity is closed.
        if (!this.stage.agreementUnticked) {
          final String username = this.stage.usernameField.getText().toString();
         String password = this.stage.passwordField.getText().toString();
          final String email = this.stage.emailField.getText().toString();
          // Fields are checked in the order username, password, email. The first failing check
          // shows its error through showError and flashes that field's hint, and later fields are
          // not checked.
          if (!this.stage.checkUsername(username))
            this.stage.usernameField.flashHint();
          else if (!this.stage.checkPassword(password))
            this.stage.passwordField.flashHint();
          else if (!this.stage.checkEmail(email))
            this.stage.emailField.flashHint();
          else
              new AccountRegisterRequest(this, username, password, email, email).connect();
        } else {
            GarnetixController.getInstance().showToast(GarnetixString.please_accept_agreement);
            this.stage.closeHostActivity();
        }
      }
    }

    /** Registers the account, then shows the register success stage. */
    static final class AccountRegisterRequest extends RegisterRequest
    {
      /**
       * Keeps the listener so the callbacks can reach the stage through owner.stage.
       */
      private RegisterButtonListener owner;
      private String email;

      /**
       * emailAddress goes to RegisterRequest and email is kept for the success stage's bundle. The
       * caller passes the same string for both.
       */
      AccountRegisterRequest(RegisterButtonListener owner, String username, String password, String emailAddress, String email)
      {
        super(username, password, emailAddress);
        this.owner = owner;
        this.email = email;
      }

      @Override
      public final void onSuccess(String username, String password)
      {
        // Shows the login loading message before the success stage opens.
        GarnetixController.getInstance().showLoading(GarnetixString.network_loading_login);
        // onSuccess receives only the username and password, so the user in the event is built
        // with "NO_UID", "NO_TOKEN" and type "garnetix".
        UserSession.UserImpl user = GarnetixController.getInstance().userSession.new UserImpl("NO_UID", username, "NO_TOKEN", "garnetix", null, null, null);
        GarnetixController.getInstance().eventBus.post(new UserRegisterEvent(user));
        // The keys "username", "password" and "email" are the ones RegisterSuccessStage.onStart
        // reads back.
        Bundle args = new Bundle();
        args.putString("username", username);
        args.putString("password", password);
        args.putString("email", this.email);
        GarnetixController.getInstance().setLoginMode("GARNETIX_LOGIN");
        ((OriginalLoginActivity)this.owner.stage.getActivity()).showRegisterSuccessStage(args);
      }

      @Override
      public final void onFailed(String message)
      {
        // Toasts the server message and closes the host activity.
        this.owner.stage.showError(message);
      }
    }
}
