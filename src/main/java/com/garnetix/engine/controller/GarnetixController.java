/*
 * Sets up and holds the SDK's single controller. init checks the configured SDK version and
 * tracker names, builds the controller and registers it with GarnetixApplication, fills
 * GarnetixString from resources, then starts every ManagerLifecycle field by reflection before
 * showing the privacy dialog. Agreeing starts the permission request with the start arguments, and
 * a grant sends a background pingback and an OPEN track event. The instance also offers shared
 * helpers: main-thread posting, toasts, a progress dialog run by a small state machine, account
 * storage through the account manager, and a SQLite helper. releaseAll posts a release event,
 * releases each manager and exits the application.
 */
package com.garnetix.engine.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.garnetix.R;
import com.garnetix.config.AppConfig;
import com.garnetix.engine.GarnetixApplication;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.bridge.EventBusBridge;
import com.garnetix.engine.manager.AccountManager;
import com.garnetix.engine.manager.EventBus;
import com.garnetix.engine.manager.ManagerLifecycle;
import com.garnetix.engine.manager.impl.EventManager;
import com.garnetix.engine.manager.impl.ExceptionManagerImpl;
import com.garnetix.engine.manager.impl.InviteManagerImpl;
import com.garnetix.engine.manager.impl.LoginFlowManager;
import com.garnetix.engine.manager.impl.PreferencesUserInfoStore;
import com.garnetix.engine.manager.impl.ShareManagerImpl;
import com.garnetix.engine.manager.impl.UserManagerImpl;
import com.garnetix.engine.thirdplatform.ThirdPlatformManager;
import com.garnetix.engine.track.TrackManagerImpl;
import com.garnetix.event.PlatformReleaseEvent;
import com.garnetix.manager.ExceptionManager;
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.ShareManager;
import com.garnetix.manager.TrackManager;
import com.garnetix.network.NetworkClient;
import com.garnetix.network.PingbackRequest;
import com.garnetix.ui.origin.PrivacyDialog;
import com.garnetix.utils.Logger;
import com.garnetix.utils.GarnetixString;
import com.garnetix.utils.PermissionRequester;
import com.garnetix.utils.UserDao;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public final class GarnetixController implements PrivacyDialog.OnAgreeListener,
		PermissionRequester.PermissionCallback {
	private static String	 sdkVersionPrefix = "20180524";
	public static String					sdkVersion = sdkVersionPrefix+"00000000";
	public static boolean debugMode;
	/**
	 * 账号是否切换了
	 */
	public static boolean isSwitchUser;
	/**
	 * 显示游戏内注册按钮
	 */
	public static boolean isRegister;




	/**
	 * Returns the instance that init registered, and throws a RuntimeException if init has not run
	 * yet, so every static entry point that calls it depends on init having run first.
	 */
	public static GarnetixController getInstance() {
		if (GarnetixApplication.getGarnetixControllerInstance() == null) {
			new AppConfig();
			throw new RuntimeException("Cannot get garnetixController instance.");
		}
		return GarnetixApplication.getGarnetixControllerInstance();
	}

	public static void init(final GarnetixRunConfig config, final String[] startArgs) {
		String sdk_version = config.getSdk_version();
		// The version must be longer than eight characters, and its first eight must equal
		// sdkVersionPrefix. If the check fails, only a long toast is shown and init goes on.
		if(sdk_version==null||sdk_version.equals("")||sdk_version.length()<=8||!sdk_version.substring(0, 8).equals(sdkVersionPrefix)){
			showToastOnMainThread(config,"assets sdkverison don't  match the sdk veriosn ！");

		}
		List<ShareManager.ShareRequest.PlatformConfig> trackerList = config.getTrackerList();
		String sdk_version2 = config.getSdk_version();
		if(trackerList!=null){
			for (ShareManager.ShareRequest.PlatformConfig tracker : trackerList) {
				String trackerName = tracker.getName();
				// Characters 10 to 14 (substring(10, 15)) are parsed as an int, so the version
				// must be at least 15 characters long and those five must be digits, or parseInt
				// throws and init stops. For example, "10012" is 10011 or more and takes the first
				// branch, while "10005" takes the second. A tracker with the wrong name only
				// causes a toast.
				if(sdk_version2!=null&&!sdk_version2.equals("")&&sdk_version2.length()>14){
					int parseInt = Integer.parseInt(sdk_version2.substring(10, 15));
					if(parseInt==10001||parseInt==10009||parseInt>=10011){
						if(!trackerName.equals("Adjust")){
							showToastOnMainThread( config,"This Game only support Adjust statistics!");
						}
					}else{
						if(!trackerName.equals("AppsFlyer")){
							showToastOnMainThread( config,"This Game only support AppsFlyer statistics!");
						}
					}
				}

			}

		}
		// sdkVersion takes the configured value even when the prefix check above failed.
		sdkVersion = config.getSdk_version();
		Logger.enabled = config.isDebug();
		Log.w("", "SDK version : "+  config.getSdk_version());
		GarnetixController garnetixController = new GarnetixController(config, startArgs);
		// The instance must be registered before initManagers, which reads each manager field from
		// it, and before getInstance is used for the dialog below.
		GarnetixApplication.setGarnetixControllerInstance(garnetixController);
		loadStringResources(config.getContext());
		initManagers(config);
		new AppConfig();


		PrivacyDialog dialog = new PrivacyDialog(GarnetixController.getInstance().getActivityContext());
		// Agreeing calls back into onAgreed on this same controller.
		dialog.listener = GarnetixController.getInstance();
		dialog.show();
	}

	/**
	 * A new PermissionRequester is made on every call. Its activity is the current activity, else
	 * the pending one, else the init context cast to Activity. loginCallback.onReady is called as
	 * soon as the request has started, without waiting for the permission result, which arrives
	 * through onPermissionsGranted.
	 */
	@Override
	public final void onAgreed() {
		permissionChecker = new PermissionRequester();
		PermissionRequester checker = permissionChecker;
		String[] permissions = startArgs;
		Activity activity = GarnetixController.getInstance().activityTracker.getCurrentActivity();
		if (activity == null) {
			activity = GarnetixController.getInstance().activityTracker.getPendingActivity();
		}
		checker.activity = activity == null ? (Activity) GarnetixController.getInstance().getContext() : activity;
		checker.permissions = permissions;
		permissionChecker.callback = this;
		permissionChecker.checkAndRequest();
		if (this.loginCallback != null) {
			this.loginCallback.onReady();
		}
	}

	/**
	 * systemInfo is rebuilt here so that it reflects the granted permissions. The network and
	 * preference work then runs on a new thread, off the main thread.
	 */
	@Override
	public final void onPermissionsGranted() {
		systemInfo = new SystemInfo(runConfig);
		new Thread(new Runnable() {

			public void run() {
				Map<String, String> extra = null;
				Context context = GarnetixController.getInstance().getContext();
				SharedPreferences sharedPreferences = (context.getApplicationContext() != null ? context.getApplicationContext() : context).getSharedPreferences("GarnetixReferrer", Context.MODE_PRIVATE);
				String string = sharedPreferences.getString("Referrer", null);
				// The stored referrer is sent once: it is added as android_referrer and removed
				// with commit before the pingback, so later launches send a null extra.
				if (string != null) {
					extra = new HashMap<String, String>();
					extra.put("android_referrer", string);
					android.content.SharedPreferences.Editor edit = GarnetixController.getInstance().getContext().getSharedPreferences("GarnetixReferrer", Context.MODE_PRIVATE).edit();
					edit.remove("Referrer");
					edit.commit();
				}
				new PingbackRequest(GarnetixController.getInstance().getActivityContext(), extra, 0).send();
				GarnetixController.getInstance().trackManager.trackEvent(new com.garnetix.manager.TrackManager.EventBuilder("OPEN"));
			}
    	}).start();
	}

	/**
	 * The toast is posted to the main looper because init may be called from another thread. It
	 * uses the config's context, because no instance exists yet.
	 */
	private static void showToastOnMainThread(final GarnetixRunConfig config, final String string) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(config.getContext(), string, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * Each declared field is tested by its declared type. asSubclass throws ClassCastException for
	 * any type that is not ManagerLifecycle, and that field is skipped. If a manager throws, or
	 * its field is null, the error is logged and the loop goes on to the other managers. The order
	 * follows getDeclaredFields, which Java does not specify.
	 */
	private static void initManagers(GarnetixRunConfig config){
		for (Field field : GarnetixController.class.getDeclaredFields()) {
			field.setAccessible(true);
			Logger.logWarn("Init Manager: "+field.getType());
			boolean isManagerClass = true;
			try {
				field.getType().asSubclass(ManagerLifecycle.class);
			} catch (ClassCastException e) {
				isManagerClass = false;
			}
			if (isManagerClass) {
				try {
					Logger.logWarn("Init Manager sucess : "+field.getType());
					((ManagerLifecycle)field.get(GarnetixApplication.getGarnetixControllerInstance())).init(config);
				} catch (Exception e) {
					Logger.logWarn("Init Manager Failed : "+field.getName());
					Logger.logException(e);
				}
			}
		}
	}

	/**
	 * Does nothing before init. PlatformReleaseEvent is posted first, so subscribers receive it
	 * while the managers are still alive; each manager is then released the same reflective way as
	 * in initManagers, and the application exits last.
	 */
	public static void releaseAll(){
		if(GarnetixApplication.getGarnetixControllerInstance()!=null){
			GarnetixApplication.getGarnetixControllerInstance().eventBus.post(new PlatformReleaseEvent());
			GarnetixApplication.getGarnetixControllerInstance();
			for (Field field : GarnetixController.class.getDeclaredFields()) {
				field.setAccessible(true);
				boolean isManagerClass = true;
				try {
					field.getType().asSubclass(ManagerLifecycle.class);
				} catch (ClassCastException e) {
					isManagerClass = false;
				}
				if (isManagerClass) {
					try {
						((ManagerLifecycle)field.get(GarnetixApplication.getGarnetixControllerInstance()))
						.release();
					} catch (Exception e) {
						Logger.logWarn("Release Manager Failed : "+field.getName());
						Logger.logException(e);
					}
				}
			}
			GarnetixApplication.getInstance().exit();
		}
	}

	/**
	 * 关闭初始化时传入的 Activity
	 **/
	public final void requestExit() {
		// Each failed check only logs and returns. The SoftReference can be cleared by the garbage
		// collector, and a non-Activity context cannot be finished.
		if (contextRef == null) {
			Logger.logWarn("requestExitContext Failed , contextReference is null.");
			return;
		}
		if (contextRef.get() == null) {
			Logger.logWarn("requestExitContext Failed , context is null.");
			return;
		}
		if (!(contextRef.get() instanceof Activity)) {
			Logger.logWarn("requestExitContext Failed , context is not Activity.");
			return;
		}
		((Activity) contextRef.get()).finish();
	}

	/**
	 * Only builds state: the managers created here are not started until init calls initManagers
	 * after registering this instance. The context is held in a SoftReference, so getContext can
	 * later throw once it has been cleared.
	 */
	private GarnetixController(GarnetixRunConfig config, String[] startArgs) {
		this.startArgs = startArgs;
		runConfig = config;
		contextRef = new SoftReference<Context>(config.getContext());
		// Requests read systemInfo from the start (version check, login before the permission result).
		systemInfo = new SystemInfo(config);

		debugMode = config.isDebug();
		appId = config.getAppId();
		appKey = config.getAppKey();
		channelId = config.getChannelId();

		isSwitchUser=config.isSwitchuser();
		isRegister = config.isRegister();
		screenOrientation = config.getScreenOrientation();
		extraAttributes = config.getExtraAttributeMap();

		// locale holds only the language code, taken from the config's locale or, when that is
		// null, from the device configuration.
		locale = config.getLocale() == null ? config.getContext()
				.getResources().getConfiguration().locale.getLanguage() : config
				.getLocale().getLanguage();
		mainHandler = new Handler(Looper.getMainLooper());
		userSession = new UserSession();
		shareManager =  new ShareManagerImpl();
		inviteManager = new InviteManagerImpl();
		exceptionManager = new ExceptionManagerImpl(config.getContext());
		thirdPlatformManager = new ThirdPlatformManager();
		activityTracker = new LoginFlowManager();
		accountManager = new PreferencesUserInfoStore();
		eventBus = new EventManager();
		eventBridge = new EventBusBridge(eventBus);
		trackManager = new TrackManagerImpl();
		dbHelper = new GarnetixDatabaseHelper(getContext());
		this.userDao=new UserDao();
		density = config.getContext().getResources().getDisplayMetrics().density;
	}


	/**
	 * Finds the nested R class whose name after '$' is "string". Each public GarnetixString field
	 * then gets the resource named garnetix_ plus the field name; for example,
	 * network_loading_loading reads garnetix_network_loading_loading. A missing resource sets the
	 * field to "Unknown". If no string class is found, every lookup fails the same way and every
	 * field becomes "Unknown".
	 */
	private static void loadStringResources(final Context context) {
		final Resources	resources = context.getResources();
		Class<?>		rStringClass = null;
		try {
			Class<?>	rClass = Class.forName("com.garnetix.R");
			for (Class<?> c : rClass.getClasses()) {
				String[]	names = c.getName().split("\\$");
				if (names[1].equals("string")) {
					rStringClass = c;
					break;
				}
			}
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(
					"GarnetixPlatform Init Failed : Cannot find R class of Context : "
							+ context.getPackageName());
		}

		for (Field f : GarnetixString.class.getFields()) {
			try {
				f.set(null, resources.getString(rStringClass.getField(
						"garnetix_" + f.getName()).getInt(null)));
			} catch (Exception e) {
				Logger.logWarn("GarnetixControllter-initString",
						"Init String Failed : " + f.getName());
				try {
					f.set(null, "Unknown");
				} catch (Exception ignored) {
					// Never Happen.
				}
			}
		}
	}

	/**
	 * The dialog's context is the current activity, else the pending one, else the init context.
	 * States move from NULL (0) to SHOWING (1), then to SHOWED (2) when the dialog is shown, then
	 * to DISMISSING (3), and back to NULL on dismiss. A call made while the state is SHOWING or
	 * SHOWED is ignored, and the message is not updated.
	 */
	public final void showLoading(final String msg) {
		Context tmpContext = null;
		if (activityTracker.getCurrentActivity() == null) {
			if (activityTracker.getPendingActivity() == null) {
				tmpContext = getContext();
			} else {
				tmpContext = activityTracker.getPendingActivity();
			}
		} else {
			tmpContext = activityTracker.getCurrentActivity();
		}
		final Context context = tmpContext;
		if (progressState == PROGRESS_SHOWING
				|| progressState == PROGRESS_SHOWED) {
			return;
		}

		final String showMsg;
		if (UserSession
				.isNotBlank(msg)) {
			showMsg = msg;
		} else {
			showMsg = GarnetixString.network_loading_loading;
		}
		// Clears any dismiss request left over from an earlier show, so that a stale hide cannot
		// close this dialog.
		dismissPending = false;
		progressState = PROGRESS_SHOWING;
		postToMain(new Runnable() {
			public void run() {
				// The dialog is built once and reused until its dismiss listener clears it. The
				// show call is posted again, behind setText, as a separate main-thread task.
				if (progressDialog == null) {
					progressDialog = new Dialog(context,
							R.style.garnetix_transparent_dialog);
					progressDialog.setContentView(R.layout.garnetix_progress_dialog);
					progressText = (TextView) progressDialog
							.findViewById(R.id.progress_dialog_text);
					progressDialog.setCancelable(false);
					// Below API 8 no show listener is attached, so the state stays SHOWING and
					// hideProgressWhenReady only sets dismissPending.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
						progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
							public void onShow(DialogInterface dialog) {
								// A hide that arrived while the dialog was still appearing takes
								// effect here, right after it is shown.
								if (dismissPending) {
									dismissPending = false;
									dismissProgressDialog();
								} else {
									progressState = PROGRESS_SHOWED;
								}
							}
						});
					}
					// Resetting to NULL and dropping the dialog lets the next showLoading build a
					// new one.
					progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							progressState = PROGRESS_NULL;
							progressDialog = null;
						}
					});
				}
				progressText.setText(showMsg);
				postToMain(new Runnable() {
					public void run() {
						try {
							progressState = PROGRESS_SHOWING;
							if (progressDialog != null) {
								progressDialog.show();
							} else {
								progressState = PROGRESS_NULL;
							}
						} catch (Exception e) {
							Logger.logWarn("Show ProgressDialog throw Exception : ");
							Logger.logException(e);
							progressState = PROGRESS_NULL;
						}
					}
				});
			}
		});
	}

	/**
	 * Hides at once if the dialog is already shown, or defers the hide until the show listener
	 * runs. In the NULL and DISMISSING states it does nothing.
	 */
	public final void hideProgressWhenReady() {
		switch (progressState) {
			case PROGRESS_SHOWED:
				dismissProgressDialog();
				break;
			case PROGRESS_SHOWING:
				dismissPending = true;
				break;
		}
	}

	/**
	 * If no dialog exists, the state goes straight back to NULL. Otherwise the dismiss listener
	 * resets the state once the dialog closes.
	 */
	final void dismissProgressDialog() {
		postToMain(new Runnable() {
			public void run() {
				try {
					progressState = PROGRESS_DISMISSING;
					if (progressDialog != null) {
						progressDialog.dismiss();
					} else {
						progressState = PROGRESS_NULL;
					}
				} catch (Exception e) {
					Logger.logWarn("Dismiss ProgressDialog throw Exception : ");
					Logger.logException(e);
				}
			}
		});
	}

	public final void postToMain(Runnable run) {
		mainHandler.post(run);
	}

	public final void postToMainDelayed(Runnable run, long delay) {
		mainHandler.postDelayed(run, delay);
	}

	/**
	 * A single Toast, created with the init context on first use, is reused; its text and short
	 * duration are reset on each call, so a new message replaces the one on screen.
	 */
	public final void showToast(final String toastString) {
		postToMain(new Runnable() {
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(getContext(),
							toastString, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
				}
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setText(toastString);
				toast.show();
			}
		});

	}

	/**
	 * Writes through saveLastStage, the same call that setLoginMode uses, so whichever of the two
	 * runs last decides the stored value.
	 */
	public final void setUserName(String userName) {
		accountManager.saveLastStage(userName);
	}

	/**
	 * The token is stored through the account manager's saveEmail.
	 */
	public final void setUserToken(String token) {
		accountManager.saveEmail(token);
	}

	/**
	 * 保存账号密码
	 */
	public final void saveCredentials(String username, String password) {
		accountManager.saveTouristInfo(username,password);
	}

	public final void setRememberLogin(Boolean rememberLogin) {
		accountManager.setClickNoneLogin(rememberLogin);
	}

	/**
	 * Each value is stored in the account manager before the in-memory session is marked as logged
	 * in. For the "garnetix_guest" user type, the user id and token are also saved as the tourist
	 * pair.
	 */
	public final void saveLoginInfo(String username, String password,
			String userId, String displayName,
			String token, String userType, String loginTime) {
		accountManager.saveUsername(username);
		accountManager.savePassword(password);
		accountManager.saveLoginInfo(userId, displayName, token);
		accountManager.saveUserType(userType);
		if ("garnetix_guest".equals(userType)) {
			accountManager.saveTouristInfo(userId, token);
		}
		userSession.login(userId, displayName, token, userType, null, null, loginTime);
	}

	public final void setLoginMode(String loginMode) {
		accountManager.saveLastStage(loginMode);
	}

	/**
	 * Unlike showLoading, this does not consult the current activity: it returns the pending
	 * activity or the init context.
	 */
	public final Context getActivityContext() {
		Context ret = activityTracker.getPendingActivity();
		if (ret == null) {
			ret = getContext();
		}
		return ret;
	}

	/**
	 * Throws instead of returning null, so callers need not check for null but can fail after the
	 * context has been collected.
	 */
	public final Context getContext() {
		if (contextRef == null) {
			throw new RuntimeException("ContextReference is null.");
		}
		if (contextRef.get() == null) {
			throw new RuntimeException("Cannot get context from reference.");
		}
		return contextRef.get();
	}

	/**
	 * A new network client, which sends the SDK's requests.
	 */
	public static NetworkClient createNetworkClient() {
		return UserSession.createClient();
	}

	/**
	 * Asks the helper for a writable database on every call and keeps the latest one in the
	 * database field.
	 */
	public final SQLiteDatabase getDatabase() {
		database = this.dbHelper.getWritableDatabase();
		return database;
	}

	/**
	 * The schema is at version 1. On upgrade the table is dropped and created again, which
	 * discards every stored row.
	 */
	static final class GarnetixDatabaseHelper extends SQLiteOpenHelper {
		public GarnetixDatabaseHelper(Context context) {
			super(context, "example.db", null, 1);
		}

		public final void onCreate(SQLiteDatabase sqlitedatabase) {
			sqlitedatabase.execSQL("create table garnetix_user_table_100 (_id integer primary key,username text, password text, userid text, displayname text, logintoken text, usertype text, login_time text, issaved INTEGER)");
		}

		public final void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion) {
			sqlitedatabase.execSQL("DROP TABLE IF EXISTS garnetix_user_table_100");
			onCreate(sqlitedatabase);
		}
	}

	public String					 channelId;
	Dialog							 progressDialog;
	/**
	 * Progress dialog states used by showLoading, hideProgressWhenReady and dismissProgressDialog.
	 */
	private static final int		 PROGRESS_DISMISSING	= 3;
	private static final int		 PROGRESS_NULL			= 0;
	private static final int		 PROGRESS_SHOWED		= 2;
	private static final int		 PROGRESS_SHOWING		= 1;
	/**
	 * Static, set by the constructor and read again by onPermissionsGranted to rebuild systemInfo.
	 */
	private static GarnetixRunConfig	 runConfig;
	private SQLiteDatabase			database;
	public String					 appId;
	public String					 appKey;
	private Handler					 mainHandler;
	public EventBus					 eventBus;
	private EventBusBridge			 eventBridge;
	private SoftReference<Context>	 contextRef;
	public Map<String, String>		 extraAttributes;
	/**
	 * Set when a hide arrives during SHOWING; the show listener reads it.
	 */
	boolean							 dismissPending;
	int								 progressState			= PROGRESS_NULL;
	TextView						 progressText;
	public int						 screenOrientation;
	private Toast					 toast;
	public PermissionRequester		 permissionChecker;
	private String[]				 startArgs;
	public float					 density;
	public JSONArray				 jsonData;
	public LoginFlowManager			 activityTracker;
	public AccountManager			 accountManager;
	public TrackManager				 trackManager;
	public ExceptionManager			 exceptionManager;
	public ShareManager				 shareManager;
	public InviteManager			 inviteManager;
	public SystemInfo				 systemInfo;
	public ThirdPlatformManager		 thirdPlatformManager;
	public UserManagerImpl.ReadyCallback loginCallback;
	private GarnetixDatabaseHelper		 dbHelper;
	public UserDao 					userDao;
	public String					 locale;
	public UserSession				 userSession;
}
