/*
 * Declares LoginContext, a final class with no members.
 */
package com.garnetix.core;

public final class LoginContext {
}
