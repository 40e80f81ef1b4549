/*
 * Robolectric tests that drive MainActivity like a user while SdkServer answers over TLS on
 * loopback, printing logs, toasts and dialogs as they appear. start resets the SDK singletons,
 * starts the server once, turns System.exit into a SecurityException and creates the activity; tap
 * presses a view by its R.id name and then answers any new dialog; settle waits after each step
 * until no HttpUtil thread runs and the main looper is idle. config is the very Properties object
 * the SDK caches, so a test edits it before start to change what init reads.
 */
package com.belvazo.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.SDKDataUtils;
import com.belvazo.msdk.api.sdk.SQAdEventManager;
import com.sdk.jrtt.R;
import com.sdk.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.Properties;
import java.util.stream.Collectors;

// run() is the start command (README); the tests take the same steps
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * How many ShadowLog entries settle has already printed.
     */
    private static int logs;
    /**
     * Last toast seen; a new one is spotted by identity, not by text.
     */
    private static Object toast;
    private final Properties config = freshConfig();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Test
    public void run() throws Exception {
        // A null appkey property keeps MainActivity's own value.
        start(System.getProperty("appkey"));
        try {
            for (String tap : System.getProperty("taps", "getappconfigBtn").split(",")) {
                System.out.println("> " + tap);
                tap(tap);
            }
            System.out.println("> finishing: " + activity.isFinishing());
            controller.pause().stop().destroy();
            settle();
        } catch (SecurityException e) {
            settle();
            System.out.println(e.getMessage());
        }
    }

    private void start(String appkey, String... taps) throws Exception {
        // Cleared so init and the userid lookup start fresh; PluginMultiSdkManager is not cleared,
        // but init reloads its host.
        ReflectionHelpers.setStaticField(BelvaZoCore.class, "sInstance", null);
        ReflectionHelpers.setStaticField(SQAdEventManager.class, "sInstance", null);
        logs = 0;
        // Only the port after the colon is used; later calls leave the running server as it is.
        SdkServer.start(config.getProperty("host"));
        // logout exits the process: stop there instead
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Only threads with a Looper, such as the test's main thread, are stopped; other
                // threads may still exit.
                if (Looper.myLooper() != null) {
                    throw new SecurityException("exit: System.exit(" + status + ")");
                }
            }
        });
        controller = Robolectric.buildActivity(MainActivity.class);
        activity = controller.get();
        if (appkey != null) {
            // Set before setup so onCreate sees it.
            ReflectionHelpers.setField(activity, "appkey", appkey);
        }
        // setup creates, starts and resumes the activity; settle then waits out whatever init
        // started.
        controller.setup();
        settle();
        tap(taps);
    }

    // until no request runs and the main looper is idle
    private static void settle() throws InterruptedException {
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // Only new entries are printed, and only for the sqsdk and GameReportHelper tags.
            for (; logs < ShadowLog.getLogs().size(); logs++) {
                ShadowLog.LogItem item = ShadowLog.getLogs().get(logs);
                if (item.tag.matches("sqsdk|GameReportHelper")) {
                    System.out.println("log: " + item.msg);
                }
            }
            if (ShadowToast.getLatestToast() != toast) {
                toast = ShadowToast.getLatestToast();
                System.out.println("toast: " + toast());
            }
        } while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("HttpUtil"))
                || !shadowOf(Looper.getMainLooper()).isIdle());
    }

    private void tap(String... taps) throws Exception {
        for (String tap : taps) {
            // Appending ":" guarantees an answer part: "loginBtn:dora" gives loginBtn and dora,
            // while "logoutBtn" gives logoutBtn and an empty answer.
            String[] parts = (tap + ":").split(":", -1);
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            Intent intent = new Intent("DEMO");
            if (parts[0].equals("back")) {
                activity.onKeyUp(KeyEvent.KEYCODE_BACK, null);
            } else if (parts[0].equals("float") && floatView().isShown()) {
                floatView().performClick();
            } else if (parts[0].equals("intents")) {
                activity.startActivity(intent);
                activity.onActivityResult(1, 0, intent);
                activity.onNewIntent(intent);
                activity.onRequestPermissionsResult(1, new String[]{"CAMERA"}, new int[]{0});
            } else if (!parts[0].equals("float")) {
                // Looks the id up by name through reflection; an unknown name throws
                // NoSuchFieldException.
                activity.findViewById(R.id.class.getField(parts[0]).getInt(null)).performClick();
            }
            settle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only a dialog that appeared during this tap is answered; when there is none, both
            // are null and nothing happens.
            if (dialog != before && dialog.isShowing()) {
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
                EditText edit = dialog.findViewById(android.R.id.edit);
                if (edit != null) {
                    edit.setText(parts[1]);
                }
                // "no" presses the negative button; any other answer, even an empty one, goes into
                // the name field if there is one and then presses OK.
                dialog.getButton(parts[1].equals("no") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
                settle();
            }
        }
    }

    private static Properties freshConfig() {
        // Clearing the cache forces a reload, and the returned object is the one the SDK keeps
        // using afterwards.
        ReflectionHelpers.setStaticField(SDKDataUtils.class, "sConfig", null);
        return SDKDataUtils.getConfig(RuntimeEnvironment.getApplication());
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String log() {
        // Joined with newlines so one contains check can match several consecutive log lines.
        return ShadowLog.getLogsForTag("sqsdk").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    private View floatView() {
        // Finds the tag init set; gives null once onDestroy has removed the button.
        return activity.getWindow().getDecorView().findViewWithTag("sq_float");
    }

    private String userid() {
        return SQAdEventManager.getInstance(activity).getUserid(activity);
    }

    @Test
    public void startInitsReportsActivationAndShowsConfigInPluginMode() throws Exception {
        // Edited before start because the SDK reads this same cached object.
        config.setProperty("plugin", "true");
        start(null, "getappconfigBtn");
        assertSame(BelvaZoCore.getInstance().getResources(), activity.getResources());
        assertTrue(ShadowToast.showedToast("初始化完成"));
        assertTrue(log().contains("activeCallback\n   {\"state\":1,\"msg\":\"成功\""));
        assertEquals("gid:1000001 \npid:1\nrefer:sy_1000001_101_demo", toast());
    }

    @Test
    public void initFailsOnEmptyAppkeyAndReportErrorReachesLog() throws Exception {
        start("");
        assertEquals("初始化失败", toast());
        // The server is already running, so start leaves it alone, but init loads this host, so
        // requests fail to resolve the name.
        config.setProperty("host", "nohost.test:18080");
        start(null);
        assertTrue(log().contains("errorNo = java.net.UnknownHostException"));
    }

    @Test
    public void loginSwitchesAndReportsRegistrationOnceOrFails() throws Exception {
        start(null, "loginBtn:dora");
        // Toast lines: header, token, userid, username.
        String[] login = toast().split("\n");
        assertTrue(toast().matches("登陆成功:\n token:.+\n userid:" + userid() + "\n username:dora\n gid:1000001\n pid:1"));
        tap("changeAccountBtn:dora");
        String[] change = toast().split("\n");
        // The same name gives the same userid, since the server derives it from the name, but each
        // login gets a new token.
        assertEquals("主动切换账号成功:" + login[2] + login[3], change[0] + change[2] + change[3]);
        assertNotEquals(login[1], change[1]);
        // The server answers 0 when that uid is already in its registered set.
        assertTrue(log().contains("\"is_callback\":0"));
        tap("float:erin");
        assertTrue(toast().startsWith("悬浮窗切换账号成功") && toast().contains("erin"));
        assertEquals(2, ShadowLog.getLogsForTag("GameReportHelper").size());
        tap("loginBtn:");
        // The empty answer sends an empty name, and the server's msg comes back as the toast.
        assertEquals("账号不能为空", toast());
        tap("loginBtn:no");
        assertEquals("已取消", toast());
    }

    @Test
    public void logoutCancelsOrClearsAccountAndExits() throws Exception {
        start(null, "loginBtn:alice", "logoutBtn:no");
        // Cancelling keeps the userid, so the float button stays.
        assertTrue(toast().startsWith("取消登出") && floatView().isShown());
        try {
            // OK leads to System.exit, which the security manager turns into this exception;
            // fail() catches a logout that did not exit.
            tap("logoutBtn");
            fail();
        } catch (SecurityException exit) {
            assertTrue(toast().startsWith("登出完成") && userid().isEmpty() && !floatView().isShown());
        }
    }

    @Test
    public void payAndRoleInfoReachBackendWhenLoggedIn() throws Exception {
        start(null, "payBtn");
        assertEquals("请先登录", toast());
        tap("loginBtn:alice", "payBtn", "submitDataBtn");
        assertEquals("支付未开通", toast());
        // roles keeps each decoded query as a TreeMap, so its keys print in sorted order.
        assertTrue(SdkServer.roles.toString().contains("gid=1000001, partyName=yourPartyName, pid=1, roleId=yourRoleId"));
        SdkServer.paid = true;
        tap("payBtn");
        // Reset at once because the flag is static and shared by later tests.
        SdkServer.paid = false;
        assertTrue(toast().startsWith("成功发起充值请求"));
    }

    @Test
    public void lifecycleAndExitDialogReachSdk() throws Exception {
        start(null, "loginBtn:alice", "back:no");
        // While paused, the SDK hides the float button even with a user logged in.
        controller.pause();
        assertFalse(floatView().isShown() || activity.isFinishing());
        controller.resume();
        tap("intents", "back");
        assertTrue(floatView().isShown() && activity.isFinishing());
        // The logout dialog is left open, so destroy must dismiss it and remove the button.
        activity.findViewById(R.id.logoutBtn).performClick();
        controller.pause().stop().destroy();
        assertTrue(!ShadowAlertDialog.getLatestDialog().isShowing() && floatView() == null);
        // Activity.startActivity goes through startActivityForResult with request code -1, which
        // is the -1 in the log.
        assertTrue(log().contains("startActivityForResult -1\nonActivityResult 1 0\nonNewIntent Intent { act=DEMO }\n"
                + "onRequestPermissionsResult 1") && log().endsWith("onStop\nonDestroy"));
    }
}
