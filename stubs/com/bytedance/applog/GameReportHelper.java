package com.bytedance.applog;

import android.util.Log;

// Stand-in for the ad SDK's event reporter (no registry serves it): logs the event instead of sending it
public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.d("GameReportHelper", "onEventRegister " + method + " " + isSuccess);
    }
}
