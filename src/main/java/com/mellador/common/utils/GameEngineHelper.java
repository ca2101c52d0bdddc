/*
 * Locates the running game's Activity by reflecting into the Unity or Cocos engine classes,
 * remembers which engine answered, and uses that to route SDK callbacks back into the game.
 * obtainActivity tries Unity first and Cocos second and caches the result in currentActivity. Each
 * finder also records engineType when it succeeds, so sendSdkCallback sends nothing until one
 * finder has succeeded. The app context is stored separately through setAppContext. The remaining
 * helpers resolve the process name and the launcher or entry activity class name, and read a
 * stream into a string.
 */
package com.mellador.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class GameEngineHelper
{
  /**
   * Shared cache of the game Activity. It is filled by obtainActivity or setCurrentActivity, and
   * clearCurrentActivity resets it to null so that the next obtainActivity call searches again.
   */
  public static Activity currentActivity = null;
  /**
   * Set once a finder's reflective read succeeds, even if the field it read held null. It stays
   * null when neither engine's classes load.
   */
  private static EngineType engineType = null;
  private static Context appContext = null;
  
  public enum EngineType {
    Unity,
    CocosCreator,
  }
  
  /**
   * Returns the cached Activity if there is one; otherwise tries Unity and then Cocos. The Cocos
   * lookup runs only when Unity returned null, so in an app bundling both engines Unity wins
   * whenever its field is non-null.
   */
  public static Activity obtainActivity()
  {
    if (null == currentActivity)
    {
      currentActivity = findUnityActivity();
    }
    if (null == currentActivity)
    {
      currentActivity = findCocosActivity();
    }
    return currentActivity;
  }
  
  public static Activity getCurrentActivity()
  {
    return currentActivity;
  }
  
  /**
   * Reads the static sContext field of Cocos2dxActivity; for a static field the argument to f.get
   * is ignored. Any failure, including the class being absent in a non-Cocos app, yields null and
   * leaves engineType unchanged.
   */
  private static Activity findCocosActivity()
  {
    Activity activity = null;
    try
    {
      Class<?> c = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
      Field f = c.getDeclaredField("sContext");
      f.setAccessible(true);
      activity = (Activity)f.get(c);
      engineType = EngineType.CocosCreator;
    }
    catch (ClassNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    catch (NoSuchFieldException e)
    {
      e.printStackTrace();
    }
    catch (Throwable t)
    {
      
    }
    return activity;
  }
  
  public static void setAppContext(Context context)
  {
    appContext = context;
  }
  
  /**
   * Unity counterpart of findCocosActivity, reading UnityPlayer.currentActivity. The engine type
   * is recorded only after the read returns without throwing.
   */
  private static Activity findUnityActivity()
  {
    Activity activity = null;
    try
    {
      Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
      Field f = c.getDeclaredField("currentActivity");
      activity = (Activity)f.get(c);
      engineType = EngineType.Unity;
    }
    catch (ClassNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    catch (NoSuchFieldException e)
    {
      e.printStackTrace();
    }
    catch (Throwable t)
    {
      
    }
    return activity;
  }
  
  /**
   * engineType is kept, so callbacks still route to the same engine after clearing.
   */
  public static void clearCurrentActivity()
  {
    currentActivity = null;
  }
  
  /**
   * Finds this process's name by matching its pid against the running-process list. It returns the
   * empty string if nothing matches or the lookup throws; if several entries match, the last one
   * seen is kept.
   */
  public static String getCurrentProcessName(Context c)
  {
    String processName = "";
    try
    {
      int pId = android.os.Process.myPid();
      ActivityManager am = (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.RunningAppProcessInfo> proList = am.getRunningAppProcesses();
      
      for (Iterator<ActivityManager.RunningAppProcessInfo> i = proList.iterator(); i.hasNext();)
      {
        ActivityManager.RunningAppProcessInfo info = i.next();
        if (info.pid == pId)
        {
          processName = info.processName;
        }
      }
      return processName;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return processName;
  }
  
  public static Context getAppContext()
  {
    return appContext;
  }
  
  /**
   * Returns false when no Unity Activity can be found or the reflective call fails. The lookup
   * result is used only as a presence check and is not stored in currentActivity. UnitySendMessage
   * is static, so the receiver passed to invoke is ignored.
   */
  private static boolean sendUnityMessage(String gameObj, String function, String args)
  {
    if (currentActivity == null)
    {
      if (findUnityActivity() == null)
      {
        return false;
      }
    }
    try
    {
      Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
      Method unitySendMessage = unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
      unitySendMessage.invoke(unityPlayerClass, gameObj, function, args);
      LogUtil.log("unity callback", "gameObj:" + gameObj + "，function:" + function + ",args:" + args);
      return true;
    }
    catch (Throwable e)
    {
      return false;
    }
  }
  
  /**
   * Requires a Cocos Activity to exist, then evaluates the given JavaScript through the bridge's
   * static evalString.
   */
  private static void sendCocosCallback(final String value)
  {
    if (currentActivity == null)
    {
      if (findCocosActivity() == null)
      {
        return;
      }
    }
    LogUtil.log("cocos callback", "value：" + value);
    try
    {
      Class<?> cocos2dxActivityClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
      Field f = cocos2dxActivityClass.getDeclaredField("sContext");
      f.setAccessible(true);
      Object cocosContext = f.get(cocos2dxActivityClass);
      
      Class<?> cocos2dxJavascriptJavaBridge = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge");
      final Method evalStringMethod = cocos2dxJavascriptJavaBridge.getMethod("evalString", String.class);
      
      // The script must be evaluated on the engine's GL thread
      Method runOnGLThread = cocos2dxActivityClass.getDeclaredMethod("runOnGLThread", Runnable.class);
      // runOnGLThread is called on the sContext instance. Errors inside the Runnable happen later
      // on the GL thread, so they are printed there instead of reaching the outer catch.
      runOnGLThread.invoke(cocosContext, new Runnable()
      {
        public void run()
        {
          try
          {
            evalStringMethod.invoke(null, value);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Routes by engineType. Unity gets a message to the game object commonSdkCallback naming the
   * method; Cocos gets a script, for example commonSdkCallback.onLogin() for the method onLogin.
   * Nothing is sent while engineType is null.
   */
  public static void sendSdkCallback(String method, Object... params)
  {
    if (engineType == EngineType.Unity)
    {
      sendUnityMessage("commonSdkCallback", method, "");
    }
    else if (engineType == EngineType.CocosCreator)
    {
      sendCocosCallback("commonSdkCallback." + method + "()");
    }
  }
  
  public static void setCurrentActivity(Activity activity)
  {
    currentActivity = activity;
  }
  
  /**
   * Returns the first activity that answers MAIN/LAUNCHER in the package, or null when the package
   * is not installed or has no launcher activity.
   */
  public static String getLaunchActivityName(String pkgName, Context c)
  {
    PackageInfo pkgInfo = null;
    try
    {
      pkgInfo = c.getPackageManager().getPackageInfo(pkgName, 0);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    if (null == pkgInfo)
    {
      return null;
    }
    Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
    resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    resolveIntent.setPackage(pkgInfo.packageName);
    
    List<ResolveInfo> resolveInfoList = c.getPackageManager().queryIntentActivities(resolveIntent, 0);
    
    ResolveInfo resolveinfo = resolveInfoList.isEmpty() ? null : resolveInfoList.iterator().next();
    if (resolveinfo != null)
    {
      return resolveinfo.activityInfo.name;
    }
    return null;
  }
  
  /**
   * Resolves the entry activity in this order: the GAME_ENTRY meta-data; for Unity apps,
   * <package>.UnityPlayerActivity if that class loads, otherwise
   * com.unity3d.player.UnityPlayerActivity; for Cocos apps, org.cocos2dx.javascript.AppActivity;
   * and finally the launcher activity. Each step runs only while the result is still empty, and
   * the result can end up null. Example: a Unity app with package com.example.game and no
   * meta-data gets com.example.game.UnityPlayerActivity when that class exists.
   */
  public static String getEntryActivityName(Context c)
  {
    String entryActivity = "";
    try
    {
      ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
      if ((ai != null) && (ai.metaData != null))
      {
        entryActivity = ai.metaData.getString("GAME_ENTRY");
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (TextUtils.isEmpty(entryActivity))
    {
      Class<?> unityClass = null;
      try
      {
        unityClass = Class.forName("com.unity3d.player.UnityPlayer");
      }
      catch (ClassNotFoundException ignored) {}
      if (unityClass != null)
      {
        String unityEntry = c.getPackageName() + ".UnityPlayerActivity";
        try
        {
          Class.forName(unityEntry);
          entryActivity = unityEntry;
        }
        catch (ClassNotFoundException e)
        {
          e.printStackTrace();
          entryActivity = "com.unity3d.player.UnityPlayerActivity";
        }
      }
    }
    if (TextUtils.isEmpty(entryActivity))
    {
      try
      {
        Class<?> cocosClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
        if (cocosClass != null)
        {
          entryActivity = "org.cocos2dx.javascript.AppActivity";
        }
      }
      catch (ClassNotFoundException ignored) {}
    }
    if (TextUtils.isEmpty(entryActivity))
    {
      entryActivity = getLaunchActivityName(c.getPackageName(), c);
    }
    return entryActivity;
  }
  
  public static String getEmptyString(Context c)
  {
    return "";
  }
  
  /**
   * Joins the lines with no separator, so line breaks are dropped. It decodes with the platform
   * default charset and does not close the stream.
   */
  public static String readStreamToString(InputStream in)
    throws Exception
  {
    InputStreamReader inputStreamReader = new InputStreamReader(in);
    BufferedReader reader = new BufferedReader(inputStreamReader);
    StringBuffer sb = new StringBuffer("");
    String line;
    while ((line = reader.readLine()) != null)
    {
      sb.append(line);
    }
    return sb.toString();
  }
}
