/*
 * Drives Facebook login, account binding, link or photo sharing, game-request invites, Graph
 * profile and friend queries, and App Events tracking. An action that needs a login stores its
 * request and a state code, opens the Facebook login screen, and resumes in the LoginManager
 * success callback by reading that code. Activity results reach the SDK's CallbackManager through
 * an event-bus handler. Outcomes go back to the app as bus events (UserLoginEvent,
 * UserUpgradeEvent, ThiredPlatFormEvent, InviteEvent) or through listeners. A successful login in
 * state 0 is exchanged for a server session by ThirdPartyLoginRequest, which retries on status
 * -28001.
 */
package com.garnetix.engine.thirdplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.garnetix.R;
import com.garnetix.engine.GarnetixApplication;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.manager.impl.LoginFlowManager;
import com.garnetix.event.Handle;
import com.garnetix.event.InviteEvent;
import com.garnetix.event.PlatformReleaseEvent;
import com.garnetix.event.ThiredPlatFormEvent;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.UserUpgradeEvent;
import com.garnetix.event.exevent.ActivityResultEvent;
import com.garnetix.event.exevent.ActivityStartEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.ShareManager;
import com.garnetix.network.ThirdPartyLoginRequest;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.garnetix.utils.Logger;
import com.garnetix.utils.GarnetixString;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实现Facebook第三方账号登录
 *
 */
public class Facebook extends BaseThirdPlatform {

    /**
     * Set by requestFBUserInfo and read when a login in state 4 succeeds; friendListener plays the
     * same role for state 5.
     */
    private FBUserInfoListener userinfoListener;
    private FBUserFriendListListener friendListener;
    /**
     * Once getAccessToken sets it, it is never cleared here, so every later successful login,
     * whatever the state, also hands it the token.
     */
    private ThirdPlatformManager.TokenListener tokenListener;
    private GameRequestDialog requestDialog;
    private ShareDialog shareDialog;
    /**
     * Set in initDialog from whether ShareDialog can show link content; both the link share and
     * the photo share test it to choose the dialog.
     */
    private boolean canPresentShareDialogWithPhotos;
    private ShareLinkContent content;
    // CallbackManager 代替之前的onActivityResult
    private CallbackManager callbackManager;
    // 记录账号状态
 	  //0 直接请求fb登录，1登录后分享，2直接请求邀请， 3登录后邀请 4请求获取fb用户信息, 5请求获取fb好友, 6只取令牌
     private int state = 0;

     /**
      * Counts server login retries after status -28001. It is reset when a Facebook login starts a
      * new server login.
      */
     private int failedCount = 0;

	/**
	 * True during a bind started by requestBind. It decides whether the server login upgrades the
	 * account or logs in, and which event a cancelled login posts.
	 */
	private boolean isBind = false;
	
	private boolean first_login = false;
    private ShareManager.ShareRequest request;
    private InviteManager.InviteRequest inviteRequest;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Token from the latest successful login. Several checks test it together with the SDK's
     * current token, because requestLogout clears the SDK token but leaves this field set.
     */
    private AccessToken accessToken;
    private AccessTokenTracker accessTokenTracker;

	public Facebook(Map<String, String> paramMap) {
        super(paramMap);

        // Forwards activity results through the app event bus to callbackManager, which the SDK
        // needs in order to finish its login, share and invite dialogs.
        GarnetixController.getInstance().eventBus.register(new EventHandler() {
            @Handle(ActivityResultEvent.class) // 请求回调
            private void onActivityResult(ActivityResultEvent e) {
                Logger.logError("", "event.getRequestCode(): " + e.getRequestCode());
                Logger.logError("", "event.getResultCode(): " + e.getResultCode());
                Logger.logError("", "event.getData(): " + e.getData());

                // 返回在activity的回调，主要是为了回调callbackManager
                callbackManager.onActivityResult(e.getRequestCode(), e.getResultCode(), e.getData());
            }

            @Handle(PlatformReleaseEvent.class) // 退出
            private void onActivityDestroyEvent(PlatformReleaseEvent event)
            {
                Logger.logError("Facebok", "onActivityDestroyEvent ===============>>>>>" + accessTokenTracker);
                // The tracker field can be null, so stopping it is guarded.
                if(accessTokenTracker != null){
                    accessTokenTracker.stopTracking();
                }
            }

            @Handle(ActivityStartEvent.class)
            private void onActivityStart(ActivityStartEvent e) {
            }


        });


         // Uses the appId entry of the constructor's parameter map, and sets it before App Events
         // is activated.
         FacebookSdk.setApplicationId(paramMap.get("appId"));
         AppEventsLogger.activateApp(GarnetixApplication.getInstance());

        // SDK debug output and App Events logging follow the app's own Logger switch.
        if (Logger.enabled) {
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
        
        // 初始化 CallbackManager
        callbackManager = CallbackManager.Factory.create();

        // 管理登录 回调里面包含了对结果的回调
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Kept for later share, invite and Graph requests, which use this field
                        // rather than the SDK's current token.
                        accessToken = loginResult.getAccessToken(); // 获取令牌


                        // Runs before the state dispatch, so a pending token request is answered
                        // even when the login was started for another action.
                        if (tokenListener != null) {
                            tokenListener.getToken(accessToken.getToken(), "", "");
                        }

                        // Resumes the action that asked for the login: 0 is login or bind, 1 is
                        // share, 3 is invite, 4 is user info and 5 is friend list; states 2 and 6
                        // resume nothing. For example, requestShare without a token sets 1, and
                        // this branch then builds the photo or link share.
                        if (state == 0) {
                            // A fresh server login starts its -28001 retry count from zero.
                            failedCount = 0;
                            requestFBLogin(accessToken.getToken(), isBind, first_login);

                        } else if (state == 1 && TextUtils.isEmpty(request.getTargetLink())) {

                            // A share request without a link shares the bundled icon as a photo.
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) GarnetixController.getInstance()
                                    .getActivityContext().getResources() //
                                    .getDrawable(R.drawable.garnetix_icon_red);


                            // 图片分享设置
                            SharePhoto photo = new SharePhoto.Builder() //
                                    .setBitmap(bitmapDrawable.getBitmap()) //
                                    .build();

                            // 图片内容
                            SharePhotoContent shareContent = new SharePhotoContent.Builder() //
                                    .addPhoto(photo) //
                                    .build();

                            // The loading shown here is hidden by shareCallback in each of its
                            // success, error and cancel paths.
                            GarnetixController.getInstance().showLoading(GarnetixString.network_loading_loading);

                            Profile profile = Profile.getCurrentProfile();
                            Logger.logError("", "canPresentShareDialogWithPhotos : " + canPresentShareDialogWithPhotos);
                            Logger.logError("", "profile : " + profile);
                            Logger.logError("", "hasPublishPermission : " + accessToken.getPermissions().contains("publish_actions"));
                            // The dialog is preferred. The direct API post needs a profile and the
                            // publish_actions permission. Without either, nothing is shared and
                            // the share is reported as failed.
                            if (canPresentShareDialogWithPhotos) {
                                shareDialog.show(shareContent); // 结果回到callbackManager的回调
                            } else if (profile != null && hasPublishPermission()) {

                                ShareApi.share(shareContent,shareCallback); // 图片分享 只带图片，不带链接
                            } else {
                                Logger.logError("", "Facebook share error");
                                shareCallback.onError(new FacebookException("Facebook share error"));
                            }

                        } else if (state == 1) {
                            shareFB(request);

                        } else if (state == 3) {
                            inviteFriend(inviteRequest);

                        } else if (state == 4) {
                            getUserInfoPriv(userinfoListener);

                        } else if (state == 5) {
                            getFbFrienListPriv(friendListener);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Handled as a cancelled login or upgrade whatever state started it. A
                        // cancelled share, invite or query login therefore also posts code 1 and
                        // finishes the current activity.
                        Logger.logError("Facebook onCancel", "Facebook   onCancel");
                        if (isBind) {
                            GarnetixController.getInstance().eventBus.post(new UserUpgradeEvent(1, null));
                        } else {
                            GarnetixController.getInstance().eventBus.post(new UserLoginEvent(1, null));
                        }
                        GarnetixController.getInstance().hideProgressWhenReady();
                        Activity activity = GarnetixController.getInstance().activityTracker.getCurrentActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Logger.logError("Facebook Error", "FacebookException  Message : " +
                                exception.getMessage());
                        Logger.logError("Facebook Error", "FacebookException  Localized : " +
                                exception.getLocalizedMessage());
                        // Always reported as a login failure with code 2, even during a bind.
                        GarnetixController.getInstance().eventBus.post(new UserLoginEvent(2, null));
                        GarnetixController.getInstance().hideProgressWhenReady();
                    }
                });
        
      initDialog(); // dialog里面包含了对分享的回调的设置
    }

    // facebook分享回调
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

        // Success posts code 0, onError posts 1 and onCancel posts 4; every path hides the loading
        // indicator.
        @Override
        public void onSuccess(Sharer.Result result) {
            GarnetixController.getInstance().eventBus.post(new ThiredPlatFormEvent(0, null));
            GarnetixController.getInstance().hideProgressWhenReady();
        }

        @Override
        public void onError(FacebookException error) {
            Logger.logError("FacebookShare", "FacebookShare error : " + error);
            GarnetixController.getInstance().eventBus.post(new ThiredPlatFormEvent(1, null));
            GarnetixController.getInstance().hideProgressWhenReady();
        }

        @Override
        public void onCancel() {
            GarnetixController.getInstance().eventBus.post(new ThiredPlatFormEvent(4, null));
            GarnetixController.getInstance().hideProgressWhenReady();
        }

    };

	/**
	 * Prefers the activity about to start. Otherwise the controller context is cast to Activity,
	 * and the cast throws ClassCastException if that context is not an Activity.
	 */
	private void initDialog() {
     Activity activity = GarnetixController.getInstance().activityTracker.getPendingActivity();
     if(activity == null) {//没有待启动的activity时直接用上下文
    	 activity = (Activity)GarnetixController.getInstance().getContext();
     }
    
     shareDialog = new ShareDialog(activity);
     // Dialog results arrive through callbackManager, so this registration relies on the bus
     // handler forwarding activity results.
     shareDialog.registerCallback(callbackManager, shareCallback);
     canPresentShareDialogWithPhotos = ShareDialog.canShow(ShareLinkContent.class);
 }
 
 /**
  * Reads the SDK's current token, not the stored field, so it returns false after requestLogout
  * even while the field still holds a token.
  */
 private boolean hasPublishPermission() {
     AccessToken accessToken = AccessToken.getCurrentAccessToken();
     return accessToken != null && accessToken.getPermissions().contains("publish_actions");
 }

    // 请求fb平台登录
	private void requestFBLogin(final String token, final Boolean isBind, final Boolean first_login) {
		// Exchanges the Facebook token with the server under the provider name facebook, passing
		// isBind along with it.
		new ThirdPartyLoginRequest("facebook", token, null, isBind) {
			@Override
			public void onLoginSuccess(final String openId,
					final String accessToken, final String expires_in, final String bind_token, final String expire_bind, final String tree_hole_id) {

				// A normal login saves the info and starts a session with type facebook. A bind
				// saves the same info but upgrades the current session with type Facebook,
				// capitalised as written.
				if(!isBind){
    				GarnetixController controller = GarnetixController.getInstance();
    				controller.accountManager.saveLoginInfo(openId, accessToken, expires_in);
    				controller.accountManager.saveUserType("facebook");
    				controller.userSession.login(openId, accessToken, expires_in, "facebook", bind_token, expire_bind, tree_hole_id);
    			}else{
    				GarnetixController controller = GarnetixController.getInstance();
    				controller.accountManager.saveLoginInfo(openId, accessToken, expires_in);
    				controller.accountManager.saveUserType("Facebook");
    				controller.userSession.upgrade(openId, accessToken, expires_in, "Facebook", bind_token, expire_bind, tree_hole_id);
    			}
				// Both branches end by hiding the progress indicator and finishing the current
				// activity if one is tracked.
				GarnetixController.getInstance().hideProgressWhenReady();
				Activity activity = GarnetixController.getInstance().activityTracker
						.getCurrentActivity();
				if (activity != null) {
					activity.finish();
				} else
					Logger.logWarn("Facebook",
							"Cannot get LoginActivity From Reference.");

			}

			@Override
			public void onLoginFailed(int status, String msg) {

				Logger.logInfo("Facebook TPLogin Failed.");
				// Only used to launch the register screen; the fallback cast has the same Activity
				// requirement as in initDialog.
				Activity activity = GarnetixController.getInstance().activityTracker.getPendingActivity();
				//pendingActivity是null时直接用上下文
				if(activity == null) {
					activity = (Activity)GarnetixController.getInstance().getContext();
				}

				GarnetixController.getInstance().hideProgressWhenReady();
				
				// 如果注册不成功，尝试3次重新注册
				if(failedCount < 3 && status == -28001){
					requestFBLogin(token, isBind, first_login);
					failedCount++;
				} else if(failedCount == 3 && status == -28001){
					//注册失败，引导用户注册。
					
					
					Logger.logWarn("startRegisterActivity ===========>");
					Intent oiIntent = new Intent(activity, OriginalLoginActivity.class);
					LoginFlowManager.putScreenOrientation(oiIntent);
					oiIntent.putExtra("IK_REQUEST_STAGE",
							"GARNETIX_REGISTER_STAGE");
					activity.startActivity(oiIntent);
				}
				// Runs after either branch, so every failed attempt, including one followed by a
				// retry, posts failure code 2, shows the server message and finishes the current
				// activity.
				GarnetixController.getInstance().eventBus.post(new UserLoginEvent(2, null));
				GarnetixController.getInstance().showToast(msg);
				Activity currentActivity = GarnetixController
						.getInstance().activityTracker.getCurrentActivity();
				if (currentActivity != null) {
					currentActivity.finish();
				}
				
				GarnetixController.getInstance().hideProgressWhenReady();
			}

		}.connect();

	}
	
	/**
	 * 通过controller来触发facebook的登录界面
	 */
	private void openFacebookAuthorize() {
		// The login screen is launched from the tracked current activity, and falls back to the
		// controller's activity context.
		Activity activity = GarnetixController.getInstance().activityTracker
				.getCurrentActivity();

		if (activity == null) {
			activity = (Activity) GarnetixController.getInstance()
					.getActivityContext();
		}

        // Asks for read permissions only; the result comes back through callbackManager to the
        // callback registered in the constructor.
        LoginManager.getInstance().logInWithReadPermissions(
                activity,Arrays.asList("public_profile","user_friends","user_events","email"));
	}

	
	/**
	 *  fb登录
	 *
	 */
	@Override
	public void requestLogin(LoginCallback callback) {
		// The bind flag and state are set before the login opens, and logging out first clears the
		// SDK's current token before the new login.
		isBind = false;
        // 状态设为0 代表登陆fb
		state = 0;
		requestLogout(); // 清空上一次的登录
		openFacebookAuthorize(); // 通过控制器触发fb登陆
		
		GarnetixController.getInstance().showLoading(GarnetixString.network_loading_login);
	}

	
	/**
	 *  Share分享
	 *
	 */
	@Override
	public void requestShare(ShareManager.ShareRequest request) {
        // State 0 here means share at once. The check below tests both the stored field and the
        // SDK token, since a logout clears only the SDK token.
        state = 0;
        this.request = request;

        // 如果还没有登录
        if (accessToken == null || AccessToken.getCurrentAccessToken() == null) {
            state = 1; // 就不直接分享，再去登录而状态为1
            openFacebookAuthorize(); // 如果准备分享，先跳去登录
        }

        // 已登录则直接分享
        if (state == 0) {
            shareFB(request);
        }
	}

    /**
     * Builds a link share from the caption, description and target link. When requestShare calls
     * this directly, an empty target link is parsed as is; only the post-login path switches to
     * the icon photo.
     */
    private void shareFB(ShareManager.ShareRequest request) {

        // 分享链接
        ShareLinkContent content = new ShareLinkContent.Builder() //
                .setContentTitle(request.getCaption()) //
                .setContentDescription(request.getDescription()) // 游戏描述
                .setContentUrl(Uri.parse(request.getTargetLink())) //
                .build();

        Profile profile = Profile.getCurrentProfile();
        Logger.logError("", "canPresentShareDialogWithPhotos : " + canPresentShareDialogWithPhotos);
        Logger.logError("", "profile : " + profile);
        Logger.logError("", "hasPublishPermission : " + accessToken.getPermissions().contains("publish_actions"));
        if (canPresentShareDialogWithPhotos) {
            shareDialog.show(content); // 带链接
        } else if (profile != null && hasPublishPermission()) {
            ShareApi.share(content,shareCallback); // 不弹窗直接分享
        } else {
            Logger.logError("", "Facebook share error");
            shareCallback.onError(new FacebookException("Facebook share error"));
        }
    }

	@Override
	public String getName() {
		// Returns Facebook for this class; a subclass would report its own simple name.
		return getClass().getSimpleName();
	}

	@Override
	public int getIconResource() {
		return R.drawable.garnetix_fb_icon;
	}

	@Override
	public int getResourceLoginText() {
		return R.string.garnetix_facebooklogin_text;
	}

	@Override
	public void requestLogout() {
        // Clears the SDK login only; the accessToken field keeps its value.
        LoginManager.getInstance().logOut();
	}

	/**
	 *  Share邀请
	 *
	 */
	@Override
	public void requestInvite(InviteManager.InviteRequest request) {
        // State 2 means invite at once. Only the stored field is checked, so a token kept from
        // before requestLogout still counts as logged in.
        this.inviteRequest = request;
        state = 2;
        // 如果准备邀请好友，跳去登陆
        if(accessToken == null){
            state = 3;
            openFacebookAuthorize();
        }

        // 登陆了拉起邀请界面邀请好友
        if(state == 2){
            inviteFriend(request);
        }

	}

    private void inviteFriend(InviteManager.InviteRequest request) {
        // 初始化请求
        requestDialog = new GameRequestDialog((Activity) GarnetixController.getInstance().getContext());

        // Outcome codes on InviteEvent are 0 for sent, 1 for cancelled and 2 for error.
        requestDialog.registerCallback(callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    public void onSuccess(GameRequestDialog.Result result) {
                        GarnetixController.getInstance().eventBus.post(new InviteEvent(0, null));
                    }
					
                    public void onCancel() {
                        GarnetixController.getInstance().eventBus.post(new InviteEvent(1, null));
                    }

                    public void onError(FacebookException error) {
                        GarnetixController.getInstance().eventBus.post(new InviteEvent(2, null));
                    }
                });
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(request.getMessage())
                .setTitle(request.getCaption())
                .build();
        requestDialog.show(content);
    }


    // 绑定

	@Override
	public void requestBind() {
		// Same flow as requestLogin but with isBind set, so a successful login upgrades the
		// current account instead of starting a new session.
		isBind = true;
		state = 0;
		requestLogout();
		openFacebookAuthorize();
		
		GarnetixController.getInstance().showLoading(GarnetixString.network_loading_login);
	}


	@Override
	public boolean isSupportGoogle() {
		// Facebook never offers Google sign-in, overriding the Play Services check in the base
		// class.
		return false;
	}

	public void requestFBUserInfo(FBUserInfoListener userinfoListener) {

        this.userinfoListener = userinfoListener;
        // An expired SDK token also forces a new login here, which the friend list request does
        // not check.
        if(accessToken == null || AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()){
			state = 4;
            openFacebookAuthorize();
			
		}else{
			getUserInfoPriv(userinfoListener);
		}

	}

	@Override
	public void getAccessToken(ThirdPlatformManager.TokenListener listener) {
		this.tokenListener = listener;
		// State 6 resumes nothing after login, so onSuccess only hands the token to the listener.
		if(accessToken == null || AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()){
			state = 6;
			openFacebookAuthorize();
			
		}else{
			// Already logged in, so the listener is called at once with the stored token and empty
			// second and third values.
			listener.getToken(accessToken.getToken(), "", "");
		}
	}

	public void requestFBUserFriendlist(FBUserFriendListListener listener) {
        this.friendListener = listener;
        if(accessToken == null || AccessToken.getCurrentAccessToken() == null){
			state = 5;
            openFacebookAuthorize();

		}else{
			getFbFrienListPriv(listener);
		}
		
	}

	
	/**
	 * Sends a Graph me request with the stored token and the listed fields. The listener gets the
	 * object together with the full response, so errors reach it through the response.
	 */
	private void getUserInfoPriv(final FBUserInfoListener userinfoListener) {

        // 获取fb信息
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        userinfoListener.onCompleted(object, response);
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields",
                "id,birthday,first_name,gender,last_name,link,location,locale,name,timezone,updated_time,verified,picture");
        request.setParameters(parameters);
        request.executeAsync();

	}

	
	private void getFbFrienListPriv(final FBUserFriendListListener listener) {
        GraphRequest request = new GraphRequest();

        // 获取好友列表
        request = GraphRequest.newMyFriendsRequest(
                accessToken,
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted( JSONArray array, GraphResponse response) {
                        listener.onCompleted(array, response);
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields",
                "id,birthday,first_name,gender,last_name,link,location,locale,name,timezone,updated_time,verified,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }
	// --------------------- Facebook AppEvents START------------------//
	
	@Override
	public void trackLevelFinished(Context context,String level){
		
		// Builds a new logger from the given context on each call, and puts the level in the
		// fb_level parameter of the standard level-achieved event.
		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		Bundle bundle = new Bundle();		
		bundle.putString("fb_level", level);
		logger.logEvent("fb_mobile_level_achieved", bundle);
	}
	
	@Override
	public void trackCompletedTutorial(Context context){
		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		Bundle bundle = new Bundle();		
		// fb_success set to 1 marks the tutorial as completed successfully.
		bundle.putInt("fb_success", 1);
		logger.logEvent("fb_mobile_tutorial_completion", bundle);
	}

	/**
	 * Callback for requestFBUserInfo, given the Graph JSON object and its response.
	 */
	public interface FBUserInfoListener {
		
		public void onCompleted(JSONObject object, GraphResponse response);
	}
	
	/**
	 * Callback for requestFBUserFriendlist, given the friends array and its response.
	 */
	public interface FBUserFriendListListener {
		
		public void onCompleted(JSONArray jsonarray, GraphResponse response);
	}
	
}
