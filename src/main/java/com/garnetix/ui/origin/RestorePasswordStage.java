package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.garnetix.R;
import com.garnetix.ui.views.ClearableInput;

public class RestorePasswordStage extends Stage{


	ClearableInput emailField;

    @Override
    public final Stage getParentStage() {
        return this.previousStage;
    }

    Stage previousStage;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.garnetix_fragment_restore_password, null);
		final RestorePasswordStage stage;
        stage = this;
		view.findViewById(R.id.restorepassword_sure_btn).setOnClickListener(new RestorePasswordStage$1(this));
		view.findViewById(R.id.restorepassword_return_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity)stage.getActivity()).switchStage(previousStage, false);
            }
        });
		this.emailField = new ClearableInput((EditText)view.findViewById(R.id.restorepassword_username_edittext), (ImageView)view.findViewById(R.id.restorepassword_username_clear), (ImageView)view.findViewById(R.id.restorepassword_username_alert));
		return view;
	}
	
	@Override
	protected final void onBack() {
        ((OriginalLoginActivity)this.getActivity()).switchStage(this.previousStage, false);
	}

}
