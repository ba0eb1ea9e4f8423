/*
 * Runs NiuSuperSdkHelper, obtained as a game would from SdkHelperProvider, against the StandIn
 * server. It covers init with the update check and notice, login, pay through the voucher screen,
 * role and logout reports, the floating ball and its overlay permission, back press and lifecycle.
 * Every result the game would see lands in two parallel lists, codes and msgs, which clearNotices
 * empties together between stages. Because the helper and NiuSuperRequest keep state across tests,
 * setUp resets the request singleton and tearDown hides the ball and clears the super-SDK flag.
 * Started activities are rebuilt by hand from their recorded intents, and the main looper is idled
 * wherever work is posted.
 */
package weltatra.superniu.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.ipaynow.plugin.api.IpaynowPlugin;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.StandIn;
import weltatra.superniu.android.sdk.activity.NiuSuperLoginAct;
import weltatra.superniu.android.sdk.activity.NiuSuperMenuAct;
import weltatra.superniu.android.sdk.activity.NiuSuperVoucherActivity;
import weltatra.superniu.android.sdk.api.GetRequest;
import weltatra.superniu.android.sdk.api.ResponseCallback;
import weltatra.superniu.android.sdk.floatpermission.AVCallFloatView;
import weltatra.superniu.android.sdk.helper.NiuSuperSdkHelper;
import weltatra.superniu.android.sdk.helper.SdkHelperProvider;
import weltatra.superniu.android.sdk.net.NiuSuperRequest;
import weltatra.superniu.android.sdk.net.UrlConfig;
import weltatra.superniu.android.sdk.notice.NoticeDialog;
import weltatra.superniu.android.sdk.open.NiuSuperPayParams;
import weltatra.superniu.android.sdk.open.NiuSuperSDKListener;
import weltatra.superniu.android.sdk.open.NiuSuperUpLoadData;
import weltatra.superniu.android.sdk.util.AppContext;
import weltatra.superniu.android.sdk.util.RequestParams;

/**
 * NiuSuperSdkHelper 的各项功能，按游戏的调用方式（SdkHelperProvider.getHelper()）对着替身服务器跑。
 */
@RunWith(RobolectricTestRunner.class)
public class NiuSuperSdkHelperTest {
    private final List<Integer> codes = new ArrayList<>();
    private final List<String> msgs = new ArrayList<>();
    /**
     * Records each code and its "supersdkmsg" text at the same index, so msgs.get(0) belongs to
     * codes.get(0).
     */
    private final NiuSuperSDKListener listener = (code, msg) -> {
        codes.add(code);
        msgs.add(msg.getString("supersdkmsg"));
    };
    private Activity game;
    private NiuSuperSdkHelper helper;

    @Before
    public void setUp() {
        StandIn.start();
        // A fresh plain Activity per test stands in for the game.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        helper = SdkHelperProvider.getHelper();
        helper.setListener(listener);
        NiuSuperRequest.reset();
        // Overlays are allowed by default, so showing the ball needs no permission dialog unless a
        // test turns this off.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** 单例状态跨测试保留：收起悬浮球，清掉本 facade 的初始化标记 */
    @After
    public void tearDown() {
        helper.onStop(game);
        // Clears the flag set by init so it does not carry into the next test.
        NiuSuperRequest.getInstance().setSuperSdk(false);
    }

    @Test
    public void initEntersGameAfterUpdateCheckOrNotice() {
        helper.init(game, 1, "g1", 1001, listener);
        StandIn.waitFor(() -> codes.contains(66173005), 5000);
        // Exactly one version check for one init.
        assertEquals(1, StandIn.hits("/s_version.php"));

        clearNotices();
        StandIn.notice(true);
        helper.init(game, 1, "g1", 1001, listener);
        // With the notice switched on, init pauses on the notice dialog, which appears after a
        // request, so the test polls for up to 5 s.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog, 5000);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // Nothing is reported while the notice shows.
        assertTrue(codes.isEmpty());
        notice.findViewById(AppContext.getViewId("niusuper_viewid_mCloseView_view_notice")).performClick();
        // Closing the notice resumes init: exactly one init success, delivered during the click
        // itself.
        assertEquals(List.of(66173005), codes);

        // 公告页打开时没有网络：关掉公告并照样继续初始化
        clearNotices();
        helper.init(game, 1, "g1", 1001, listener);
        // The network is taken away right after init starts, so the notice page opens without it;
        // init must still reach 66173005, and the notice dialog must end up closed.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StandIn.waitFor(() -> codes.contains(66173005), 5000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void forcedUpdateBlocksInitAndOpensTheUpdateUrl() {
        StandIn.forceUpdate();
        helper.init(game, 1, "g1", 1001, listener);
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The update dialog cannot be dismissed by back or by a touch outside it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the update address leaves the dialog up, and after idling, init has still not
        // reported success.
        assertFalse(codes.contains(66173005));
    }

    @Test
    public void loginScreenSavesLoginReportsItAndShowsTheBall() {
        NiuSuperLoginAct login = login();
        // A successful login closes the login screen.
        assertTrue(login.isFinishing());
        assertTrue(helper.isSessionValid());
        // Exactly one floating ball window after login.
        assertEquals(1, floatBalls());
        // Polled because the login report goes out after the callback.
        StandIn.waitFor(() -> StandIn.hits("/super/login") == 1, 5000);
    }

    @Test
    public void payGoesThroughTheVoucherScreenAndEndsUnpaid() {
        login();
        clearNotices();
        // The last two arguments are passed as false and an empty string.
        helper.pay(game, payParams(), false, "");
        shadowOf(Looper.getMainLooper()).idle();
        NiuSuperVoucherActivity voucher = Robolectric.buildActivity(NiuSuperVoucherActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        voucher.findViewById(AppContext.getViewId("niusuper_viewid_voucher_pay")).performClick();
        // peek leaves the intent in the queue so the next line can take it.
        StandIn.waitFor(() -> shadowOf(voucher).peekNextStartedActivity() != null, 5000);
        Intent withOrder = shadowOf(voucher).getNextStartedActivity();
        NiuSuperPayParams ordered = (NiuSuperPayParams) withOrder.getSerializableExtra("VOUCHER_ORDER_DATA");
        // The reopening intent carries params with the order id the server issued last.
        assertEquals(StandIn.lastOrder(), ordered.getNiuOrderId());

        NiuSuperVoucherActivity paying = Robolectric.buildActivity(NiuSuperVoucherActivity.class, withOrder).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Building the second screen attempts payment at once; after idling, the only result is
        // unpaid, 66173013, and the screen closes.
        assertEquals(List.of(66173013), codes);
        assertTrue(msgs.get(0).contains("\"codetype\":31"));
        assertTrue(paying.isFinishing());
    }

    @Test
    public void orderResultBranches() {
        NiuSuperPayParams params = payParams();
        // A failed order passes its message through unchanged as 66173013 and opens no screen.
        helper.onPayOrderResult(game, params, false, "下单失败");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(66173013), codes);
        assertEquals("下单失败", msgs.get(0));
        assertNull(shadowOf(game).getNextStartedActivity());

        // 下单成功：带订单号打开充值界面；支付插件只有测试自己要求时才答已支付
        clearNotices();
        params.setNiuOrderId("o1");
        helper.onPayOrderResult(game, params, true, "");
        shadowOf(Looper.getMainLooper()).idle();
        // Called before the voucher screen is built, since payment is tried as the screen starts;
        // the plugin answers paid only when asked this way.
        IpaynowPlugin.answerPaidOnceForTest();
        Robolectric.buildActivity(NiuSuperVoucherActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one result, paid, and its message names order o1.
        assertEquals(List.of(66173003), codes);
        assertTrue(msgs.get(0).contains("\"orderid\":\"o1\""));
    }

    @Test
    public void uploadRoleDataReportsTheRole() {
        NiuSuperUpLoadData data = new NiuSuperUpLoadData();
        data.setRoleId("r9");
        data.setRoleName("hero");
        data.setRoleLevel(30);
        data.setServerID("s1");
        data.setServerName("zone1");
        // No login or init precedes this call, yet one role report is sent.
        helper.uploadRoleData(game, data);
        StandIn.waitFor(() -> StandIn.hits("/super/role") == 1, 5000);
        String sent = StandIn.last("/super/role");
        assertTrue(sent, sent.contains("ua.role_id=r9") && sent.contains("ua.role_level=30") && sent.contains("ua.server_id=s1"));
    }

    @Test
    public void getRequestSendsParamValuesEncoded() {
        ArrayList<NameValuePair> params = new ArrayList<>();
        // The value holds a space, '&', '=' and a non-ASCII character, each of which would split
        // or corrupt a raw query string.
        params.add(new BasicNameValuePair("note", "a b&c=d 中"));
        // The request is sent on construction, with no further call to start it; its callbacks are
        // ignored.
        new GetRequest(UrlConfig.getInstance().getDeviceUrl(), params, RequestParams.getParams(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onError() {
            }
        });
        StandIn.waitFor(() -> StandIn.hits("/super/device") == 1, 5000);
        // The first line the server records must read back the whole value as one parameter.
        assertTrue(StandIn.last("/super/device"), StandIn.last("/super/device").startsWith("note=a b&c=d 中\n"));
    }

    @Test
    public void logoutReportsClearsAndNotifies() {
        // Token t1 makes this a valid session for the logout below.
        helper.saveLoginInfo("u1", "t1", "n1", false, 1);
        clearNotices();
        helper.logoutIfLoggedIn(game);
        // Logout reports 66173001 at once, with no idle needed, clears the session and removes the
        // ball.
        assertEquals(List.of(66173001), codes);
        assertFalse(helper.isSessionValid());
        assertEquals(0, floatBalls());
        StandIn.waitFor(() -> StandIn.hits("/super/logout") == 1, 5000);
        // The logout report names the user who was logged in.
        assertTrue(StandIn.last("/super/logout").contains("ua.user_id=u1"));

        clearNotices();
        helper.logoutIfLoggedIn(game);
        shadowOf(Looper.getMainLooper()).idle();
        // A second logout only shows a toast and reports no code.
        assertEquals("未登录！", ShadowToast.getTextOfLatestToast());
        assertTrue(codes.isEmpty());
    }

    @Test
    public void floatBallAsksForOverlayPermissionFirst() {
        ShadowSettings.setCanDrawOverlays(false);
        helper.showFloatWindow(game);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, floatBalls());
        // Declining the permission dialog shows no ball and opens nothing.
        assertNull(shadowOf(game).getNextStartedActivity());

        helper.showFloatWindow(game);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // Accepting opens the overlay settings page for this package.
        assertEquals("package:" + game.getPackageName(), settings.getDataString());
        // The ball still does not appear until permission is actually granted.
        assertEquals(0, floatBalls());

        // 有权限后显示；未登录时点一下不打开菜单
        ShadowSettings.setCanDrawOverlays(true);
        helper.showFloatWindow(game);
        assertEquals(1, floatBalls());
        tap(ball());
        shadowOf(Looper.getMainLooper()).idle();
        // Without a session a tap does not open the menu.
        assertNull(shadowOf(game).getNextStartedActivity());

        // 已登录时点一下打开菜单、收起悬浮球；菜单：返回游戏
        helper.saveLoginInfo("u1", "t1", "n1", false, 0);
        clearNotices();
        tap(ball());
        // With a session the tap starts the menu immediately and hides the ball.
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(NiuSuperMenuAct.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, floatBalls());
        NiuSuperMenuAct menu = Robolectric.buildActivity(NiuSuperMenuAct.class, opened).setup().get();
        menu.findViewById(AppContext.getViewId("niusuper_viewid_menu_backgame")).performClick();
        // The menu's back-to-game item reports 66173012 and closes the menu.
        assertEquals(List.of(66173012), codes);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void backPressedAsksBeforeExit() {
        helper.onBackPressed(game);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // The title identifies the helper's own exit dialog.
        assertEquals("母包退出游戏提示", shadowOf(exit).getTitle().toString());
        click(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(exit.isShowing());
        // Choosing the negative button keeps the game running.
        assertFalse(game.isFinishing());
    }

    @Test
    public void lifecycleKeepsTheBallForAValidSessionOnly() {
        helper.onResume(game);
        // No session yet, so resuming shows no ball.
        assertEquals(0, floatBalls());
        helper.saveLoginInfo("u1", "", "n1", false, 0);
        // An empty token makes the session invalid even with a user id.
        assertFalse(helper.isSessionValid());
        helper.onStop(game);
        helper.saveLoginInfo("u1", "t1", "n1", false, 0);
        assertTrue(helper.isSessionValid());
        helper.onStop(game);
        // Stopping hides the ball even for a valid session.
        assertEquals(0, floatBalls());
        helper.onRestart(game);
        assertEquals(1, floatBalls());
        helper.onStop(game);
        helper.onResume(game);
        // With a valid session both restart and resume bring back exactly one ball.
        assertEquals(1, floatBalls());
    }

    @Test
    public void debugModeAndNotifications() {
        helper.setDebugMode(true);
        // Debug mode switches NiuSuperRequest's logging on and off.
        assertTrue(NiuSuperRequest.getInstance().isLogEnabled());
        helper.setDebugMode(false);
        assertFalse(NiuSuperRequest.getInstance().isLogEnabled());
        helper.notifyInit("a");
        helper.notifyError("b");
        // notifyInit maps to 66173005 and notifyError to 66173013, each passing its text through
        // as the message.
        assertEquals(List.of(66173005, 66173013), codes);
        assertEquals(List.of("a", "b"), msgs);
    }

    private void clearNotices() {
        codes.clear();
        msgs.clear();
    }

    /** 游戏打开登录界面，用替身服务器上的账号登录 */
    private NiuSuperLoginAct login() {
        // Account niu01 with password pass123 exists on the server before the login screen opens.
        StandIn.addUser("niu01", "pass123", null);
        helper.openLoginActivity(game);
        // The login screen is built from the intent the helper started.
        NiuSuperLoginAct login = Robolectric.buildActivity(NiuSuperLoginAct.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(AppContext.getViewId("niusuper_viewid_login_account"))).setText("niu01");
        ((EditText) login.findViewById(AppContext.getViewId("niusuper_viewid_login_password"))).setText("pass123");
        login.findViewById(AppContext.getViewId("niusuper_viewid_login_btn")).performClick();
        // Polled for up to 5 s, since the login result comes after a server round trip.
        StandIn.waitFor(() -> codes.contains(66173000), 5000);
        return login;
    }

    private static NiuSuperPayParams payParams() {
        NiuSuperPayParams p = new NiuSuperPayParams();
        p.setGameName("demo");
        p.setGoodCode("g6");
        p.setCurrencyName("gold");
        p.setPayAmount(600);
        p.setGoodCount(60);
        p.setGoodMultiple(1);
        // Uptime milliseconds make the game order number; unlike the account tests, no user or
        // role is set here.
        p.setPayCPOrder("cp" + SystemClock.uptimeMillis());
        p.setOrderDesc("60 gold");
        p.setPayExpandData("x");
        return p;
    }

    private static List<View> windowViews() {
        WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        // Lists every view added through the window manager, which is where the floating ball is
        // placed.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static int floatBalls() {
        int n = 0;
        for (View v : windowViews()) {
            // The ball is recognised by its view class.
            if (v instanceof AVCallFloatView) {
                n++;
            }
        }
        return n;
    }

    private static View ball() {
        for (View v : windowViews()) {
            if (v instanceof AVCallFloatView) {
                return v;
            }
        }
        // Fails the test outright when no ball window exists.
        throw new AssertionError("no float ball");
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles the main looper so that work posted by the button runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A down and an up at the same point 50 ms apart make one complete short touch, sent
        // through touch dispatch rather than performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
