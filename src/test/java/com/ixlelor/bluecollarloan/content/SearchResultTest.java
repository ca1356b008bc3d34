/*
 * Drives the search result screen end to end. search() starts SearchResultActivity for a keyword,
 * and first() waits until the list holds an expected row count with the page idle, then reads the
 * first row as one string. Between those reads, loadMore(), tap() and drawer() act as a user
 * would. The first three tests check paging, sorting, opening a row, the filter drawer, the empty
 * pages and a filter tab that keeps its selection through scrolling. The last test builds a
 * CustomRecyclerView by hand to check where it puts header, footer and load rows around an
 * adapter's own rows.
 */
package com.ixlelor.bluecollarloan.content;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.AppHost;
import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.ui.home.HomeActivity;
import com.ixlelor.bluecollarloan.ui.search.engine.SearchResultActivity;
import com.ixlelor.bluecollarloan.view.recyclerview.CustomRecyclerView;
import com.ixlelor.bluecollarloan.view.recyclerview.DefaultLoadMoreItem;
import com.ixlelor.bluecollarloan.view.recyclerview.LoadMoreItem;
import com.ixlelor.bluecollarloan.view.recyclerview.OnLoadMoreListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SearchResultTest {

    /**
     * One host for the whole class; every result page is started through it by search().
     */
    final AppHost host = new AppHost();

    SearchResultActivity search(String keyword) {
        Frames.freshApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
        // The keyword goes in the "search_keyword" extra, the same key SearchTest and TabsTest
        // read back from the intents the other screens start.
        intent.putExtra("search_keyword", keyword);
        return (SearchResultActivity) host.start(intent);
    }

    static int rows(Activity a) {
        RecyclerView.Adapter adapter = ((RecyclerView) a.findViewById(R.id.mRvProductList)).getAdapter();
        // Counts the rows of the adapter wrapped inside CustomRecyclerView's LoadMoreAdapter, so
        // header, footer and load rows are left out. The value -1 means no adapter is set yet, and
        // it never equals a wanted count.
        return adapter == null ? -1 : ((CustomRecyclerView.LoadMoreAdapter) adapter).mAdapter.getItemCount();
    }

    /** Waits for the list to hold n rows and the page to be idle; returns the text of the first row. */
    static String first(SearchResultActivity a, int n) {
        // Waits up to 10 s for exactly n rows, with no page request in flight and no progress
        // overlay. The failure message carries the last row count seen.
        assertTrue("rows " + rows(a), Frames.until(() -> rows(a) == n && !a.isLoading() && !a.isProgressShowing(), 10000));
        RecyclerView list = a.findViewById(R.id.mRvProductList);
        // Scrolls back to the top and lets 100 ms pass so a holder exists for position 1, because
        // findViewHolderForAdapterPosition gives null for rows that are not laid out.
        list.scrollToPosition(0);
        Frames.run(100);
        // Position 1 is read as the first product row; in rowKindsHeaderFooterAndLoadRow the
        // wrapper likewise puts the header at position 0.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // The string is the title, a space, then the price parts joined without spaces, then a
        // sold-out mark when the product's layer view is visible. The expected strings in the
        // tests follow this shape.
        return ((TextView) row.findViewById(R.id.mTvProductTitle)).getText() + " " + ((TextView) row.findViewById(R.id.mTvPreUnit)).getText()
                + ((TextView) row.findViewById(R.id.mTvMidPrice)).getText() + ((TextView) row.findViewById(R.id.mTvEndSplitNum)).getText()
                + (row.findViewById(R.id.mIvProductLayer).getVisibility() == View.VISIBLE ? " 无货" : "");
    }

    /** Scrolls the list to its end, where the load-more row asks for the next page. */
    static void loadMore(Activity a) {
        RecyclerView list = a.findViewById(R.id.mRvProductList);
        // count includes the wrapper's extra rows, so it changes once the next page is appended.
        int count = list.getAdapter().getItemCount();
        // Tries a smooth scroll to the last position up to five times, giving each try 1000 ms.
        // The loop stops as soon as the item count changes, so a page that arrives on the first
        // try is not requested again.
        for (int i = 0; i < 5 && list.getAdapter().getItemCount() == count; i++) {
            list.smoothScrollToPosition(count - 1);
            Frames.run(1000);
        }
    }

    static int state(Activity a) {
        try {
            // mState is private to CustomRecyclerView, so it is read by reflection and compared
            // with the public STATE_ constants.
            java.lang.reflect.Field f = CustomRecyclerView.class.getDeclaredField("mState");
            f.setAccessible(true);
            return f.getInt(a.findViewById(R.id.mRvProductList));
        } catch (ReflectiveOperationException e) {
            // A renamed or retyped field fails the test here instead of returning a wrong state.
            throw new IllegalStateException(e);
        }
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Lets 50 ms pass for the click's handlers before the caller reads the screen.
        Frames.run(50);
    }

    /** Rows of the keyword, load more by offset up to the total, sorts, and a row opens its page. */
    @Test
    public void rowsLoadMoreSortAndOpen() {
        SearchResultActivity a = search("手机");
        assertEquals("华为 Mate 60 手机 ¥499.92x12期", first(a, 10));
        // The first page has 10 rows, and one load more brings 12. The list then reports
        // STATE_END, so 12 is the whole total for this keyword.
        loadMore(a);
        first(a, 12);
        assertEquals(CustomRecyclerView.STATE_END, state(a));
        // Each tap on the price tab reorders the list, and the two taps give two different first
        // rows.
        tap(a, R.id.mRlPriceClick);
        assertEquals("小米 Redmi Note 13 手机 ¥183.17x6期", first(a, 10));
        tap(a, R.id.mRlPriceClick);
        assertEquals("苹果 iPhone 15 Pro 手机 ¥374.96x24期", first(a, 10));
        // Sales order comes next; the default order then gives back the first page's original
        // first row.
        tap(a, R.id.mTvSalesClick);
        assertEquals("小米 Redmi Note 13 手机 ¥183.17x6期", first(a, 10));
        tap(a, R.id.mTvDefaultClick);
        assertEquals("华为 Mate 60 手机 ¥499.92x12期", first(a, 10));
        ((RecyclerView) a.findViewById(R.id.mRvProductList)).findViewHolderForAdapterPosition(3).itemView.performClick();
        // Adapter position 3 was tapped, and the web page it starts carries that product's id in
        // "url_link".
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(web.getStringExtra("url_link").endsWith("/files/pages/product.html?id=p03"));
    }

    static void drawer(SearchResultActivity a, boolean open) {
        DrawerLayout drawer = a.findViewById(R.id.mDlMainDrawer);
        // The filter tab ignores taps while the progress overlay fades (300 ms after an answer): a user taps after it.
        assertTrue(Frames.until(() -> !a.isProgressShowing(), 5000));
        // The filter tab opens the drawer; the confirm button closes it and applies the choices
        // made inside it.
        tap(a, open ? R.id.mRlFilterClick : R.id.mBtnConfirm);
        // The drawer slides on draw frames, which Robolectric does not render: give it its frames.
        assertTrue("progress " + a.isProgressShowing() + " loading " + a.isLoading(), Frames.until(() -> {
            // computeScroll steps the drawer's slide by hand. Both open and visible must match the
            // wanted state, so a drawer still sliding does not count as done.
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.RIGHT) == open && drawer.isDrawerVisible(Gravity.RIGHT) == open;
        }, 5000));
        Frames.run(500);
    }

    /**
     * Searches depth first in child order, and the first TextView whose whole text equals text
     * wins; null means no match. Only views laid out at that moment are searched, so list rows
     * scrolled out of view are not found.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Filter drawer: groups of what was found, a tab and a price range narrow the rows, reset brings all back; empty result offers cash. */
    @Test
    public void filterDrawerAndEmptyResult() {
        HomeActivity home = (HomeActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // Home is opened and its five tabs awaited before searching; HomeFlowTest shows that these
        // tabs come from the page config.
        assertTrue(Frames.until(() -> ((ViewGroup) home.findViewById(R.id.mHomeTabsContainer)).getChildCount() == 5, 10000));
        SearchResultActivity a = search("手机");
        first(a, 10);
        drawer(a, true);
        View filters = a.findViewById(R.id.mFlSearchFilterContainer);
        // The groups only list values found among this keyword's products: a brand and a term that
        // none of them have are absent, while a term that some have is present.
        assertTrue(find(filters, "海尔") == null && find(filters, "3期") == null && find(filters, "6期") != null);
        find(filters, "小米").performClick();
        ((EditText) a.findViewById(R.id.mEtLowerPrice)).setText("2499");
        ((EditText) a.findViewById(R.id.mEtUpperPrice)).setText("2999");
        drawer(a, false);
        // The brand plus a price range of 2499 to 2999 leaves two rows, and the filter tab stays
        // selected while a filter is set.
        assertEquals("小米 Redmi K70 手机 ¥208.25x12期", first(a, 2));
        assertTrue(a.findViewById(R.id.mRlFilterClick).isSelected());
        drawer(a, true);
        ((EditText) a.findViewById(R.id.mEtLowerPrice)).setText("9000");
        // A lower bound of 9000 with the upper bound still at 2999 matches nothing, so the
        // filter's own empty view shows.
        drawer(a, false);
        assertTrue(Frames.until(() -> a.findViewById(R.id.mRlFilterEmpty).getVisibility() == View.VISIBLE && !a.isLoading(), 5000));
        drawer(a, true);
        // Reset clears brand and prices; confirming then brings back the 10 rows and unselects the
        // filter tab.
        tap(a, R.id.mBtnReset);
        drawer(a, false);
        first(a, 10);
        assertTrue(!a.findViewById(R.id.mRlFilterClick).isSelected());

        // A keyword with no products shows the content empty view, whose button leads to the cash
        // page.
        SearchResultActivity none = search("没有这种商品");
        assertTrue(Frames.until(() -> none.findViewById(R.id.mLlContentEmpty).getVisibility() == View.VISIBLE, 10000));
        Frames.run(1000);
        tap(none, R.id.mBtnGoCashClick);
        Intent cash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Queued starts of SearchResultActivity are skipped, so the intent checked is the one the
        // cash button started. The empty page must also be finishing.
        while (cash != null && cash.getComponent().getClassName().endsWith("SearchResultActivity")) {
            cash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue(String.valueOf(cash), cash != null && none.isFinishing());
    }

    /** On a phone held sideways the groups scroll: a chosen tab stays chosen when its row scrolls out and back; a second tap clears it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    public void filterTabKeepsSelectionOverScroll() {
        SearchResultActivity a = search("e");
        first(a, 10);
        drawer(a, true);
        ListView groups = a.findViewById(R.id.mLvFilterGroup);
        // find() only sees rows that are laid out, so the list is scrolled to its end before the
        // tab is looked up.
        groups.setSelection(groups.getCount() - 1);
        Frames.run(500);
        find(groups, "3期").performClick();
        // Scrolling to the top and back takes the tab's row off screen and lays it out again, and
        // the chosen state must survive that.
        groups.setSelection(0);
        Frames.run(500);
        groups.setSelection(groups.getCount() - 1);
        Frames.run(500);
        assertTrue(find(groups, "3期").isSelected());
        // A second tap clears the choice; with nothing chosen, the filter tab is not selected
        // after confirm.
        find(groups, "3期").performClick();
        drawer(a, false);
        first(a, 10);
        assertTrue(!a.findViewById(R.id.mRlFilterClick).isSelected());
    }

    /**
     * Two kinds of rows between a header and a footer, then the load row added later: each row in its
     * place, an insert and a change land after the header, and an idle scroll in a staggered grid
     * loads once.
     */
    @Test
    public void rowKindsHeaderFooterAndLoadRow() {
        // A bare Activity hosts the list, so only CustomRecyclerView's own wrapping is under test.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        CustomRecyclerView list = new CustomRecyclerView(act);
        act.setContentView(list);
        list.setVerticalLinearLayout();
        list.addHeaderView(new TextView(act));
        list.addFooterView(new TextView(act));
        List<String> rows = new ArrayList<>();
        // Even indices give lowercase rows a0, a2 and so on; odd indices give uppercase rows B1,
        // B3 and so on.
        for (int i = 0; i < 100; i++) {
            rows.add((i % 2 == 0 ? "a" : "B") + i);
        }
        RecyclerView.Adapter<RecyclerView.ViewHolder> kinds = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public int getItemViewType(int p) {
                return Character.isUpperCase(rows.get(p).charAt(0)) ? 1 : 0;
            }

            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int kind) {
                TextView row = new TextView(act);
                // The kind is stored on the view when it is created, so the bound text shows which
                // kind of holder a row got, for example "B1:1".
                row.setTag(kind);
                return new RecyclerView.ViewHolder(row) { };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int p) {
                ((TextView) holder.itemView).setText(rows.get(p) + ":" + holder.itemView.getTag());
            }

            public int getItemCount() {
                return rows.size();
            }
        };
        list.setAdapter(kinds);
        Frames.run(100);
        // An array, so the anonymous listener can count its calls.
        int[] loads = {0};
        // The listener is set after setAdapter, so the load row has to be added to a list that
        // already shows rows.
        list.setOnLoadMoreListener(new OnLoadMoreListener() {
            public LoadMoreItem getLoadMoreItem() {
                return new DefaultLoadMoreItem();
            }

            public boolean isOnRequestData() {
                // Never reports a request in progress, so every load request reaches onLoadMore.
                return false;
            }

            public void onLoadMore() {
                loads[0]++;
            }

            public void onLoadMoreItemClickWhenFail() {
            }
        });
        rows.add(0, "c");
        kinds.notifyItemInserted(0);
        Frames.run(500);
        rows.set(1, "b0");
        kinds.notifyItemChanged(1);
        Frames.run(500);
        // Inserting c at 0 and then renaming the old a0 to b0 must both land right below the
        // header: positions 1 to 3 read c:0, b0:0 and B1:1.
        String shown = "";
        for (int i = 1; i <= 3; i++) {
            shown += ((TextView) list.findViewHolderForAdapterPosition(i).itemView).getText() + " ";
        }
        assertEquals("c:0 b0:0 B1:1 ", shown);
        // The last adapter position is the load row, recognised by its mTvDesc view.
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        Frames.run(500);
        assertTrue(list.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.mTvDesc) != null);

        // Switching to a two-column staggered grid keeps both the adapter and the load listener.
        list.setStaggeredGridLayoutManager(2);
        list.getRecycledViewPool().clear(); // rows bound anew take the grid's layout params
        Frames.run(500);
        list.smoothScrollToPosition(last);
        Frames.run(3000);
        // A smooth scroll to the end that then comes to rest calls onLoadMore exactly once, not
        // once per scroll step.
        assertEquals(1, loads[0]);
    }
}
