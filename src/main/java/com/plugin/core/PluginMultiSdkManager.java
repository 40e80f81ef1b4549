/*
 * Process-wide holder of the backend host, read from the config's host key each time init runs;
 * getHost returns null until then.
 */
package com.plugin.core;

import android.content.Context;

import com.belvazo.msdk.SDKDataUtils;

public class PluginMultiSdkManager {

    private static PluginMultiSdkManager sInstance;
    private String mHost;

    public static PluginMultiSdkManager getInstance() {
        if (sInstance == null) {
            sInstance = new PluginMultiSdkManager();
        }
        return sInstance;
    }

    // SDK后台域名
    public void init(Context context) {
        mHost = SDKDataUtils.getConfig(context).getProperty("host");
    }

    public String getHost() {
        return mHost;
    }
}
