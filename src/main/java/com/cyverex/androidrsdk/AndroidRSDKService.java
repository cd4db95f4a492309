/*
 * Adapts the game's platform-service interface to a plugin SDK: each game request is turned into
 * calls on the user, payment, share, social, push and analytics singletons, and each SDK callback
 * is turned back into a numbered response to the game. setup must run first, because it starts the
 * plugin system and registers every listener. login, or customAction type 12, records the chosen
 * login plugin id; most later methods are guarded on that id no longer being empty or its initial
 * "0". State is shared between requests and callbacks through fields: the login plugin id, the
 * login user type, the Facebook token and email, the inviter id, the pending store item and a
 * back-press flag. Lifecycle events are forwarded to PluginWrapper.
 */
package com.cyverex.androidrsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.PlatformService;
import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.RayMetaUtil;
import com.cyverex.gameapi.util.StoreItem;
import com.peltetra.framework.GameUserInfo;
import com.peltetra.framework.PluginWrapper;
import com.peltetra.framework.SocialWrapper;
import com.peltetra.framework.java.RSDK;
import com.peltetra.framework.java.RSDKAnalytics;
import com.peltetra.framework.java.RSDKIAP;
import com.peltetra.framework.java.RSDKListener;
import com.peltetra.framework.java.RSDKParam;
import com.peltetra.framework.java.RSDKPush;
import com.peltetra.framework.java.RSDKShare;
import com.peltetra.framework.java.RSDKSocial;
import com.peltetra.framework.java.RSDKUser;
import com.peltetra.framework.java.ToolBarPlaceEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class AndroidRSDKService extends PlatformService {

    /**
     * Id of the login plugin that user calls go to. "0" marks that no login has been started;
     * exit, channel id, game-login, level-up, bind and service-center requests do nothing while it
     * is "0" or empty.
     */
    private String _currentLoginPluginId = "0";
    private String _currentPaymentPluginId;
    private String _currentSharePluginId;
    /**
     * Item of the purchase in progress; the payment listener reads it back on success to fill in
     * the order id and the analytics event.
     */
    private StoreItem _currentStoreItem;
    /**
     * Game user name from the last gameLoginCallback; purchaseEvent falls back to "GuestPlay"
     * while it is empty.
     */
    private String _userName;
    /**
     * Guards setInitsuccess so the app-boot analytics event is logged once, even though the user,
     * share and social listeners can each report code 0.
     */
    private boolean initSuccess = false;

    /**
     * Login user type from the last successful login, static and so shared across instances. "2"
     * marks a Facebook login (see getFacebookUserID and isfblogin); logout and the logout callback
     * reset it to "".
     */
    private static String userType = "";
    /**
     * Token field read from the login-success message; setUserId sends it along when userType is
     * "2".
     */
    private static String fbToken = "";
    /**
     * Filled by user-listener code 31 and read by getFbUserEmail.
     */
    private static String _fbUserGmail = "";

    private String apporderid;
    private String productid;
    private String goldnum;
    private LinearLayout myLayout;

    private String rsdkchannelid;

    private String rsdkcustom;
    /**
     * Set by social-listener code 9 when its message is "true"; onExit then skips the default exit
     * once and clears it.
     */
    private boolean onbackpressed = false;
    /**
     * Filled by social-listener code 30 and read by getInviterUserId.
     */
    private String _inviteUserId = "";

    private static boolean getPushTokenSuccess = false;

    @Override
    public String getPlatformPrefix() {
        // The prefix comes from game config, not from the SDK.
        String prefix = GameAPI.getConfigData("platformprefix");
        System.out.println("PlatformPrefix:" + prefix);
        return prefix;
    }

    /**
     * 游戏初始化，平台SDK初始化
     */
    @Override
    public void setup(Activity _parent, ActionListener listener) {
        // parent and initListener are inherited fields; initRSDK reads parent, so it must be set
        // before that call.
        parent = _parent;
        initListener = listener;

        // Starts the plugin system before the listeners are attached, then reports response 19 to
        // the game straight away, without waiting for any SDK init callback.
        initRSDK();
        setRSDKListener();

        GameAPI.outputResponse(19, null, initListener);
    }

    /**
     * 平台SDK登陆
     */
    @Override
    public String login(JSONObject data, ActionListener listener) {
        // Kept so the user listener can report the login result (response 13) to this listener
        // later.
        loginListener = listener;

        String zoneid = "";
        if (data != null && data.has("zoneid")) {
            zoneid = data.optString("zoneid");
        }

        // An explicit login_pluginid wins. Without one, the single installed user plugin is used.
        // With zero or two or more plugins a toast is shown and no login starts; for example a
        // list ["a","b"] gives size 2 and the method returns "".
        String curLoginPluginId = "";
        if (data != null && data.has("login_pluginid")) {
            curLoginPluginId = data.optString("login_pluginid");
        }

        if (curLoginPluginId.equals("")) {
            ArrayList<String> loginPluginIdList = RSDKUser.getInstance().getPluginId();
            if (loginPluginIdList.size() == 1) {
                curLoginPluginId = loginPluginIdList.get(0);
            } else {
                showTip("multi login id,but no effective login plugin id");
                Log.d("RSDK", "multi login id,but no effective login plugin id");
                return "";
            }
        }

        // Recorded before login so the asynchronous success callback queries the same plugin.
        _currentLoginPluginId = curLoginPluginId;
        RSDKUser.getInstance().login(curLoginPluginId, zoneid, "");

        // The result arrives through the user listener, never through this return value.
        return "";
    }

    /**
     * 平台SDK登出
     */
    @Override
    public String logout(JSONObject data, ActionListener listener) {
        // 如果有hideToolBar功能，则执行
        if (RSDKUser.getInstance().isFunctionSupported(_currentLoginPluginId, "hideToolBar")) {
            RSDKUser.getInstance().callFunction(_currentLoginPluginId, "hideToolBar");
        }

        // 如果有accountSwitch功能，则执行
        if (RSDKUser.getInstance().isFunctionSupported(_currentLoginPluginId, "accountSwitch")) {
            RSDKUser.getInstance().callFunction(_currentLoginPluginId, "accountSwitch");
        } else {
            RSDKUser.getInstance().callFunction(_currentLoginPluginId, "logout");
        }

        // After a Facebook login, share plugin 100105, if present, also gets accountSwitch. The
        // logout callback (code 15) repeats this step.
        if (("2").equals(userType)) {
            ArrayList<String> shareIds = RSDKShare.getInstance().getPluginId();
            System.out.println("shareIds-->" + shareIds);
            for (String id : shareIds) {
                if ("100105".equals(id)) {
                    RSDKShare.getInstance().callFunction(id, "accountSwitch");
                }
            }
        }

        userType = "";
        return "";
    }

    @Override
    public void setAlias(JSONObject data, ActionListener listener) {
        try {
            // A null data or any SDK error is only printed, so the game gets no failure signal.
            String alias = data.optString("alias");
            Log.d("RSDKPush setAlias", alias);
            RSDKPush.setAlias(alias);
        } catch (Exception e) {
            System.out.println("exception setAlias");
            e.printStackTrace();
        }
    }

    @Override
    public String purchase(StoreItem item, ActionListener listener) {
        _currentStoreItem = item;
        // Every value is passed as a string; price is turned into text by concatenation, and the
        // count is fixed at one.
        HashMap<String, String> productInfo = new HashMap<String, String>();

        productInfo.put("Product_Price", "" + item.getTotalPrice());
        productInfo.put("Product_Name", item.getName());
        productInfo.put("Server_Id", item.getZoneID());
        productInfo.put("Product_Count", "1");
        productInfo.put("Role_Id", item.getGameID());
        productInfo.put("Role_Name", item.getUserName());
        productInfo.put("Product_Id", item.getID()); // 商品ID
        productInfo.put("Product_Type", "gold");
        productInfo.put("Coin_Num", item.getGoldNum());
        productInfo.put("Pid", item.getPlatformUID());
        productInfo.put("Third_Pay", item.getThirdPay()); // 支付渠道

        productInfo.put("Currency_Type", item.getCurrency());

        // EXT carries the product id again, serialized as a JSON string inside the flat map.
        JSONObject extJSON = new JSONObject();
        try {
            extJSON.putOpt("Platform_Product_Id", item.getID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        productInfo.put("EXT", extJSON.toString());

        // Payment plugin choice follows the same rule as login: the item's own id, else the single
        // installed IAP plugin, else a toast and "".
        String payPluginId = item.getPayPluginId();
        if (payPluginId.equals("")) {
            ArrayList<String> idArrayList = RSDKIAP.getInstance().getPluginId();
            if (idArrayList.size() == 1) {
                payPluginId = idArrayList.get(0);
            } else {
                showTip("multi payment id,but no effective payment plugin id");
                Log.d("RSDK", "multi payment id,but no effective payment plugin id");
                return "";
            }
        }

        _currentPaymentPluginId = payPluginId;
        // The outcome is delivered to the IAP listener, which logs completed_pay on success.
        RSDKIAP.getInstance().payForProduct(payPluginId, productInfo);
        return "";
    }

    @Override
    public String onGamePause() {
        // Each lifecycle hook tells the plugins first and then runs the base behaviour.
        PluginWrapper.onPause();
        return super.onGamePause();
    }

    @Override
    public String onGameStop() {
        PluginWrapper.onStop();
        return super.onGameStop();
    }

    @Override
    public String onGameResume() {
        PluginWrapper.onResume();
        return super.onGameResume();
    }

    @Override
    public String onGameNewIntent(Intent intent) {
        PluginWrapper.onNewIntent(intent);
        return super.onGameNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        // Unlike the pause/resume hooks, the base result handling runs before the plugins see the
        // result.
        super.onActivityResult(requestCode, responseCode, data);
        PluginWrapper.onActivityResult(requestCode, responseCode, data);
    }

    @Override
    public void destroy() {
        System.out.print("destroy start");
        // Releases the plugin system, then lets the plugins clean up; no base-class teardown runs
        // here.
        RSDK.getInstance().release();
        PluginWrapper.onDestroy();
        System.out.print("destroy end");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        PluginWrapper.onWindowFocusChanged(hasFocus);
    }

    @Override
    public String onExit(JSONObject data, ActionListener listener) {
        System.out.println("_currentLoginPluginId:" + _currentLoginPluginId);

        // The result stays "" unless the default exit path runs.
        String result = "";

        if (!TextUtils.isEmpty(_currentLoginPluginId) && !"0".equals(_currentLoginPluginId)) {
            // A plugin with its own exit flow handles it entirely. Otherwise the default exit
            // runs, except right after social code 9 reported a back press, when it is skipped
            // once and the flag cleared. Before any login plugin is chosen nothing happens at all.
            if (RSDKUser.getInstance().isFunctionSupported(_currentLoginPluginId, "exit")) {
                RSDKUser.getInstance().callFunction(_currentLoginPluginId, "exit");
            } else {
                if (!onbackpressed) {
                    result = super.onExit(data, listener);
                } else {
                    onbackpressed = false;
                }
            }
        } else {
            System.out.println("_currentLoginPluginId is not init pluginId:" + _currentLoginPluginId);
        }
        return result;
    }

    /**
     * Back键事件，渠道支持sinaExit时交给渠道处理
     */
    @Override
    public String onExitDown(JSONObject data, ActionListener listener) {
        System.out.println("_currentLoginPluginId:" + _currentLoginPluginId);

        String result = "";

        // The back key goes to the plugin's sinaExit when supported. Otherwise the plugins are
        // told about the back press and the default handling runs. Before a login plugin is
        // chosen, neither happens.
        if (!TextUtils.isEmpty(_currentLoginPluginId) && !"0".equals(_currentLoginPluginId)) {
            if (RSDKUser.getInstance().isFunctionSupported(_currentLoginPluginId, "sinaExit")) {
                RSDKUser.getInstance().callFunction(_currentLoginPluginId, "sinaExit");
            } else {
                PluginWrapper.onBackPressed();
                result = super.onExitDown(data, listener);
            }
        } else {
            System.out.println("_currentLoginPluginId is not init pluginId:" + _currentLoginPluginId);
        }
        return result;
    }

    private void initRSDK() {
        String rsdk_appKey = "testkey";
        String rsdk_appSecret = "testsecret";
        // The private key is read from app metadata; the other values are fixed in code.
        String rsdk_privateKey = RayMetaUtil.getMetaValue(parent, "privateKey", "string");
        String rsdk_oauthLoginServer = "https://login.example/api/index.php/rsdklogin";
        RSDK.getInstance().initPluginSystem(parent, rsdk_appKey, rsdk_appSecret, rsdk_privateKey, rsdk_oauthLoginServer);
        // Debug logging is turned off for the user and IAP plugins.
        RSDKUser.getInstance().setDebugMode(false);
        RSDKIAP.getInstance().setDebugMode(false);
    }

    private void setRSDKListener() {
        // User callbacks drive login and logout results; codes not listed in the switch are only
        // logged.
        RSDKUser.getInstance().setListener(new RSDKListener() {

            @Override
            public void onCallBack(int code, String msg) {
                Log.d("RSDK", "code:" + code + "msg:" + msg);
                switch (code) {
                    case 0: { // 初始化成功
                        Log.d("RSDK", "setInitsuccess");
                        // Init success from the user plugin also starts push, so push begins only
                        // after user-plugin init.
                        setInitsuccess();
                        RSDKPush.startPush();
                        Log.d("RSDK", "RSDKPush-->startPush");

                    }
                    break;
                    case 2: { // 登录成功
                        System.out.println("-------------login success--------------");
                        // The id, prefix and user type are all read from the plugin that login
                        // recorded in _currentLoginPluginId.
                        String pid = RSDKUser.getInstance().getUserID(_currentLoginPluginId);
                        String prefix = RSDKUser.getInstance().getUserIDPrefix(_currentLoginPluginId);
                        userType = RSDKUser.getInstance().getLoginUserType(_currentLoginPluginId);
                        String _fbuserid = "";
                        // Only a Facebook-type login ("2") fetches a Facebook user id; an empty
                        // type is replaced by "4", so userType is never empty after a successful
                        // login.
                        if (("2").equals(userType)) {
                            _fbuserid = RSDKUser.getInstance().callStringFunction(_currentLoginPluginId, "getFacebookUserID");
                        } else if (("").equals(userType)) {
                            userType = "4";
                        }
                        System.out.println("send to game fbuid-->" + _fbuserid);

                        /**
                         * _fbuserid : 用于给游戏传递Facebook用户id；
                         * _fbUserGmail : 给游戏传递Facebook用户邮箱
                         * _inviteUserId : 给游戏传递getsocial邀请者的userId
                         */
                        JSONObject outputData = formatDataLoginData("", pid, "", "", "", userType, 0, prefix, _fbuserid, getFbUserEmail(), getInviterUserId());
                        // Status 0 marks success; failure and cancel below send status 1 with no
                        // data, both under response 13.
                        JSONObject result = formatCppData(0, outputData);

                        GameAPI.outputResponse(13, result, loginListener);

                        // 如果可以显示悬浮窗则执行
                        if (RSDKUser.getInstance().isFunctionSupported(_currentLoginPluginId, "showToolBar")) {
                            // The floating toolbar is shown only when the plugin supports it,
                            // pinned at the kToolBarTopBottomLeft place.
                            RSDKParam toolBarPlace = new RSDKParam(ToolBarPlaceEnum.kToolBarTopBottomLeft.getPlace());
                            RSDKUser.getInstance().callFunction(_currentLoginPluginId, "showToolBar", toolBarPlace);
                        }

                        try {
                            // The token is read after the game has already been told about the
                            // login. A message that is not JSON leaves fbToken unchanged.
                            JSONObject json = new JSONObject(msg);
                            fbToken = json.optString("token");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                    case 3: {
                        // Timeout (3) and "no need" (4) are only printed, so the login listener
                        // hears nothing for them.
                        System.out.println("-------------login time out----------------");
                    }
                    break;
                    case 4: {
                        System.out.println("-------------login no need----------------");
                    }
                    break;
                    case 5: {
                        System.out.println("-------------login failed----------------");
                        JSONObject _output = formatCppData(1, null);
                        GameAPI.outputResponse(13, _output, loginListener);
                    }
                    break;
                    case 6: {
                        System.out.println("-------------login  cancel----------------");
                        JSONObject _output = formatCppData(1, null);
                        GameAPI.outputResponse(13, _output, loginListener);
                    }
                    break;
                    case 15: { // 登出成功
                        // Logout success is pushed to the game with no listener and then clears
                        // the Facebook-specific state, like logout().
                        GameAPI.outputResponse(9013, null);

                        if (("2").equals(userType)) {
                            ArrayList<String> shareIds = RSDKShare.getInstance().getPluginId();
                            System.out.println("shareIds-->" + shareIds);
                            for (String id : shareIds) {
                                if ("100105".equals(id)) {
                                    RSDKShare.getInstance().callFunction(id, "accountSwitch");
                                }
                            }
                        }

                        userType = "";

                    }
                    break;
                    case 22: {
                        System.out.println("bindfbuserinfo--->" + msg);
                        // Account-binding results are passed through to the game unchanged.
                        GameAPI.apiResponse(22, msg);
                    }
                    break;
                    case 31: { // Facebook用户邮箱
                        _fbUserGmail = msg;
                    }
                    break;

                }
            }
        });

        // Only code 0 is handled, as payment success; every callback, success or not, ends with
        // resetPayState.
        RSDKIAP.getInstance().setListener(new RSDKListener() {

            @Override
            public void onCallBack(int code, String msg) {
                switch (code) {
                    case 0: {
                        System.out.println("------------------payment success------------------");

                        String orderid = "";
                        String platorderid = "";
                        try {
                            // The platform order id falls back to the game order id when it is
                            // blank. If msg is not JSON, no order is set on the item and the
                            // analytics event still goes out with an empty platform order id.
                            JSONObject payjsonobject = new JSONObject(msg);
                            orderid = payjsonobject.optString("game_order_id");
                            platorderid = payjsonobject.optString("platform_order_id");
                            if ("".equals(platorderid) || platorderid == null) {
                                platorderid = orderid;
                            }
                            _currentStoreItem.setOrder(orderid);
                            System.out.println("---game-order-id--->" + orderid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        purchaseEvent(_currentStoreItem, platorderid);
                    }
                    break;
                }

                // Runs after every payment callback so the IAP plugin can accept the next
                // purchase.
                RSDKIAP.getInstance().resetPayState();
            }
        });

        // Push messages must be JSON. An "action" field is added to mark the message (9502) or
        // token (9503) before forwarding, and a message that is not JSON is dropped.
        RSDKPush.getInstance().setListener(new RSDKListener() {
            @Override
            public void onCallBack(int code, String msg) {
                /*
                 * code 0: 收到推送消息 1: 收到推送token
                 */
                Log.d("RSDKPush", msg);
                try {
                    JSONObject pushMsg = new JSONObject(msg);
                    switch (code) {
                        case 0: {
                            pushMsg.put("action", "Action_ReceiveMsg");
                            GameAPI.apiResponseToGame(9502, pushMsg.toString());
                            Log.d("RSDKPush", "push back message  " + msg);
                        }
                        break;
                        case 1: {
                            getPushTokenSuccess = true;
                            pushMsg.put("action", "Action_ReceiveTocken");
                            GameAPI.apiResponseToGame(9503, pushMsg.toString());
                            Log.d("RSDKPush", "push back tocken  " + msg);
                        }
                        break;

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Share-plugin init also counts toward the single app-boot event; code 23 is forwarded
        // raw.
        RSDKShare.getInstance().setListener(new RSDKListener() {

            @Override
            public void onCallBack(int code, String msg) {
                Log.d(String.valueOf(code), msg);
                switch (code) {
                    case 0: {
                        setInitsuccess();
                    }
                    break;
                    case 23: {
                        GameAPI.apiResponse(23, msg);
                    }
                    break;
                }
            }
        });

        // Social results are forwarded as game responses. Code 9 and code 30 only update fields
        // that onExit and getInviterUserId read.
        RSDKSocial.getInstance().setListener(new RSDKListener() {

            @Override
            public void onCallBack(int code, String msg) {
                Log.d(String.valueOf(code), msg);
                switch (code) {
                    case 0: {
                        setInitsuccess();
                    }
                    break;
                    case SocialWrapper.SOCIAL_INVITE_RESULT: {
                        GameAPI.outputResponse(9017, msg);
                    }
                    break;
                    case SocialWrapper.SOCIAL_FRIENDS_INFO: {
                        GameAPI.outputResponse(26, msg);
                    }
                    break;
                    case SocialWrapper.SOCIAL_MY_INFO: {
                        GameAPI.outputResponse(29, msg);
                    }
                    break;
                    case 9: {
                        if ("true".equals(msg)) {
                            onbackpressed = true;
                        }
                    }
                    break;
                    case 30: { // getsocial邀请者的userId
                        _inviteUserId = msg;
                    }
                    break;

                }
            }
        });

    }

    /**
     * 获取邮箱
     */
    public String getFbUserEmail() {

        // Returns "" when the plugin lacks getFbUserEmail. Otherwise it asks the plugin and
        // returns the current _fbUserGmail, which user code 31 fills; it does not wait for that
        // callback.
        String result = "";

        if (!RSDKUser.getInstance().isFunctionSupported(_currentLoginPluginId, "getFbUserEmail")) {
            result = "";
        } else {
            RSDKUser.getInstance().callFunction(_currentLoginPluginId, "getFbUserEmail");
            System.out.println("getFbUserEmail.." + _fbUserGmail);
            result = _fbUserGmail;
        }
        return result;
    }

    /**
     * 获取邀请者的id信息
     */
    public String getInviterUserId() {
        String result = "";
        // The feature is switched on by the mere presence of the metadata entry, whatever its
        // value. The id returned is whatever social code 30 last stored.
        String getsocial_inviter_flag = RayMetaUtil.getMetaValue(parent, "getsocial_fbinviter_flag", "string");
        if (getsocial_inviter_flag == null) {
            result = "";
        } else {
            RSDKSocial.getInstance().callFunction("getInviterUserId");
            System.out.println("_inviterfbUserId.." + _inviteUserId);
            result = _inviteUserId;
        }

        return result;
    }

    @Override
    public String getPlatformCustomChannelId() {
        System.out.println("_currentLoginPluginId:" + _currentLoginPluginId);
        // "" is returned when no login plugin is chosen or the plugin cannot supply a channel id.
        String cid = "";
        if (!TextUtils.isEmpty(_currentLoginPluginId) && !"0".equals(_currentLoginPluginId)) {
            if (RSDKUser.getInstance().isFunctionSupported(_currentLoginPluginId, "getPlatformCustomChannelId")) {
                System.out.println("RSDKUsergetPlatformCustomChannelId");
                cid = RSDKUser.getInstance().callStringFunction(_currentLoginPluginId, "getPlatformCustomChannelId");
                System.out.println("getPlatformCustomChannelId-->" + cid);
            } else {
                System.out.println("getPlatformCustomChannelId-->return");
                cid = "";
            }
        } else {
            System.out.println("_currentLoginPluginId is not init pluginId:" + _currentLoginPluginId);
        }

        return cid;
    }

    /**
     * 游戏登录成功后的回调
     */
    @Override
    public String gameLoginCallback(JSONObject data) {
        String result = "";

        Log.d("RSDK", "gameLoginCallback start");

        System.out.println("_currentLoginPluginId:" + _currentLoginPluginId);
        // Needs a chosen login plugin and non-null data; otherwise it returns "" without calling
        // the base class.
        if (!TextUtils.isEmpty(_currentLoginPluginId) && !"0".equals(_currentLoginPluginId)) {
            if (data == null) {
                return result;
            }

            // optString gives "" for missing keys, so the isNew check below cannot meet null.
            String platformUserID = data.optString("pid");
            String roleId = data.optString("gameid");
            _userName = data.optString("username");
            String userLv = data.optString("userlv");
            String zoneID = data.optString("zoneid");
            String zoneName = data.optString("zonename");
            String isNew = data.optString("isnew");
            String backday = data.optString("backday");
            String inguide = data.optString("inguide");
            String isPayUser = data.optString("ispayuser");
            String ext = data.optString("ext");
            String regTime = data.optString("regDay");

            GameUserInfo gInfo = new GameUserInfo();
            /**
             * 平台用户ID
             */
            gInfo.platformUserID = platformUserID;
            /* 用户是否付费 */
            gInfo.isPayUser = isPayUser;
            /**
             * 游戏用户ID
             */
            gInfo.gameUserID = roleId;
            /**
             * 区服ID
             */
            gInfo.zoneID = zoneID;
            /**
             * 游戏用户名
             */
            gInfo.gameUserName = _userName;
            /**
             * 区服名
             */
            gInfo.zoneName = zoneName;
            /* 离上次登录、进入游戏多少天了 */
            gInfo.backday = backday;
            /* 新手引导 */
            gInfo.inGuide = inguide;
            /* 是否新用户 */
            gInfo.isNew = isNew;
            /* 用户等级 */
            gInfo.level = userLv;
            /**
             * 用于上传登录接口类型参数
             * 0: 登录
             * 1: 新用户登录
             */
            gInfo.logType = "0";
            // logType starts as "0", a normal login; when isnew is "1" it becomes "1" and a
            // registration event is sent first.
            gInfo.extData = ext;
            /**
             * 新用户上传注册事件
             */
            if (gInfo.isNew.equals("1")) {
                gInfo.logType = "1";
                registEvent(gInfo);
            }

            // registTime is set after registEvent, which does not read it; loginEvent sends it as
            // its timestamp.
            gInfo.registTime = regTime;

            // User info is handed to the plugin before the analytics events and the social user id
            // are sent.
            RSDKUser.setGameUserInfo(_currentLoginPluginId, gInfo);

            /**
             * 登录事件上传
             */
            loginEvent(gInfo);

            /**
             * 上传在线心跳事件
             */
            updateOlineEvent(data);

            //用于上传用户数据
            setUserId(_userName,  platformUserID, roleId);

            Log.d("RSDK", "gameLoginCallback end");

            // The base class runs only after all platform reporting is done.
            result = super.gameLoginCallback(data);
        } else {
            System.out.println("_currentLoginPluginId is not init pluginId:" + _currentLoginPluginId);
        }

        return result;
    }

    /*
     * 用于上传用户数据
     */
    private void setUserId(String userName, String userID, String roleId) {

        // Runs only when the metadata flag exists.
        String getsocial_setuserid_flag = RayMetaUtil.getMetaValue(parent, "getsocial_setuserid_flag", "string");
        if (getsocial_setuserid_flag != null) {

            Map<String, String> map = new HashMap<String, String>();
            map.put("displayname", userName);
            // The platform id falls back to the role id when it is empty.
            map.put("userid", "".equals(userID) ? roleId : userID);

            // For a Facebook login the token from the login message is added.
            if (("2").equals(userType)) {
                map.put("isfblogin", "true");
                map.put("token", fbToken);
            }

            // The parameter is the HashMap's toString form, such as {displayname=Ann, userid=42},
            // not JSON.
            RSDKParam param = new RSDKParam(map.toString());
            RSDKSocial.getInstance().callFunction("setUserId", param);
        }

    }

    /**
     * 用户升级
     */
    @Override
    public String getRayUserLvUp(JSONObject data) {
        // Same user-info build as gameLoginCallback, but with logType "2", no registration or
        // registTime, and an update event instead of a login event.
        System.out.println("_currentLoginPluginId:" + _currentLoginPluginId);
        if (!TextUtils.isEmpty(_currentLoginPluginId) && !"0".equals(_currentLoginPluginId)) {
            Log.d("RSDK", "getRayUserLvUp start");

            String platformUserID = data.optString("pid");
            String roleId = data.optString("gameid");
            String userName = data.optString("username");
            String userLv = data.optString("userlv");
            String zoneID = data.optString("zoneid");
            String zoneName = data.optString("zonename");
            String isNew = data.optString("isnew");
            String backday = data.optString("backday");
            String inguide = data.optString("inguide");
            String isPayUser = data.optString("ispayuser");
            String ext = data.optString("ext");

            GameUserInfo gInfo = new GameUserInfo();
            /**
             * 平台用户ID
             */
            gInfo.platformUserID = platformUserID;
            /* 用户是否付费 */
            gInfo.isPayUser = isPayUser;
            /**
             * 游戏用户ID
             */
            gInfo.gameUserID = roleId;
            /**
             * 区服ID
             */
            gInfo.zoneID = zoneID;
            /**
             * 游戏用户名
             */
            gInfo.gameUserName = userName;
            /**
             * 区服名
             */
            gInfo.zoneName = zoneName;
            /* 离上次登录、进入游戏多少天了 */
            gInfo.backday = backday;
            /* 新手引导 */
            gInfo.inGuide = inguide;
            /* 是否新用户 */
            gInfo.isNew = isNew;
            /* 用户等级 */
            gInfo.level = userLv;
            /**
             * 用于上传登录接口类型参数
             * 2: 用户升级
             */
            gInfo.logType = "2";

            gInfo.extData = ext;

            RSDKUser.setGameUserInfo(_currentLoginPluginId, gInfo);

            /**
             * 用户升级事件上传
             */
            updateEvent(gInfo);

            Log.d("RSDK", "getRayUserLvUp end");
        } else {
            System.out.println("_currentLoginPluginId is not init pluginId:" + _currentLoginPluginId);
        }

        return "";
    }

    @Override
    public String forceUpdateApp(JSONObject data, ActionListener listener) {

        // The game supplies the target address; ACTION_VIEW lets the system pick the app that
        // opens it.
        String updateUrl = data.optString("updateUrl"); // 跳转地址

        Uri uri = Uri.parse(updateUrl);

        Intent intent = new Intent();

        // 执行动作

        intent.setAction(Intent.ACTION_VIEW);

        intent.setData(uri);

        getCurrentActivity().startActivity(intent);
        return "";
    }

    private void showTip(final String msg) {
        // Posting to the UI thread lets callers such as login and purchase show a toast from any
        // thread.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(parent, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取FB好友数据
     */
    @Override
    public void getFriend(JSONObject data) {
        System.out.println("getFriend parms-->" + data.toString());

        // The request JSON goes to the social plugin as a string; results return through
        // SOCIAL_FRIENDS_INFO as response 26.
        RSDKParam param = new RSDKParam(data.toString());
        RSDKSocial.getInstance().callFunction("fbGetFriendsInfo", param);
    }

    /**
     * 获取FB个人信息
     */
    @Override
    public void getMyInfo(JSONObject parms) {
        System.out.println("getmyinfo parms-->" + parms.toString());

        // Results return through SOCIAL_MY_INFO as response 29.
        RSDKParam param = new RSDKParam(parms.toString());
        RSDKSocial.getInstance().callFunction("fbGetMyInfo", param);
    }

    /**
     * 平台Post分享feed
     */
    @Override
    public String postFeed(final JSONObject data, ActionListener listener) {
        // json解析data
        String curSharePluginId = "";
        // Share plugin choice mirrors login: the given id, else the single installed share plugin.
        // Given id 300008, the GetSocial activity opens instead of sharing.
        if (data != null && data.has("share_pluginid")) {
            curSharePluginId = data.optString("share_pluginid");
        }

        if (curSharePluginId.equals("")) {
            ArrayList<String> sharePluginIdList = RSDKShare.getInstance().getPluginId();
            if (sharePluginIdList.size() == 1) {
                curSharePluginId = sharePluginIdList.get(0);
            } else {
                showTip("multi share id,but no effective login plugin id");
                Log.d("RSDK", "multi share id,but no effective share plugin id");
                return "";
            }
        } else {
            if ("300008".equals(curSharePluginId)) {
                RSDKSocial.getInstance().callFunction("showGetSocialActivity");
                return "";
            }
        }

        _currentSharePluginId = curSharePluginId;
        System.out.println("postFeed Supported-->" + _currentSharePluginId);
        HashMap<String, String> map = new HashMap<String, String>();
        // The whole request is passed as one JSON string under "data".
        map.put("data", data.toString());
        RSDKShare.getInstance().share(_currentSharePluginId, map);
        return "";
    }

    /**
     * 分享补充 ：邀请好友
     */
    @Override
    public String inviteFriend(JSONObject data, ActionListener listener) {
        System.out.println("showSocialView Supported");
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("data", data.toString());
        // The invite outcome comes back through SOCIAL_INVITE_RESULT as response 9017.
        RSDKSocial.getInstance().inviteFriend(paramMap);
        return "";
    }

    @Override
    public String bindAccount(JSONObject data, ActionListener listener) {
        System.out.println("_currentLoginPluginId:" + _currentLoginPluginId);
        // Binding runs only with a chosen login plugin that supports it; either way "" is
        // returned.
        if (!TextUtils.isEmpty(_currentLoginPluginId) && !"0".equals(_currentLoginPluginId)) {
            if (RSDKUser.getInstance().isFunctionSupported(_currentLoginPluginId, "bindAccount")) {
                RSDKParam param = new RSDKParam(data.toString());
                RSDKUser.getInstance().callFunction(_currentLoginPluginId, "bindAccount", param);
            }
        } else {
            System.out.println("_currentLoginPluginId is not init pluginId:" + _currentLoginPluginId);
        }

        return "";
    }

    /**
     * 当前渠道显示客服中心与论坛
     */
    @Override
    public String contactGM(JSONObject data, ActionListener listener) {
        System.out.println("_currentLoginPluginId:" + _currentLoginPluginId);
        // With null data the service center is opened without parameters.
        if (!TextUtils.isEmpty(_currentLoginPluginId) && !"0".equals(_currentLoginPluginId)) {
            if (RSDKUser.getInstance().isFunctionSupported(_currentLoginPluginId, "serviceCenter")) {
                if (data != null) {
                    RSDKParam param = new RSDKParam(data.toString());
                    RSDKUser.getInstance().callFunction(_currentLoginPluginId, "serviceCenter", param);
                } else {
                    RSDKUser.getInstance().callFunction(_currentLoginPluginId, "serviceCenter");
                }
            }
        } else {
            System.out.println("_currentLoginPluginId is not init pluginId:" + _currentLoginPluginId);
        }
        return "";
    }

    /**
     * SDK提供自定义的接口用于实现游戏的相关功能 -- 调用facebook好友列表的接口 showFriendsList
     */
    @Override
    public String showCustomPanel(JSONObject data, ActionListener listener) {
        if (data != null) {
            System.out.println("showCustomPanel data-->" + data);
            try {
                // "parms" holds a JSON string, not an object; type "1" opens the friends list, and
                // any parse error is silently ignored.
                String type = new JSONObject(data.optString("parms")).optString("type");
                if (("1").equals(type)) {
                    RSDKSocial.getInstance().callFunction("showFriendsList");
                }

            } catch (JSONException e) {
            }
        }
        return "";
    }

    @Override
    public String onGameStart() {
        // Plugins hear about start before the base class.
        PluginWrapper.onStart();
        return super.onGameStart();
    }

    private void setInitsuccess() {
        // The first caller wins; later init callbacks do nothing.
        if (!initSuccess) {
            initSuccess = true;
            appBootEvent();
        }
    }

    private void appBootEvent() {
        // One activated_app event is logged to each analytics plugin.
        ArrayList<String> analyticsPluginIdList = RSDKAnalytics.getInstance().getPluginId();
        for (String id : analyticsPluginIdList) {
            Map<String, String> event = new HashMap<String, String>();
            event.put("success", "1");
            RSDKAnalytics.getInstance().logEvent(id, "activated_app", event);
        }
    }

    /**
     * 新手引导结束事件
     */
    @Override
    public String getRayNoviceGuideEnd() {
        // One completed_tutorial event goes to each analytics plugin before the base handling.
        ArrayList<String> analyticsPluginIdList = RSDKAnalytics.getInstance().getPluginId();
        for (String id : analyticsPluginIdList) {
            Map<String, String> event = new HashMap<String, String>();
            event.put("success", "1");
            RSDKAnalytics.getInstance().logEvent(id, "completed_tutorial", event);
        }
        return super.getRayNoviceGuideEnd();
    }

    /**
     * Called from the payment-success callback. Server name repeats the zone id, VIP level
     * defaults to "0" when blank, and balance is always "0".
     */
    public void purchaseEvent(StoreItem item, String platform_orderid) {
        ArrayList<String> analyticsPluginIdList = RSDKAnalytics.getInstance().getPluginId();
        for (String id : analyticsPluginIdList) {
            Map<String, String> event = new HashMap<String, String>();
            event.put("game_user_id", item.getGameID());
            event.put("game_user_name", TextUtils.isEmpty(_userName) ? "GuestPlay" : _userName);
            event.put("platform_user_id", item.getPlatformUID());
            event.put("level", item.getUserLv());
            event.put("vip_level", "".equals(item.getUserVIPLv()) || item.getUserVIPLv() == null ? "0" : item.getUserVIPLv());
            event.put("server_id", item.getZoneID());
            event.put("server_name", item.getZoneID());
            event.put("content_id", item.getID());
            event.put("currency", item.getCurrency());
            Log.d("currency", item.getCurrency());
            event.put("price", "" + item.getTotalPrice());
            event.put("channel", "iap");
            event.put("content_type", "Diamond");
            event.put("num_items", item.getGoldNum());
            event.put("num_transactions", "1");
            event.put("game_orderid", item.getOrder());
            event.put("platform_orderid", platform_orderid);
            event.put("balance", "0");
            RSDKAnalytics.getInstance().logEvent(id, "completed_pay", event);
        }
    }

    /**
     * Called from gameLoginCallback only when isnew is "1", before the user info reaches the
     * plugin.
     */
    public void registEvent(GameUserInfo u) {
        ArrayList<String> analyticsPluginIdList = RSDKAnalytics.getInstance().getPluginId();
        for (String id : analyticsPluginIdList) {
            Map<String, String> event = new HashMap<String, String>();
            event.put("game_user_id", u.gameUserID);
            event.put("platform_user_id", u.platformUserID);
            event.put("game_user_name", u.gameUserName);
            event.put("server_id", u.zoneID);
            event.put("server_name", u.zoneName);
            event.put("level", u.level);
            event.put("registration_method", "client");
            RSDKAnalytics.getInstance().logEvent(id, "completed_registration", event);
        }
    }

    /**
     * The timestamp field carries the registration day from gameLoginCallback; VIP level and item
     * count are fixed at "0".
     */
    private void loginEvent(GameUserInfo u) {
        ArrayList<String> analyticsPluginIdList = RSDKAnalytics.getInstance().getPluginId();
        for (String id : analyticsPluginIdList) {
            Map<String, String> event = new HashMap<String, String>();
            event.put("game_user_id", u.gameUserID);
            event.put("platform_user_id", u.platformUserID);
            event.put("game_user_name", u.gameUserName);
            event.put("level", u.level);
            event.put("server_id", u.zoneID);
            event.put("server_name", u.zoneName);
            event.put("vip_level", "0");
            event.put("num_items", "0");
            event.put("channel", GameAPI.getPlatformName());
            event.put("timestamp", u.registTime);
            RSDKAnalytics.getInstance().logEvent(id, "completed_login", event);
        }
    }

    /**
     * Sent after each level-up report, using the level from that request.
     */
    private void updateEvent(GameUserInfo u) {
        ArrayList<String> analyticsPluginIdList = RSDKAnalytics.getInstance().getPluginId();
        for (String id : analyticsPluginIdList) {
            Map<String, String> event = new HashMap<String, String>();
            event.put("game_user_id", u.gameUserID);
            event.put("platform_user_id", u.platformUserID);
            event.put("game_user_name", u.gameUserName);
            event.put("level", u.level);
            event.put("server_id", u.zoneID);
            event.put("server_name", u.zoneName);
            event.put("vip_level", "0");
            RSDKAnalytics.getInstance().logEvent(id, "user_update", event);
        }
    }

    @Override
    public String customAction(JSONObject data, ActionListener listener) {

        // A null data throws here, outside the try, so it is not caught.
        Log.d("CustomActionData", data.toString());

        try {

            String type = "";
            String str = "";

            // "parms" must be a JSON object here, unlike showCustomPanel; a missing one throws, is
            // caught, and gives "".
            JSONObject parmsJson = data.getJSONObject("parms");
            if (parmsJson.has("type")) {
                type = parmsJson.getString("type");
            }
            Log.d("CustomActionDatatype!!!!!!!!!!", type);
            // Types 1 and 2 return the plugin's string result when supported, or "" when not.
            // Neither checks whether a login plugin was chosen.
            if (("1").equals(type)) {

                if (!RSDKUser.getInstance().isFunctionSupported(_currentLoginPluginId, "customAction")) {
                    return "";
                }

                //選單 type 1
                str = RSDKUser.getInstance().callStringFunction(_currentLoginPluginId, "customAction");

            } else if (("2").equals(type)) {

                if (!RSDKUser.getInstance().isFunctionSupported(_currentLoginPluginId, "showUserMannger")) {
                    return "";
                }

                //账号管理-- 選單 type 2
                str = RSDKUser.getInstance().callStringFunction(_currentLoginPluginId, "showUserMannger");

            } else if (("10").equals(type)) {
                // Types 10 and 11 log analytics events from the same parms.
                tutorialStepEvent(parmsJson);
            } else if (("11").equals(type)) {
                updateOlineEvent(parmsJson);
            } else if (("12").equals(type)) {
                Log.d("CustomActionData", "type=12,data:" + data.toString());
                String zoneid = "";
                if (parmsJson != null && parmsJson.has("zoneid")) {
                    zoneid = parmsJson.optString("zoneid");
                }

                String curLoginPluginId = "";
                if (parmsJson != null && parmsJson.has("login_pluginid")) {
                    curLoginPluginId = parmsJson.optString("login_pluginid");
                }

                // Type 12 logs in with an explicit plugin id only; unlike login, there is no
                // single-plugin fallback.
                if (TextUtils.isEmpty(curLoginPluginId)) {
                    Log.e("AndroidRSDKService", "curLoginPluginId == null");
                    return "";
                }

                _currentLoginPluginId = curLoginPluginId;
                RSDKUser.getInstance().login(curLoginPluginId, zoneid, "");
                return "";

            } else {
                Log.w("AndroidRSDKService", "Todo data:" + parmsJson);
                String pluginid = parmsJson.getString("pluginid");
                String todo = parmsJson.getString("todo");
                Log.w("AndroidRSDKService", "Todo data pluginid:" + pluginid + ";todo:" + todo);
                if (!TextUtils.isEmpty(pluginid)) {
                    // showFAQs goes to the share plugin without a support check. Other functions
                    // go to the user plugin named in the request, or the current login plugin when
                    // none is named, and only if supported.
                    if("showFAQs".equals(todo)) {
                        RSDKShare.getInstance().callFunction(pluginid, todo);
                    }else if (RSDKUser.getInstance().isFunctionSupported(pluginid, todo)) {
                        RSDKParam param = new RSDKParam(parmsJson.toString());
                        RSDKUser.getInstance().callFunction(pluginid, todo, param);
                    }
                } else {
                    if (RSDKUser.getInstance().isFunctionSupported(_currentLoginPluginId, todo)) {
                        RSDKParam param = new RSDKParam(parmsJson.toString());
                        RSDKUser.getInstance().callFunction(_currentLoginPluginId, todo, param);
                    }
                }

            }

            // Only types 1 and 2 can give a non-empty result; a null from the plugin becomes "".
            return str != null ? str : "";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void updateOlineEvent(JSONObject data) {
        // Called from gameLoginCallback with the login data and from customAction type 11.
        Log.d("RSDK", "updateOlineEvent(" + data.toString() + ") invoked!");
        // One map is built and reused for every analytics plugin; the channel is the platform
        // name.
        Map<String, String> events = new HashMap<String, String>();
        events.put("game_user_id", data.optString("gameid"));
        events.put("channel", GameAPI.getPlatformName());
        events.put("server_id", data.optString("zoneid"));

        ArrayList<String> analyticsPluginIdList = RSDKAnalytics.getInstance().getPluginId();
        for (int i = 0; i < analyticsPluginIdList.size(); i ++) {
            RSDKAnalytics.getInstance().logEvent(analyticsPluginIdList.get(i), "heartbeat", events);
        }
    }

    public void tutorialStepEvent(JSONObject data) {
        Log.d("RSDK", "tutorialStepEvent(" + data.toString() + ") invoked!");
        // Unlike the heartbeat, the channel comes from the request, and the step number is sent as
        // num_items.
        Map<String, String> events = new HashMap<String, String>();
        events.put("game_user_id", data.optString("gameid"));
        events.put("channel", data.optString("channel"));
        events.put("server_id", data.optString("zoneid"));
        events.put("num_items", data.optString("tutorialstep"));

        ArrayList<String> analyticsPluginIdList = RSDKAnalytics.getInstance().getPluginId();
        for (int i = 0; i < analyticsPluginIdList.size(); i ++) {
            RSDKAnalytics.getInstance().logEvent(analyticsPluginIdList.get(i), "tutorial_step", events);
        }
    }

}
