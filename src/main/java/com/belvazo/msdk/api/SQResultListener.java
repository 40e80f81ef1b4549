/*
 * Result callback; BelvaZoCore passes -1 for errors and -2 for a cancelled dialog.
 */
package com.belvazo.msdk.api;

import android.os.Bundle;

public interface SQResultListener {

    void onSuccess(Bundle data);

    void onFailture(int errorCode, String errorMsg);
}
