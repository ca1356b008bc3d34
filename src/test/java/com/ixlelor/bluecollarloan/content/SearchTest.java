/*
 * Checks the screen shown before a search result: hot words from the server, the text box with its
 * default keyword, and the search history. openSearch() gives each step a fresh
 * SearchPreviousActivity and destroys the one before it. next() reads the activity start that a
 * tap queued. Each test first sets the static SearchHistory.cache to null, so history does not
 * carry over from one test to the next.
 */
package com.ixlelor.bluecollarloan.content;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.AppHost;
import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.ui.search.engine.SearchResultActivity;
import com.ixlelor.bluecollarloan.ui.search.previous.SearchHistory;
import com.ixlelor.bluecollarloan.ui.search.previous.SearchPreviousActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SearchTest {

    /**
     * Pops the oldest queued activity start, or null when nothing was started.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private ActivityController<SearchPreviousActivity> controller;

    /** Opens the search page; the one opened before is destroyed as the system does after finish(). */
    Activity openSearch() {
        if (controller != null) {
            // A page that has finished still goes through pause, stop and destroy, so anything it
            // does then happens before the next page opens.
            controller.pause().stop().destroy();
        }
        Frames.freshApp();
        controller = Robolectric.buildActivity(SearchPreviousActivity.class).setup();
        return controller.get();
    }

    /** Hot words from the server: a word without link searches it (and enters the history), one with a link opens it. */
    @Test
    public void hotWordsSearchOrOpenTheirLink() {
        SearchHistory.cache = null;
        Activity page = openSearch();
        ViewGroup tags = page.findViewById(R.id.mFlowTagContainer);
        // Six hot words are expected from the server; the first is a plain word, and the fourth
        // carries a link.
        assertTrue(Frames.until(() -> tags.getChildCount() == 6, 10000));
        assertEquals("手机", ((TextView) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(0).performClick();
        Intent result = next();
        assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("手机", result.getStringExtra("search_keyword"));
        // Searching a word finishes the search page.
        assertTrue(page.isFinishing());
        page = openSearch();
        ListView history = page.findViewById(R.id.mLvHistorySearch);
        // The word just searched is now the newest history entry.
        assertEquals("手机", history.getAdapter().getItem(0));
        ViewGroup tags2 = page.findViewById(R.id.mFlowTagContainer);
        assertTrue(Frames.until(() -> tags2.getChildCount() == 6, 10000));
        Frames.run(1000);
        tags2.getChildAt(3).performClick();
        Intent web = next();
        assertTrue(web.getStringExtra("url_link").endsWith("/files/pages/ad.html"));
    }

    /** Empty box: the default keyword (hint as title) is searched, or a message when there is none. */
    @Test
    public void emptyBoxSearchesDefaultKeywordElseAsks() {
        SearchHistory.cache = null;
        Activity page = openSearch();
        ((EditText) page.findViewById(R.id.mEtInputText)).setText("   ");
        page.findViewById(R.id.mTvSearchClick).performClick();
        // With blank text and no default keyword set, a toast asks for a keyword and nothing
        // starts.
        assertEquals("请输入关键词！", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        // Sets the title and keyword used for an empty box; the title is what shows as the hint.
        AppPreferences.getInstance().setSearchParams("搜索 华为手机", "华为");
        page = openSearch();
        Frames.run(1000);
        page.findViewById(R.id.mTvSearchClick).performClick();
        Intent result = next();
        assertEquals("华为", result.getStringExtra("search_keyword"));
        assertEquals("搜索 华为手机", result.getStringExtra("search_title"));
        // Searching the default keyword adds nothing to the history.
        assertEquals(0, SearchHistory.getHistory().size());
    }

    /** History: trimmed, newest first, a repeat moves to the front, at most 10, cleared by the button. */
    @Test
    public void historyRules() {
        SearchHistory.cache = null;
        // Traced: k1 to k11 make eleven entries, newest first, so k1 falls off at the limit of
        // ten. The empty key is not stored, and the repeated k5 moves to the front. The result is
        // k5, k11, k10, k9, k8, k7, k6, k4, k3, k2, with the spaces around k1 trimmed away.
        for (String key : new String[]{" k1 ", "k2", "k3", "k4", "k5", "k6", "k7", "k8", "k9", "k10", "k11", "", "k5"}) {
            Activity page = openSearch();
            ((EditText) page.findViewById(R.id.mEtInputText)).setText(key);
            page.findViewById(R.id.mTvSearchClick).performClick();
        }
        Activity page = openSearch();
        ListView history = page.findViewById(R.id.mLvHistorySearch);
        String[] keys = new String[history.getAdapter().getCount()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = (String) history.getAdapter().getItem(i);
        }
        assertEquals(Arrays.asList("k5", "k11", "k10", "k9", "k8", "k7", "k6", "k4", "k3", "k2"), Arrays.asList(keys));
        assertEquals(View.VISIBLE, page.findViewById(R.id.mRlHistorySearchContainer).getVisibility());
        page.findViewById(R.id.mLlClearHistory).performClick();
        // Clearing hides the whole history block, and the history is still empty when the page
        // opens again.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.mRlHistorySearchContainer).getVisibility());
        openSearch();
        assertEquals(0, SearchHistory.getHistory().size());
    }
}
