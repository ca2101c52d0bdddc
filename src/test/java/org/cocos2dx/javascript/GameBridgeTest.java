/*
 * Robolectric tests for SdkBridge and GameEngineHelper that check their effects through the lines
 * logged by the ad SDK, Unity and Cocos classes, read back per tag with ShadowLog. setUp clears
 * both the remembered activity and UnityPlayer.currentActivity, which are static, so each test
 * begins with no engine activity known. The remaining checks go through Robolectric's package
 * manager and activity manager shadows.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.mellador.common.utils.GameEngineHelper;
import com.unity3d.player.UnityPlayer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        GameEngineHelper.clearCurrentActivity();
        UnityPlayer.currentActivity = null;
    }

    /**
     * Returns the message of each line logged under the tag, in logging order.
     */
    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void adCallsReachTheAdSdkAndFeedsUseTheSavedPosId() {
        // Saving an empty id after feed-7 must leave feed-7 in place, since the later feed calls
        // still log it.
        SdkBridge.saveNativeAdPosId("feed-7");
        SdkBridge.saveNativeAdPosId("");
        SdkBridge.showBanner();
        SdkBridge.removeBanner("banner-1");
        SdkBridge.showBannerFeed(1, 2, 3, 4);
        SdkBridge.removeInterstitialFeed();
        SdkBridge.showLargeFeed("large-2", 5, 6, 7);
        SdkBridge.showInterstitial();
        SdkBridge.showFullVideo();
        SdkBridge.showRewardVideo("reward-3");
        // Expected calls: showBanner and removeBanner pass straight through, showBannerFeed and
        // removeInterstitialFeed get the saved feed id put first, showInterstitial reaches
        // showFullScreen with an empty id and showFullVideo reaches it with a fixed id string.
        assertEquals(List.of("showBanner()", "removeBanner(\"banner-1\")",
                "showBannerFeed(\"feed-7\", 1, 2, 3, 4)", "removeInterstitialFeed(\"feed-7\")",
                "showLargeFeed(\"large-2\", 5, 6, 7)", "showFullScreen(\"\")",
                "showFullScreen(\"YOUR_FULL_VIDEO_POS_ID\")", "showRewardVideo(\"reward-3\")"), logs("XiaomiSdk"));
    }

    @Test
    public void lookPrivacyPolicyShowsTheAssetTextOnTheCocosActivity() {
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        SdkBridge.lookPrivacyPolicy();
        // Idling the main looper runs any work the call posted, before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message is read from an app asset, and the test checks only its opening words.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Privacy Policy. This game records"));
        assertTrue(GameEngineHelper.getCurrentActivity() instanceof Cocos2dxActivity);
    }

    @Test
    public void sendSdkCallbackReachesUnityOrCocos() {
        // A set UnityPlayer.currentActivity makes obtainActivity pick Unity, which gets the
        // callback as a message to commonSdkCallback with empty arguments.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        GameEngineHelper.obtainActivity();
        GameEngineHelper.sendSdkCallback("onLogin");
        assertEquals(List.of("UnitySendMessage(commonSdkCallback, onLogin, )"), logs("UnityPlayer"));

        // With Unity cleared and a Cocos activity created, the same callback becomes a script that
        // calls commonSdkCallback.onLogin().
        UnityPlayer.currentActivity = null;
        GameEngineHelper.clearCurrentActivity();
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        GameEngineHelper.obtainActivity();
        GameEngineHelper.sendSdkCallback("onLogin");
        assertEquals(List.of("evalString(commonSdkCallback.onLogin())"), logs("Cocos2dxJavascriptJavaBridge"));
    }

    @Test
    public void entryAndLaunchActivityNamesAndProcessName() throws Exception {
        String pkg = app.getPackageName();
        // With no GAME_ENTRY meta-data the entry name falls back to Unity's player activity.
        assertEquals("com.unity3d.player.UnityPlayerActivity", GameEngineHelper.getEntryActivityName(app));

        Bundle metaData = new Bundle();
        metaData.putString("GAME_ENTRY", "com.demo.EntryActivity");
        // The meta-data is set on the package info the shadow keeps, so the next lookup sees it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData = metaData;
        assertEquals("com.demo.EntryActivity", GameEngineHelper.getEntryActivityName(app));

        // A launch activity is one whose filter has the MAIN action and LAUNCHER category; a
        // package that is not installed gives null.
        ComponentName launcher = new ComponentName(pkg, "com.demo.LaunchActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        assertEquals("com.demo.LaunchActivity", GameEngineHelper.getLaunchActivityName(pkg, app));
        assertNull(GameEngineHelper.getLaunchActivityName("com.not.installed", app));

        // The process name is found by matching this process's pid in the running-process list,
        // here given a name with a :game suffix.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.processName = pkg + ":game";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(info));
        assertEquals(pkg + ":game", GameEngineHelper.getCurrentProcessName(app));
    }
}
