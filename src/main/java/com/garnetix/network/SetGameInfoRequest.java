/*
 * Builds the request that records the logged-in user's game character name, id and server. The
 * arguments are signed straight with UserSession.buildSignedParams, so none of ParamBuilder's
 * common parameters or device information are added. The signed text is sent as the single
 * parameter "a".
 */
package com.garnetix.network;

import android.content.Context;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.UserSession;
import com.garnetix.entity.User;
import com.garnetix.manager.UserManager;
import com.garnetix.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录角色绑定信息。<br>
 *
 */
public final class SetGameInfoRequest extends ParamBuilder {
    private Context context;
    public NetworkRequest request;

    public SetGameInfoRequest(Context context, UserManager.GameUserInfo gameUserInfo) {
        this.context = context;
        User user = GarnetixController.getInstance().userSession.currentUser;
        // Without a logged-in user only an info line is logged, nothing is signed and request
        // stays null.
        if (user == null) {
            Logger.logInfo("AbstractUserManager",
                    "call bindGameUserInfo without ActiveUser.");
        } else {
            String address = UserSession.getBaseUrl() + "/api/usercenter/set_game_info";
            Map<String, String> args = new HashMap<String, String>();
            args.put("app_id", GarnetixController.getInstance().appId);
            args.put("lang", GarnetixController.getInstance().locale);
            args.put("channel_id", GarnetixController.getInstance().channelId);
            args.put("udid", GarnetixController.getInstance().systemInfo.udid);
            args.put("user_id", user.getUserId());
            args.put("game_user_name", gameUserInfo.getUsername());
            args.put("game_user_id", gameUserInfo.getUserId());
            args.put("game_server_id", gameUserInfo.getServerId());
            String data = UserSession.buildSignedParams(address, args);
            request = new NetworkRequest();
            request.setRequestAddress(address);
            request.addParam("a", data);
        }
    }

}
