/*
 * Checks the first-start path from splash through the video guide to home, and that a later start
 * goes straight home. firstStartGuide clears the guide flag, records every media player that gets
 * created, launches the app, follows starts until the guide shows, and waits for its player to
 * pause. Each test then leaves the guide, either by the skip button or by a tap after the clip
 * ends. assertHomeWithTabs then waits for home and its five tabs.
 */
package com.ixlelor.bluecollarloan;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.LinearLayout;

import com.ixlelor.bluecollarloan.base.VersionConfig;
import com.ixlelor.bluecollarloan.ui.home.HomeActivity;
import com.ixlelor.bluecollarloan.ui.splash.SplashActivity;
import com.ixlelor.bluecollarloan.ui.splash.VideoGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class LaunchTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own host and its own player
     * list.
     */
    private final AppHost host = new AppHost();
    /**
     * Filled by the create listener; the list is empty at launch, so index 0 is the first player
     * the app creates.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    private VideoGuideActivity firstStartGuide() {
        VersionConfig.setGuideShown(false); // a first start: the app's settings outlive a test of this class
        // Set before launch, so the guide's player is recorded at the moment it is created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity splash = host.launch();
        assertTrue(splash instanceof SplashActivity);
        // followStarts is polled, so each start request of the splash flow is started as soon as
        // it is queued.
        assertTrue(AppHost.idleUntil(() -> host.followStarts() instanceof VideoGuideActivity, 15000));
        // Prepared, played a moment and paused on its first frame, the skip button hidden.
        assertTrue(AppHost.idleUntil(() -> shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.PAUSED, 5000));
        assertEquals(View.GONE, host.current.findViewById(R.id.mTvSkip).getVisibility());
        return (VideoGuideActivity) host.current;
    }

    private void assertHomeWithTabs() {
        assertTrue(AppHost.idleUntil(() -> host.followStarts() instanceof HomeActivity, 15000));
        LinearLayout tabs = host.current.findViewById(R.id.mHomeTabsContainer);
        // The tabs are added after home is shown, so their count of 5 is waited for instead of
        // being read once.
        assertTrue(AppHost.idleUntil(() -> tabs.getChildCount() == 5, 10000));
        String text = AppHost.visibleText(host.current);
        // The whole screen text is the assertion message, so a missing label shows what was there
        // instead.
        assertTrue(text, text.contains("首页") && text.contains("信用钱包") && text.contains("我的"));
    }

    /** First start: splash, the video guide; 2 s after prepare it plays on and shows skip, which goes home. */
    @Test
    public void firstStartShowsVideoGuideAndSkipGoesHome() {
        VideoGuideActivity guide = firstStartGuide();
        View skip = guide.findViewById(R.id.mTvSkip);
        assertTrue(AppHost.idleUntil(() -> players.get(0).isPlaying() && skip.getVisibility() == View.VISIBLE, 5000));
        skip.performClick();
        assertHomeWithTabs();
    }

    /** A tap on the paused video plays it; a tap after its end goes home; the next start skips the guide. */
    @Test
    public void tapAfterTheClipGoesHomeAndNextStartSkipsTheGuide() {
        VideoGuideActivity guide = firstStartGuide();
        View surface = guide.findViewById(R.id.mSurfaceView);
        AppHost.runFor(400); // the preview layer fades out over the surface
        // Checked at once, without idling, so playback must begin within the click handler itself.
        surface.performClick();
        assertTrue(players.get(0).isPlaying());
        View skip = guide.findViewById(R.id.mTvSkip);
        // Playback completes only once looper time reaches the 3000 ms clip's end, and by then
        // skip must be hidden again.
        assertTrue(AppHost.idleUntil(() -> shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED
                && skip.getVisibility() == View.GONE, 10000));
        surface.performClick();
        assertHomeWithTabs();

        // The guide flag written during the first run now sends the splash screen straight home.
        assertTrue(host.launch() instanceof SplashActivity);
        assertTrue(AppHost.idleUntil(() -> host.followStarts() instanceof HomeActivity, 15000));
    }
}
