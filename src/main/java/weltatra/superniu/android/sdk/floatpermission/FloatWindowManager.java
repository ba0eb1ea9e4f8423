package weltatra.superniu.android.sdk.floatpermission;

import android.view.WindowManager;

import weltatra.superniu.android.niusdklib.util.Logger;

/**
 * 描述：悬浮窗管理
 *
 */
public class FloatWindowManager {


	/**
	 * Lazily created singleton using double-checked locking. It is volatile so other threads never
	 * see a half-built instance.
	 */
	private static volatile FloatWindowManager instance = null;


	/**
	 * Starts true because nothing has been added yet. Until then, dismiss only logs.
	 */
	private boolean isDismissed = true;

	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams = null;
	private AVCallFloatView floatView = null;

	/**
	 * Window position recorded on dismiss. It defaults to x 0, y 200.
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


	/**
	 * Removes the float view and records its last x and y. A second call only logs.
	 */
	public void dismiss() {
		if (isDismissed) {
			Logger.logDebug("FloatWindowManager","window can not be dismiss cause it has not been added");
		} else {
			isDismissed = true;
			floatView.setIsShowing(false);
			if(windowManager != null && floatView != null) {
				windowManager.removeViewImmediate(floatView);
				lastX = floatView.getmParams().x;
				lastY = floatView.getmParams().y;
			}
		}
	}

}
