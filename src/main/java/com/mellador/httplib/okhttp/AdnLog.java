/*
 * Gated debug logging: e and v forward to android.util.Log only after setLogEnable(true), always
 * under one fixed tag, with the caller's tag folded into the message text.
 */
package com.mellador.httplib.okhttp;

import android.util.Log;

public class AdnLog
{
  private static String TAG = "com.mellador.httplib.okhttp.AdnLog";
  private static boolean DEBUG = false;

  public static void setLogEnable(boolean enable)
  {
    DEBUG = enable;
  }

  public static void e(String tag, String msg)
  {
    try
    {
      if (DEBUG)
      {
        Log.e(TAG, "tag:" + tag + ",msg:" + msg);
      }
    }
    catch (Exception exception)
    {

    }
  }

  public static void v(String tag, String msg)
  {
    try
    {
      if (DEBUG)
      {
        Log.v(TAG, "tag:" + tag + ",msg:" + msg);
      }
    }
    catch (Exception exception)
    {

    }
  }

}
