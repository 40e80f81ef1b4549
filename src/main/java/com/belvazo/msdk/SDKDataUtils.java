/*
 * Reads SDK settings from the sdk_config.properties asset once per process and fetches device ids,
 * turning anything missing into an empty string so callers test isEmpty rather than null.
 */
package com.belvazo.msdk;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.InputStreamReader;
import java.util.Properties;

public class SDKDataUtils {

    /**
     * Kept after the first load even if that load failed, so a missing asset is never retried and
     * every key reads as absent; the test resets it by reflection.
     */
    private static Properties sConfig;

    // SDK配置 assets/sdk_config.properties
    public static Properties getConfig(Context context) {
        if (sConfig == null) {
            sConfig = new Properties();
            try {
                // Read through a UTF-8 reader, since Properties.load on a raw stream assumes
                // ISO-8859-1 and would garble non-ASCII values.
                sConfig.load(new InputStreamReader(context.getAssets().open("sdk_config.properties"), "UTF-8"));
            } catch (Exception e) {
                BelvaZoCore.sendLog("读取配置失败 " + e);
            }
        }
        return sConfig;
    }

    public static String getGID(Context context) {
        return getConfig(context).getProperty("gid", "");
    }

    public static String getPID(Context context) {
        return getConfig(context).getProperty("pid", "");
    }

    public static String getRefer(Context context) {
        return getConfig(context).getProperty("refer", "");
    }

    // 系统不允许读取时为空
    public static String getIMEI(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getDev(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
