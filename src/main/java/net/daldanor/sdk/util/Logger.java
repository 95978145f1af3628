/*
 * Puts android.util.Log behind one static switch shared by the whole process. enable sets the
 * switch, and each level method passes tag, message and any throwable to the matching Log call.
 */
package net.daldanor.sdk.util;

import android.util.Log;

/**
 * Every method checks the flag first, so nothing reaches logcat until enable(true) has run.
 */
public final class Logger {
  private static boolean enabled = false;

  /**
   * Prints to standard error through the exception itself, not through Log with a tag.
   */
  private static void printStackTrace(Exception e) {
    if (enabled) e.printStackTrace();
  }
  
  public static void verbose(String tag, String msg) {
    if (enabled) Log.v(tag, msg);
  }

  /**
   * Applies to every later call at every level; there is no per-tag or per-level switch.
   */
  public static void enable(boolean enable) {
    enabled = enable;
  }

  public static void debug(String tag, String msg) {
    if (enabled) Log.d(tag, msg);
  }
  
  private static void verbose(String tag, String msg, Throwable tr) {
    if (enabled) Log.v(tag, msg, tr);
  }

  public static void error(String tag, String msg) {
    if (enabled) Log.e(tag, msg);
  }
  
  private static void debug(String tag, String msg, Throwable tr) {
    if (enabled) Log.d(tag, msg, tr);
  }

  private static void info(String tag, String msg) {
    if (enabled) Log.i(tag, msg);    
  }
    
  public static void error(String tag, String msg, Throwable tr) {
    if (enabled) Log.e(tag, msg, tr);
  }

  private static void info(String tag, String msg, Throwable tr) {
    if (enabled) Log.i(tag, msg, tr);
  }
  
  private static void warn(String tag, String msg) {
    if (enabled) Log.w(tag, msg);
  }  
  
  private static void warn(String tag, String msg, Throwable tr) {
    if (enabled) Log.w(tag, msg, tr);
  }   
  
}
