package com.garnetix.ui.origin;

import android.os.Bundle;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.UserSession;
import com.garnetix.event.UserRegisterEvent;
import com.garnetix.network.RegisterRequest;
import com.garnetix.utils.GarnetixString;

final class RegisterStage$1$1 extends RegisterRequest
{
  private RegisterStage$1 owner;
  private String email;

  RegisterStage$1$1(RegisterStage$1 owner, String username, String password, String emailAddress, String email)
  {
    super(username, password, emailAddress);
    this.owner = owner;
    this.email = email;
  }

  @Override
  public final void onSuccess(String username, String password)
  {
    GarnetixController.getInstance().showLoading(GarnetixString.network_loading_login);
    UserSession.UserImpl localUserImpl = GarnetixController.getInstance().userSession.new UserImpl("NO_UID", username, "NO_TOKEN", "garnetix", null, null, null);
    GarnetixController.getInstance().eventBus.post(new UserRegisterEvent(localUserImpl));
    Bundle localBundle = new Bundle();
    localBundle.putString("username", username);
    localBundle.putString("password", password);
    localBundle.putString("email", this.email);
    GarnetixController.getInstance().setLoginMode("GARNETIX_LOGIN");
    ((OriginalLoginActivity)this.owner.stage.getActivity()).showRegisterSuccessStage(localBundle);
  }

  @Override
  public final void onFailed(String message)
  {
    this.owner.stage.showError(message);
  }
}
