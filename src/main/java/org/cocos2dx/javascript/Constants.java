/*
 * Holds the feed ad position id in a mutable static, so it can be replaced while the game runs.
 */
package org.cocos2dx.javascript;

/**
 * Ad position ids of the game. SdkBridge.saveNativeAdPosId replaces the feed id at run time.
 */
public class Constants {
    public static String AD_FEED_1000x500_ID = "YOUR_FEED_POS_ID";
}
