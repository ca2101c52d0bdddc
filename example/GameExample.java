/*
 * Runs one game session end to end in a simulated Android runtime and prints what each step
 * produced. A local stat server is started, and the stat SDK is initialised and pointed at it. A
 * game activity is then built and resumed, events are recorded, a uuid is fetched, and the main
 * looper is advanced so the upload timer fires. After that, the ad, privacy and engine-callback
 * bridges are exercised and checked through their log output before everything is torn down. SDK
 * state is static and shared by every step, so the order matters: the host must be set before the
 * first request goes out.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.mellador.common.utils.GameEngineHelper;
import com.mellador.httplib.okhttp.OkHttp;
import com.mellador.stat.StatSdk;
import com.mellador.stat.callback.UuidListener;
import com.mellador.stat.core.StatAgent;
import com.mellador.statserver.StatServer;

import org.cocos2dx.javascript.SdkBridge;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Plays a Cocos game app under Robolectric: the host's part only, printing each step's result.
 * Run with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void playGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StatServer server = new StatServer();
        System.out.println("1. stat server stand-in at " + server.getHost());

        StatSdk.init(app);
        // Both host arguments get the same address, so every request the SDK makes lands on this
        // one local server.
        OkHttp.getInstance().setHost(server.getHost(), server.getHost());
        System.out.println("2. StatSdk.init done, uuid so far: \"" + StatSdk.getUuid() + "\"");

        // setup() takes the activity through create, start and resume, so it is in the foreground
        // before StatSdk.onResume sees it.
        ActivityController<Cocos2dxActivity> game = Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        StatSdk.onResume(game.get());
        StatSdk.initInternal(app);
        System.out.println("3. game activity resumed, initInternal called");

        StatAgent.onEvent("level_start", "Level 1 started", "1", "easy");
        StatAgent.onEvent("level_end", "Level 1 cleared", "1", "", "320");
        StatAgent.onEvent("", "has no act, dropped");
        System.out.println("4. recorded 2 events and 1 with an empty act");

        // The listener may be called from another thread, so its answer is passed through a
        // future; get waits at most 10 s and throws TimeoutException if neither callback runs.
        CompletableFuture<String> uuid = new CompletableFuture<>();
        StatSdk.getUuidAsync(new UuidListener() {
            @Override
            public void onSuccess(String id) {
                uuid.complete(id);
            }

            @Override
            public void onFail(String msg) {
                uuid.complete("failed: " + msg);
            }
        });
        System.out.println("5. getUuidAsync -> " + uuid.get(10, TimeUnit.SECONDS));

        // The upload timer ticks every 40 s (init's default); let one tick pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        // Uploads go out on OkHttp's own threads, which idling the looper does not drive, so this
        // polls every 100 ms for up to 10 s (100 tries) until four events have arrived, then
        // prints whatever count it has.
        for (int i = 0; i < 100 && server.getEvents().size() < 4; i++) {
            Thread.sleep(100);
        }
        System.out.println("6. the stat server received " + server.getEvents().size() + " events:");
        for (JsonObject event : server.getEvents()) {
            System.out.println("   " + event);
        }

        SdkBridge.showBanner();
        SdkBridge.saveNativeAdPosId("feed-1000x500-demo");
        SdkBridge.showBannerFeed(1, 20, 0, 100);
        SdkBridge.showInterstitial();
        SdkBridge.showRewardVideo();
        System.out.println("7. ad calls reached the ad SDK stand-in:");
        // Ad calls are checked only through what they write to the log under that tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XiaomiSdk")) {
            System.out.println("   " + item.msg);
        }

        SdkBridge.lookPrivacyPolicy();
        // Runs everything posted to the main looper, so a dialog shown from a posted task exists
        // before the latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("8. privacy dialog showing: " + (dialog != null && dialog.isShowing())
                + ", text: " + (dialog == null ? "" : shadowOf(dialog).getMessage()));

        GameEngineHelper.sendSdkCallback("onLogin");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            System.out.println("9. engine callback: " + item.msg);
        }

        StatSdk.onPause(game.get());
        StatSdk.onDestroy();
        // The SDK's onPause and onDestroy run before the activity is torn down; the printed
        // receiver count shows whether the SDK's observers were unregistered.
        game.pause().stop().destroy();
        System.out.println("10. onPause and onDestroy done, receivers left registered: "
                + shadowOf(app).getRegisteredReceivers().size());
        server.stop();
    }
}
