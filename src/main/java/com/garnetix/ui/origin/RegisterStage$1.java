package com.garnetix.ui.origin;

import android.view.View;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.utils.GarnetixString;

final class RegisterStage$1
  implements View.OnClickListener
{
  final RegisterStage stage;

  RegisterStage$1(RegisterStage stage)
  {
    this.stage = stage;
  }

  @Override
  public final void onClick(final View view)
  {
    if (!this.stage.agreed) {
      final String username = this.stage.usernameField.getText().toString();
     String password = this.stage.passwordField.getText().toString();
      final String email = this.stage.emailField.getText().toString();
      if (!this.stage.checkUsername(username))
        this.stage.usernameField.flashHint();
      else if (!this.stage.checkPassword(password))
        this.stage.passwordField.flashHint();
      else if (!this.stage.checkEmail(email))
        this.stage.emailField.flashHint();
      else
          new RegisterStage$1$1(this, username, password, email, email).connect();
    } else {
        GarnetixController.getInstance().showToast(GarnetixString.please_accept_agreement);
        this.stage.closeHostActivity();
    }
  }
}
