/*
 * Central logging facade: every public method turns the tag into a prefixed one and then hands the
 * message to each registered sink in turn. Each sink writes to Android's log only while the global
 * enabled flag is true. The sink array is built once in a static initialiser and holds only the
 * Android sink.
 */
package com.garnetix.utils;

import android.util.Log;

/**
 * <p>
 * A utility class provides global log printing methods.
 * </p>
 */
public final class Logger {

  /**
   * A flag represents log output is enabled or not.
   */
  public static boolean enabled = true;

  interface LogSink {

    void debug(String tag, String message);

    void info(String tag, String message);

    void warn(String tag, String message);

    void error(String tag, String message);
  }

  /**
   * Reads the shared enabled flag on every call, so switching it off or on takes effect for all
   * later messages at once.
   */
  final static class AndroidLogger implements LogSink {

    @Override
    public final void debug(String tag, String message) {
      if (enabled)
        Log.d(tag, message);
    }

    @Override
    public final void info(String tag, String message) {
      if (enabled)
        Log.i(tag, message);
    }

    @Override
    public final void warn(String tag, String message) {
      if (enabled)
        Log.w(tag, message);
    }

    @Override
    public final void error(String tag, String message) {
      if (enabled)
        Log.e(tag, message);
    }

  }

  /**
   * Every logging call walks this array in order, so each sink added here receives each message.
   */
  private static LogSink[] printers;
  static {
    printers = new LogSink[1];
    printers[0] = new AndroidLogger();
  }

  public static void logInfo(String message) {
    logInfo(null, message);
  }

  public static void logInfo(String tag, String message) {
    tag = buildTag(tag);
    for (LogSink p : printers) {
      p.info(tag, message);
    }
  }

  public static void logDebug(String tag, String message) {
    tag = buildTag(tag);
    for (LogSink p : printers) {
      p.debug(tag, message);
    }
  }

  public static void debug(String message) {
    logDebug(null, message);
  }

  public static void logError(String message) {
    logError(null, message);
  }

  public static void logWarn(String tag, String message) {
    tag = buildTag(tag);
    for (LogSink p : printers) {
      p.warn(tag, message);
    }
  }

  /**
   * Exception reports go out as warnings with the text Cause:<message> then StackInfo:<trace> on a
   * new line. Unknown Cause stands in when there is no underlying cause, and a null argument logs
   * only a fixed notice.
   */
  public static void logException(Exception e) {
    if (e != null) {
      String cause =
          e.getCause() == null ? "Unknown Cause" : e.getCause()
              .getLocalizedMessage();
      String stackInfo = Log.getStackTraceString(e);
      StringBuilder sb = new StringBuilder();
      sb.append("Cause:");
      sb.append(cause);
      sb.append("\r\nStackInfo:");
      sb.append(stackInfo);
      logWarn(null, sb.toString());
    } else {
      logWarn(null, "Null Exception");
    }

  }

  public static void logWarn(String message) {
    logWarn(null, message);
  }

  public static void logError(String tag, String message) {
    tag = buildTag(tag);
    for (LogSink p : printers) {
      p.error(tag, message);
    }
  }

  /**
   * Null or blank tags give GarnetixSDK. Any other tag is added after a hyphen, so Net becomes
   * GarnetixSDK-Net, and surrounding whitespace is kept as given.
   */
  private static String buildTag(String tag) {
    if (tag == null || tag.trim().equals("")) {
      return "GarnetixSDK";
    } else {
      StringBuilder sb = new StringBuilder();
      sb.append("GarnetixSDK");
      sb.append('-');
      sb.append(tag);
      return sb.toString();
    }
  }

}
