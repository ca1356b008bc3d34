package com.ixlelor.bluecollarloan;

import android.app.Activity;
import android.widget.LinearLayout;

import com.ixlelor.bluecollarloan.ui.home.HomeActivity;
import com.ixlelor.bluecollarloan.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class LaunchTest {

    /** From the launcher through the splash flow to home, whose tabs come from the server's page config. */
    @Test
    public void launcherReachesHomeWithTabs() {
        AppHost host = new AppHost();
        Activity splash = host.launch();
        assertTrue(splash instanceof SplashActivity);
        assertTrue(AppHost.idleUntil(() -> host.followStarts() instanceof HomeActivity, 15000));
        LinearLayout tabs = host.current.findViewById(R.id.mHomeTabsContainer);
        assertTrue(AppHost.idleUntil(() -> tabs.getChildCount() == 5, 10000));
        String text = AppHost.visibleText(host.current);
        assertTrue(text, text.contains("首页") && text.contains("信用钱包") && text.contains("我的"));
        assertEquals(5, tabs.getChildCount());
    }
}
