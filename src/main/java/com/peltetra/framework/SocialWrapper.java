/*
 * Defines the social result codes and forwards every social result to the single RSDKSocial
 * listener.
 */
package com.peltetra.framework;

import com.peltetra.framework.java.RSDKSocial;

/**
 * The social plugins' side of the framework: results to the RSDKSocial listener.
 */
public class SocialWrapper {

    /**
     * FacebookWrapper reports its results with these three codes.
     */
    public static final int SOCIAL_INVITE_RESULT = 24;
    public static final int SOCIAL_FRIENDS_INFO = 26;
    public static final int SOCIAL_MY_INFO = 29;

    public static void onSocialResult(InterfaceSocial plugin, int code, String msg) {
        RSDKSocial.getInstance().onResult(code, msg);
    }
}
