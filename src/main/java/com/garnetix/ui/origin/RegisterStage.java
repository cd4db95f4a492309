package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.ui.views.AgreementCheckBox;
import com.garnetix.ui.views.ClearableInput;

public class RegisterStage extends Stage{

    protected boolean agreed = false;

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
		mGarnetixView.findViewById(R.id.register_register_btn).setOnClickListener(new RegisterStage$1(this));
		mGarnetixView.findViewById(R.id.register_return_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stage.onBack();
            }
        });
		this.usernameField = new ClearableInput((EditText)mGarnetixView.findViewById(R.id.register_username_edittext), (ImageView)mGarnetixView.findViewById(R.id.register_username_clear), (ImageView)mGarnetixView.findViewById(R.id.register_username_alert));
		this.passwordField = new ClearableInput((EditText)mGarnetixView.findViewById(R.id.register_password_edittext), (ImageView)mGarnetixView.findViewById(R.id.login_password_visible), (ImageView)mGarnetixView.findViewById(R.id.register_password_alert));
		this.emailField = new ClearableInput((EditText)mGarnetixView.findViewById(R.id.register_email_edittext), (ImageView)mGarnetixView.findViewById(R.id.register_email_clear), (ImageView)mGarnetixView.findViewById(R.id.register_email_alert));
		if (showPasswordFlag) {
			this.passwordField.setInputType(129);
		}
		this.rulesLink = (TextView)mGarnetixView.findViewById(R.id.guest_register_rules_tv);
		this.rulesLink.getPaint().setFlags(8);
		this.rulesLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              ((OriginalLoginActivity)stage.getActivity()).showRules();
            }
        });
        this.agreementBox = new AgreementCheckBox(mGarnetixView.findViewById(R.id.guest_register_rules_layout), (ImageView)mGarnetixView.findViewById(R.id.guest_register_rules_checkbox), agreed);
        this.agreementBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    stage.agreed = true;
                else
                    stage.agreed = false;
            }


        });
        return mGarnetixView;
	}

	@Override
	protected final void onBack() {
        ((OriginalLoginActivity)this.getActivity()).switchStage(this.previousStage, false);
        if (this.previousStage == null) {
            this.finishLogin(true);
        }
	}
	
}
