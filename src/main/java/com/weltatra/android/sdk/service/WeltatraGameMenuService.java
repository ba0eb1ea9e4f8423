/*
 * Runs as a started service that, once given a package name, builds a set of action strings
 * prefixed with that name and registers one receiver for all of them. It also starts a background
 * task that polls which task is on top and broadcasts a run or pause action whenever the app
 * changes between foreground and background. The receiver reacts to those broadcasts and to menu,
 * orientation and login actions by showing or hiding the menu through ActivityLifecycleHelper and
 * by showing a welcome toast after login. Menu state lives in static flags that other code can
 * read or set, and onDestroy undoes what start() set up.
 */
package com.weltatra.android.sdk.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.Logger;
import com.weltatra.android.sdk.helper.PrefsHelper;
import com.weltatra.android.sdk.helper.menu.ActivityLifecycleHelper;
import com.weltatra.android.sdk.helper.process.RunningProcessHelper;
import com.weltatra.android.sdk.helper.process.RunningProcessInfo;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.toast.WelcomeToast;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.List;

public class WeltatraGameMenuService extends Service {

	public static final String TAG = WeltatraGameMenuService.class.getSimpleName();
	/**
	 * These static flags are shared by every instance and by outside callers. onDestroy resets
	 * them, and removeMenu clears isStartMenuShowing.
	 */
	public static boolean isMenuShown = false;
	public static boolean isMenuHidden = false;
	public static boolean isStarted = false;
	public static boolean isStartMenuShowing = false;
	public RunningAppMonitorTask monitorTask;
	public String packageName = "";
	public MenuReceiver menuReceiver;
	/**
	 * The action strings stay empty until start() fills them from packageName.
	 */
	public String menuStartAction = "";
	public String appRunAction = "";
	public String menuPauseAction = "";
	public String screenOrientationAction = "";
	public String menuShowStartAction = "";
	public String menuPauseStartAction = "";
	public String screenInitAction = "";
	public String messageAction = "";
	public String loginAction = "";

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.info(TAG, "onCreate首次创建");
	}

	@Override
	public void onDestroy() {
		// Teardown mirrors start(): it tells the polling loop to stop and unregisters the
		// receiver. The null checks cover the case where start() never ran.
		if (null != monitorTask) {
			monitorTask.stop();
			monitorTask = null;
		}
		if (null != menuReceiver) {
			this.unregisterReceiver(menuReceiver);
			menuReceiver = null;
		}
		removeMenu();
		// Resetting isStarted lets a later onStartCommand run start() again.
		isMenuHidden = false;
		isMenuShown = false;
		isStarted = false;
		super.onDestroy();
		Logger.info(TAG, "service onDestroy..");
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.info(TAG, "onStartCommand..........");
		// Intents without the package extra, including a null intent, are ignored and start
		// nothing.
		if (null != intent && intent.hasExtra("APPAAME_PACKAGENAME")) {
			packageName = intent.getStringExtra("APPAAME_PACKAGENAME");
			
			if (CommonUtils.isEmpty(packageName)) {
				IllegalStateException e = new IllegalStateException("WeltatraGame SDK Error: please init packageName!");
				Log.e(TAG, e.getMessage());
				stopSelf();
				
			} else {
				// isStarted keeps repeated start commands from registering a second receiver or
				// launching a second polling task.
				if (!isStarted) {
					start();
					if (UserSession.getInstance().isNeedVerify()) {
						WeltatraGameNavigator.startMenu(ActivityHelper.getGlobalApplicationContext());
					}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public final void start() {
		// For example, packageName com.example.game gives
		// com.example.game.NIUNIUGAME_ACTION_START_MENU_POSTFIX. The message and login actions are
		// joined with an underscore instead, as in com.example.game_GAMESDK_ACTION_LOGIN.
		menuStartAction = packageName
				+ ".NIUNIUGAME_ACTION_START_MENU_POSTFIX";
		appRunAction = packageName
				+ ".NIUNIUGAME_ACTION_APPLICATION_RUN_POSTFIX";
		menuPauseAction = packageName
				+ ".NIUNIUGAME_ACTION_MENU_APPLICATION_PAUSE_POSTFIX";
		screenOrientationAction = packageName
				+ ".NIUNIUGAME_ACTION_SCREENORIENTATION_CHANGE";
		menuShowStartAction = packageName
				+ ".NIUNIUGAME_ACTION_MENU_SHOW_START_POSTFIX";
		menuPauseStartAction = packageName
				+ ".NIUNIUGAME_ACTION_MENU_PAUSE_START_POSTFIX";
		messageAction = packageName + "_GAMESDK_ACTION_MESSAGE_POSTFIX";
		loginAction = packageName + "_GAMESDK_ACTION_LOGIN";
		screenInitAction = packageName
				+ ".NIUNIUGAME_ACTION_SCREEN_INIT_POSTFIX";

		// 初始化Receiverr
		menuReceiver = new MenuReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(menuStartAction);
		filter.addAction(appRunAction);
		filter.addAction(menuPauseAction);
		filter.addAction(screenOrientationAction);
		filter.addAction(menuShowStartAction);
		filter.addAction(menuPauseStartAction);
		filter.addAction(messageAction);
		filter.addAction(loginAction);
		filter.addAction(screenInitAction);
		// From API 33 on, registration must pass an export flag. RECEIVER_NOT_EXPORTED keeps other
		// apps from delivering to this receiver, while the app's own sendBroadcast calls still
		// arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(menuReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(menuReceiver, filter);
		}

		// 初始化应用进程侦测线程
		monitorTask = new RunningAppMonitorTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Running on the thread pool keeps this endless loop off the serial executor that
			// execute() uses on newer platforms.
			monitorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			monitorTask.execute();
		}


		WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService("window");



		isStarted = true;
	}

	public static boolean isMenuShowing() {
		return isMenuShown;
	}

	/**
	 * Returns the value just stored, not the previous one.
	 */
	public static boolean setMenuShown(boolean isMenuShown) {
		WeltatraGameMenuService.isMenuShown = isMenuShown;
		return isMenuShown;
	}

	public static boolean isMenuHidden() {
		return isMenuHidden;
	}

	public static void setMenuHidden(boolean isMenuHidden) {
		WeltatraGameMenuService.isMenuHidden = isMenuHidden;
	}

	/**
	 * 应用进程侦测线程
	 * 
	 */
	public class RunningAppMonitorTask extends AsyncTask<Object, Integer, Boolean> {

		/**
		 * Marked volatile because stop() is called from the service's thread while doInBackground
		 * reads the flag on a pool thread.
		 */
		public volatile boolean stopped = false;
		/**
		 * Holds the last state that was broadcast; each poll compares against it so that only
		 * changes are sent.
		 */
		public boolean isForeground = false;

		public RunningAppMonitorTask() {
			stopped = false;
			isForeground = isAppForeground();
			sendStateBroadcast(isForeground);
		}

		public void sendStateBroadcast(boolean state) {
			// 发送进程状态改变广播
			if (state) {
				sendBroadcast(new Intent(appRunAction));
			} else {
				sendBroadcast(new Intent(menuPauseAction));
			}
		}

		public boolean isAppForeground() {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
			// The app counts as foreground when the first entry from getRunningTasks has a top
			// activity in packageName. An empty list counts as background.
			return !tasks.isEmpty() && packageName.equals(tasks.get(0).topActivity.getPackageName());
		}

		public void stop() {
			this.stopped = true;
		}

		@Override
		public Boolean doInBackground(Object... params) {
			// Polls every 200 ms. A change from background to foreground sends appRunAction, a
			// change the other way sends menuPauseAction, and nothing is sent when the state is
			// unchanged. The loop ends within about one sleep after stop().
			while (!stopped) {
				boolean forground = isAppForeground();
				if (isForeground != forground) {
					sendStateBroadcast(forground);
					isForeground = forground;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	}

	/**
	 * 广播
	 */
	public class MenuReceiver extends BroadcastReceiver {

		/*
		 * (非 Javadoc)
		 * 
		 * @see
		 * android.content.BroadcastReceiver#onReceive(android.content.Context,
		 * android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Marks the menu shown and not hidden before showing it, so that later show-start
			// broadcasts are acted on.
			if (menuStartAction.equals(action)) {
				Logger.info(TAG, "显示悬浮窗...");
				setMenuShown(true);
				setMenuHidden(false);
				showStartMenu();
			} else if (appRunAction.equals(action)) {
				Logger.info(TAG, "应用运行中..." + action);
				showMenuIfVisible(context);
			} else if (menuPauseAction.equals(action)) {
				Logger.info(TAG, "应用暂停中..." + action);
				PrefsHelper helper = PrefsHelper.getInstance();
				// Stores the pause time in seconds; for example, 1234567 ms becomes 1234.
				helper.setLong("showWelcomeToast", System.currentTimeMillis() / 1000);
				removeMenu();
			} else if (screenOrientationAction.equals(action)) {
				Logger.info(TAG, "屏幕方向改变..." + action);
				if (isMenuShowing() && !isMenuHidden()) {
					noOp();
				}
			} else if (menuShowStartAction.equals(action)) {
				Logger.info(TAG, "显示开始菜单..." + action);
				// Re-shows the menu only when an earlier start action marked it as shown.
				if (isMenuShowing()) {
					showStartMenu();
				}
			} else if (menuPauseStartAction.equals(action)) {
				Logger.info(TAG, "隐藏悬浮窗...");
				// The hidden flag stays set until the next start action clears it.
				setMenuHidden(true);
				removeMenu();
			} else if (messageAction.equals(action) || loginAction.equals(action)) {
				// 用户登陆/切换账号消息
				if ((35 == intent
						.getIntExtra("APPAAME_CODE", 0))
						|| (36 == intent
								.getIntExtra("APPAAME_CODE", 0))) {
					Logger.info(TAG, "服务中。。登录/切换账号成功...");
					UserSession.getInstance().setLoggedIn(true);
					showWelcomeToast(context);

				}
			} else if (screenInitAction.equals(action)) {

			}
		}
	}

	/**
	 * Looks through RunningProcessHelper's list for a process named exactly packageName that is in
	 * the foreground. A matching background process does not count, and the first foreground match
	 * returns true.
	 */
	public static boolean isAppInForeground(Context context, String packageName){
		List<RunningProcessInfo> list = RunningProcessHelper.getRunningProcesses(context);
		for (RunningProcessInfo pi : list) {
			String name = pi.getProcessName();
			if (name.equals(packageName)) {
				if (pi.foreground) {
					Logger.info(TAG, "应用在前台运行:" + packageName);
					return true;
				}
			}
		}
		Logger.info(TAG, "应用在后台运行:" + packageName);
		return false;
	}
	public final void showMenuIfVisible(Context context) {
		int apiLevel = Build.VERSION.SDK_INT;
		// Up to API 22 no process check is made and the toast path is always tried; newer levels
		// require the process list to show the app in front.
		if (apiLevel <= Build.VERSION_CODES.LOLLIPOP_MR1
				|| isAppInForeground(context, packageName)) {
			showWelcomeToast(context);
		}
	}

	// 登录后显示欢迎提示
	public final void showWelcomeToast(Context context) {
		UserSession userSession = UserSession.getInstance();
		// The toast is shown once per login: clearing the logged-in flag stops later run
		// broadcasts from repeating it until another login message arrives.
		if (userSession.isLoggedIn() && userSession.isShowWelcomeToast()) {
			new WelcomeToast(context).show();
			UserSession.getInstance().setLoggedIn(false);
		}
	}

    public final void removeMenu() {
		android.util.Log.i("悬浮窗", "removeMenu1");
		// The isStartMenuShowing guard means hideMenu is called only after showStartMenu, so
		// repeated pause or hide broadcasts do nothing.
		if (isStartMenuShowing) {
			android.util.Log.i("悬浮窗", "removeMenu2");
			ActivityLifecycleHelper.getInstance().hideMenu();
			isStartMenuShowing = false;
        }

    }

	public final void noOp(){

	}

	public final void showStartMenu(){
		Logger.info("悬浮窗", "showStartMenu1");
		// The flag is set before showing so that removeMenu knows to hide the menu later.
		isStartMenuShowing=true;
		ActivityLifecycleHelper.getInstance().showMenu();

	}
}
