/*
 * Reports game milestones as named tracking events and fetches extra user info on a background
 * thread, with results delivered through the controller's event bus. Calls that carry a map go
 * through track, which drops null maps. The level methods first parse a numeric field and choose
 * event names from it. The info lookup resolves a user id, then posts an AdditionalEvent with code
 * 0 and the received string on success, or code 2 and the message on failure.
 */
package com.garnetix.impl;

import android.app.Activity;
import android.util.Log;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.AdditionalEvent;
import com.garnetix.event.handler.AdditionalHandler;
import com.garnetix.manager.AdditionalManager;
import com.garnetix.manager.TrackManager;
import com.garnetix.network.AdditionalUserInfoRequest;

import java.util.Map;

/**
 * Forwards the extra tracking and lookup calls to GarnetixController. Every method reaches it through
 * GarnetixController.getInstance().
 */
public class AdditionalManagerImpl implements AdditionalManager {

    @Override
    public void requestAdditional(Activity activity, final AdditionalHandler handler) {
        // The handler is registered before the thread starts, so it is already listening when the
        // result event is posted; with a null handler the request is still sent.
        if (handler != null) {
            GarnetixController.getInstance().eventBus.register(handler);
        }
        Thread thread = new Thread() {
            @Override
            public final void run() {
                // The id comes from the current session user first, then from the account
                // manager's stored id if the session gave none, then falls back to "0" if that
                // stored id is empty. For example, no session user and a stored id of "" ends as
                // "0".
                String userId = "0";
                if (GarnetixController.getInstance() != null) {
                    if (GarnetixController.getInstance().userSession != null) {
                        if (GarnetixController.getInstance().userSession.currentUser != null) {
                            userId = GarnetixController.getInstance().userSession.currentUser.getUserId();
                        }
                    }
                }
                if (userId.equals("0")) {
                    userId = GarnetixController.getInstance().accountManager.getUserId();
                }
                if (userId.equals("")) {
                    userId = "0";
                }
                new AdditionalUserInfoRequest() {
                    @Override
                    public final void onAdditionalInfoReceived(String str) {
                        GarnetixController.getInstance().eventBus.post(new AdditionalEvent(0, str));
                    }

                    @Override
                    public final void onAdditionalInfoFailed(String str) {
                        GarnetixController.getInstance().eventBus.post(new AdditionalEvent(2, str));
                    }
                }.requestAdditionalInfo(userId);
            }
        };
        thread.start();
    }

    @Override
    public void completedTutorial(Activity activity) {
        GarnetixController.getInstance().trackManager.trackEvent(new TrackManager.EventBuilder("COMPLETED_TUTORIAL"));
    }

    @Override
    public void firstPurchaseTime(Activity activity, Map<String, String> map) {
        track(map, "FIRST_PURCHASE_TIME");
    }

    /**
     * 统一上报事件
     */
    private void track(Map<String, String> map, String eventName) {
        // A null map sends nothing at all, rather than an event without parameters.
        if (map != null) {
            TrackManager.EventBuilder eventBuilder = new TrackManager.EventBuilder(eventName);
            eventBuilder.setParams(map);
            GarnetixController.getInstance().trackManager.trackEvent(eventBuilder);
        }
    }

    @Override
    public void firstPurchaseUserInfo(Activity activity, Map<String, String> map) {
        track(map, "FIRST_PURCHASE_USERINFO");
    }

    @Override
    public void userLevelTrack(Activity activity, Map<String, String> map) {
        if (map != null) {
            // Integer.parseInt throws NumberFormatException on a non-numeric value, so such input
            // stops before any event is sent. A value of "7" sends user_level_tag and then
            // USER_LEVEL_SEVEN; "5" sends only user_level_tag.
            String levelValue = map.get("user_level");
            if (levelValue != null) {
                int level = Integer.parseInt(levelValue); // 等级
                Log.e("tag", " Acme userLevelTrack===> " + level);
                track(map, "user_level_tag");
                switchUserLevelTrack(map, level);
            }
        }
    }

    /**
     * Only levels 3, 7, 10, 11 and 15 have a milestone event, and any other level sends nothing
     * here. The same map goes with both the generic and the milestone event.
     */
    private void switchUserLevelTrack(Map<String, String> map, int level) {
        switch (level) {
            case 3:
                track(map, "user_level_three");
                break;
            case 7:
                track(map, "USER_LEVEL_SEVEN");
                break;
            case 10:
                track(map, "user_level_ten");
                break;
            case 11:
                track(map, "USER_LEVEL_ELEVEN");
                break;
            case 15:
                track(map, "user_level_fifteen");
                break;
        }
    }

    @Override
    public void commandLevelTrack(Activity activity, Map<String, String> map) {
        if (map != null) {
            // Only a value of exactly 8 is reported; a missing key or a null map is ignored.
            String levelValue = map.get("command_level");
            if (levelValue != null) {
                int level = Integer.parseInt(levelValue); // 等级
                Log.e("tag", " Acme commandLevelTrack===> " + level);
                // 等级为8时上报 COMMAND_LEVEL_EIGHT
                if (level == 8) {
                    track(map, "COMMAND_LEVEL_EIGHT");
                }
            }
        }
    }

    @Override
    public void achievedLevelTrack(Activity activity, Map<String, String> map) {
        if (map != null) {
            String levelValue = map.get("achieved_level");
            if (levelValue != null) {
                int level = Integer.parseInt(levelValue); // 等级
                Log.e("tag", " Acme achievedLevelTrack===> " + level);
                // 等级为80时上报
                if (level == 80) {
                    track(map, "ACHIEVED_LEVEL_EIGHTY");
                }
            }
        }
    }

    @Override
    public void completedStory(Activity activity) {
        // Sends a fixed event with no parameters without going through track, so no map is needed.
        GarnetixController.getInstance().trackManager.trackEvent(new TrackManager.EventBuilder("completed_story_tag"));
    }


    @Override
    public void userGroupMissionTimesTrack(Activity activity, Map<String, String> map) {
        track(map, "user_group_mission_times_tag");
    }

    @Override
    public void userFirstGroupMissionTrack(Activity activity, Map<String, String> map) {
        track(map, "user_first_group_mission_tag");
    }
}
