/*
 * Shows a screen with two buttons that open either the client-game demo or the H5 demo. onCreate
 * sets the orientation from DemoAppInfo and inflates the layout, and init then attaches the click
 * listeners.
 */
package com.weltatra.sdk.demo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.weltatra.sdk.demo.constant.DemoAppInfo;

public class DemoChooseGameTypeAct extends DemoBaseActivity {
	
	public Button h5GameDemoButton;
	public Button khdGameDemoButton;
	public static DemoChooseGameTypeAct instance;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(DemoAppInfo.APP_SCREEN_ORIENTATION);
		setContentView(R.layout.act_game_demo_type);
		init();
	}

	private void init() {
		khdGameDemoButton = (Button) findViewById(R.id.btn_kehuduan);
		h5GameDemoButton = (Button) findViewById(R.id.btn_h5weiduan);
		
		// 读取测试名称字符串，结果未使用
		getString(R.string.demo_string_test_name);
		
		khdGameDemoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DemoChooseGameTypeAct.this,DemoClientGameMainAct.class);
				startActivity(intent);
				// Finishes this chooser after starting the next screen, so pressing back there
				// does not come back here.
				DemoChooseGameTypeAct.this.finish();
			}
		});
		
		h5GameDemoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DemoChooseGameTypeAct.this,DemoH5GameMainAct.class);
				startActivity(intent);
				// Finishes the chooser just as the client-game button does.
				DemoChooseGameTypeAct.this.finish();
			}
		});
	}

	
	
}
