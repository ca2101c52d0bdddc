/*
 * Yes/no tests on an Intent's action, held in a lazily created singleton together with an enabled
 * flag that callers can set and read. Each isX method compares the action with one platform action
 * constant through matchesAction, which returns false for a null intent or a null action. The
 * enabled flag defaults to false, and none of the tests read it.
 */
package com.mellador.stat.core;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import java.util.Set;

/**
 * 检测 Intent 动作与分类的工具，附带一个启用标记。
 */
public class IntentChecker {
    private static IntentChecker instance;
    private boolean enabled;

    private IntentChecker() {
    }

    /**
     * 获取单例实例，避免重复检测器实例的创建。
     */
    public static synchronized IntentChecker getInstance() {
        // Synchronized so that two threads cannot each create an instance; one object and its
        // enabled flag are shared by all callers.
        if (null == instance) {
            instance = new IntentChecker();
        }
        return instance;
    }

    /**
     * 提取 Intent 携带的动作字段。
     */
    private static String getAction(Intent intent) {
        // A null intent maps to null, so callers test one value instead of two.
        if (intent == null) {
            return null;
        }
        return intent.getAction();
    }

    /**
     * 提取 Intent 支持的分类集合。
     */
    private static Set<String> getCategories(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getCategories();
    }

    /**
     * 返回当前检测器是否启用。
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 判断当前意图代表查看类行为。
     */
    public boolean isView(Intent intent) {
        // Exact, case-sensitive string comparison. For example, an intent with ACTION_VIEW returns
        // true here and false in every other isX test.
        return matchesAction(intent, Intent.ACTION_VIEW);
    }

    public boolean isSearch(Intent intent) {
        return matchesAction(intent, Intent.ACTION_SEARCH);
    }

    public boolean isWebSearch(Intent intent) {
        return matchesAction(intent, Intent.ACTION_WEB_SEARCH);
    }

    public boolean isDateChanged(Intent intent) {
        return matchesAction(intent, Intent.ACTION_DATE_CHANGED);
    }

    public boolean isUserPresent(Intent intent) {
        return matchesAction(intent, Intent.ACTION_USER_PRESENT);
    }

    public boolean isScreenOn(Intent intent) {
        return matchesAction(intent, Intent.ACTION_SCREEN_ON);
    }

    public boolean isScreenOff(Intent intent) {
        return matchesAction(intent, Intent.ACTION_SCREEN_OFF);
    }

    public boolean isStorageLow(Intent intent) {
        return matchesAction(intent, Intent.ACTION_DEVICE_STORAGE_LOW);
    }

    public boolean isCloseSystemDialogs(Intent intent) {
        return matchesAction(intent, Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public boolean isBatteryChanged(Intent intent) {
        return matchesAction(intent, Intent.ACTION_BATTERY_CHANGED);
    }

    public boolean isHeadsetPlug(Intent intent) {
        return matchesAction(intent, Intent.ACTION_HEADSET_PLUG);
    }

    public boolean isBootCompleted(Intent intent) {
        return matchesAction(intent, Intent.ACTION_BOOT_COMPLETED);
    }

    public boolean isConnectivityChange(Intent intent) {
        // Compares with ConnectivityManager.CONNECTIVITY_ACTION, the connectivity broadcast
        // action, rather than an Intent constant.
        return matchesAction(intent,
                ConnectivityManager.CONNECTIVITY_ACTION);
    }

    public boolean isMainAction(Intent intent) {
        return matchesAction(intent, Intent.ACTION_MAIN);
    }

    /**
     * 检查 Intent 是否包含指定分类。
     */
    private static boolean hasCategory(Intent intent, String category) {
        // False when the intent, its category set or the requested category is null; otherwise a
        // plain set membership test.
        Set<String> categories = getCategories(intent);
        return categories != null && category != null
                && categories.contains(category);
    }

    public void setEnabled(boolean enabled) {
        // Only stores the flag; the action tests behave the same whether it is true or false.
        this.enabled = enabled;
    }

    /**
     * 判断 Intent 是否携带动作标识。
     */
    public static boolean hasAction(Intent intent) {
        // Unlike the isX tests, this one is static and also rejects an empty action string.
        return intent != null
                && !TextUtils.isEmpty(intent.getAction());
    }

    /**
     * 判断 Intent 动作是否与给定字符串匹配。
     */
    private boolean matchesAction(Intent intent, String action) {

        String intentAction = getAction(intent);
        // Both sides are null-checked before equals, so a missing action never throws.
        return intentAction != null && action != null
                && intentAction.equals(action);
    }

}
