/*
 * Shared static switches for the API domain, test and sandbox modes.
 */
package com.garnetix.engine.controller;

public final class AppConfig
{
  public static String domain = "garnetix.com";

  public static boolean testMode = false;

  public static Boolean sandbox = Boolean.valueOf(false);
}
