/*
 * Shows the available sort options as a vertical, divided list and lets the user close the screen
 * or reset the choice. The options arrive as arguments or saved state and are handed to
 * SortByAdapter, which reports choices back through the SortByContract this fragment implements.
 * The close button tells the host the sort was dismissed. Reset edits the adapter's items in place
 * and redraws them.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import app.ui.adapter.SortByAdapter;
import app.callbacks.SortByContract;
import app.callbacks.SortByListener;
import app.model.cart.FilterOption;
import app.font.FontManager;
import app.shopping.api.SortingOption;
import app.shopping.ui.decoration.DividerDecoration;
import app.shopping.ui.decoration.DividerStyle;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.FilterUtils;
import nl.galnenia.galnenia.R;

public class SortByFragment extends Fragment implements SortByContract {

    public SortByListener listener;
    public RecyclerView recyclerView;
    public SortByAdapter adapter;
    public TextView resetView;
    public TextView titleView;
    public ImageButton backButton;
    public RelativeLayout rootLayout;
    /**
     * The same list instance is given to the adapter, so checked flags changed by the adapter or
     * by reset are what onSaveInstanceState stores.
     */
    public ArrayList<FilterOption> sortOptions;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The hosting object returned by requireContext() must implement SortByListener; any other host
            // fails fast here instead of on the first click.
            listener = (SortByListener) requireContext();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(requireContext().toString() + " must implement " + SortByListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is read under "availableSortByOptions", the key onSaveInstanceState writes,
        // while fresh arguments are read under "availableSortingOptions".
        if (savedInstanceState != null) {
            sortOptions = savedInstanceState.getParcelableArrayList("availableSortByOptions");

        } else {
            Bundle argument = getArguments();

            if (argument != null) {
                sortOptions = argument.getParcelableArrayList("availableSortingOptions");
            } else {
                throw new IllegalArgumentException("getArguments() == null");
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sortby, container, false);
        rootLayout = v.findViewById(R.id.parent_layout);
        backButton = v.findViewById(R.id.icon1);
        titleView = v.findViewById(R.id.toolbar_title);
        resetView = v.findViewById(R.id.action_title);
        recyclerView = v.findViewById(R.id.sort_by_recyclerview);

        Context context = inflater.getContext();
        rootLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
        backButton.setImageResource(FilterUtils.getCloseIcon());

        titleView.setText(AppUtils.getString(R.string.sort_by_title));
        resetView.setText(AppUtils.getString(R.string.sort_by_reset));

        titleView.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));
        resetView.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));

        adapter = new SortByAdapter(context, sortOptions, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Unlike the category screens, the divider here always uses the default style, so the list
        // always gets one decoration.
        DividerStyle dividerStyle = DividerStyle.DEFAULT;
        DividerDecoration dividerDecor = new DividerDecoration(context, dividerStyle.color, dividerStyle.size, dividerStyle.size);
        recyclerView.addItemDecoration(dividerDecor);

        // Closing reports dismissal to the host without applying a sort; reset only changes the
        // checked items locally.
        backButton.setOnClickListener(v1 -> listener.onSortDismissed());
        resetView.setOnClickListener(this::onResetClicked);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("availableSortByOptions", sortOptions);
    }

    public void onResetClicked(View view) {

        // Reset the selection to the most viewed sorting option
        for (int position = 0; position < adapter.items.size(); position++) {
            if(adapter.items.get(position).getSortingType() == SortingOption.MOSTVIEWED){
                adapter.items.get(position).setChecked(true);
                adapter.selectedPosition = position;
            }
            else{
                if (adapter.items.get(position).isChecked())
                    adapter.items.get(position).setChecked(false);
            }
        }
        // A full refresh is needed because several rows may change at once and item animations are
        // turned off.
        adapter.notifyDataSetChanged();
    }
}
