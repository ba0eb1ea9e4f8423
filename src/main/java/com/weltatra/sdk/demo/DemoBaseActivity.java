/*
 * Base activity for the demo screens. It locks portrait, makes the status and navigation bars
 * translucent and hides the system bars, reapplying that whenever window focus changes. showToast
 * shows a short toast and applies the same hiding to the toast's view.
 */
package com.weltatra.sdk.demo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

public class DemoBaseActivity extends Activity{

	public Context mContext;

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mContext = this;
		
		// 在这个方法进行全屏初始化
		// 全屏竖屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		hideBottomUIMenu(getWindow().getDecorView());
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The bar-hiding flags can be cleared by the system while the window lacks focus, so they
		// are set again here.
		hideBottomUIMenu(getWindow().getDecorView());
	}
	
	public void hideBottomUIMenu(View view) {
		int visibility = View.INVISIBLE;
		// API 12 to 18 just hides the view, 19 and later use the immersive full-screen flags, and
		// 11 and older are left unchanged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
			 visibility = View.GONE;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// for new api versions.
			visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE;
		} else {
			return;
		}
		view.setSystemUiVisibility(visibility);
	}
	
	public void showToast(String content) {
		try {
			// Exceptions are printed rather than thrown, so a failed toast never breaks the
			// caller.
			Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (null != toast) {
				toast.setText(content);
				toast.show();
				hideBottomUIMenu(toast.getView());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
