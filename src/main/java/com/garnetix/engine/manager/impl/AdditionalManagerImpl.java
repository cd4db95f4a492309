/*
 * Exposes game-side hooks that either fetch extra user data in the background or forward milestone
 * events to the shared track manager. requestAdditional registers the caller's handler on the
 * controller's event bus, then on a new thread resolves a user id and sends an
 * AdditionalUserInfoRequest whose callbacks dispatch an AdditionalEvent back on that bus. The
 * tracking methods build a TrackManager.EventBuilder with a fixed tag, usually attaching the
 * caller's parameter map through the private track helper. The level methods parse a level from
 * the map and send extra tagged events only for specific level values.
 */
package com.garnetix.engine.manager.impl;

import android.app.Activity;
import android.util.Log;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.AdditionalEvent;
import com.garnetix.event.handler.AdditionalHandler;
import com.garnetix.manager.AdditionalManager;
import com.garnetix.manager.TrackManager;
import com.garnetix.network.AdditionalUserInfoRequest;

import java.util.Map;

public class AdditionalManagerImpl implements AdditionalManager {

    @Override
    public void requestAdditional(Activity activity,
            AdditionalHandler handler) {
        // Registration happens before the thread starts, so the handler is on the bus before
        // either callback can dispatch.
        if (handler != null) {
            GarnetixController.getInstance().eventBus.register(handler);
        }
        new Thread() {

            @Override
            public final void run() {
                // The id falls back in steps: the session's current user if the controller,
                // session and user all exist, else the account manager's id, and an empty string
                // from that becomes "0"; for example, no current user and an account id of "" ends
                // as "0".
                String userId = "0";
                if (GarnetixController.getInstance() != null
                        && GarnetixController.getInstance().userSession != null
                        && GarnetixController.getInstance().userSession.currentUser != null) {
                    userId = GarnetixController.getInstance().userSession.currentUser
                            .getUserId();
                }
                if (userId.equals("0")) {
                    userId = GarnetixController.getInstance().accountManager
                            .getUserId();
                }
                if (userId.equals("")) {
                    userId = "0";
                }
                new AdditionalUserInfoRequest() {
                    @Override
                    public final void onAdditionalInfoReceived(
                            String additionalJSON) {
                        // Both callbacks use the same event bus: the received callback sends code
                        // 0 with the JSON text, and the failed callback sends code 2 with the
                        // error message.
                        GarnetixController.getInstance().eventBus
                                .dispatch(new AdditionalEvent(
                                        0,
                                        additionalJSON));
                    }

                    @Override
                    public final void onAdditionalInfoFailed(
                            final String errorMessage) {
                        GarnetixController.getInstance().eventBus
                                .dispatch(new AdditionalEvent(
                                        2,
                                        errorMessage));
                    }
                }.requestAdditionalInfo(userId);
            }
        }.start();
    }

    @Override
    public void completedTutorial(Activity activity) {
        GarnetixController.getInstance().trackManager.trackEvent(new TrackManager.EventBuilder(
                "COMPLETED_TUTORIAL"));
    }

    @Override
    public void firstPurchaseTime(Activity activity,
            Map<String, String> parameter) {
        track(parameter, "FIRST_PURCHASE_TIME");
    }

    private void track(Map<String, String> parameter, String trackTag) {
        // A null map sends nothing, so every caller that routes through here skips its event.
        if (null == parameter) {
            return;
        }

        TrackManager.EventBuilder eventBuilder = new TrackManager.EventBuilder(trackTag);
        eventBuilder.setParams(parameter);
        GarnetixController.getInstance().trackManager.trackEvent(eventBuilder);
    }

    @Override
    public void firstPurchaseUserInfo(Activity activity,
            Map<String, String> parameter) {
        track(parameter, "FIRST_PURCHASE_USERINFO");
    }

    @Override
    public void userLevelTrack(Activity activity, Map<String, String> parameter) {
        if (null == parameter) {
            return;
        }

        String levelString = parameter.get("user_level");
        if (levelString == null) {
            return;
        }

        // Integer.parseInt throws NumberFormatException for a non-numeric value, and that
        // exception reaches the caller before any event is sent.
        int level = Integer.parseInt(levelString);
        Log.e("tag", " Garnetix userLevelTrack===> " + level);
        // Every parsed level first sends user_level_tag, and then the switch may add a second
        // event with the same map; for example, "7" sends user_level_tag and USER_LEVEL_SEVEN,
        // while "4" sends only user_level_tag.
        track(parameter, "user_level_tag");
        switchUserLevelTrack(parameter, level);
    }

    private void switchUserLevelTrack(Map<String, String> parameter, int level) {
        // Only 3, 7, 10, 11 and 15 map to an extra tag; any other level falls to the default and
        // adds nothing.
        switch (level) {
            case 3:
                track(parameter, "user_level_three");
                break;
            case 7:
                track(parameter, "USER_LEVEL_SEVEN");
                break;
            case 10:
                track(parameter, "user_level_ten");
                break;
            case 11:
                track(parameter, "USER_LEVEL_ELEVEN");
                break;
            case 15:
                track(parameter, "user_level_fifteen");
                break;
            default:
                break;
        }
    }

    /**
     * Needs a numeric "command_level" entry. Only the value 8 produces an event.
     */
    @Override
    public void commandLevelTrack(Activity activity,
            Map<String, String> parameter) {
        if (null == parameter) {
            return;
        }

        String levelString = parameter.get("command_level");
        if (levelString == null) {
            return;
        }

        int level = Integer.parseInt(levelString);
        Log.e("tag", " Garnetix commandLevelTrack===> " + level);
        if (level == 8) {
            track(parameter, "COMMAND_LEVEL_EIGHT");
        }
    }

    @Override
    public void achievedLevelTrack(Activity activity,
            Map<String, String> parameter) {
        if (null == parameter) {
            return;
        }

        String levelString = parameter.get("achieved_level");
        if (levelString == null) {
            return;
        }

        int level = Integer.parseInt(levelString);
        Log.e("tag", " Garnetix achievedLevelTrack===> " + level);
        // Only a level of exactly 80 produces an event, though every level is still parsed and
        // logged.
        if (level == 80) {
            track(parameter, "ACHIEVED_LEVEL_EIGHTY");
        }
    }

    @Override
    public void completedStory(Activity activity) {
        // Like completedTutorial, this sends a bare tag with no parameter map, so it needs no null
        // check.
        GarnetixController.getInstance().trackManager.trackEvent(new TrackManager.EventBuilder(
                "completed_story_tag"));
    }

    @Override
    public void userGroupMissionTimesTrack(Activity activity, Map<String, String> parameter) {
        track(parameter, "user_group_mission_times_tag");
    }

    @Override
    public void userFirstGroupMissionTrack(Activity activity, Map<String, String> parameter) {
        track(parameter, "user_first_group_mission_tag");
    }
}
