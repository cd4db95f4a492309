/*
 * Queries the server's third-party friend list for one page. It sends the page number, page size,
 * access token, third-party type and identity, and the logged-in user's id. A zero code passes the
 * response data, as JSON text, to onSuccess. Any other code passes the message UserSession maps it
 * to on to onFailed, and subclasses supply both callbacks.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.UserSession;
import com.garnetix.entity.User;

import org.json.JSONObject;

/**
 * 第三方好友列表接口请求。<br>
 */

public abstract class FriendListRequest extends BaseRequest {
    public FriendListRequest(String type, String access_token, int page, int pageSize, String tp_user_id, String tp_user_name) {
        setRequestAddress(UserSession.getBaseUrl()
                + "/api/thirdpart/friend_list");

        enableProgressDialog(false);
        addParam("type", type);
        addParam("access_token", access_token);
        addParam("page", String.valueOf(page));
        addParam("page_size", String.valueOf(pageSize));//分页每页个数
        User user = GarnetixController.getInstance().userSession.currentUser;
        // With no logged-in user the id is sent as "-1" instead of being left out.
        addParam("user_id", user == null ? "-1" : user.getUserId());
        addParam("tp_user_id", tp_user_id);
        addParam("tp_user_name", tp_user_name);
        setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                int code = result.getCode();
                JSONObject data = result.getData();
                if (code == 0) {
                    onSuccess(data.toString());
                } else {
                    onFailed(UserSession.getErrorMessage(code));
                }
            }
        });
    }

    protected abstract void onSuccess(String data);

    protected abstract void onFailed(String message);
}
