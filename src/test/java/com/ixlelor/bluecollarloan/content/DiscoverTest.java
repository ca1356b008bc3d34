/*
 * Tests the events tab of HomeActivity, moving time with Frames so that pull-to-refresh can
 * finish. home() resets shared app state and waits for the five tabs, rows() counts loaded events,
 * and row() scrolls a position into view to get its view. The test checks the tab's red dot, the
 * first page of five, loading more up to seven, and the expired marking that stops a row from
 * opening. A second tab tap must refresh once and then stay quiet.
 */
package com.ixlelor.bluecollarloan.content;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.AppHost;
import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.ui.home.HomeActivity;
import com.ixlelor.bluecollarloan.view.recyclerview.CustomRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class DiscoverTest {

    /**
     * A reset tap guard, then 2 seconds of frames, let leftovers of earlier tests settle before
     * home starts. Home counts as ready once all five tabs are shown.
     */
    static HomeActivity home(AppHost host) {
        // Pages of earlier tests stay registered with the app's singletons and may still be scrolling.
        Frames.freshApp();
        Frames.run(2000);
        HomeActivity home = (HomeActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        assertTrue(Frames.until(() -> ((ViewGroup) home.findViewById(R.id.mHomeTabsContainer)).getChildCount() == 5, 10000));
        return home;
    }

    static int rows(RecyclerView list) {
        // Counts the items of the adapter wrapped by LoadMoreAdapter, not the wrapper's own count,
        // and gives -1 before any adapter is set.
        return list.getAdapter() == null ? -1 : ((CustomRecyclerView.LoadMoreAdapter) list.getAdapter()).mAdapter.getItemCount();
    }

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Without these frames the holder may not be bound yet, and
        // findViewHolderForAdapterPosition would return null.
        Frames.run(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Events newest first, 5 then more on load; expired ones marked and not opened; the tab's red dot clears without a reload loop. */
    @Test
    public void eventsListRedDotAndOpen() {
        AppHost host = new AppHost();
        HomeActivity home = home(host);
        // Child 3 is the events tab, whose red dot must show before it is opened.
        View tab = ((ViewGroup) home.findViewById(R.id.mHomeTabsContainer)).getChildAt(3);
        assertTrue(Frames.until(() -> tab.findViewById(R.id.mHomeTabPoint).getVisibility() == View.VISIBLE, 10000));
        tab.performClick();
        Frames.run(100);
        RecyclerView list = home.findViewById(R.id.mRvEventsMsgList);
        assertTrue(Frames.until(() -> rows(list) == 5, 10000));
        assertEquals("连续签到7天领免息券", ((TextView) row(list, 0).findViewById(R.id.mTvSubTitle)).getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.mHomeTabPoint).getVisibility());

        // Up to five scrolls to the bottom, each with 1.5 seconds of frames for load-more,
        // stopping once more than five rows are loaded. The second page adds two, for seven in
        // all.
        for (int i = 0; i < 5 && rows(list) == 5; i++) {
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            Frames.run(1500);
        }
        assertEquals(7, rows(list));
        View expired = row(list, 6);
        assertEquals("指定商品12期免息", ((TextView) expired.findViewById(R.id.mTvSubTitle)).getText().toString());
        // Row 6 carries the expired layer, while row 5 keeps its layer INVISIBLE.
        assertEquals(View.VISIBLE, expired.findViewById(R.id.mIvImageLayer).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 5).findViewById(R.id.mIvImageLayer).getVisibility());
        // Earlier posts, the tap-guard reset among them, must run before the taps below count.
        Frames.run(1000);
        expired.findViewById(R.id.mRlRootView).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        row(list, 5).findViewById(R.id.mRlRootView).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(web.getStringExtra("url_link").endsWith("/files/pages/ad.html"));

        // Tapping the tab again scrolls up and refreshes (pull to refresh); the reload settles.
        PtrFrameLayout ptr = home.findViewById(R.id.mPtrLayout);
        tab.performClick();
        assertTrue(Frames.until(ptr::isRefreshing, 5000));
        assertTrue(Frames.until(() -> !ptr.isRefreshing() && rows(list) == 5, 10000));
        // Three more seconds without a refresh, with the dot still gone, show that clearing the
        // dot does not start another reload.
        Frames.run(3000);
        assertFalse(ptr.isRefreshing());
        assertEquals(View.GONE, tab.findViewById(R.id.mHomeTabPoint).getVisibility());
    }
}
