/*
 * Requests more recently viewed items as the home list nears its end, calling the fragment's
 * loader for ten items from its current offset. The fragment's counters and flags decide on each
 * scroll whether a request is due.
 */
package app.ui.screens;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppSettings;
import shop.model.AppConfig;

/**
 * A scroll listener for {@link RecyclerView}
 * Loads recently viewed items on demand
 */
public class LazyLoadScrollListener extends RecyclerView.OnScrollListener {
    public final HomeFragment fragment;
    public final Context context;

    public LazyLoadScrollListener(HomeFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (AppSettings.getRecentlyViewedStyle2() == AppConfig.HomepageSettings.RecentlyViewedStyle.RECENTLY_VIEWED_1
                || fragment.recentlyViewedIds.length <= 0) {
            return;
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastListSize = fragment.loadedListSize;
        // Despite its name this holds the last visible position; the layout manager must be a
        // LinearLayoutManager or the cast fails.
        int firstVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

        // Nothing is requested until a first page has set loadedListSize above zero.
        if (lastListSize == 0) {
            return;
        }

        // don't load if the first visible item pos threshold hasn't reached yet
        if (lastListSize >= (firstVisibleItem + 8.0F)) {
            // With 20 loaded and position 12 last visible, 20 >= 20 stops here; at 13, 20 < 21
            // lets the request go ahead.
            return;
        }

        // Skips while isLoading is set or the list is marked finished, so repeated scroll events
        // do not start overlapping requests.
        if (fragment.isLoading || fragment.isListFinished || fragment.recentlyViewedIds.length == 0) {
            return;
        }

        fragment.loadRecentlyViewed(context, fragment.recentlyViewedIds, fragment.loadingOffset, 10);
    }
}
