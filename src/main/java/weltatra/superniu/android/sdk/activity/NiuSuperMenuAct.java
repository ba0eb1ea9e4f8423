/*
 * Floating-ball menu screen with two buttons. The logout button calls the helper's logout, and any
 * other click shows the go-back toast; either way the screen then closes. The back key also shows
 * the toast before the normal back handling.
 */
package weltatra.superniu.android.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import weltatra.superniu.android.sdk.helper.SdkHelperProvider;
import weltatra.superniu.android.sdk.util.AppContext;

/**
 * 悬浮球菜单（已登录时打开）：返回游戏、注销登录
 */
public class NiuSuperMenuAct extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppContext.getLayoutId("niu_super_act_menu"));
        findViewById(AppContext.getViewId("niusuper_viewid_menu_backgame")).setOnClickListener(this);
        findViewById(AppContext.getViewId("niusuper_viewid_menu_logout")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the logout id is tested, so any other view wired to this listener is treated as
        // "back to game".
        if (v.getId() == AppContext.getViewId("niusuper_viewid_menu_logout")) {
            SdkHelperProvider.getHelper().logout();
        } else {
            SdkHelperProvider.getHelper().showGoBackToast();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        SdkHelperProvider.getHelper().showGoBackToast();
        super.onBackPressed();
    }
}
