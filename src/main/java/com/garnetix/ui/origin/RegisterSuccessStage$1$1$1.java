package com.garnetix.ui.origin;

final class RegisterSuccessStage$1$1$1
implements Runnable{
               private String uid,nickname,username,token,password,email;
               private RegisterSuccessStage$1$1 owner;
                RegisterSuccessStage$1$1$1(RegisterSuccessStage$1$1 owner,
                                           String uid,
                                           String nickname,
                                           String username,
                                           String token,
                                           String password,
                                           String email) {
                    this.owner = owner;
                    this.uid = uid;
                    this.nickname = nickname;
                    this.username = username;
                    this.token = token;
                    this.password = password;
                    this.email = email;

                }

	@Override
	public final void run()
	{
		long now = System.currentTimeMillis();
		this.owner.owner.stage.loginRecorder.saveUser(  uid,nickname,
                						 username,
                						 token ,
                						 password,
                						 email,
                						 now,
                						 1);
	}
}
