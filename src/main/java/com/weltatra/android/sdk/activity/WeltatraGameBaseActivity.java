/*
 * Base activity for the SDK's menu pages. onCreate sets the orientation, a full-screen translucent
 * window and the page's flag from intent extras, then registers a receiver so a close broadcast
 * can finish the page. Subclasses call initTitleBar after setting their layout; it turns flag into
 * menuState and rightMode through computeMenuState and computeRightMode. The back key and the left
 * title view both go through handleMenuAction, which reads menuState. The class also hides the
 * soft keyboard on taps outside a focused EditText and picks the exit animation in finish.
 */
package com.weltatra.android.sdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.format.DateFormatter;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.util.ActivityHelper;

public abstract class WeltatraGameBaseActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Filled by applyOrientation from the intent extra, or from the SDK's orientation when the
	 * extra is missing, then passed to setRequestedOrientation.
	 */
	public int screenOrientation = 0;

	/** 关闭标志 **/
	public String flag = "";
	public static final int MENUSTATE_CLOSE = 11;
	public static final int MENUSTATE_BACK_M = 12;
	public static final int MENUSTATE_BACK_A = 13;
	public static final int MENUSTATE_BACK_G = 14;
	/**
	 * The default stays in place until initTitleBar runs, and handleMenuAction has no branch for
	 * BACK_G, so a back press before then does nothing; the base computeMenuState never returns
	 * BACK_G, so only an overriding subclass reaches it.
	 */
	public int menuState = MENUSTATE_BACK_G;

	public static final int BTNSTATE_BACK_G = 21;
	public static final int BTNSTATE_BACK_SHOWSTART = 22;
	/**
	 * Only BTNSTATE_BACK_G makes the right button act in onClick; in the other mode initTitleBar
	 * hides it.
	 */
	public int rightMode = BTNSTATE_BACK_SHOWSTART;

	/** 标题栏的左边View，一般是关闭按钮 */
	public ImageView leftImageView;
	/** 标题栏的右边View，一般是返回游戏按钮 */
	public Button rightButton;

	/**
	 * Read only in finish; false means the page closes with no exit animation.
	 */
	public boolean useSlideAnimation = false;

	/**
	 * "flag_menu" or "flag_manual_menu" gives CLOSE, "flag_menu_account" gives BACK_A, and any
	 * other flag, including the empty default, gives BACK_M; subclasses override this to fix the
	 * mode.
	 */
	public int computeMenuState() {
		if ("flag_menu".equals(flag)
				|| "flag_manual_menu".equals(flag))
			return MENUSTATE_CLOSE;

		if ("flag_menu_account".equals(flag))
			return MENUSTATE_BACK_A;

		return MENUSTATE_BACK_M;
	}

	/**
	 * The two top-level menu flags give BACK_G and everything else gives SHOWSTART, so the right
	 * button shows only on those menu pages.
	 */
	public int computeRightMode() {
		if ("flag_menu".equals(flag)
				|| "flag_manual_menu".equals(flag))
			return BTNSTATE_BACK_G;
		return BTNSTATE_BACK_SHOWSTART;
	}

	/**
	 * The cast is unchecked: type only fixes T, so a view of the wrong class fails with
	 * ClassCastException where the result is assigned, not here.
	 */
	@SuppressWarnings("unchecked")
	public final <T extends View> T findView(Class<T> type, int resId) {
		return (T) this.findViewById(resId);
	}

	@SuppressWarnings("unchecked")
	public final <T extends View> T findViewByName(Class<T> type, String name) {
		// The id is looked up from its resource name through ActivityHelper, not taken from a
		// generated constant.
		return (T) this.findViewById(ActivityHelper.getIdResId(name));
	}

	/**
	 * Must run after setContentView, because both title views are looked up in the current layout
	 * and are used without a null check at the setOnClickListener calls.
	 */
	public void initTitleBar() {
		leftImageView = findViewByName(ImageView.class,
				"niuviewid_mLeftView_view_titlebar");
		rightButton = findViewByName(Button.class,
				"niuviewid_mRightView_view_titlebar");

		// menuState is recomputed here, so later changes to flag take effect only on the next
		// call.
		menuState = computeMenuState();
		if (MENUSTATE_CLOSE == menuState || MENUSTATE_BACK_M == menuState
				|| MENUSTATE_BACK_A == menuState) {

		} else if (MENUSTATE_BACK_G == menuState) {
			leftImageView.setVisibility(View.GONE);
		}

		rightMode = computeRightMode();
		if (BTNSTATE_BACK_G == rightMode) {
			rightButton.setText(ActivityHelper
					.getStringResId("niustring_menu_btn_backgame"));
		} else if (BTNSTATE_BACK_SHOWSTART == rightMode) {
			rightButton.setVisibility(View.GONE);
		}

		// Both views report to this activity's onClick, which tells them apart by resource id.
		leftImageView.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the default finish does not happen; handleMenuAction alone
		// decides whether the page closes.
		handleMenuAction();
	}

	public void handleMenuAction() {
		if (MENUSTATE_CLOSE == menuState) {
			exitMenu();
		} else if (MENUSTATE_BACK_M == menuState) {
			// BACK_M returns RESULT_OK to the caller without extras and closes only this page.
			setResult(Activity.RESULT_OK);
			finish();
		} else if (MENUSTATE_BACK_A == menuState) {
			// The account menu flag names no broadcast action, so those pages answer on the
			// package message action; any other flag is the action itself.
			ActivityHelper.sendBroadcast("flag_menu_account".equals(flag) ? WeltatraGame.getPackageName()
					.concat("_GAMESDK_ACTION_MESSAGE_POSTFIX") : flag, 33, this);
			WeltatraGameNavigator.closeMenuAndShowStart(this, flag);
		}
	}

	/**
	 * For the three menu flags, opens the grid menu and broadcasts code 26 on the package message
	 * action; with any other flag it only finishes.
	 */
	public void exitMenu() {
		if ("flag_menu".equals(flag)
				|| "flag_manual_menu".equals(flag)
				|| "flag_menu_account".equals(flag)) {
			WeltatraGameNavigator.openGridMenu(this, flag);

			ActivityHelper
					.sendBroadcast(
							WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_MESSAGE_POSTFIX"),
							26, this);
		}
		finish();
	}

	/**
	 * Unlike the BACK_A branch, always sends code 33 on the package message action, whatever the
	 * flag.
	 */
	public void sendRightAction() {
		ActivityHelper.sendBroadcast(WeltatraGame.getPackageName()
				.concat("_GAMESDK_ACTION_MESSAGE_POSTFIX"), 33,
				this);
		WeltatraGameNavigator.closeMenuAndShowStart(this, flag);
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name on each click; a right button tap acts only in BACK_G mode.
		if (v.getId() == ActivityHelper
				.getIdResId("niuviewid_mLeftView_view_titlebar")) {
			handleMenuAction();
		} else if (v.getId() == ActivityHelper
				.getIdResId("niuviewid_mRightView_view_titlebar")) {
			if (BTNSTATE_BACK_G == rightMode) {
				sendRightAction();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so the broadcast goes out each time the page returns to the
		// foreground.
		WeltatraGameNavigator.broadcastMenuPause(this);
	}

	@Override
	public void finish() {
		super.finish();
		if (useSlideAnimation) {
			int orientation = WeltatraGame.getInstance().getScreen_orientation();
			overridePendingTransition(
					0,
					ActivityHelper
							.getAnimResId(orientation == Configuration.ORIENTATION_PORTRAIT ? "weltatra_slide_out_bottom"
									: "weltatra_slide_out_left"));
		} else {
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** 关闭Activity的receiver **/
	public BroadcastReceiver closeReceiver = null;

	/**
	 * 隐藏虚拟按键
	 */
	public void hideBottomUi() {
		ActivityHelper.hideBottomUIMenu(this.getWindow());
	}

	/**
	 * The Bundle value, read under the same key, overwrites the intent value; -1 marks a missing
	 * extra. Example: with no extra, both reads give -1 and the SDK's orientation is used.
	 */
	public final void applyOrientation() {
		Intent intent = this.getIntent();
		if (CommonUtils.isNotNull(intent)) {
			this.screenOrientation = intent.getIntExtra(
					"APPAAME_SCREEN_ORIENTATION", -1);
		}

		Bundle b = intent.getExtras();
		if (CommonUtils.isNotNull(b)) {
			this.screenOrientation = b.getInt(
					"APPAAME_SCREEN_ORIENTATION", -1);
		}
		if (-1 == this.screenOrientation)
			this.screenOrientation = WeltatraGame.getInstance()
					.getScreen_orientation();

		this.setRequestedOrientation(this.screenOrientation);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		applyOrientation();
		overridePendingTransition(0, 0);

		String tag = getClass().getSimpleName();
		DateFormatter.getInstance().report(
				DateFormatter.enterTag, "进入:  " + tag);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		Intent intent = this.getIntent();
		// The flag is read from the intent extra first, and from the extras Bundle only when it is
		// still empty.
		if (CommonUtils.isNotNull(intent) && intent.hasExtra("APPAAME_flag"))
			this.flag = intent.getStringExtra("APPAAME_flag");

		if (CommonUtils.isEmpty(this.flag)) {
			Bundle b = intent.getExtras();
			if (CommonUtils.isNotNull(b) && b.containsKey("APPAAME_flag"))
				this.flag = b.getString("APPAAME_flag");
		}

		super.onCreate(savedInstanceState);
		/** 初始化上下文 */
		Context mContext = ActivityHelper.getGlobalApplicationContext();
		// ActivityHelper's global context is set only once, from the application context, if no
		// earlier page has set it.
		if (CommonUtils.isNull(mContext)) {
			ActivityHelper.init(this.getApplicationContext());
		}

		// The receiver reads flag when a broadcast arrives, so it uses the page's current flag.
		this.closeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (CommonUtils.isNotNull(intent)
						&& intent.hasExtra("APPAAME_CLOSEFLAG")) {
					String closeFlag = intent
							.getStringExtra("APPAAME_CLOSEFLAG");
					// A page without a flag, or a broadcast without a tag, closes; otherwise the
					// tag must equal flag.
					if (CommonUtils.isEmpty(flag) || CommonUtils.isEmpty(closeFlag)
							|| closeFlag.equals(flag))
						WeltatraGameBaseActivity.this.finish();
				}
			}
		};
		// The action is the host package name plus a fixed suffix, so each app hosting the SDK has
		// its own close action.
		IntentFilter filter = new IntentFilter(WeltatraGame.getPackageName()
				.concat("_GAMESDK_ACTION_CLOSEACTIVITY_MENU"));
		// From API 33 the receiver is registered as not exported (required when targeting 34+): only
		// the SDK's own broadcasts reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			this.registerReceiver(this.closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(this.closeReceiver, filter);
		}

		/** 获取当前屏幕的宽度和高度 */
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		if (WeltatraGame.getInstance().getScreen_orientation() != 0) {
			WeltatraGame.getInstance().getScreen_orientation();
		}

		// Applied once at creation; onWindowFocusChanged applies it again, since the system can
		// bring the bars back.
		ActivityHelper.hideBottomUIMenu(getWindow());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs on both gaining and losing focus.
		this.hideBottomUi();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; the null check covers a page destroyed before
		// the receiver was created.
		if (CommonUtils.isNotNull(this.closeReceiver))
			this.unregisterReceiver(this.closeReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 点击空白位置 隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the first touch of a gesture is checked, and the event always goes on to super, so
		// the tapped view still gets it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchOutsideEditText(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public final void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 根据Touch事件判断点击位置是否在输入框外
	 */
	public final boolean isTouchOutsideEditText(View v, MotionEvent ev) {
		// Example: an EditText at (100,200) sized 300x50 spans x 100–400 and y 200–250; a tap at
		// (150,260) is below it, so this returns true. The comparisons are strict, so a tap on the
		// edge also counts as outside. A null or non-EditText focus gives false.
		if ((v != null) && (v instanceof EditText)) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0],
					top = l[1],
					bottom = top + v.getHeight(),
					right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right
					&& ev.getY() > top && ev.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Delegates to ActivityHelper, which attaches listener to each id in this activity.
	 */
	public final void setClickListeners(View.OnClickListener listener, int... ids) {
		ActivityHelper.setViewClickEvent(this, listener, ids);
	}

	/**
	 * The title view is optional: in layouts without it the call does nothing.
	 */
	public final void setTitleResource(int resourceId) {
		TextView title = findView(
				TextView.class,
				ActivityHelper.getIdResId("niuviewid_mTextView_view_titlebar"));
		if (CommonUtils.isNotNull(title)) {
			title.setText(resourceId);
		}
	}

    /**
     * Same lookup as setTitleResource, but sets literal text.
     */
    public final void setTitleText(String msg) {
        TextView title = this.findView(
                TextView.class,
                ActivityHelper.getIdResId("niuviewid_mTextView_view_titlebar"));
        if (CommonUtils.isNotNull(title)) {
			title.setText(msg);
		}
    }
}
