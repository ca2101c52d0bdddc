/*
 * Static bridge that logs each request, then forwards ad show/remove calls to XiaomiSdk and
 * privacy-policy display to the CommonSdk singleton. The only shared state is
 * Constants.AD_FEED_1000x500_ID: saveNativeAdPosId writes it, and the feed methods without a posId
 * read it. To have those feed calls use a custom id, call saveNativeAdPosId first; otherwise they
 * use whatever value Constants already holds.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.mellador.common.CommonSdk;
import com.mellador.xiaomi.XiaomiSdk;

public class SdkBridge {
    /**
     * Prefix on every log line written here, at levels v, i and e.
     */
    private static final String TAG = "demo-sdkBridge:";

    //隐藏banner
    public static void hideBanner() throws Exception {
        Log.e(TAG, "hideBanner:");
        // Goes through the no-argument removeBanner, so hiding and removing a banner take the same
        // path.
        removeBanner();
    }

    //查看隐私政策协议
    public static void lookPrivacyPolicy() {
        Log.v(TAG, "lookPrivacyPolicy");
        // The one call not sent to XiaomiSdk.
        CommonSdk.getInstance().showPrivacyContent();
    }

    public static void removeBanner() {
        Log.i(TAG," removeBanner --");
        XiaomiSdk.removeBanner();

    }

    public static void removeBannerFeed(String posId) {
        Log.e(TAG,"removeBannerFeed posId" + posId);
        XiaomiSdk.removeBannerFeed(posId);
    }

    public static void removeInterstitialFeed(String posId) {
        Log.e(TAG,"removeInterstitialFeed posId" + posId);
        XiaomiSdk.removeInterstitialFeed(posId);
    }

    public static void removeLargePicFeed(String posId) {
        Log.e(TAG,"removeLargePicFeed posId" + posId);
        XiaomiSdk.removeLargePicFeed(posId);
    }

    public static void saveNativeAdPosId(String nativeAdPosId) {
        Log.v(TAG, "saveNativeAdPosId 1: " + nativeAdPosId);
        // An empty id leaves the stored value unchanged, so saveNativeAdPosId("") just logs the
        // current id twice. A null id throws NullPointerException here.
        if (nativeAdPosId.length() != 0) {
            Constants.AD_FEED_1000x500_ID = nativeAdPosId;
        }
        // Logs the id that the later feed calls will actually use.
        Log.v(TAG, "saveNativeAdPosId 2: " + Constants.AD_FEED_1000x500_ID);
    }

    public static void showBanner() {
        Log.i(TAG," showBanner --");
        XiaomiSdk.showBanner();
    }

    public static void showBannerFeed(int style,int offsetTopBottom,int offsetLeftRight,int ratio) {
        Log.i(TAG," showBannerFeed -- style:" + style+ " offsetTopBottom:"+offsetTopBottom + " offsetLeftRight:"+offsetLeftRight+" ratio:"+ratio);
        // Uses the stored feed id, so the result depends on any earlier saveNativeAdPosId call.
        XiaomiSdk.showBannerFeed(Constants.AD_FEED_1000x500_ID,style,offsetTopBottom,offsetLeftRight,ratio);
    }

    public static void showFullScreen(){
        Log.e(TAG,"showFullScreen ");
        XiaomiSdk.showFullScreen();
    }

    public static void showFullVideo() {
        Log.e(TAG, "showFullVideo:");
        // Sends a fixed literal id through the posId overload of showFullScreen, not the
        // no-argument one.
        showFullScreen("YOUR_FULL_VIDEO_POS_ID");
    }

    public static void showInterstitial() {
        Log.e(TAG, "showInterstitial:");
        // Sends an empty id through the same overload as showFullVideo, so the two requests differ
        // only in the id passed.
        showFullScreen("");
    }

    public static void showInterstitialFeed(int style,int offsetTopBottom,int offsetLeftRight,int ratio,int ratio2) {
        Log.i(TAG," showInterstitialFeed -- style:" + style+ " offsetTopBottom:"+offsetTopBottom + " offsetLeftRight:"+offsetLeftRight+" ratio:"+ratio+" ratio2:"+ratio2);
        XiaomiSdk.showInterstitialFeed(Constants.AD_FEED_1000x500_ID,style,offsetTopBottom,offsetLeftRight,ratio,ratio2);
    }

    public static void showLargeFeed(int offsetTopBottom,int offsetLeftRight,int ratio) {
        Log.i(TAG," showLargeFeed -- " + " offsetTopBottom:"+offsetTopBottom + " offsetLeftRight:"+offsetLeftRight+" ratio:"+ratio);
        XiaomiSdk.showLargeFeed(Constants.AD_FEED_1000x500_ID,offsetTopBottom,offsetLeftRight,ratio);
    }

    public static void showRewardVideo() {
        Log.i(TAG," showRewardVideo -");
        XiaomiSdk.showRewardVideo();
    }


    /**
     * Each overload that takes a posId passes the caller's id straight through and ignores the
     * stored feed id.
     */
    public static void removeBanner(String posId) {
        Log.i(TAG," removeBanner --posId:" + posId);
        XiaomiSdk.removeBanner(posId);
    }

    /**
     * Removes using the stored id. It only matches a feed shown by a no-id show call if
     * saveNativeAdPosId was not called in between.
     */
    public static void removeBannerFeed() {
        Log.e(TAG,"removeBannerFeed");
        XiaomiSdk.removeBannerFeed(Constants.AD_FEED_1000x500_ID);
    }

    /**
     * Same stored-id rule as removeBannerFeed().
     */
    public static void removeInterstitialFeed() {
        Log.e(TAG,"removeInterstitialFeed");
        XiaomiSdk.removeInterstitialFeed(Constants.AD_FEED_1000x500_ID);
    }

    /**
     * Same stored-id rule as removeBannerFeed().
     */
    public static void removeLargePicFeed() {
        Log.e(TAG,"removeLargePicFeed");
        XiaomiSdk.removeLargePicFeed(Constants.AD_FEED_1000x500_ID);
    }


    public static void showBanner(String posId) {
        Log.i(TAG," showBanner --posId:" + posId);
        XiaomiSdk.showBanner(posId);
    }

    public static void showBannerFeed(String posId, int style,int offsetTopBottom,int offsetLeftRight,int ratio) {
        Log.i(TAG," showBannerFeed -- posId:" + posId +" style"+ style+ " offsetTopBottom:"+offsetTopBottom + " offsetLeftRight:"+offsetLeftRight+" ratio:"+ratio);
        XiaomiSdk.showBannerFeed(posId,style,offsetTopBottom,offsetLeftRight,ratio);
    }

    /**
     * Both showFullVideo and showInterstitial end here.
     */
    public static void showFullScreen(String posId){
        Log.e(TAG,"showFullScreen posId：" + posId);
        XiaomiSdk.showFullScreen(posId);
    }

    public static void showInterstitialFeed(String posId, int style,int offsetTopBottom,int offsetLeftRight,int ratio,int ratio2) {
        Log.i(TAG," showInterstitialFeed -- posId:" + posId +" style"+ style+ " offsetTopBottom:"+offsetTopBottom + " offsetLeftRight:"+offsetLeftRight+" ratio:"+ratio+" ratio2:"+ratio2);
        XiaomiSdk.showInterstitialFeed(posId,style,offsetTopBottom,offsetLeftRight,ratio,ratio2);
    }

    public static void showLargeFeed(String posId, int offsetTopBottom,int offsetLeftRight,int ratio) {
        Log.i(TAG," showLargeFeed -- posId:" + posId + " offsetTopBottom:"+offsetTopBottom + " offsetLeftRight:"+offsetLeftRight+" ratio:"+ratio);
        XiaomiSdk.showLargeFeed(posId,offsetTopBottom,offsetLeftRight,ratio);
    }

    /**
     * The no-argument showRewardVideo calls a different XiaomiSdk overload and passes no id.
     */
    public static void showRewardVideo(String posId) {
        Log.i(TAG," showRewardVideo --posId:" + posId);
        XiaomiSdk.showRewardVideo(posId);
    }
}
