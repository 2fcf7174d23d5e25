/*
 * Shows a bottom sheet that lists selectable options under a title, with an optional reset link.
 * newInstance packs the options and display flags into the arguments. onCreate copies them into
 * fields from saved state or from the arguments, onCreateView builds the list from those fields,
 * and onSaveInstanceState writes them back for recreation. The dialog passes itself to the adapter
 * as its FilterDialogView. selectItem reports a choice to the listener and closes the sheet. The
 * listener is a public field the caller assigns; while it is null, a selection only dismisses and
 * the reset link does nothing.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.Strings;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import app.ui.adapter.SpinnerAdapter;
import app.callbacks.FilterDialogView;
import app.callbacks.ItemChangeListener;
import app.model.cart.SelectableOption;
import app.util.AppUtils;
import app.font.FontManager;
import nl.galnenia.galnenia.R;

/**
 * Dialog listing selectable items, with an optional reset action
 */

public class FilterItemsDialog extends BottomSheetDialogFragment implements FilterDialogView {
    /**
     * All values are copied from the arguments or saved state in onCreate, before the view is built.
     */
    public TextView titleView;
    public TextView resetTitleView;
    public RecyclerView itemsRecyclerView;
    public SpinnerAdapter adapter;
    public ArrayList<SelectableOption> items;
    /**
     * Not written to the bundle, so after recreation it stays null until the caller assigns it
     * again.
     */
    public ItemChangeListener listener;
    public String title;
    public boolean isResetVisible;
    public boolean isThumbnailVisible;
    public boolean isPriceVisible;

    /**
     * The keys written here must match the ones the arguments branch of onCreate reads.
     * SelectableOption is Parcelable, as putParcelableArrayList requires.
     */
    public static FilterItemsDialog newInstance(ArrayList<SelectableOption> items,
                                                String title,
                                                boolean isResetVisible,
                                                boolean isThumbnailVisible,
                                                boolean isPriceVisible) {
        FilterItemsDialog dialog = new FilterItemsDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("itemsList", items);
        bundle.putString("title", title);
        bundle.putBoolean("isResetVisible", isResetVisible);
        bundle.putBoolean("isThumbnailVisible", isThumbnailVisible);
        bundle.putBoolean("isPriceVisible", isPriceVisible);
        // Sets the bundle as this dialog's arguments, which onCreate reads on first creation.
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Notifies before dismissing, so the listener sees the choice before the sheet closes; with no
     * listener the choice is dropped.
     */
    public void selectItem(SelectableOption item) {
        if (listener != null) {
            listener.onItemChanged(item);
        }

        dismiss();
    }

    /**
     * Replaces the contents of the existing list in place, not the field, then redraws the
     * adapter. It needs onCreate (for items) and onCreateView (for adapter) to have run first, or
     * it fails on a null field.
     */
    public void updateItems(ArrayList<SelectableOption> item) {
        items.clear();
        items.addAll(item);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is stored under "items", the arguments under "itemsList"; both keys must
        // stay in step with onSaveInstanceState and newInstance.
        if (savedInstanceState != null) {
            items = savedInstanceState.getParcelableArrayList("items");
            title = savedInstanceState.getString("title");
            isResetVisible = savedInstanceState.getBoolean("isResetVisible");
            isThumbnailVisible = savedInstanceState.getBoolean("isThumbnailVisible");
            isPriceVisible = savedInstanceState.getBoolean("isPriceVisible");
        } else {
            // A dialog built without newInstance has no arguments and is rejected here on first
            // creation; getBoolean returns false for any missing flag.
            if (getArguments() == null) {
                throw new IllegalArgumentException("getArguments() == null");
            }
            items = getArguments().getParcelableArrayList("itemsList");
            title = getArguments().getString("title");
            isResetVisible = getArguments().getBoolean("isResetVisible");
            isThumbnailVisible = getArguments().getBoolean("isThumbnailVisible");
            isPriceVisible = getArguments().getBoolean("isPriceVisible");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_spinner_items, container, false);

        titleView = view.findViewById(R.id.title);
        resetTitleView = view.findViewById(R.id.reset_title);
        itemsRecyclerView = view.findViewById(R.id.spinner_recycler_view);

        Context context = inflater.getContext();

        // determine the weight of fonts here
        FontManager.FontWeight fontWeight = FontManager.FontWeight.MEDIUM;

        titleView.setText(title);
        resetTitleView.setText(AppUtils.getString(R.string.filters_reset));

        // GONE rather than INVISIBLE, so the hidden reset link takes no space in the layout.
        if (isResetVisible) {
            resetTitleView.setVisibility(View.VISIBLE);
        } else {
            resetTitleView.setVisibility(View.GONE);
        }

        // Both titles get the MEDIUM weight: the title through the shared helper, the reset link
        // directly from FontManager.
        Strings.applyTypeface(fontWeight, context, titleView);
        resetTitleView.setTypeface(FontManager.getInstance().getTypeface(fontWeight, context));

        adapter = new SpinnerAdapter(context, items, isThumbnailVisible, isPriceVisible, this);
        itemsRecyclerView.setAdapter(adapter);
        itemsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        Strings.setLinearLayoutManager(RecyclerView.VERTICAL, false, itemsRecyclerView);

        // Reset asks the listener to refresh the options but leaves the sheet open; new options
        // can then be pushed in with updateItems.
        resetTitleView.setOnClickListener(v -> {
            if (listener != null) {
                listener.refreshItems();
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the current items, including any replaced by updateItems, under "items", the key
        // the saved-state branch of onCreate reads.
        outState.putParcelableArrayList("items", items);
        outState.putString("title", title);
        outState.putBoolean("isResetVisible", isResetVisible);
        outState.putBoolean("isThumbnailVisible", isThumbnailVisible);
        outState.putBoolean("isPriceVisible", isPriceVisible);
    }
}
