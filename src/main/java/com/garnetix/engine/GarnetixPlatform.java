/*
 * Entry point of the SDK: the static init reads a run config from XML, initializes
 * GarnetixController, then stores either the default platform or a proxy subclass loaded by name
 * in GarnetixApplication.garnetixPlatformInstance, where getInstance finds it. Construction fills
 * the user, additional, payment and toolbar managers, while the exception, share, invite and track
 * getters read the controller on each call. The default platform then either reports SUCCESS on a
 * new thread or runs a version check whose outcomes post dialogs to the main thread that lead to a
 * download or to exit. Lifecycle, activity-result and permission callbacks are forwarded to the
 * controller's event bus and permission requester, so init must finish before they are called.
 */
package com.garnetix.engine;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.manager.impl.AdditionalManagerImpl;
import com.garnetix.engine.manager.impl.GarnetixPaymentManagerImpl;
import com.garnetix.engine.manager.impl.ToolBarManagerImpl;
import com.garnetix.engine.manager.impl.UserManagerImpl;
import com.garnetix.engine.thirdplatform.BaseThirdPlatform;
import com.garnetix.event.exevent.ActivityResultEvent;
import com.garnetix.event.exevent.ActivityStartEvent;
import com.garnetix.event.exevent.ActivityStopEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.manager.AdditionalManager;
import com.garnetix.manager.ExceptionManager;
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.PaymentManager;
import com.garnetix.manager.ShareManager;
import com.garnetix.manager.ToolBarManager;
import com.garnetix.manager.TrackManager;
import com.garnetix.manager.UserManager;
import com.garnetix.network.CheckVersionRequest;
import com.garnetix.service.DownloadService;
import com.garnetix.utils.Logger;
import com.garnetix.utils.NotProguard;
import com.garnetix.utils.PermissionRequester;
import com.garnetix.utils.PermissionRequester.ExitAppClickListener;
import com.garnetix.utils.PermissionRequester.OpenAppSettingsClickListener;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * SDK entry point. The single instance lives in GarnetixApplication.garnetixPlatformInstance and is
 * either this class or a proxy subclass chosen by the extraSDK attribute.
 */
public class GarnetixPlatform implements NotProguard {

	/**
	 * GarnetixController must already be initialized, since createManager() reads its extraAttributes
	 * and its context.
	 */
	protected GarnetixPlatform(GarnetixRunConfig config, PlatformInitCompleteCallback callback){
		// Read later by checkVersion and by the version-check handlers, each of which skips
		// reporting when it is null.
		this.callback = callback;
		// Init all InGame Manager
		createManager();
	}
	
	/**
	 * Result codes passed to onPlatformInitComplete: zero for success, negative values for
	 * failures.
	 */
	public interface PlatformInitCompleteCallback extends NotProguard {
		int SUCCESS = 0 ;
		int NETWORK_FAILED = -1 ;
		int INIT_FAILED = -2;
		int WRONG_CONFIG = -3 ;
		
		void onPlatformInitComplete(int retCode);
	}

	public static GarnetixPlatform getInstance() {
		// Stays null, and this keeps throwing, if the proxy path of init fails before any instance
		// was stored.
		if (GarnetixApplication.garnetixPlatformInstance == null) {
			throw new RuntimeException("GarnetixPlatform has not init.");
		}
		return GarnetixApplication.garnetixPlatformInstance;
	}
	
	/**
	 * The controller is initialized first because the platform constructor reads it. An extraSDK
	 * that is null, blank or "Garnetix" in any case selects the default platform. "Foo" loads
	 * com.garnetix.engine.sdkproxy.FooPlatformProxy through its (GarnetixRunConfig,
	 * PlatformInitCompleteCallback) constructor.
	 */
	private static void init(GarnetixRunConfig config, String[] args, PlatformInitCompleteCallback callback) {
		// First, Try to init GarnetixEngine
		GarnetixController.init(config, args);
		// Then Try to get the extra SDK name
		String extraSDKName = config.getExtraAttribute("extraSDK");
		// Use Extra SDK
		if(extraSDKName != null && !extraSDKName.trim().equals("") && !extraSDKName.equalsIgnoreCase("Garnetix")){
			try {
				Class<?> cls = Class.forName("com.garnetix.engine.sdkproxy."+ extraSDKName + "PlatformProxy");
				Constructor<?> constructor = cls.getConstructor(GarnetixRunConfig.class, PlatformInitCompleteCallback.class);
				GarnetixApplication.garnetixPlatformInstance = (GarnetixPlatform) constructor.newInstance(config , callback);
			} catch (Exception e) {
				Logger.logWarn("GarnetixPlatform", "Init SDK Failed : " + extraSDKName);
				Logger.logException(e);
				callback.onPlatformInitComplete(PlatformInitCompleteCallback.INIT_FAILED);
			}
		// Use Garnetix Platform(default)
		}else{
			// Unlike the proxy path, an exception from the constructor, such as an unloadable
			// billing module, propagates out of init and nothing is stored.
			GarnetixApplication.garnetixPlatformInstance = new GarnetixPlatform(config,callback);
			// Check version after new instance of GarnetixPlaform
			GarnetixApplication.garnetixPlatformInstance.checkVersion(config.enableCheckVersion());
		}
	}

	public static void init(Context context , String[] args , PlatformInitCompleteCallback callback) {
		// The context must be an Activity or the cast throws; it is recorded so
		// GarnetixApplication.exit can finish it, which also needs the Application's onCreate to
		// have run.
		GarnetixApplication.getInstance().addActivity((Activity)context) ;
		GarnetixRunConfig config = GarnetixRunConfig.initFromXML(context);
		init(config,args,callback);
	}
	
	public static void release() {
		GarnetixController.releaseAll();
	}
	

	/**
	 *
	 * Activity lifecycle event
	 *
	 */

	public void onActivityResume() {
		GarnetixApplication.getGarnetixControllerInstance();
	}

	public void onActivityStart() {
		// Each call posts a fresh event on the controller's bus, reaching whatever handlers were
		// added through registerEventHandler.
		GarnetixController.getInstance().eventBus.post(new ActivityStartEvent());
	}

	public void onActivityStop() {
		GarnetixController.getInstance().eventBus.post(new ActivityStopEvent());
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result event goes to the bus for every request code; only 9998 gets the extra
		// permission handling below.
		GarnetixController.getInstance().eventBus.post(new ActivityResultEvent(requestCode, resultCode, data));
		//onActivityResult请求权限回调
		GarnetixController garnetixController = GarnetixController.getInstance();
		if (null != garnetixController.permissionChecker){
			switch (requestCode){
				// For 9998 the permission dialog, if one is stored, is dismissed and the whole
				// permission check runs again.
				case 9998:
					Log.e("tag","onActivityResult ! "+resultCode);
					if (null != garnetixController.permissionChecker.dialog){
						garnetixController.permissionChecker.dialog.dismiss();
					}
					garnetixController.permissionChecker.checkAndRequest();
					break;
			}
		}
	}


	
	/**
	 * 
	 * Event Handler register
	 * 
	 */
	
	public void registerEventHandler(EventHandler eventHandler){
		GarnetixController.getInstance().eventBus.register(eventHandler);
	}
	
	public void unRegisterEventHandler(EventHandler eventHandler){
		GarnetixController.getInstance().eventBus.unregister(eventHandler);
	}
	
	/**
	 * 
	 * Getter for Manager
	 * 
	 */
	protected UserManager userManager;
	/**
	 * Owned by this object, filled by createManager during construction and returned unchanged by
	 * their getters; they are protected, so subclasses can replace them.
	 */
	protected ToolBarManager toolbarManager;
	protected AdditionalManager additionalManager;
	protected PaymentManager paymentManager;
	/**
	 * 玩家账号登陆，注销接口管理器
	 */
	public UserManager getUserManager() {
		return userManager;
	}

	/**
	 * 错误提交管理器
	 */
	public ExceptionManager getExceptionManager() {
		return GarnetixController.getInstance().exceptionManager;
	}

	/**
	 * 分享管理器
	 */
	public ShareManager getShareManager() {
		return GarnetixController.getInstance().shareManager;
	}

	/**
	 * 邀请管理器
	 */
	public InviteManager getInviteManager() {
		return GarnetixController.getInstance().inviteManager;
	}

	/**
	 * 支付管理器
	 */
	public PaymentManager getPaymentManager() {
		return paymentManager;
	}

	/**
	 * 调整工具栏管理器
	 */
	public ToolBarManager getToolbarManager() {
		return toolbarManager;
	}

	/**
	 * 附加功能管理器
	 */
	public AdditionalManager getAdditionalManager() {
		return additionalManager;
	}


	/**
	 * 跟踪器
	 */
	public TrackManager getTrackManager() {
		return GarnetixController.getInstance().trackManager;
	}


	/**
	 * 跟踪玩家完成某个关卡
	 */
	public void trackLevelFinished(Context context , String level) {
		// Both tracking methods hand off to the third-party platform registered under the name
		// "Facebook"; a null lookup result makes the call throw NullPointerException.
		BaseThirdPlatform phandler = (BaseThirdPlatform) GarnetixController.getInstance().thirdPlatformManager
				.getThirdPlatformByName("Facebook");
		phandler.trackLevelFinished(context, level);
	}

	/**
	 * 跟踪玩家完成Tutorial
	 */
	public void trackCompletedTutorial(Context context) {
		BaseThirdPlatform phandler = (BaseThirdPlatform) GarnetixController.getInstance().thirdPlatformManager
				.getThirdPlatformByName("Facebook");
		phandler.trackCompletedTutorial(context);
	}

	
	/**
	 * 
	 * Create and Init All Managers
	 * 
	 */
	protected void createManager() {
		
		//Init UserManager
		userManager = new UserManagerImpl();
        
		//Init AdditionalManager
        additionalManager = new AdditionalManagerImpl();
        
        //Init PaymentManager
        String billingModule = GarnetixController.getInstance().extraAttributes.get("billingModule");
        // An empty or "garnetix" billingModule selects the default manager. "Foo" loads
        // com.garnetix.engine.billing.FooPaymentManagerImpl through its no-argument constructor.
        if(TextUtils.isEmpty(billingModule) || billingModule.equalsIgnoreCase("garnetix") ){
        	paymentManager = new GarnetixPaymentManagerImpl() ;
        }else{
        	try {
        		// The named class must be on the class path, implement PaymentManager and have an
        		// accessible no-argument constructor.
        		Class<?> paymentCls = Class.forName("com.garnetix.engine.billing." + billingModule + "PaymentManagerImpl") ;
        		paymentManager = (PaymentManager) paymentCls.newInstance() ;
			} catch (Exception e) {
				Logger.logException(e);
				// If this runs inside a constructor invoked reflectively by init, init's catch
				// turns it into INIT_FAILED; from the default path it escapes init.
				throw new RuntimeException("Cannot init BillingModule : " + billingModule) ;
			}
        }
        
        toolbarManager = new ToolBarManagerImpl(GarnetixController.getInstance().getContext());
	}

	/**
	 * 
	 * Check version
	 * 
	 */
	protected PlatformInitCompleteCallback callback;

	protected void checkVersion(boolean check)
	{
		// With checking off, SUCCESS is still delivered on a separate thread, so on either branch
		// the callback never runs inside init's own call stack.
		if ( check) {
			// Resources are taken once here and carried through the handler chain for every dialog
			// string.
			final Resources resources = GarnetixController.getInstance().getContext().getResources();
			new VersionCheckThread(this, resources).start();
		}else {
			Thread t = new Thread() {
				@Override
				public void run() {
					if(callback != null) {
						callback.onPlatformInitComplete(PlatformInitCompleteCallback.SUCCESS);
					}
				}
			};
			t.start();
		}
	}

	/**
	 * 权限请求回调
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
     */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionRequester permissionChecker = GarnetixController.getInstance().permissionChecker;
		// Code 9999 walks the results in order: each grant is counted, and the first denial
		// triggers either a new request or the settings dialog and ends the loop. With permissions
		// [A, B] and results [GRANTED, GRANTED], the count reaches 2 on B and onPermissionsGranted
		// fires; with [GRANTED, DENIED] the loop stops at B without firing it. An empty array
		// never fires it.
		switch (requestCode){
			//1、请求权限结果
			case 9999:
				if (permissions != null){
					List<String> grantedPermission = new ArrayList<String>();
					List<String> deniedPermission = new ArrayList<String>();
					for (int i=0 , l=permissions.length ; i < l ; i++){
						String permission = permissions[i];
						if(grantResults[i] == PackageManager.PERMISSION_DENIED){
							deniedPermission.add(permission);
							// True when the user denied without choosing not to be asked again, so
							// the request is simply repeated; false leads to a dialog that cannot
							// be cancelled and offers settings or exit.
							if (ActivityCompat.shouldShowRequestPermissionRationale(permissionChecker.activity,permissions[i])){
								permissionChecker.checkAndRequest();
							}else {
								AlertDialog.Builder builder = new AlertDialog.Builder(permissionChecker.activity);
								String string = permissionChecker.activity.getResources().getString(R.string.permission_content);
								String packageName = permissionChecker.activity.getPackageName();
								// The app_name string of the activity's own package replaces every
								// literal "appname" in the message; if no such resource exists,
								// getIdentifier returns 0 and getString throws
								// Resources.NotFoundException.
								int appname = permissionChecker.activity.getResources().getIdentifier("app_name", "string", packageName);
								String appName = permissionChecker.activity.getResources().getString(appname);
								String content = string.replace("appname", appName);
								builder.setMessage(content)
										.setCancelable(false)
										.setPositiveButton(R.string.setting, new OpenAppSettingsClickListener(permissionChecker))
										.setNegativeButton(R.string.cancel, new ExitAppClickListener(permissionChecker));
								// Kept on the requester so a later 9998 activity result can
								// dismiss it.
								permissionChecker.dialog = builder.show();
							}
							Log.e("tag","requestPermissionsResult:  PERMISSION_DENIED "+permission);
							// One re-request or dialog covers every denied permission of this result.
							break;
						}else if (grantResults[i]==PackageManager.PERMISSION_GRANTED){
							grantedPermission.add(permission);
							// Because a denial breaks out of the loop, this equality holds only
							// when every permission in the result was granted.
							if (grantedPermission.size() == permissions.length){
								if (null!=permissionChecker.callback){
									permissionChecker.callback.onPermissionsGranted();
								}
							}
						}
					}
				}
				break;
		}
	}

	/**
	 * Runs the version request off the caller's thread; it holds the platform and resources so the
	 * handlers below reach them as parent.parent.
	 */
	private static final class VersionCheckThread extends Thread {
		final GarnetixPlatform parent;
		final Resources resources;

		VersionCheckThread(GarnetixPlatform owner, Resources appResources) {
			parent = owner;
			resources = appResources;
		}

		@Override
		public final void run() {
			// The handler's three overrides receive the outcome; the two that show dialogs post
			// them to the main thread with postToMain.
			new VersionCheckResultHandler(this).connect();
		}
	}

	private static final class VersionCheckResultHandler extends CheckVersionRequest {
		final VersionCheckThread parent;

		VersionCheckResultHandler(VersionCheckThread owner) {
			super();
			parent = owner;
		}

		@Override
		public final void onUpdateFound(JSONObject newVersionInfo) {
			Logger.logWarn("onNewVersion : " + newVersionInfo);
			GarnetixController.getInstance()
					.postToMain(new UpdateDialogShower(this, newVersionInfo));
		}

		@Override
		public final void onNoUpdate() {
			Logger.logInfo("onLastestVersion");
			// Only a check that finds no update reports to the callback; the update and failure
			// branches end in dialogs that exit instead.
			if(parent.parent.callback != null) {
				parent.parent.callback.onPlatformInitComplete(GarnetixPlatform.PlatformInitCompleteCallback.SUCCESS);
			}
		}
		@Override
		public final void onCheckFailed(int errCode) {
			Logger.logInfo("onCheckVersionFailed : " + errCode);
			GarnetixController controller = GarnetixController.getInstance();
			// Every error code gets the same dialog; the code itself is only logged.
			controller.postToMain(new CheckFailedDialogShower(this));
		}
	}

	private static final class UpdateDialogShower implements Runnable {
		private VersionCheckResultHandler parent;
		final JSONObject newVersionInfo ;

		UpdateDialogShower(VersionCheckResultHandler owner, JSONObject versionInfo) {
			parent = owner;
			newVersionInfo = versionInfo ;

		}

		@Override
		public final void run() {
			// Runs on the main thread by way of postToMain; the dialog is cancelable by default,
			// and cancelling it with back calls neither listener, so neither a download nor an
			// exit happens.
			new android.app.AlertDialog.Builder(GarnetixController.getInstance().getContext())
					.setTitle(parent.parent.resources.getString(R.string.garnetix_checkverison_check_tittle))
					.setMessage(parent.parent.resources.getString(R.string.garnetix_checkverison_check_message))
					.setPositiveButton(parent.parent.resources.getString(R.string.garnetix_checkverison_check_update),
							new UpdateAcceptedListener(this))
					.setNegativeButton(parent.parent.resources.getString(R.string.garnetix_checkverison_check_cancle),
							new UpdateDeclinedListener(this)).create().show();
		}
	}

	private static final class UpdateDeclinedListener implements DialogInterface.OnClickListener {
		private UpdateDialogShower parent;

		UpdateDeclinedListener(UpdateDialogShower owner) {
			parent = owner;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			// Declining the update exits the app, so continuing on the old version is not offered.
			GarnetixController.getInstance().requestExit();
		}
	}

	private static final class UpdateAcceptedListener implements DialogInterface.OnClickListener {
		private UpdateDialogShower parent;

		UpdateAcceptedListener(UpdateDialogShower owner) {
			parent = owner;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			final Context maincontext = GarnetixController.getInstance().getContext();
			Intent intent = new Intent(maincontext, DownloadService.class);
			// optString returns an empty string for a missing key, so absent fields become empty
			// extras instead of throwing.
			intent.putExtra("download_url", parent.newVersionInfo.optString("download_url"));
			intent.putExtra("size", parent.newVersionInfo.optString("size"));
			intent.putExtra("version_name", parent.newVersionInfo.optString("version_name"));
			intent.putExtra("version_code", parent.newVersionInfo.optString("version_code"));
			intent.putExtra("description", parent.newVersionInfo.optString("description"));

			maincontext.startService(intent);
			GarnetixController.getInstance().requestExit();
		}
	}

	private static final class CheckFailedDialogShower implements Runnable {
		private VersionCheckResultHandler parent;

		CheckFailedDialogShower(VersionCheckResultHandler owner) {
			parent = owner;
		}

		@Override
		public final void run() {
			// The failure dialog offers one button, whose listener requests exit; like the update
			// dialog, it can still be cancelled with back.
			new android.app.AlertDialog.Builder(GarnetixController.getInstance().getContext())
					.setTitle(parent.parent.resources.getString(R.string.garnetix_checkverison_check_tittle))
					.setMessage(parent.parent.resources.getString(R.string.garnetix_checkverison_faile_mesage))
					.setPositiveButton(parent.parent.resources.getString(R.string.garnetix_checkverison_check_ok),
							new CheckFailedExitListener(this)).create().show();
		}
	}

	private static final class CheckFailedExitListener implements DialogInterface.OnClickListener {
		private CheckFailedDialogShower parent;

		CheckFailedExitListener(CheckFailedDialogShower owner) {
			parent = owner;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			GarnetixController.getInstance().requestExit();
		}
	}
}
