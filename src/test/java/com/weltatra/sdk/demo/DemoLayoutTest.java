package com.weltatra.sdk.demo;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Placeholder until DemoChooseGameTypeAct compiles: proves aapt, R and Robolectric work together. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DemoLayoutTest {

    @Test
    public void inflatesLauncherLayoutThroughGeneratedR() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.act_game_demo_type, null);
        assertEquals("客户端", ((Button) root.findViewById(R.id.btn_kehuduan)).getText().toString());
    }
}
