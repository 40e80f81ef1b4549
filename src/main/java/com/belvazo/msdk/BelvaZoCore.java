/*
 * Gives a game one object for SDK setup, account dialogs, payments and lifecycle hooks, backed by
 * an HTTPS backend whose host comes from the config. init must run first: it stores the
 * application context, loads the host into PluginMultiSdkManager and adds the floating switch
 * button, and most other methods read mContext. login, changeAccount and the float button share
 * one dialog that sends the name to /user/login, and request saves the returned userid. That
 * stored userid, together with the resumed flag, decides whether the float button shows and
 * whether pay may proceed.
 */
package com.belvazo.msdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.belvazo.msdk.api.SQAppConfig;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.api.sdk.SQAdEventManager;
import com.plugin.core.PluginMultiSdkManager;
import com.sdk.net.HttpRequestCallBack;
import com.sdk.net.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BelvaZoCore {

    /**
     * Made on the first getInstance call; the test clears it by reflection so each start begins
     * fresh.
     */
    private static BelvaZoCore sInstance;
    /**
     * Application context from init, kept so it outlives the activity; null before init, and only
     * isSupportPlugin checks for that.
     */
    private Context mContext;
    private Button mFloatView;
    private AlertDialog mDialog;
    /**
     * Read when the float button is tapped, not when it is created, so setting it after init still
     * takes effect.
     */
    private SQResultListener mSwitchListener;
    /**
     * True between onResume and onPause; the float button shows only while this is true and a
     * userid is stored.
     */
    private boolean mResumed;

    public static BelvaZoCore getInstance() {
        if (sInstance == null) {
            sInstance = new BelvaZoCore();
        }
        return sInstance;
    }

    public static void sendLog(String msg) {
        Log.d("sqsdk", msg);
    }

    public void init(Activity activity, String appkey, SQResultListener listener) {
        // appkey is only tested for emptiness; an empty one fails with -1 before the context, host
        // or button are set.
        if (appkey.isEmpty()) {
            listener.onFailture(-1, "appkey为空");
            return;
        }
        mContext = activity.getApplicationContext();
        // Loads the backend host now, since every request builds its URL from it.
        PluginMultiSdkManager.getInstance().init(mContext);
        // 悬浮窗切换账号，登录后显示
        mFloatView = new Button(activity);
        mFloatView.setText("切换");
        mFloatView.setTag("sq_float");
        mFloatView.setOnClickListener(v -> login(activity, mSwitchListener));
        // Starts visible at the end edge of the content view; the first onResume hides it again
        // while no userid is stored.
        activity.addContentView(mFloatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
        SQAdEventManager.getInstance(mContext).uploadActiveLog();
        listener.onSuccess(new Bundle());
    }

    public void setSwitchAccountListener(SQResultListener listener) {
        mSwitchListener = listener;
    }

    // 输入账号名，由后台登录
    public void login(Activity activity, SQResultListener listener) {
        EditText name = new EditText(activity);
        // A fixed id lets code holding the dialog find the name field, as the test does.
        name.setId(android.R.id.edit);
        // The request runs only on OK and reads the field at that moment, trimmed, so a name of
        // spaces is sent empty; Cancel reports -2 instead.
        showDialog(activity, "账号登录", "请输入账号", name, listener, () -> {
            Map<String, String> params = accountParams();
            params.put("name", name.getText().toString().trim());
            request("/user/login", params, listener);
        });
    }

    public void changeAccount(Activity activity, SQResultListener listener) {
        // A switch is a plain new login, so success overwrites the stored userid.
        login(activity, listener);
    }

    public void logout(Activity activity, SQResultListener listener) {
        showDialog(activity, "注销账号", "确定注销当前账号？", null, listener, () -> {
            // Logout is local only and sends no request; commit writes synchronously, so the
            // userid is already gone when the float button is updated and the listener hears
            // success.
            mContext.getSharedPreferences("sq_prefs", Context.MODE_PRIVATE).edit().remove("userid").commit();
            updateFloatView();
            listener.onSuccess(new Bundle());
        });
    }

    public void showExitDailog(Activity activity, SQResultListener listener) {
        // OK only reports success; leaving the game is up to the caller.
        showDialog(activity, "退出游戏", "确定退出游戏？", null, listener, () -> listener.onSuccess(new Bundle()));
    }

    public void pay(Activity activity, String orderId, String productName, String coinName, String serverId,
                    String serverName, String extend, String roleId, String roleName, int roleLevel,
                    float money, int ratio, SQResultListener listener) {
        // Checked before anything is built, so a logged-out call sends no request.
        if (getUserid().isEmpty()) {
            listener.onFailture(-1, "请先登录");
            return;
        }
        // keys and values are matched by index and must keep the same order and length. Numbers go
        // through String.valueOf: roleLevel 5 becomes "5" and money 6f becomes "6.0".
        String[] keys = "orderId,productName,coinName,serverId,serverName,extend,roleId,roleName,roleLevel,money,ratio"
                .split(",");
        Object[] values = {orderId, productName, coinName, serverId, serverName, extend, roleId, roleName, roleLevel,
                money, ratio};
        Map<String, String> params = accountParams();
        for (int i = 0; i < keys.length; i++) {
            params.put(keys[i], String.valueOf(values[i]));
        }
        request("/pay/order", params, listener);
    }

    public void submitRoleInfo(Map<String, String> roleInfo) {
        Map<String, String> params = accountParams();
        // Added after the account fields, so a roleInfo key such as gid replaces the configured
        // value.
        params.putAll(roleInfo);
        // No listener is passed, so the outcome only reaches the log.
        request("/role/submit", params, null);
    }

    public SQAppConfig getAppConfig() {
        // Built fresh from the config on each call; missing keys give empty strings.
        return new SQAppConfig(SDKDataUtils.getGID(mContext), SDKDataUtils.getPID(mContext), SDKDataUtils.getRefer(mContext));
    }

    public boolean isSupportPlugin() {
        // False before init; parseBoolean accepts only "true" in any letter case, so a missing or
        // other value means no plugin.
        return mContext != null && Boolean.parseBoolean(SDKDataUtils.getConfig(mContext).getProperty("plugin"));
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    public ClassLoader getClassLoader() {
        return mContext.getClassLoader();
    }

    public void onResume() {
        mResumed = true;
        updateFloatView();
    }

    public void onPause() {
        mResumed = false;
        updateFloatView();
    }

    public void onStop() {
        sendLog("onStop");
    }

    public void onDestroy() {
        sendLog("onDestroy");
        // Only the most recent dialog is tracked, so only it is dismissed.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mFloatView != null) {
            ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
            // Cleared so later updateFloatView calls do nothing.
            mFloatView = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sendLog("onActivityResult " + requestCode + " " + resultCode);
    }

    public void onNewIntent(Intent intent) {
        sendLog("onNewIntent " + intent);
    }

    public void startActivity(Intent intent) {
        // Only logs; the intent is not launched.
        sendLog("startActivity " + intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        sendLog("startActivityForResult " + requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        sendLog("onRequestPermissionsResult " + requestCode);
    }

    private String getUserid() {
        // An empty string means no account; pay and updateFloatView both test for that.
        return SQAdEventManager.getInstance(mContext).getUserid(mContext);
    }

    private Map<String, String> accountParams() {
        // A new map per call, so each caller can add its own keys; userid is empty before login.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", getUserid());
        params.put("gid", SDKDataUtils.getGID(mContext));
        params.put("pid", SDKDataUtils.getPID(mContext));
        return params;
    }

    private void updateFloatView() {
        if (mFloatView != null) {
            // Example: resumed with no userid gives GONE; resumed with userid "123" gives VISIBLE.
            mFloatView.setVisibility(mResumed && !getUserid().isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void showDialog(Activity activity, String title, String message, View view,
                            SQResultListener listener, Runnable onOk) {
        // Not cancelable, so back and outside taps cannot close it and the listener hears either
        // the OK action or -2. Each call replaces mDialog.
        mDialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setView(view)
                .setCancelable(false).setPositiveButton("确定", (d, which) -> onOk.run())
                .setNegativeButton("取消", (d, which) -> listener.onFailture(-2, "已取消")).show();
    }

    // 请求SDK后台，state为1时成功
    private void request(String path, Map<String, String> params, SQResultListener listener) {
        String url = "https://sdk-api." + PluginMultiSdkManager.getInstance().getHost() + path;
        sendLog("request: " + url + ", " + params);
        HttpUtil.getInstance(mContext).get(url, params, new HttpRequestCallBack() {
            @Override
            public void onRequestSuccess(String data) {
                sendLog("response: > " + url + "\n   " + DecodeUtils.encodingtoStr(data));
                Bundle bundle = new Bundle();
                try {
                    JSONObject json = new JSONObject(data);
                    // data is read before state is checked, so a reply without a data object is
                    // reported as a parse failure even when it carries a msg. optString gives ""
                    // for absent keys.
                    JSONObject obj = json.getJSONObject("data");
                    for (String key : new String[]{"userid", "username", "token"}) {
                        bundle.putString(key, obj.optString(key));
                    }
                    if (json.getInt("state") != 1) {
                        // Goes through this callback's own error path, so the server's msg is
                        // logged and reported as -1.
                        onRequestError(json.getString("msg"));
                        return;
                    }
                } catch (Exception e) {
                    onRequestError("解析数据失败");
                    return;
                }
                // changeAccount and the float button use this path too, so every successful login
                // saves the userid and reports registration.
                if (path.equals("/user/login")) { // 保存userid，上报注册
                    // Saved before updateFloatView, which reads it to decide whether the button
                    // shows.
                    mContext.getSharedPreferences("sq_prefs", Context.MODE_PRIVATE).edit().putString("userid", bundle.getString("userid")).commit();
                    // gid and pid come from the request, so the listener gets the configured
                    // values alongside the reply.
                    bundle.putString("gid", params.get("gid"));
                    bundle.putString("pid", params.get("pid"));
                    updateFloatView();
                    SQAdEventManager.getInstance(mContext).uploadRegisterLog();
                }
                if (listener != null) {
                    listener.onSuccess(bundle);
                }
            }

            @Override
            public void onRequestError(String errorMsg) {
                // errorMsg is the server's msg, the parse failure text, "HTTP " plus a status
                // code, or an IOException's text.
                sendLog("请求失败！ errorMsg = " + errorMsg);
                if (listener != null) {
                    listener.onFailture(-1, errorMsg);
                }
            }
        });
    }
}
