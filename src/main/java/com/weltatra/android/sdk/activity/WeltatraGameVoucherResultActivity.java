/*
 * Shows the outcome of a payment from resultCode in the launching intent: 1 shows the success
 * layout, 0 shows failure with devMsg as the description, and 3 (the default) shows an unknown
 * result. The feedback button opens the feedback page and finishes. The return-to-game buttons
 * broadcast to the game and close the menu. The back key is disabled, so the user can only leave
 * through these buttons.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.util.ActivityHelper;

public class WeltatraGameVoucherResultActivity extends WeltatraGameBaseActivity {

    public TextView mTitleView;
    public TextView mDescView;
    public Button mServiceButton;
    public Button mFailButton;
    public Button mSucessButton;
    /**
     * Used only as the description text when resultCode is 0.
     */
    public String devMsg = "";
    // 3 未知, 1 成功, 0 失败
    public int resultCode = 3;

    /**
     * Missing extras leave the defaults in place, so the unknown-result layout is shown.
     */
    public final void readIntentArgs() {
        Intent intent = getIntent();
        if (CommonUtils.isNotNull(intent)) {
        	if (intent.hasExtra("")) {
            	resultCode = intent.getIntExtra("", 3);
            }

            if (intent.hasExtra("APPAAME_BACKSENDMESSAGE")) {
                devMsg = intent.getStringExtra("APPAAME_BACKSENDMESSAGE");
            }
        }
    }

    @Override
    public void initTitleBar() {
    	setupViews();
    }
    
    public final void setupViews() {
        mTitleView = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_mTitleView_view_pay_result"));
        mDescView = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_view_pay_result_desc"));
        mServiceButton = (Button) findViewById(ActivityHelper.getIdResId("niuviewid_btn_pay_result_kefu"));
        mFailButton = (Button) findViewById(ActivityHelper.getIdResId("niuviewid_btn_pay_fail_result_goto_game"));
        mSucessButton = (Button) findViewById(ActivityHelper.getIdResId("niuviewid_btn_pay_success_result_goto_game"));
    	// A resultCode other than 3, 1 or 0 matches no branch and leaves the layout's own text and
    	// visibility unchanged.
    	if (resultCode == 3) {
    		mTitleView.setText(ActivityHelper.getStringResId("niustring_pay_result_unknown"));
    		mDescView.setText(ActivityHelper.getStringResId("niustring_pay_result_receive_parame_exception"));
    		mServiceButton.setVisibility(View.VISIBLE);
    		mFailButton.setVisibility(View.VISIBLE);
    		mSucessButton.setVisibility(View.GONE);
    	} else if (resultCode == 1) {
    		mTitleView.setText(ActivityHelper.getStringResId("niustring_pay_result_success"));
    		mDescView.setText(ActivityHelper.getStringResId("niustring_pay_result_success_desc"));
    		mServiceButton.setVisibility(View.GONE);
    		mFailButton.setVisibility(View.GONE);
    		mSucessButton.setVisibility(View.VISIBLE);
    	} else if (resultCode == 0) {
    		mTitleView.setText(ActivityHelper.getStringResId("niustring_pay_result_failed"));
    		mDescView.setText(devMsg + "");
    		mServiceButton.setVisibility(View.VISIBLE);
    		mFailButton.setVisibility(View.VISIBLE);
    		mSucessButton.setVisibility(View.GONE);
    	}
    	
    	// niuviewid_btn_imv_goto_game is registered without a field; onClick treats it like the
    	// two return-to-game buttons.
    	setClickListeners(this, ActivityHelper.getIdResId("niuviewid_btn_pay_result_kefu"),
                ActivityHelper.getIdResId("niuviewid_btn_pay_fail_result_goto_game"),
                ActivityHelper.getIdResId("niuviewid_btn_imv_goto_game"),
                ActivityHelper.getIdResId("niuviewid_btn_pay_success_result_goto_game"));
    }
    
    /**
     * Overrides without calling super, so pressing back does nothing on this page.
     */
    @Override
    public void onBackPressed() {
    	
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_view_pay_result"));
        readIntentArgs();
        initTitleBar();
    }
    
    @Override
    public void onClick(View view) {
        super.onClick(view);
        final int id = view.getId();
        if (ActivityHelper.getIdResId("niuviewid_btn_pay_result_kefu") == id) {
        	WeltatraGameNavigator.openSdkPage(this, "", ApiUrls.getInstance().getFeedbackUrl(), flag, "");
        	finish();
        }else if (ActivityHelper.getIdResId("niuviewid_btn_pay_fail_result_goto_game") == id
        		|| ActivityHelper.getIdResId("niuviewid_btn_pay_success_result_goto_game") == id
        		|| ActivityHelper.getIdResId("niuviewid_btn_imv_goto_game") == id) {
        	// Sends code 33 on an action made from the host package name plus a fixed suffix, then
        	// asks the navigator to close the menu. This activity does not call finish itself.
        	ActivityHelper.sendBroadcast(WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_MESSAGE_POSTFIX"), 33,
                    WeltatraGameVoucherResultActivity.this);
        	WeltatraGameNavigator.closeMenuAndShowStart(WeltatraGameVoucherResultActivity.this, flag);
        }
    }
}
