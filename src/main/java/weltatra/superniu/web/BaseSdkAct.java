/*
 * Hosts an H5 game in an X5 WebView and connects it to the WeltatraSuper SDK, as an abstract
 * activity whose subclass supplies the WebView, progress bar, login view, game URL and app info.
 * The subclass calls init(), which starts the SDK and sets up the WebView. The page talks to
 * native code through the "nngame_obj" bridge. Its callbacks store role fields and post messages
 * to the handler, which runs SDK login, logout and role reporting and sends results back to the
 * page as javascript: URLs. SDK results reach mNiuSuperSDKListener, which flips isInit, loads the
 * game and drives the login view.
 */
package weltatra.superniu.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import weltatra.superniu.android.sdk.open.NiuSuperSDKListener;
import weltatra.superniu.android.sdk.open.NiuSuperUpLoadData;
import weltatra.superniu.android.sdk.open.NiuSuperUserInfo;
import weltatra.superniu.android.sdk.open.WeltatraSuper;
import weltatra.superniu.web.bean.AppInfoBean;
import weltatra.superniu.web.dialog.TestUrlDialog;
import weltatra.superniu.web.js.DemoH5GamJavascriptLocalObj;
import weltatra.superniu.web.utils.AppSetUtil;
import weltatra.superniu.web.utils.LogUtil;
import weltatra.superniu.web.utils.SDKBackInterface;
import weltatra.superniu.web.utils.permiss.PermissionHelper;
import weltatra.superniu.web.utils.permiss.PermissionInterface;

/**
 * Subclasses must return non-null views from the abstract getters before init() runs, because SDK
 * callbacks and setWebViewState call them without null checks.
 */
public abstract class BaseSdkAct extends Activity implements PermissionInterface {
    /**
     * Optional outward listener for SDK results; each use is null-checked, so leaving it unset
     * only drops the notification.
     */
    SDKBackInterface sdkBackItr;
    /**
     * Optional listener that gets a copy of every bridge call from the page, after this class has
     * done its own handling.
     */
    DemoH5GamJavascriptLocalObj.DemoH5GameJavascriptCallback jsBackItr;
    /**
     * When false, setLoginViewState always hides the login view and the WebView is made visible
     * one second after init.
     */
    Boolean showLogin = false;
    /**
     * When true, the game URL comes from the TestUrlDialog instead of getGameUrl().
     */
    Boolean isTestMode = false;
    TestUrlDialog dialog;
    /**
     * Set only by the test dialog; while test mode is on and nothing has been entered, loadWeb
     * loads this empty value.
     */
    String testUrl = "";
    PermissionHelper mPermissionHelper;

    /**
     * Role data from the page's last sdkRoleInfo call; the ROLE_POST handler reads these fields
     * when it runs, so a newer report made before then replaces an older one.
     */
    protected String roleId;
    protected String roleName;
    protected int roleLevel;
    protected String zoneId;
    protected String zoneName;
    protected long power;
    public NiuSuperUpLoadData mNiuSuperUpLoadData;
    protected Boolean isAutoLogin = true;
    Boolean firstLogin = false;
    public Context ctx = this;
    /**
     * The what codes the handler switches on.
     */
    protected static final int LOGOUT = 1;
    protected static final int DO_LOGIN = 2;
    protected static final int LOGIN_RESULT = 3;
    protected static final int ROLE_POST = 4;
    protected static final int LOAD_URL = 5;
    /**
     * Set only by the init-success callback; until then doLoginResult returns without touching the
     * page.
     */
    protected boolean isInit = false;

    /**
     * Role creation time from the page; setInfo uses the current epoch seconds while it is empty.
     */
    protected String roleCTime = "";
    protected String preUserId = "";
    /**
     * Level sent in the first nonzero-level report since the last login; 0 means none has been
     * sent yet, so the next nonzero report gets upload type 1.
     */
    protected int roleLevelCode = 0;
    /**
     * Read from the SDK once at init success, and only for the channel tested there; later it
     * picks which flag doPostFromGC sends to the page.
     */
    protected boolean isFromGameCenter = false;
    /**
     * Cleared after doPostFromGC sends its one message, so the page gets the entry report at most
     * once per activity instance.
     */
    protected boolean isPostRoleFirstTime = true;
    protected long lastClickTime = 0L;// 最近一次点击的时间

    /**
     * Every SDK result arrives here with a code and a Bundle whose "supersdkmsg" string is shown
     * or forwarded. The labelled cases change state; the unlabelled ones only toast that message.
     */
    protected NiuSuperSDKListener mNiuSuperSDKListener = new NiuSuperSDKListener() {
        @Override
        public void finishProcess(int code, Bundle bundle) {
            String msg = bundle.getString("supersdkmsg");
            switch (code) {
                case 66173005: //初始化成功
                    LogUtil.getInstance().log("初始化成功");
                    isInit = true;
                    // Shows the game one second after init unless the login view is in use, in
                    // which case the LOAD_URL step after login shows it.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!getShowLogin()) {
                                setWebViewState(true);
                            }
                        }
                    }, 1000); //延迟1秒显示游戏
                    // Loads the game at once even though it may still be hidden (alpha 0) until
                    // the delay or the login step reveals it.
                    loadWeb();

                    // The game-center flag is queried only for this channel; for all others it
                    // stays false.
                    if (NiuSuperUserInfo.getInstance().getChannel().equals("oppo")) {
                        isFromGameCenter = WeltatraSuper.getInstance().isFromGameCenter(ctx);
                    }

                    if(sdkBackItr != null){
                        sdkBackItr.initCompete();
                    }
                    // In test mode the dialog opens after every successful init and is created
                    // only once. Its callback stores the entered URL and reloads through loadWeb,
                    // which then prefers testUrl.
                    if(getTestMode()){
                        if(dialog == null){
                            dialog = new TestUrlDialog(BaseSdkAct.this.ctx, url -> {
                                testUrl = url;
                                loadWeb();
                            });

                        }
                        dialog.show();
                    }
                    break;
                case 66173006: //初始化失败
                    LogUtil.getInstance().log("初始化失败");
                    // Retries init right away and without limit; each retry also replaces
                    // mNiuSuperUpLoadData.
                    initSDK();
                    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                    if(sdkBackItr != null){
                        sdkBackItr.initFailure();
                    }
                    break;
                case 66173000: //登录成功
                    LogUtil.getInstance().log("登录成功");
                    // The login result is handled by the handler and not here, so doLoginResult
                    // runs from the message queue.
                    handler.sendEmptyMessage(LOGIN_RESULT);
                    if(sdkBackItr != null){
                        sdkBackItr.loginSuc("登录成功");
                    }
                    break;
                // Codes with no label here only show the message text.
                case 66173002:
                    Toast.makeText(ctx, bundle.getString("supersdkmsg"), Toast.LENGTH_SHORT).show();
                    break;
                case 66173009: //登录失败
                    LogUtil.getInstance().log("登录失败：" + msg);
                    setLoginViewState(1);
                    if(sdkBackItr != null){
                        sdkBackItr.loginFailure(msg);
                    }
                    break;
                case 66173001: //注销成功
                    LogUtil.getInstance().log("注销成功：" + msg);
                    //显示登录界面
                    if (getShowLogin()) {
                        // After logout the game page is reloaded and the login view goes to its
                        // "loading" state until the next login.
                        setWebViewState(false);
                    }
                    //重新加载游戏
                    loadWeb();
                    setLoginViewState(2);
                    break;
                case 66173011:
                    //退出游戏
                    WeltatraSuper.getInstance().doExitGame(ctx);
                    break;
                case 66173003: //支付成功
                    LogUtil.getInstance().log("支付成功" + msg);
                    if(sdkBackItr != null){
                        sdkBackItr.paySuc(msg);
                    }
                    break;
                case 66173013: //支付失败
                    LogUtil.getInstance().log("支付失败" + msg);
                    if(sdkBackItr != null){
                        sdkBackItr.payFailure(msg);
                    }
                    break;
                case 66173007:
                    Toast.makeText(ctx, bundle.getString("supersdkmsg"), Toast.LENGTH_SHORT).show();
                    break;
                case 66173008:
                    Toast.makeText(ctx, bundle.getString("supersdkmsg"), Toast.LENGTH_SHORT).show();
                    break;
                case 66173010:
                    Toast.makeText(ctx, bundle.getString("supersdkmsg"), Toast.LENGTH_SHORT).show();
                    break;
                case 66173012:
                    Toast.makeText(ctx, bundle.getString("supersdkmsg"), Toast.LENGTH_SHORT).show();
                    break;
                case 66173014:
                    Toast.makeText(ctx, bundle.getString("supersdkmsg"), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Built as a field while the activity is constructed, so it uses that thread's looper (the
     * main thread). The bridge callbacks send messages here so SDK and view work runs there.
     */
    @SuppressLint("HandlerLeak")
    protected final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGOUT: {
                    // SDK注销
                    WeltatraSuper.getInstance().logout(BaseSdkAct.this.ctx);
                    break;
                }
                case DO_LOGIN: {
                    doLogin();
                    break;
                }
                case LOGIN_RESULT: {
                    doLoginResult();//登录成功回调游戏
                    break;
                }
                case ROLE_POST: {
                    // Reads the role fields as they are when the message is handled, not as they
                    // were when it was sent.
                    setInfo(roleId, roleName, roleLevel, zoneId, zoneName, power);
                    break;
                }
                // Makes the WebView visible and runs the page's login callback given in msg.obj,
                // then sends the one-time entry report to the page.
                case LOAD_URL: {
                    setWebViewState(true);
                    getWebView().loadUrl((String) msg.obj);
                    doPostFromGC();
                    break;
                }
            }
        }
    };

    /*
     * 初始化SDK
     * */
    final void initSDK() {
        /*
         * 设置是否是Debug模式，发布时请设置false
         * */
        WeltatraSuper.getInstance().isDebug(false);
        /*
         * 初始化SDK
         * */
        WeltatraSuper.getInstance().init(this, getAppInfo().getAppId(), getAppInfo().getAppKey(), getAppInfo().getAppScreen(), mNiuSuperSDKListener);

        // Replaced with an empty object on every init; setInfo later replaces it with the last
        // submitted upload.
        mNiuSuperUpLoadData = new NiuSuperUpLoadData();
    }


    /*
     * 获取应用名称
     * */
    public static synchronized String getAppName(Context context) {
        // Returns the string of the app's label resource, or null when the lookup or the resource
        // read throws.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRid = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRid);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Test mode wins even when testUrl is still empty.
     */
    private String getCurrentGameUrl() {
        if (getTestMode()) {
            return testUrl;
        }
        return getGameUrl();
    }

    /*
     * 上传数据
     * */
    final void setInfo(String roleIds, String roleNm, int roleLv, String serverIds, String serverName, long power) {
        // A report with no role ID or name is dropped, so the page must send both for anything to
        // be submitted.
        if (TextUtils.isEmpty(roleIds) || TextUtils.isEmpty(roleNm)) {
            LogUtil.getInstance().log("角色为空不进行报道");
            return;
        }
        NiuSuperUpLoadData uploadData = new NiuSuperUpLoadData();

        // Upload type comes from the level and roleLevelCode: after login, a report at level 3
        // sends type 1 and stores 3; a later level 4 report sends type 5; a level 0 report always
        // sends type 4 and leaves roleLevelCode unchanged.
        if (roleLv == 0) {
            uploadData.setUploadType(4);
        } else {
                if(roleLevelCode == 0){
                    uploadData.setUploadType(1);
                    roleLevelCode = roleLv;
                } else {
                    uploadData.setUploadType(5);
                }
        }
        uploadData.setUserID(new NiuSuperUserInfo().getUserId());
        uploadData.setRoleId(roleIds);
        uploadData.setRoleName(roleNm);
        uploadData.setRoleLevel(roleLv);
        // Level change time is the current epoch time in whole seconds, as a string.
        uploadData.setRoleLevelMTime(System.currentTimeMillis() / 1000+"");
        uploadData.setServerID(serverIds);
        uploadData.setServerName(serverName);
        uploadData.setPower(power);
        String createTime;
        if(TextUtils.isEmpty(roleCTime)){
            LogUtil.getInstance().log("角色创建时间roleCTime为空");
            createTime = System.currentTimeMillis() / 1000+"";
        }else {
            createTime = roleCTime;
        }
        uploadData.setRoleCTime(createTime);
        // Submitted before it is stored, so mNiuSuperUpLoadData always holds the last upload sent.
        WeltatraSuper.getInstance().submitExtendData(this.ctx, uploadData);
        this.mNiuSuperUpLoadData = uploadData;
    }

    /**
     * Shows the login button first, then asks the page for a login result at most once per five
     * seconds of uptime.
     */
    protected void doLogin() {
        //显示登录框
        showLoginBtn();
        //设置点击响应间隔
        long curClickTime = SystemClock.uptimeMillis();
        // Debounce on SystemClock.uptimeMillis: calls at 10000 ms and 13000 ms differ by 3000, so
        // the second is ignored; one at 16000 ms differs by 6000 and goes on. The first call
        // always passes because lastClickTime starts at 0.
        if ((curClickTime - this.lastClickTime) <= 5000) {
            LogUtil.getInstance().log("请不要重复点击调用登录！！！");
            return;
        }
        this.lastClickTime = curClickTime;
        // The timestamp is updated before the call, so a re-entrant request within five seconds is
        // ignored.
        doLoginResult();
    }

    /**
     * State 1 makes the login view a visible "登录" button, and only when getShowLogin() is true.
     */
    protected void showLoginBtn() {
        LogUtil.getInstance().log("显示登录按钮");
        setLoginViewState(1);
    }

    // 页面传来的等级、战力为空或不是数字时按 0 处理
    public static long toNumber(String value) {
        // A value beyond the long range also throws here and becomes 0. Callers that cast to int
        // wrap values above Integer.MAX_VALUE.
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    // 转义后可安全放入JS单引号字符串
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped. Done the other way round, the
        // backslash added before each quote would itself be doubled and the quote would close the
        // string: O'Neil becomes O\'Neil.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Builds the page's sdkLoginResult call from the SDK's stored user info. Success goes through
     * the LOAD_URL message; a missing ID or token starts SDK login again instead.
     */
    protected void doLoginResult() {
        // Resets the report counter so the first nonzero level after each login attempt gets
        // upload type 1 again.
        roleLevelCode = 0;
        // Called before init success, this returns with the login view unchanged.
        if (!isInit) {
            LogUtil.getInstance().log("!还未初始化");
            return;
        }
        // Hides the login view before the WebView check, so it stays hidden even when there is no
        // WebView.
        setLoginViewState(3);
        if (getWebView() == null) {
            LogUtil.getInstance().log("mWebView == null");
            return;
        }
        NiuSuperUserInfo userInfo = new NiuSuperUserInfo();
        String id = userInfo.getUserId();
        String token = userInfo.getUserToken();
        // 昵称
        String nickname = userInfo.getNickName();
        // An empty nickname falls back to the user ID, so the page always gets some display name.
        if (nickname == null || nickname.equals("")) {
            nickname = id;
        }
        // The nickname is the only field escaped; the ID, token and channel are placed inside the
        // quotes as they are.
        nickname = escapeJs(nickname);
        String channel = userInfo.getChannel();
        int age = userInfo.getUserAge();
        boolean isIdVerify = userInfo.isIdVerify();


        String url;
        // If the ID or token is null or empty, the failure string is only logged and not loaded
        // into the page; a new SDK login is started and the button shown again.
        if (id == null || "".equals(id) || token == null || "".equals(token)) {
            url = "javascript:sdkLoginResult('0','登录失败','" + id + "','***','" + nickname + "','" + isIdVerify + "')";
            LogUtil.getInstance().log("doLoginResult2:" + url);
            WeltatraSuper.getInstance().login(BaseSdkAct.this.ctx);
            setLoginViewState(1);

        } else {
            // preUserId is written here only on success.
            preUserId = id;
            url = "javascript:sdkLoginResult('1','登录成功','" + id + "','" + token + "','" + nickname + "','" + isIdVerify + "','" + age + "','" + channel + "')";
            // The token is masked in the log by replacing its text with asterisks.
            LogUtil.getInstance().log("doLoginResult1:" + url.replace(token, "***"));
            Message msg = new Message();
            msg.what = LOAD_URL;
            msg.obj = url;
            // Sent through the handler, so the page call happens after the current SDK callback
            // returns.
            handler.sendMessage(msg);
        }

    }

    /**
     * Epoch time in whole seconds as a decimal string.
     */
    protected String getTimestamp(){
        return (System.currentTimeMillis() / 1000) + "";
    }

    /**
     * Tells the page how the game was entered, once, and only for the channel checked here; it
     * runs after each successful login but does nothing after the first send.
     */
    protected void doPostFromGC() {
        // Either condition failing returns before isPostRoleFirstTime is cleared, so for other
        // channels the flag stays true.
        if (!isPostRoleFirstTime || !new NiuSuperUserInfo().getChannel().equals("oppo")) {
            LogUtil.getInstance().log("!isPostRoleFirstTime");
            return;
        }

        LogUtil.getInstance().log("doPostFromGC:" + new NiuSuperUserInfo().getChannel());

        String timestamp = getTimestamp();
        // The page gets a signature: user ID, channel and timestamp joined with no separator, then
        // hashed with DemoMD5.md5.
        String joinStr = new NiuSuperUserInfo().getUserId() + new NiuSuperUserInfo().getChannel() + timestamp;
        String md5Str = DemoMD5.md5(joinStr);
        String url = "";
        LogUtil.getInstance().log("isPostRoleFirstTime");
        if (isFromGameCenter) {
            LogUtil.getInstance().log("isFromGameCenter");
            //来自OPPO游戏中心，提交数据到H5游戏
            url = "javascript:oppoGamecenterEnter('1','游戏中心进入游戏','" + new NiuSuperUserInfo().getChannel() + "','" + new NiuSuperUserInfo().getUserId() + "','" + timestamp + "','" + md5Str + "')";
        } else {
            LogUtil.getInstance().log("！isFromGameCenter");
            //来自OPPO非游戏中心，提交数据到H5游戏
            url = "javascript:oppoGamecenterEnter('0','非游戏中心进入游戏','" + new NiuSuperUserInfo().getChannel() + "','" + new NiuSuperUserInfo().getUserId() + "','" + timestamp + "','" + md5Str + "')";
        }
        // The flag is cleared only after the load call, so an exception there leaves the report to
        // be tried after the next login.
        getWebView().loadUrl(url);
        isPostRoleFirstTime = false;
    }



    /**
     * Subclass hooks; getAppInfo must be ready before init(), which reads its ID, key, screen and
     * auto-login flag.
     */
    public abstract String getGameUrl();

    public abstract ProgressBar getProgressBar();

    /**
     * Called often and never cached; each call must return the same WebView instance.
     */
    public abstract X5WebView getWebView();

    public abstract View getLoginView();
    public abstract AppInfoBean getAppInfo();

    /**
     * Must be called once the subclass views exist. It starts the SDK first, so the init callback
     * can fire and call loadWeb while the WebView is still being configured below.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        //初始化SDK
        initSDK();
        // Used only by the bridge's sdkLogin check.
        isAutoLogin = getAppInfo().getAutoLogin();
        LogUtil.getInstance().log("是否自动登录:" +isAutoLogin );
        getWebView().setHorizontalScrollBarEnabled(false);// 水平不显示小方块
        getWebView().setVerticalScrollBarEnabled(false); // 垂直不显示小方块
        // Returning false lets the WebView load every navigation itself, and a null response lets
        // every request go to the network.
        getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                return null;
            }
        });
        getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            // Progress updates go to the subclass bar, which is hidden for good at 100; later page
            // loads still update it but do not show it again.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                getProgressBar().setProgress(newProgress);
                if(newProgress == 100){
                    getProgressBar().setVisibility(View.GONE);
                }
            }
        });

        //WebView加载时的基本设置
        WebSettings webSetting = getWebView().getSettings();
        //允许加载文件
        webSetting.setAllowFileAccess(true);
        //排版适应屏幕
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //不支持缩放
        webSetting.setSupportZoom(false);
        //禁用内置缩放装置
        webSetting.setBuiltInZoomControls(false);
        //支持viewport
        webSetting.setUseWideViewPort(true);
        //不支持多窗口
        webSetting.setSupportMultipleWindows(false);
        //缩放至屏幕大小
        webSetting.setLoadWithOverviewMode(true);
        //WebView 支持 H5 离线缓存(Application Cache)
        webSetting.setAppCacheEnabled(true);
        //启用数据库存储
        webSetting.setDatabaseEnabled(true);
        //允许使用web数据存储
        webSetting.setDomStorageEnabled(true);
        // JavaScript is required because the game, the bridge and every javascript: URL built here
        // depend on it.
        webSetting.setJavaScriptEnabled(true);
        //开启地理定位
        webSetting.setGeolocationEnabled(true);
        //设置最大缓存
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        //设置Application Caches缓存文件夹
        webSetting.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        //设置数据库缓存路径
        webSetting.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        //设置定位的数据库路径
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        //插件支持
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Cache paths are private app directories from getDir, so they do not depend on external
        // storage.
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //缓存模式：根据cache-control决定是否从网络上取数据
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 添加供网页中js调用sdk的接口
        getWebView().addJavascriptInterface(new DemoH5GamJavascriptLocalObj(new DemoH5GamJavascriptLocalObj.DemoH5GameJavascriptCallback() {
            /**
             * 游戏支付时该回调接口会收到游戏的支付信息
             */
            @Override
            public void sdkPay(String serverID, String productID, int cash, int count, String roleId) {
                // The amount and product are logged here; the payment itself is left to jsBackItr,
                // and nothing is paid when it is unset.
                LogUtil.getInstance().log("调用充值："+serverID);
                LogUtil.getInstance().log("调用充值："+productID);
                LogUtil.getInstance().log("调用充值："+cash);
                LogUtil.getInstance().log("调用充值："+count);
                LogUtil.getInstance().log("调用充值："+roleId);
                if (jsBackItr != null) {
                    jsBackItr.sdkPay(serverID, productID, cash, count, roleId);
                }
            }

            /**
             * 游戏发送登录请求时该回调接口会收到，此时触发SDK登录
             */
            @Override
            public void sdkLogin() {
                LogUtil.getInstance().log("调用登录");
                // With auto-login on and the tested channel, the page's login request only shows
                // the login button; SDK login then starts from the button path or the SDK
                // callbacks.
                if(NiuSuperUserInfo.getInstance().getChannel().equals("yyb") && isAutoLogin){
                    LogUtil.getInstance().log("应用宝渠道第一次自动登录取消");
                    setLoginViewState(1);
                }else {
                    LogUtil.getInstance().log("调用登录");
                    // The login runs through the handler; jsBackItr is told at once, before the
                    // handler has run.
                    handler.sendEmptyMessage(DO_LOGIN);
                    if (jsBackItr != null) {
                        jsBackItr.sdkLogin();
                    }
                }

            }

            /**
             * 游戏退出时该回调接口会收到
             */
            @Override
            public void sdkExit() {
                LogUtil.getInstance().log("调用退出");
                if (jsBackItr != null) {
                    jsBackItr.sdkExit();
                }
            }

            @Override
            public void sdkLogout() {
                LogUtil.getInstance().log("注销");
                // Logout goes through the handler; success comes back as the logout result code,
                // which reloads the game.
                Message msg = new Message();
                msg.what = LOGOUT;
                handler.sendMessage(msg);
                if (jsBackItr != null) {
                    jsBackItr.sdkLogout();
                }
            }

            @Override
            public void sdkRoleInfo(String roleID, String roleName, String gameLevel, String severID, String severName) {
                LogUtil.getInstance().log("调用角色报道ID："+roleID);
                LogUtil.getInstance().log("调用角色报道NM："+roleName);
                LogUtil.getInstance().log("调用角色报道LV："+gameLevel);
                LogUtil.getInstance().log("调用角色报道SI："+severID);
                LogUtil.getInstance().log("调用角色报道SN："+severName);
                //角色上报需要用到的数据
                roleId = roleID;
                BaseSdkAct.this.roleName = roleName;
                // A missing or non-numeric level becomes 0, which setInfo reports as upload type
                // 4.
                roleLevel = (int) toNumber(gameLevel);
                zoneId = severID;
                zoneName = severName;
                // This overload has no power argument, so power is reset to 0; roleCTime keeps its
                // previous value.
                power = 0L;
                handler.sendEmptyMessage(ROLE_POST);
                if (jsBackItr != null) {
                    jsBackItr.sdkRoleInfo(roleID, roleName,gameLevel,severID,severName);
                }
            }

            @Override
            public void sdkRoleInfo(String roleID, String roleName, String gameLevel, String severID, String severName, String power) {
                LogUtil.getInstance().log("调用角色报道ID："+roleID);
                LogUtil.getInstance().log("调用角色报道NM："+roleName);
                LogUtil.getInstance().log("调用角色报道LV："+gameLevel);
                LogUtil.getInstance().log("调用角色报道SI："+severID);
                LogUtil.getInstance().log("调用角色报道SN："+severName);
                LogUtil.getInstance().log("调用角色报道PW："+power);
                //角色上报需要用到的数据
                roleId = roleID;
                BaseSdkAct.this.roleName = roleName;
                roleLevel = (int) toNumber(gameLevel);
                zoneId = severID;
                zoneName = severName;
                // Power arrives as text and is parsed the same way as the level, with bad input
                // becoming 0.
                BaseSdkAct.this.power = toNumber(power);
                handler.sendEmptyMessage(ROLE_POST);
                if (jsBackItr != null) {
                    jsBackItr.sdkRoleInfo(roleID, roleName,gameLevel,severID,severName,power);
                }
            }

            @Override
            public void sdkRoleInfo(String roleID, String roleName, String gameLevel, String severID, String severName, String cTime, long power) {
                LogUtil.getInstance().log("调用角色报道ID："+roleID);
                LogUtil.getInstance().log("调用角色报道NM："+roleName);
                LogUtil.getInstance().log("调用角色报道LV："+gameLevel);
                LogUtil.getInstance().log("调用角色报道SI："+severID);
                LogUtil.getInstance().log("调用角色报道SN："+severName);
                LogUtil.getInstance().log("调用角色报道CT："+cTime);
                LogUtil.getInstance().log("调用角色报道PW："+power);
                //角色上报需要用到的数据
                roleCTime = cTime;
                // The only overload that sets roleCTime; the other two keep whatever this one last
                // stored.
                roleId = roleID;
                BaseSdkAct.this.roleName = roleName;
                roleLevel = (int) toNumber(gameLevel);
                zoneId = severID;
                zoneName = severName;
                BaseSdkAct.this.power = power;
                handler.sendEmptyMessage(ROLE_POST);
                if (jsBackItr != null) {
                    jsBackItr.sdkRoleInfo(roleID, roleName,gameLevel,severID,severName,cTime,power);
                }
            }

            @Override
            public void sendLog(String errorlog) {
                LogUtil.getInstance().log("调用发送LOG："+errorlog);
                if(!TextUtils.isEmpty(errorlog)){
                    // Non-empty log text is sent to Bugly as a caught exception; empty text is
                    // only logged and forwarded.
                    CrashReport.postCatchedException(new Throwable(errorlog)); // bugly会将这个throwable上报
                }
                if (jsBackItr != null) {
                    jsBackItr.sendLog(errorlog);
                }
            }
        }), "nngame_obj");

        // The game starts hidden and the login view shows "loading" until the SDK init result
        // arrives.
        setWebViewState(false);
        //默认显示loginView
        setLoginViewState(2);
        // The cookie sync manager must exist before getInstance() is called.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Returns whether the active network reports itself available; no network or a null context
     * gives false.
     */
    protected boolean isNetworkConnected(Context context) {
        try {
            if (context != null) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null)
                    return ni.isAvailable();
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception is thrown, and then it reports connected, so loadWeb
        // still tries the URL.
        return true;
    }

    /**
     * With no WebView this does nothing; otherwise it loads the current game URL or, when offline,
     * blocks the user with an exit prompt.
     */
    protected void loadWeb() {
        if(getWebView() == null){
            return;
        }
        LogUtil.getInstance().log("GameURL:" + getCurrentGameUrl());
        // Hides the game while the login view is in use, so a reload after logout is not seen
        // until the next login.
        if (getShowLogin()) {
            setWebViewState(false);
        }
        if (isNetworkConnected(BaseSdkAct.this)) {
            getWebView().loadUrl(getCurrentGameUrl());
        } else {
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
            localBuilder.setTitle("提示");
            localBuilder.setMessage("当前网络不可用，请确定是否连接可用的网络，并重新启动游戏");
            // The dialog cannot be cancelled and its only button ends the process.
            localBuilder.setPositiveButton("确定", (di, i) -> System.exit(0));
            localBuilder.setCancelable(false);
            localBuilder.create();
            localBuilder.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All activity results go to the SDK; super is not called.
        WeltatraSuper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void requestPermissionsSuccess() {
        // Permission success and failure make the same call, so startup goes on whatever the user
        // grants.
        AppSetUtil.getInstance().init(getApplicationContext(), false);
    }

    @Override
    public void requestPermissionsFail() {
        AppSetUtil.getInstance().init(getApplicationContext(), false);
    }


    /**
     * Request code 0 is passed to PermissionHelper and compared in its result handling.
     */
    @Override
    public int getPermissionsRequestCode() {
        //设置权限请求requestCode，只要不跟onRequestPermissionsResult方法中的其他请求码冲突即可。
        return 0;
    }

    @Override
    public String[] getPermissions() {
        // Extra permissions are asked for only when the package name contains the tested
        // substring; otherwise the list is empty.
        if (getPackageName().toLowerCase().contains("samsung")) {//三星专属
            return new String[]{
                    //获取手机唯一标识
                    Manifest.permission.READ_PHONE_STATE,
                    //存储
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_CONTACTS
            };
        }
        return new String[]{};
    }

    @Override
    protected void onStart() {
        // The SDK is told before super.onStart, the same order as onRestart and onResume.
        WeltatraSuper.getInstance().onStart(BaseSdkAct.this);
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only a non-null intent with a WebView is handled; an intent with no data URI returns
        // before the SDK sees it.
        if (intent != null && getWebView() != null) {
            Uri data = intent.getData();
            if(data == null){
                return;
            }
            // 获取到Scheme中的数据，仅加载与游戏地址同一站点的页面
            if (isGameUri(data)) {
                // A matching URI replaces the current page; any other URI is logged and dropped,
                // but the SDK still gets the intent.
                getWebView().loadUrl(data.toString());
            } else {
                LogUtil.getInstance().log("忽略非游戏站点的Scheme数据");
            }
            WeltatraSuper.getInstance().onNewIntent(intent);
        }
    }

    /**
     * Accepts only http or https URIs whose host equals the current game URL's host, ignoring
     * case; paths and ports are not compared. An empty game URL rejects everything.
     */
    private boolean isGameUri(Uri uri) {
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        String gameUrl = getCurrentGameUrl();
        if (TextUtils.isEmpty(gameUrl)) {
            return false;
        }
        // A game URL that parses with no host gives null, which rejects every URI.
        String gameHost = Uri.parse(gameUrl).getHost();
        return gameHost != null && gameHost.equalsIgnoreCase(uri.getHost());
    }

    @Override
    public void onResume() {
        LogUtil.getInstance().log("onResume");
        // WebView timers are resumed before the SDK and super calls; a failure is printed and does
        // not stop the rest.
        try {
            if (getWebView() != null) {
                getWebView().resumeTimers();
                getWebView().onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        WeltatraSuper.getInstance().onResume(BaseSdkAct.this);
        super.onResume();
    }

    @Override
    public void onPause() {
        LogUtil.getInstance().log("onPause");
        try {
            if (getWebView() != null) {
                // pauseTimers pauses JavaScript timers for all WebViews in the process, not only
                // this one.
                getWebView().onPause();
                getWebView().pauseTimers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike onResume, super runs before the SDK here.
        super.onPause();
        WeltatraSuper.getInstance().onPause(BaseSdkAct.this);
    }



    @Override
    public void onStop() {
        LogUtil.getInstance().log("onStop");
        // The SDK is told after super.onStop.
        super.onStop();
        WeltatraSuper.getInstance().onStop(BaseSdkAct.this);
    }

    @Override
    public void onRestart() {
        LogUtil.getInstance().log("onRestart");
        WeltatraSuper.getInstance().onRestart(BaseSdkAct.this);
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity here; the SDK handles it.
        WeltatraSuper.getInstance().onBackPressed(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        WeltatraSuper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy; the subclass getter must still return
        // it at this point.
        if (getWebView() != null) {
            LogUtil.getInstance().log("释放WebView资源1");
            getWebView().removeAllViews();
            getWebView().destroy();
            LogUtil.getInstance().log("释放WebView资源2");
        }
        super.onDestroy();
    }

    /**
     * Either listener may be set at any time; callbacks read the field when they fire.
     */
    public void setSdkBackItr(SDKBackInterface sdkBackItr) {
        this.sdkBackItr = sdkBackItr;
    }

    public void setJavaCallBackInterface(DemoH5GamJavascriptLocalObj.DemoH5GameJavascriptCallback jsBackItr) {
        this.jsBackItr = jsBackItr;
    }

    /**
     * Visibility is changed through alpha only, so a hidden WebView keeps its layout and keeps
     * loading.
     */
    protected void setWebViewState(Boolean isShow){
        getWebView().setAlpha(isShow?1F:0F);
    }

    protected void setLoginViewState(int type) {
        // States: 1 shows a "登录" button, 2 shows a "loading" label, 3 hides. Other values change
        // nothing while the login view is in use. The tag records the state only when the view is
        // a Button.
        if(getShowLogin()) {
            //1:显示按钮
            if (type == 1) {
                getLoginView().setVisibility(View.VISIBLE);
                if (getLoginView() instanceof Button) {
                    getLoginView().setTag(1);
                    ((Button) getLoginView()).setText("登录");
                }
                return;
            }
            //2:显示加载中
            if (type == 2) {
                getLoginView().setVisibility(View.VISIBLE);
                if (getLoginView() instanceof Button) {
                    getLoginView().setTag(2);
                    ((Button) getLoginView()).setText("游戏加载中,请稍后");
                }
                return;
            }
            //3 隐藏
            if (type != 3) {
                // Unknown states return here, leaving the view as it was.
                return;
            }
            if (getLoginView() instanceof Button) {
                getLoginView().setTag(3);
            }
        }
        // Reached for state 3, or for any state when the login view is off, so in that mode the
        // view is always hidden.
        getLoginView().setVisibility(View.GONE);

    }

    /**
     * Set it before init(); the init-success delay and loadWeb read it to decide whether to show
     * the game.
     */
    public void setShowLogin(Boolean isShowLoginView) {

        showLogin = isShowLoginView;
    }

    public Boolean getShowLogin() {
        return showLogin;
    }

    /**
     * Set before init(), because the test dialog is opened only from the init-success callback.
     */
    public void setTestMode(Boolean isTestMode) {
        this.isTestMode = isTestMode;
    }

    public Boolean getTestMode() {
        return isTestMode;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            // Sets immersive full screen each time the window regains focus, so bars that appeared
            // on a swipe hide again.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                    View.SYSTEM_UI_FLAG_FULLSCREEN|
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int flags = intent.getFlags();
        // 被带到前台的重复启动直接关闭
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // A launch that only brought an existing task to the front closes this new instance
            // before any setup, so the running game keeps its state.
            LogUtil.getInstance().log("Activity is reOnCreate");
            finish();
            return;
        }
        LogUtil.getInstance().log("Activity is new");
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        try{
            // Parses the SDK version string; if that fails, the exception is printed and hardware
            // acceleration and keep-screen-on are not set.
            if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB)
            {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                getWindow().addFlags(WindowManager.LayoutParams. FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        //全面屏适配
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // On Android P and later the layout extends into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(layoutParams);
        // Permissions are requested at the end of onCreate; the result comes back through
        // onRequestPermissionsResult to the helper, then to the success or failure method above.
        mPermissionHelper = new PermissionHelper(this, this);
        mPermissionHelper.requestPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // mPermissionHelper is null if onCreate returned early for a brought-to-front launch.
        mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults);
    }


}
