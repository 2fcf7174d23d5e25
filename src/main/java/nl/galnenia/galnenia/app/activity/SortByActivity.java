/*
 * Builds one FilterOption per SortingOption constant, with its display text and a flag for the
 * constant equal to the incoming extra, and hands the list to a SortByFragment under
 * "availableSortingOptions". The fragment reports back through SortByListener: a pick returns
 * RESULT_OK with that option's sorting type, and a dismissal just finishes.
 */
package nl.galnenia.galnenia.app.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.callbacks.SortByListener;
import app.model.cart.FilterOption;
import app.shopping.api.SortingOption;
import app.ui.screens.SortByFragment;
import app.util.AppUtils;

import nl.galnenia.galnenia.R;

/**
 * Lets the user pick the sort order of a product list. Started for a result with the current
 * "selectedSortingType"; a pick answers RESULT_OK with the chosen "selectedSortingType".
 */
public class SortByActivity extends AppCompatActivity implements SortByListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, because after a recreation the fragment manager restores
        // SortByFragment with its arguments, and replacing it again would rebuild the list for
        // nothing.
        if (savedInstanceState == null) {
            SortingOption selected = (SortingOption) getIntent().getSerializableExtra("selectedSortingType");
            // texts in the order of SortingOption's constants
            int[] texts = {R.string.sort_by_mostviewed, R.string.sort_by_newest, R.string.sort_by_name_asc,
                    R.string.sort_by_name_desc, R.string.sort_by_price_asc, R.string.sort_by_price_desc};
            ArrayList<FilterOption> options = new ArrayList<>();
            for (SortingOption option : SortingOption.values()) {
                // The text is looked up by ordinal, so texts must keep the count and order of
                // SortingOption's constants; a seventh constant would throw
                // ArrayIndexOutOfBoundsException. A missing extra leaves selected null, so no
                // option is marked.
                options.add(new FilterOption(AppUtils.getString(texts[option.ordinal()]), option == selected, option));
            }
            Bundle args = new Bundle();
            args.putParcelableArrayList("availableSortingOptions", options);
            SortByFragment fragment = new SortByFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onSortSelected(FilterOption option) {
        setResult(RESULT_OK, new Intent().putExtra("selectedSortingType", option.getSortingType()));
        finish();
    }

    @Override
    public void onSortDismissed() {
        // No setResult here, so the caller receives RESULT_CANCELED and no extra.
        finish();
    }
}
