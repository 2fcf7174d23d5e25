/*
 * Shows two swipeable tabs, log in and new customer, on a screen colored from AppSettings with a
 * back button. Three settings come from newInstance's arguments or, on recreation, from saved
 * state, and are forwarded to the child fragments: the selected drawer id, the post-login action
 * and whether guest ordering is allowed. The register fragment gets only the first two. The host
 * context must implement SignInTabsListener, which receives the drawer id and handles back
 * navigation, and the login tab's create-account action switches the pager to the register tab.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.SignInTabsListener;
import app.font.FontManager;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.FilterUtils;

import nl.galnenia.galnenia.R;

public class SignInTabsFragment extends Fragment {
    public RelativeLayout parentLayout;
    public LinearLayout tabContainer;
    public ImageButton backButton;
    public ViewPager viewPager;
    public TabLayout tabLayout;

    public TabsAdapter tabsAdapter;
    public SignInTabsListener callbacks;

    /**
     * These three values use the same bundle keys in the arguments, the saved state and the child
     * fragments' arguments.
     */
    public long selectedNavDrawerId;
    public PostLoginAction actionAfter;
    public boolean guestOrderPossible;

    /**
     * Create the fragment through this method, because onCreate throws when neither arguments nor
     * saved state are present.
     */
    public static SignInTabsFragment newInstance(
            long selectedNavDrawerId, PostLoginAction actionAfter, boolean isOrderAsAGuestPossible) {
        SignInTabsFragment fragment = new SignInTabsFragment();
        Bundle args = new Bundle();
        args.putLong("selectedNavDrawerId", selectedNavDrawerId);
        args.putSerializable("actionAfter", actionAfter);
        args.putBoolean("isOrderAsAGuestPossible", isOrderAsAGuestPossible);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host context that does not implement the listener is recorded in Crashlytics and
            // fails with a message naming the interface.
            callbacks = (SignInTabsListener) requireContext();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(requireContext().toString() +
                    " must implement " + SignInTabsListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved state is read instead of the arguments, using the same keys.
        if (savedInstanceState != null) {
            selectedNavDrawerId = savedInstanceState.getLong("selectedNavDrawerId");
            actionAfter = (PostLoginAction) savedInstanceState.getSerializable("actionAfter");
            guestOrderPossible = savedInstanceState.getBoolean("isOrderAsAGuestPossible");
        } else {
            Bundle args = getArguments();
            if (args != null) {
                selectedNavDrawerId = args.getLong("selectedNavDrawerId");
                actionAfter = (PostLoginAction) args.getSerializable("actionAfter");
                guestOrderPossible = args.getBoolean("isOrderAsAGuestPossible");
            } else {
                throw new IllegalArgumentException("getArguments() == null");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the keys newInstance uses, so onCreate can read either bundle the same way.
        outState.putLong("selectedNavDrawerId", selectedNavDrawerId);
        outState.putSerializable("actionAfter", actionAfter);
        outState.putBoolean("isOrderAsAGuestPossible", guestOrderPossible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Reports the drawer id to the host each time the view is built; this needs callbacks,
        // which onAttach sets.
        callbacks.setSelectedNavDrawerId(selectedNavDrawerId);
        View rootView = inflater.inflate(R.layout.fragment_tabs_sign_in_up, container, false);
        parentLayout = rootView.findViewById(R.id.parent_layout);
        tabContainer = rootView.findViewById(R.id.tab_layout_container);
        backButton = rootView.findViewById(R.id.back_icon);
        viewPager = rootView.findViewById(R.id.viewpager);
        tabLayout = rootView.findViewById(R.id.tab_layout);

        // Get components
        Context context = inflater.getContext();
        FontManager fontManager = FontManager.getInstance();

        // Set background color
        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));

        backButton.setImageResource(FilterUtils.getTriangularLeftIcon());

        tabContainer.setBackgroundColor(AppSettings.getTopBarColor(context));
        // Unselected tabs use the top bar text color, and the selected tab uses that color passed
        // through darkenColor with 0.85.
        tabLayout.setTabTextColors(
                AppSettings.getTopBarTextColor(context),
                FilterUtils.darkenColor(AppSettings.getTopBarTextColor(context), 0.85f));
        tabLayout.setSelectedTabIndicatorColor(AppSettings.getMainColor(context));

        Context finalAppContext = inflater.getContext();

        // Set up tabs
        tabsAdapter = new TabsAdapter(getChildFragmentManager());

        LoginFragment loginFragment = new LoginFragment();
        Bundle loginArgs = new Bundle();
        loginArgs.putLong("selectedNavDrawerId", selectedNavDrawerId);
        loginArgs.putSerializable("actionAfter", actionAfter);
        loginArgs.putBoolean("isOrderAsAGuestPossible", guestOrderPossible);
        loginFragment.setArguments(loginArgs);
        // Position 1 is the register tab because it is added second; the switch is animated.
        loginFragment.createAccountListener = () -> viewPager.setCurrentItem(1, true);
        tabsAdapter.addFragment(loginFragment, AppUtils.getString(R.string.log_in));

        Fragment registerFragment = new RegisterFragment();
        Bundle registerArgs = new Bundle();
        registerArgs.putLong("selectedNavDrawerId", selectedNavDrawerId);
        registerArgs.putSerializable("actionAfter", actionAfter);
        registerFragment.setArguments(registerArgs);
        tabsAdapter.addFragment(registerFragment, AppUtils.getString(R.string.new_customer));

        viewPager.setAdapter(tabsAdapter);
        // The pager opens on the login tab without animation.
        viewPager.setCurrentItem(0, false);
        // Tab titles come from the adapter's getPageTitle, so this must follow setAdapter, and the
        // typeface can only be applied once the tabs exist.
        tabLayout.setupWithViewPager(viewPager);
        AppUtils.setTabsTypeface(tabLayout,
                fontManager.getTypeface(FontManager.FontWeight.MEDIUM, finalAppContext));

        backButton.setOnClickListener(v -> {
            callbacks.navigateBack();
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @SuppressWarnings("NullableProblems")
    public class TabsAdapter extends FragmentStatePagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * The action to run after a successful login; this screen only passes it on as a Serializable.
     */
    public enum PostLoginAction {
        OPEN_MY_PROFILE,
        OPEN_ORDER_DETAILS,
        OPEN_ADD_REVIEW
    }
}
