package com.mellador.xiaomi;

import android.util.Log;

/**
 * STAND-IN for the ad SDK, which is not rebuilt here: each method that SdkBridge calls only logs
 * its name and arguments under the tag "XiaomiSdk".
 */
public class XiaomiSdk {
    private static final String TAG = "XiaomiSdk";

    private static void log(String method, Object... args) {
        StringBuilder line = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i] instanceof String ? "\"" + args[i] + "\"" : args[i];
            line.append(i == 0 ? "" : ", ").append(arg);
        }
        Log.i(TAG, line.append(')').toString());
    }

    public static void showBanner() {
        log("showBanner");
    }

    public static void showBanner(String posId) {
        log("showBanner", posId);
    }

    public static void removeBanner() {
        log("removeBanner");
    }

    public static void removeBanner(String posId) {
        log("removeBanner", posId);
    }

    public static void showBannerFeed(String posId, int style, int offsetTopBottom, int offsetLeftRight, int ratio) {
        log("showBannerFeed", posId, style, offsetTopBottom, offsetLeftRight, ratio);
    }

    public static void removeBannerFeed(String posId) {
        log("removeBannerFeed", posId);
    }

    public static void showInterstitialFeed(String posId, int style, int offsetTopBottom, int offsetLeftRight, int ratio, int ratio2) {
        log("showInterstitialFeed", posId, style, offsetTopBottom, offsetLeftRight, ratio, ratio2);
    }

    public static void removeInterstitialFeed(String posId) {
        log("removeInterstitialFeed", posId);
    }

    public static void showLargeFeed(String posId, int offsetTopBottom, int offsetLeftRight, int ratio) {
        log("showLargeFeed", posId, offsetTopBottom, offsetLeftRight, ratio);
    }

    public static void removeLargePicFeed(String posId) {
        log("removeLargePicFeed", posId);
    }

    public static void showFullScreen() {
        log("showFullScreen");
    }

    public static void showFullScreen(String posId) {
        log("showFullScreen", posId);
    }

    public static void showRewardVideo() {
        log("showRewardVideo");
    }

    public static void showRewardVideo(String posId) {
        log("showRewardVideo", posId);
    }
}
