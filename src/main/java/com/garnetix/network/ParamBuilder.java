/*
 * Adds common parameters to a request's map and returns the signed data from
 * UserSession.buildSignedParams. sdk_version, user_id, app_lang, channel_id and timestamp are
 * added only when the caller has not set them. Device information is merged over the map and
 * replaces keys of the same name.
 */
package com.garnetix.network;

import com.garnetix.config.AppConfig;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.UserSession;
import com.garnetix.entity.User;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数构建。<br>
 * 补充公共参数并生成签名后的请求数据。
 */
public abstract class ParamBuilder {
    // 传入的map会被直接修改
    protected final String buildRequestData(String address, Map<String, String> map, boolean isMinAppCall) {
        new AppConfig();
        if (map == null) {

            // With a null map a new one is used, so the caller sees none of the added keys.
            map = new HashMap<String, String>();
        }
        User activeUser = GarnetixController.getInstance().userSession.currentUser;
        if (!map.containsKey("sdk_version")) {
            map.put("sdk_version", GarnetixController.sdkVersion);
        }
        if (!map.containsKey("user_id")) {
            map.put("user_id",
                    activeUser == null ? "" : activeUser.getUserId());
        }
        if (!map.containsKey("app_lang"))
            map.put("app_lang", GarnetixController.getInstance().locale); // 语言
        if (!map.containsKey("channel_id"))
            map.put("channel_id", GarnetixController.getInstance().channelId); // 渠道号
        if (!map.containsKey("timestamp"))
            map.put("timestamp", currentTimestamp());

        // A min-app call sends the full device information, any other call the short set.
        if (isMinAppCall)
            map.putAll(GarnetixController.getInstance().systemInfo
                    .getTotalSystemInfo()); // 手机系统信息
        else
            map.putAll(GarnetixController.getInstance().systemInfo
                    .getSimpleSystemInfo()); // 手机系统信息

        return UserSession.buildSignedParams(address, map);
    }

    /**
     * 获取系统的时间戳，秒为单位。
     *
     * @return 时间戳字符串。
     */
    private static String currentTimestamp() {
        // Milliseconds divided by 1000 with integer division, e.g. 12,345 ms gives "12".
        return System.currentTimeMillis() / 1000 + "";
    }

}
