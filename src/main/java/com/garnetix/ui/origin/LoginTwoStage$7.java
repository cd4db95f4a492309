package com.garnetix.ui.origin;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.network.LoginRequest;

final class LoginTwoStage$7 extends LoginRequest {
    final LoginTwoStage stage;

    LoginTwoStage$7(LoginTwoStage stage, String username, String password) {
        super(username, password);
        this.stage = stage;
    }

    @Override
    public final void onLoginSuccess(final String uid, final String nickname, final String username, final String token, final String password, final String email, String gender ) {
        GarnetixController.getInstance().saveLoginInfo(uid, nickname, username, token, password, email, gender);
        GarnetixController.getInstance().setLoginMode("GARNETIX_LOGIN");
        GarnetixController.getInstance().saveCredentials(username, password);
        GarnetixController.getInstance().setRememberLogin(Boolean.valueOf(false));
        GarnetixController.getInstance().postToMain(new Runnable() {
            @Override
            public final void run() {
                long l = System.currentTimeMillis();
                stage.loginRecorder.saveUser(uid, nickname, username, token, password, email, l, 1);
            }
        });
        this.stage.finishLogin(false);
    }

    @Override
    public final void onLoginFailed(int code, String message)
    {
        this.stage.showError(message);
    }
}
