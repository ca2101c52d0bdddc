/*
 * Shows the privacy text in a dialog on the game engine's current activity. The single shared
 * instance holds no state, and both reading the asset and building the dialog happen in one task
 * posted to the UI thread.
 */
package com.mellador.common;

import android.app.Activity;
import android.app.AlertDialog;

import com.mellador.common.utils.GameEngineHelper;
import com.mellador.common.utils.LogUtil;

import java.io.InputStream;

/**
 * Shows the privacy policy, read from the privacy_policy.txt asset, on the game's activity.
 */
public class CommonSdk
{
  private static final String TAG = "CommonSdk";
  private static final String PRIVACY_ASSET = "privacy_policy.txt";
  private static final CommonSdk instance = new CommonSdk();

  private CommonSdk() {}

  public static CommonSdk getInstance()
  {
    return instance;
  }

  /**
   * Nothing is shown when no Unity or Cocos activity can be found.
   */
  public void showPrivacyContent()
  {
    final Activity activity = GameEngineHelper.obtainActivity();
    if (activity == null)
    {
      LogUtil.log(TAG, "showPrivacyContent: no activity");
      return;
    }
    // The call returns at once; AlertDialog must be built on the UI thread, so the read and the
    // show are posted together.
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        String content;
        // readStreamToString leaves the stream open, so it is closed here.
        try (InputStream in = activity.getAssets().open(PRIVACY_ASSET))
        {
          content = GameEngineHelper.readStreamToString(in);
        }
        catch (Exception e)
        {
          // A missing or unreadable asset shows no dialog at all; the error is only printed.
          e.printStackTrace();
          return;
        }
        new AlertDialog.Builder(activity)
          .setTitle("Privacy Policy")
          .setMessage(content)
          .setPositiveButton(android.R.string.ok, null)
          .show();
      }
    });
  }
}
