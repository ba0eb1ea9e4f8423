/*
 * A process-wide singleton that adds the floating AVCallFloatView to the window manager and
 * removes it. show checks the overlay permission first. Without it, a dialog asks the user, hands
 * the answer to a maker-specific PermissionCallback, and adds no window. With it, show builds
 * fresh layout params at the last saved position and adds a new view. dismiss removes the view and
 * saves its position, and isDismissed keeps both calls from adding or removing twice.
 */
package weltatra.superniu.android.sdk.floatpermission;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;

import java.lang.reflect.Method;

import weltatra.superniu.android.sdk.util.Logger;

/**
 * 描述：悬浮窗管理
 *
 */
public class FloatWindowManager {


	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile FloatWindowManager instance = null;


	/**
	 * True while no view is attached; it starts true so the first show adds the window.
	 */
	private boolean isDismissed = true;

	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams = null;
	private AVCallFloatView floatView = null;

	/**
	 * Saved window position restored by show: at first the left edge, 200 px from the top.
	 */
	private int lastX = 0;
	private int lastY = 200;

	public static FloatWindowManager getInstance() {
		if (instance == null) {
			synchronized (FloatWindowManager.class) {
				if (instance == null) {
					instance = new FloatWindowManager();
				}
			}
		}
		return instance;
	}


	public void dismiss() {
		if (isDismissed) {
			Logger.logDebug("FloatWindowManager","window can not be dismiss cause it has not been added");
		} else {
			isDismissed = true;
			floatView.setIsShowing(false);
			if(windowManager != null && floatView != null) {
				windowManager.removeViewImmediate(floatView);
				// The position is read from the view's params, the same object that drags and
				// slides have been updating.
				lastX = floatView.getParams().x;
				lastY = floatView.getParams().y;
			}
		}
	}

	/**
	 * 有悬浮窗权限时显示悬浮球（已显示则不重复添加）；没有时先弹框询问，确认后打开对应 ROM 的权限设置页。
	 */
	public void show(Context context) {
		if (!isDismissed) {
			return;
		}
		if (!checkPermission(context)) {
			PermissionCallback callback = permissionCallback(context);
			new AlertDialog.Builder(context).setCancelable(true)
					.setMessage("您的手机没有授予悬浮窗权限，请开启后再试")
					.setPositiveButton("现在去开启", new ConfirmClickListener(this, callback))
					.setNegativeButton("暂不开启", new CancelClickListener(this, callback))
					.create().show();
			return;
		}
		// Each show makes a new view and new params; the previous view was removed in dismiss.
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.packageName = context.getPackageName();
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Not focusable and not touch-modal, so keys and touches outside the ball still reach what
		// lies beneath.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// From Android 8.0 app overlays must use TYPE_APPLICATION_OVERLAY; older versions use
		// TYPE_PHONE.
		layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.RGBA_8888;
		// START|TOP makes x and y offsets from the top-left corner, which the drag math in
		// AVCallFloatView relies on.
		layoutParams.gravity = Gravity.START | Gravity.TOP;
		layoutParams.x = lastX;
		layoutParams.y = lastY;
		floatView = new AVCallFloatView(context);
		floatView.setParams(layoutParams);
		floatView.setIsShowing(true);
		windowManager.addView(floatView, layoutParams);
		isDismissed = false;
	}

	/**
	 * 6.0 及以上用 Settings.canDrawOverlays；以下各 ROM 都记在 AppOps 的 OP_SYSTEM_ALERT_WINDOW(24) 中。
	 */
	private boolean checkPermission(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.canDrawOverlays(context);
		}
		try {
			AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
			// Any failure, including a missing checkOp method, counts as no permission, so the
			// dialog is shown.
			return AppOpsManager.MODE_ALLOWED == (int) method.invoke(manager, 24, Binder.getCallingUid(), context.getPackageName());
		} catch (Exception e) {
			Logger.logError("FloatWindowManager", e.toString());
			return false;
		}
	}

	/**
	 * Below Android 6.0 the handler is picked by a substring of the lowercased maker name, tested
	 * in this order; for example "Xiaomi" becomes "xiaomi" and gets MiuiPermissionCallback. Other
	 * makers, and every newer version, get DefaultPermissionCallback.
	 */
	private PermissionCallback permissionCallback(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			String maker = Build.MANUFACTURER.toLowerCase();
			if (maker.contains("xiaomi")) {
				return new MiuiPermissionCallback(this, context);
			} else if (maker.contains("meizu")) {
				return new MeizuPermissionCallback(this, context);
			} else if (maker.contains("huawei")) {
				return new HuaweiPermissionCallback(this, context);
			} else if (maker.contains("qiku") || maker.contains("360")) {
				return new Qihoo360PermissionCallback(this, context);
			}
		}
		return new DefaultPermissionCallback(this, context);
	}
}
