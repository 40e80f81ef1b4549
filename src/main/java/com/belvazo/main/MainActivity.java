/*
 * Demonstrates the BelvaZoCore SDK's game flow from a single screen. onCreate wires the buttons to
 * onClick, starts SDK init with a result listener and registers a listener for account switches
 * made from the SDK's floating window. Each handled button in onClick calls one SDK entry point
 * (login, switch account, logout, pay, role report, app config) and shows the callback data in a
 * toast. Lifecycle, activity-result, new-intent and permission callbacks are forwarded to the same
 * BelvaZoCore singleton, and resources, class loading and activity launches are routed through it
 * so the SDK can run in plugin mode.
 */
package com.belvazo.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.sdk.jrtt.R;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.SQAppConfig;
import com.belvazo.msdk.api.SQResultListener;

import java.util.HashMap;

public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Key passed to the SDK init call in onCreate; nothing else reads it.
     */
    private String appkey = "YOUR_APP_KEY";
    /**
     * Starts false and becomes true only in the init success callback; nothing resets it.
     */
    private boolean isInitSuccess = false;
    /**
     * Assigned only when the config button is clicked, so it stays null until then.
     */
    private SQAppConfig config;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up below; a missing id makes findViewById return
        // null and the following setOnClickListener throws a NullPointerException.
        setContentView(R.layout.sy37_demo_main);
        findViewById(R.id.loginBtn).setOnClickListener(this);
        findViewById(R.id.changeAccountBtn).setOnClickListener(this);
        findViewById(R.id.payBtn).setOnClickListener(this);
        findViewById(R.id.submitDataBtn).setOnClickListener(this);
        // This button gets a listener, but onClick has no case for its id, so clicking it does
        // nothing.
        findViewById(R.id.submitStatisticsInfo).setOnClickListener(this);
        findViewById(R.id.logoutBtn).setOnClickListener(this);
        findViewById(R.id.getappconfigBtn).setOnClickListener(this);
        //SDK初始化
        BelvaZoCore.getInstance().init(this, appkey, new SQResultListener() {

            @Override
            public void onSuccess(Bundle data) {
                // The success Bundle is ignored here; only the flag and a toast change.
                isInitSuccess = true;
                Toast.makeText(MainActivity.this, "初始化完成", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailture(int errorCode, String errorMsg) {
                // Failure ignores errorCode and errorMsg, and isInitSuccess stays false.
                Toast.makeText(MainActivity.this, "初始化失败", Toast.LENGTH_SHORT).show();

            }
        });
        //设置悬浮窗切换账号回调
        BelvaZoCore.getInstance().setSwitchAccountListener(new SQResultListener() {

            @Override
            public void onSuccess(Bundle data) {
                // The switch result carries the string keys token, userid, username, gid and pid;
                // Bundle.getString returns null for a missing key, which the concatenation prints
                // as "null".
                Toast.makeText(MainActivity.this, "悬浮窗切换账号成功:\n"
                        + " token:" + data.getString("token") + "\n"
                        + " userid:" + data.getString("userid") + "\n"
                        + " username:" + data.getString("username") + "\n"
                        + " gid:" + data.getString("gid") + "\n"
                        + " pid:" + data.getString("pid"), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onFailture(int errorCode, String errorMsg) {
                // The error text goes both to standard output and to a toast.
                System.out.println(errorMsg);
                Toast.makeText(MainActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        });


    }

    //sdk 生命周期所需回调接口
    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle override calls super first and then forwards the same event to the SDK
        // singleton.
        BelvaZoCore.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BelvaZoCore.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        BelvaZoCore.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BelvaZoCore.getInstance().onDestroy();
    }

    //sdk 生命周期所需回调接口
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result this activity receives is forwarded, whatever the requestCode, so results
        // for screens the SDK launched reach it.
        BelvaZoCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwarded after super so the SDK also sees intents delivered to the already running
        // activity.
        BelvaZoCore.getInstance().onNewIntent(intent);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id without a case falls through and nothing
        // happens.
        switch (v.getId()) {
            // The login result Bundle has the same five keys as the account switch result; success
            // shows them, failure prints and toasts errorMsg.
            case R.id.loginBtn:
                //登录接口调用
                BelvaZoCore.getInstance().login(this, new SQResultListener() {

                    @Override
                    public void onSuccess(Bundle data) {
                        //登陆成功逻辑处理
                        Toast.makeText(MainActivity.this, "登陆成功:\n"
                                + " token:" + data.getString("token") + "\n"
                                + " userid:" + data.getString("userid") + "\n"
                                + " username:" + data.getString("username") + "\n"
                                + " gid:" + data.getString("gid") + "\n"
                                + " pid:" + data.getString("pid"), Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onFailture(int errorCode, String errorMsg) {
                        //登陆失败逻辑处理
                        System.out.println(errorMsg);
                        Toast.makeText(MainActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
                break;
            // A manual switch, separate from the floating-window listener set in onCreate but
            // reading the same five keys.
            case R.id.changeAccountBtn:
                //手动切换账号接口，成功会返回token、userid、username等参数
                BelvaZoCore.getInstance().changeAccount(MainActivity.this, new SQResultListener() {
                    @Override
                    public void onSuccess(Bundle data) {
                        Toast.makeText(MainActivity.this, "主动切换账号成功:\n"
                                + " token:" + data.getString("token") + "\n"
                                + " userid:" + data.getString("userid") + "\n"
                                + " username:" + data.getString("username") + "\n"
                                + " gid:" + data.getString("gid") + "\n"
                                + " pid:" + data.getString("pid"), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailture(int errorCode, String errorMsg) {
                        System.out.println(errorMsg);
                        Toast.makeText(MainActivity.this, errorMsg, Toast.LENGTH_LONG).show();

                    }
                });
                break;
            // Logout success ends the process; failure is treated as the player cancelling the
            // logout, and the game continues.
            case R.id.logoutBtn:
                //登出接口，成功后退出游戏
                BelvaZoCore.getInstance().logout(this, new SQResultListener() {

                    @Override
                    public void onSuccess(Bundle data) {

                        Toast.makeText(MainActivity.this, "登出完成，请处理游戏逻辑(例如清理资源、退出游戏等)", Toast.LENGTH_LONG).show();
                        // System.exit(0) ends the whole process right after the toast is queued,
                        // so onPause, onStop and onDestroy, and their forwarding to the SDK, do
                        // not run.
                        System.exit(0);

                    }

                    @Override
                    public void onFailture(int errorCode, String errorMsg) {
                        // errorCode and errorMsg are not used; every failure is shown as a
                        // cancelled logout.
                        Toast.makeText(MainActivity.this, "取消登出，则不做退出处理，继续游戏", Toast.LENGTH_LONG).show();
                    }
                });
                break;
            // Success only means the payment request was started; as the toast says, the final
            // result has to come from the server.
            case R.id.payBtn:
                //充值接口
                BelvaZoCore.getInstance().pay(this, "2011213",
                        "一堆金币",
                        "金币",
                        "S001",                 //区服ID
                        "铁马金戈",             //区服名称
                        "CP扩展字段",           //CP扩展字段
                        "RID0001",              //游戏角色ID
                        "路人甲",               //游戏角色名称
                        1,
                        10,
                        10,
                        new SQResultListener() {
                            @Override
                            public void onSuccess(Bundle data) {
                                Toast.makeText(MainActivity.this, "成功发起充值请求(充值结果以服务端为准)", Toast.LENGTH_LONG).show();

                            }

                            @Override
                            public void onFailture(int errorCode, String errorMsg) {
                                Toast.makeText(MainActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                            }
                        });
                break;
            // All eight role values are passed as strings, including level, balance and VIP level;
            // submitRoleInfo takes no listener, so no result comes back here.
            case R.id.submitDataBtn:
                //角色上报接口
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("serverId", "yourServerId"); //区服id
                map.put("serverName", "yourServerName");  //区服名称
                map.put("roleId", "yourRoleId"); //角色ID
                map.put("roleName", "yourRoleName");  //角色名称
                map.put("roleLevel", "yourRoleLevel"); //角色等级
                map.put("balance", "yourBalance");       //游戏币余额
                map.put("partyName", "yourPartyName");    //所属帮会
                map.put("vipLevel", "yourVipLevel");    //vip等级
                BelvaZoCore.getInstance().submitRoleInfo(map);
                break;
            case R.id.getappconfigBtn:
                // The returned config is kept in the field, and its game id, partner and refer are
                // shown.
                config = BelvaZoCore.getInstance().getAppConfig();
                Toast.makeText(this, "gid:" + config.getGameid() + " \npid:" + config.getPartner() + "\nrefer:" + config.getRefer(), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 返回键弹出退出对话框
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The back key is handled on key-up by showing the SDK's exit dialog; only a success
            // callback finishes the activity, and failure leaves it open.
            BelvaZoCore.getInstance().showExitDailog(MainActivity.this, new SQResultListener() {
                @Override
                public void onSuccess(Bundle data) {
                    MainActivity.this.finish();
                }

                @Override
                public void onFailture(int errorCode, String errorMsg) {

                }
            });
            // Returning true consumes the event, so Activity's default back handling does not also
            // finish the screen.
            return true;
        }
        // Any key other than back keeps the default behaviour.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public Resources getResources() {
        // 判断当前是否为插件方式
        if (BelvaZoCore.getInstance().isSupportPlugin()) {
            // In plugin mode every lookup made through getResources, including the layout set in
            // onCreate, uses the SDK's Resources rather than the activity's own.
            return BelvaZoCore.getInstance().getResources();
        }

        return super.getResources();
    }

    @Override
    public ClassLoader getClassLoader() {
        // 判断当前是否为插件方式
        if (BelvaZoCore.getInstance().isSupportPlugin()) {
            // In plugin mode class loading goes through the SDK's ClassLoader, so that it matches
            // the resources chosen above.
            return BelvaZoCore.getInstance().getClassLoader();
        }

        return super.getClassLoader();
    }

    @Override
    public void startActivity(Intent intent) {
        // The SDK is told about the intent before the real launch, and both calls always run.
        BelvaZoCore.getInstance().startActivity(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // As with startActivity, the SDK sees the intent and request code first, then the normal
        // launch follows.
        BelvaZoCore.getInstance().startActivityForResult(intent, requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded after super so the SDK can act on requests it made
        // through this activity.
        BelvaZoCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);//sdk 生命周期所需回调接口
    }

}
