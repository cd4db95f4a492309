/*
 * A read-only view of a logged-in account: its ids, display name, token, type, extra data and any
 * linked third-platform identity.
 */
package com.garnetix.entity;

/**
 * A logged-in Garnetix user. getToken() is the md5 of the login token.
 */
public interface User {
	String getUserId();

	String getDisplayName();

	String getToken();

	String getUserType();

	String getThirdPlatformName();

	String getThirdPlatfromUserId();

	String getExtraData();
}
