/*
 * Sends two signed ad-attribution reports to a backend whose host comes from
 * PluginMultiSdkManager: one when the app is activated and one when an account is registered. Both
 * collect gid, pid, refer, a cid taken from refer, dev and the Unix time in seconds, sign them
 * with MD5 over the key=value pairs in alphabetical key order followed by a key, and send a GET
 * through HttpUtil, logging through BelvaZoCore.sendLog. The registration report also uses the
 * user id stored in the "sq_prefs" preferences and, when the server's reply asks for it, reports a
 * registration event through GameReportHelper.
 */
package com.belvazo.msdk.api.sdk;

import android.content.Context;

import com.bytedance.applog.GameReportHelper;
import com.plugin.core.PluginMultiSdkManager;
import com.sdk.net.HttpRequestCallBack;
import com.sdk.net.HttpUtil;
import com.belvazo.msdk.DecodeUtils;
import com.belvazo.msdk.SDKDataUtils;
import com.belvazo.msdk.BelvaZoCore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广告事件统计
 */
public class SQAdEventManager {

    /**
     * Created lazily on the first getInstance call and then shared.
     */
    private static SQAdEventManager sInstance;
    /**
     * Preferences file name and key that getUserid reads the stored user id from.
     */
    private final String SQ_PREFS = "sq_prefs";
    private final String USERID = "userid";
    private Context mContext;


    public static SQAdEventManager getInstance(Context context) {

        // Only the first caller's context is kept; later calls return the same instance and ignore
        // their context argument.
        if (sInstance == null) {
            sInstance = new SQAdEventManager(context);
        }

        return sInstance;

    }

    private SQAdEventManager(Context context) {
        this.mContext = context;
    }

    // 活跃上报
    public void uploadActiveLog() {
        String url = "https://vt-api." + PluginMultiSdkManager.getInstance().getHost() + "/toutiao/activeCallback";
        String appkey = "YOUR_SIGN_KEY";

        String imei = SDKDataUtils.getIMEI(mContext);
        String gid = SDKDataUtils.getGID(mContext);
        String pid = SDKDataUtils.getPID(mContext);
        String refer = SDKDataUtils.getRefer(mContext);
        // cid comes from refer split on underscores: "a_b_c_d" has 4 parts, so cid is "c"; "a_b_c"
        // has only 3, so cid is "0"; with 5 or more parts it is still the third part.
        String[] referarr = refer.split("_");
        String cid = referarr.length < 4 ? "0" : referarr[2];
        String dev = SDKDataUtils.getDev(mContext);
        // Whole seconds since the epoch, as a string.
        String time = "" + System.currentTimeMillis() / 1000;
        // Pairs are joined with no separators, in alphabetical key order, then the key is
        // appended, e.g. "cid=0dev=...gid=...". The server must build the same string, so a
        // parameter added to the map but not to this string will make the signature differ.
        String sign = DecodeUtils.Md5("cid=" + cid +
                "dev=" + dev +
                "gid=" + gid +
                "imei=" + imei +
                "pid=" + pid +
                "refer=" + refer +
                "time=" + time +
                appkey);
        // HashMap order is irrelevant here; only the order inside the signed string matters.
        Map<String, String> params = new HashMap<String, String>();
        params.put("imei", imei);
        params.put("gid", gid);
        params.put("pid", pid);
        params.put("cid", cid);
        params.put("refer", refer);
        params.put("dev", dev);
        params.put("time", time);
        params.put("sign", sign);
        // The request is logged before it is dispatched.
        BelvaZoCore.sendLog("request: " + url + ", " + params.toString());
        HttpUtil.getInstance(mContext).get(url, params,
                new HttpRequestCallBack() {
                    @Override
                    public void onRequestSuccess(String data) {
                        // Success and error only log; no retry or result is passed back to
                        // callers.
                        super.onRequestSuccess(data);
                        BelvaZoCore.sendLog("response: > " + url + "\n   " + DecodeUtils.encodingtoStr(data));

                    }

                    @Override
                    public void onRequestError(String errorMsg) {
                        super.onRequestError(errorMsg);
                        BelvaZoCore.sendLog("请求失败！ errorNo = " + errorMsg);
                    }
                });

    }

    // 注册上报
    public void uploadRegisterLog() {
        BelvaZoCore.sendLog("上传注册事件到后端");
        String url = "https://atj-api." + PluginMultiSdkManager.getInstance().getHost() + "/toutiao/rlogsCallbackCheck";
        String appkey = "YOUR_SIGN_KEY";

        // Empty string if no user id has been stored yet, and the empty value is then signed as
        // "uid=".
        String userid = getUserid(mContext);
        String gid = SDKDataUtils.getGID(mContext);
        String pid = SDKDataUtils.getPID(mContext);
        String refer = SDKDataUtils.getRefer(mContext);
        String[] referarr = refer.split("_");
        String cid = referarr.length < 4 ? "0" : referarr[2];
        String dev = SDKDataUtils.getDev(mContext);
        String time = "" + System.currentTimeMillis() / 1000;
        // Same scheme as the activation report; uid sorts after time, so it comes last before the
        // key.
        String sign = DecodeUtils.Md5("cid=" + cid +
                "dev=" + dev +
                "gid=" + gid +
                "pid=" + pid +
                "refer=" + refer +
                "time=" + time +
                "uid=" + userid +
                appkey);

        Map<String, String> params = new HashMap<String, String>();
        // Read from preferences a second time; the signature uses the value read above.
        params.put("uid", getUserid(mContext));
        params.put("gid", gid);
        params.put("pid", pid);
        params.put("cid", cid);
        params.put("refer", refer);
        params.put("dev", dev);
        params.put("time", time);
        params.put("sign", sign);
        HttpUtil.getInstance(mContext).get(url, params,
                new HttpRequestCallBack() {
                    @Override
                    public void onRequestSuccess(String data) {
                        // A reply without an int "state", or with state 1 but no "data" object,
                        // makes getInt or getJSONObject throw, which is caught below and logged as
                        // a parse failure.
                        try {
                            BelvaZoCore.sendLog("response: > " + url + "\n   " + DecodeUtils.encodingtoStr(data));
                            JSONObject json = new JSONObject(data);
                            if (json.getInt("state") == 1) {
                                JSONObject obj = json.getJSONObject("data");
                                // optInt gives 0 when "is_callback" is absent, so the event is
                                // reported only when the server sends exactly 1.
                                boolean ret = obj.optInt("is_callback") == 1;
                                BelvaZoCore.sendLog("是否要上报注册事件给头条？" + (ret ? "要" : "不要"));
                                if (ret) {
                                    BelvaZoCore.sendLog("上报注册事件给头条");
                                    // Reports the registration with method "mobile" and success
                                    // true.
                                    GameReportHelper.onEventRegister("mobile", true);
                                }
                            } else {
                                BelvaZoCore.sendLog("请求失败！state != 1");
                            }
                        } catch (Exception e) {
                            BelvaZoCore.sendLog("解析数据失败");
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onRequestError(String errorMsg) {

                        // Network errors are only logged, so the registration event is not
                        // reported in that case.
                        BelvaZoCore.sendLog("请求失败！ errorMsg = " + errorMsg);
                    }
                });
        // Unlike the activation report, the request is logged after the GET has been issued.
        BelvaZoCore.sendLog("request: " + url + ", " + params.toString());

    }

    public String getUserid(Context context) {
        // Returns "" when no user id is stored under "userid".
        return context.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE).getString(USERID, "");
    }
}
