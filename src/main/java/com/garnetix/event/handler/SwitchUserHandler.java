package com.garnetix.event.handler;

/** The handler type of UserManager.requestSwitchUser, which no code calls. */
public abstract class SwitchUserHandler implements OnceEventHandler {
}
