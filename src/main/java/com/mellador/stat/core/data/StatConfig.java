/*
 * A lazily created singleton that holds the app name and channel read from bundled JSON assets,
 * the package version name, and a device uuid kept in two stores. getUuid prefers the
 * system-settings value and falls back to SharedPreferences, and saveUuid writes to both. Every
 * access goes through ContextHolder's context and returns empty, false or unchanged defaults when
 * it is null. The config getters therefore stay null until reloadConfig runs with a context set.
 */
package com.mellador.stat.core.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.mellador.stat.core.data.bean.Uuid;
import com.mellador.stat.utils.ContextHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class StatConfig {

    private static StatConfig instance;
    private static final String PREF_NAME = "wonderStatSdk";
    private String appName;
    private String channel;
    private String versionName;

    private StatConfig() {

    }

    public static StatConfig getInstance() {
        if (instance == null) {
            synchronized (StatConfig.class) {
                if (instance == null) {
                    instance = new StatConfig();
                }
            }
        }
        return instance;
    }

    private String readUuidFromPrefs() {
        Context context = ContextHolder.getContext();
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getString("wonder_uuid", "");
    }

    private String readUuidFromSettings() {
        Context context = ContextHolder.getContext();
        if (context == null) {
            return "";
        }
        // Settings.System.getString returns null for a missing key, and getUuid's isEmpty check
        // handles that.
        return Settings.System.getString(context.getContentResolver(), "wonder_uuid");
    }

    /**
     * Returns "" rather than null when neither store has a value, or when the context is null.
     */
    public String getUuid() {
        String uuid = readUuidFromSettings();
        if (TextUtils.isEmpty(uuid)) {
            uuid = readUuidFromPrefs();
        }
        return uuid;
    }

    public void reloadConfig() {
        Context context = ContextHolder.getContext();
        if (context == null) {
            return;
        }
        loadConfig(context);
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAppName() {
        return appName;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isFirstInstall() {
        if (ContextHolder.getContext() == null) {
            return false;
        }
        SharedPreferences sp = ContextHolder.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Defaults to true until markInstalled has been called once.
        return sp.getBoolean("FIRST_INSTALL", true);
    }

    public void markInstalled() {
        if (ContextHolder.getContext() == null) {
            return;
        }
        SharedPreferences sp = ContextHolder.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean("FIRST_INSTALL", false).apply();
    }

    private void writeUuidToSettings(String uuid) {
        Context context = ContextHolder.getContext();
        if (context == null) {
            return;
        }
        // From API 23, writing system settings needs the write-settings permission; without it,
        // the uuid is kept only in SharedPreferences.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                return;
            }
        }
        try {
            Settings.System.putString(context.getContentResolver(), "wonder_uuid", uuid);
        } catch (Exception ignored) {
        }
    }

    public void saveUuid(Uuid rsp) {
        // A null or empty uuid leaves both stores unchanged; rsp itself must not be null.
        if (!TextUtils.isEmpty(rsp.uuid)) {
            writeUuidToSettings(rsp.uuid);
            writeUuidToPrefs(rsp.uuid);
        }
    }

    private void writeUuidToPrefs(String uuid) {
        Context context = ContextHolder.getContext();
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sp.edit().putString("wonder_uuid", uuid).apply();
    }

    /**
     * Reads UnionConfig.json first, with keys bmsAppName and UMChannel. getString throws on a
     * missing key, so appName may already be set when the channel lookup fails. The return value
     * is not used by reloadConfig.
     */
    private boolean loadConfig(Context context) {
        String sdkConfigName = "UnionConfig.json";
        String data;
        try {
            data = readStream(context.getAssets().open(sdkConfigName));
        } catch (Exception e) {
            data = "";
        }

        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                appName = json.getString("bmsAppName");
                channel = json.getString("UMChannel");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The fallback asset uses bmsChannel and overwrites both fields. If that asset is absent,
        // the fields keep their earlier values.
        if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(channel)) {
            try {
                data = readStream(context.getAssets().open("BmsConfig.json"));
                if (!TextUtils.isEmpty(data)) {
                    JSONObject json = new JSONObject(data);
                    appName = json.getString("bmsAppName");
                    channel = json.getString("bmsChannel");
                }
            } catch (Exception e) {
            }
        }
        try {
            // versionName stays null if the package lookup fails.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(channel) && !TextUtils.isEmpty(versionName);
    }

    private String readStream(InputStream inStream) throws IOException {
        // Lines are joined without separators, which still works for JSON content. The reader is
        // closed in finally even when a read throws.
        InputStreamReader reader = new InputStreamReader(inStream);
        BufferedReader buffReader = new BufferedReader(reader);
        String line = "";
        StringBuffer buffer = new StringBuffer("");
        try {
            while ((line = buffReader.readLine()) != null) {
                buffer.append(line);
            }
        } finally {
            buffReader.close();
        }
        return buffer.toString();
    }
}
