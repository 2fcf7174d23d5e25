/*
 * Shows a product's specifications in a vertical list with a back button. The list comes from the
 * arguments on first creation or from saved state after recreation, both under
 * "specificationsList", and onCreateView hands it to the adapter. The host activity must implement
 * SpecificationsNavigator. The fragment tells it when the view opens and asks it to close on the
 * back icon, then drops the reference on detach.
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ui.Strings;

import java.util.ArrayList;

import app.ui.adapter.SpecificationAdapter;
import app.callbacks.SpecificationsNavigator;
import app.font.FontManager;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.FilterUtils;
import nl.galnenia.galnenia.R;
import shop.model.Product2;

/**
 * Displays a list of product specifications
 */
public class SpecificationsFragment extends Fragment {
    /**
     * Adapter is created in onCreateView from the list restored in onCreate, so that list must be set
     * before the view is built.
     */
    public SpecificationAdapter adapter;
    /**
     * Product2.ProductSpecification is Parcelable, as the bundle calls need; this fragment only
     * assigns the list and never modifies it.
     */
    public ArrayList<Product2.ProductSpecification> specifications;
    public RecyclerView specificationsRecycler;

    public RelativeLayout parentLayout;
    public ImageButton iconButton;
    public TextView toolbarTitle;
    public TextView actionTitle;

    public SpecificationsNavigator navigator;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host returned by requireContext() must implement the navigator; any other host fails fast
            // here with a clearer message after the cast error is recorded.
            navigator = (SpecificationsNavigator) requireContext();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(requireContext().toString()
                    + " must implement " + SpecificationsNavigator.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            specifications = savedInstanceState.getParcelableArrayList("specificationsList");
        } else {
            // A fragment created without arguments fails here on first creation, since there is no
            // other source for the list.
            if (getArguments() == null) {
                throw new IllegalArgumentException("getArguments() == null");
            }
            // Read under the same key onSaveInstanceState writes, so both branches hand the adapter the list stored
            // under "specificationsList".
            specifications = getArguments().getParcelableArrayList("specificationsList");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called on every view creation, including after recreation.
        navigator.openSpecifications();

        View view = inflater.inflate(R.layout.fragment_specifications, container, false);

        parentLayout = view.findViewById(R.id.parent_layout);
        iconButton = view.findViewById(R.id.icon1);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        actionTitle = view.findViewById(R.id.action_title);
        specificationsRecycler = view.findViewById(R.id.specifications_recyclerview);

        Context context = inflater.getContext();

        // The background colour comes from app settings rather than from the layout.
        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));

        iconButton.setImageResource(FilterUtils.getTriangularLeftIcon());

        Context context1 = inflater.getContext();
        toolbarTitle.setText(AppUtils.getString(R.string.specifications));
        actionTitle.setText(AppUtils.getString(R.string.toolbar_next_button));
        // The action title is given text and a typeface but hidden with GONE, so it takes no
        // space.
        actionTitle.setVisibility(View.GONE);

        FontManager fontManager = FontManager.getInstance();
        toolbarTitle.setTypeface(fontManager.getTypeface(FontManager.FontWeight.BOLD, context1));
        actionTitle.setTypeface(fontManager.getTypeface(FontManager.FontWeight.SEMI_BOLD, context1));

        // The adapter gets the list set in onCreate; if a bundle had no list under the key, this
        // is null.
        adapter = new SpecificationAdapter(context1, specifications);
        specificationsRecycler.setAdapter(adapter);
        // With no item animator, the list is drawn as is.
        specificationsRecycler.setItemAnimator(null);
        Strings.setLinearLayoutManager(RecyclerView.VERTICAL, false, specificationsRecycler);

        // The back icon hands closing to the navigator, which is null once onDetach has run.
        iconButton.setOnClickListener(v -> navigator.closeSpecifications());
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so the detached fragment holds no reference to its former host.
        navigator = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current list so onCreate can restore it without the arguments bundle.
        outState.putParcelableArrayList("specificationsList", specifications);
    }
}
