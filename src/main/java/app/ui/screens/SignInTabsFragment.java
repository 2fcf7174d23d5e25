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

import f.n.a.j_2;
import f.n.a.r_2;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.SignInTabsListener;
import app.font.FontManager;
import app.util.AppConfigAccess;
import app.util.AppUtils;
import app.util.ShopUtils;

import nl.galnenia.galnenia.R;

public class SignInTabsFragment extends Fragment {
    public RelativeLayout parentLayout;
    public LinearLayout tabContainer;
    public ImageButton backButton;
    public f.a0.a.b viewPager;
    public TabLayout tabLayout;

    public TabsAdapter tabsAdapter;
    public SignInTabsListener callbacks;

    public long selectedNavDrawerId;
    public PostLoginAction actionAfter;
    public boolean guestOrderPossible;

    public static SignInTabsFragment newInstance(
            long selectedNavDrawerId, PostLoginAction actionAfter, boolean isOrderAsAGuestPossible) {
        SignInTabsFragment fragment = new SignInTabsFragment();
        Bundle args = new Bundle();
        args.putLong("selectedNavDrawerId", selectedNavDrawerId);
        args.putSerializable("actionAfter", actionAfter);
        args.putBoolean("isOrderAsAGuestPossible", isOrderAsAGuestPossible);
        fragment.l0(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The hosting activity must implement SignInTabsListener; otherwise the error is
            // recorded and rethrown with a clearer message.
            callbacks = (SignInTabsListener) r();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(r().toString() +
                    " must implement " + SignInTabsListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over arguments; without either, creation fails because the
        // navigation id and post-login action are required.
        if (savedInstanceState != null) {
            selectedNavDrawerId = savedInstanceState.getLong("selectedNavDrawerId");
            actionAfter = (PostLoginAction) savedInstanceState.getSerializable("actionAfter");
            guestOrderPossible = savedInstanceState.getBoolean("isOrderAsAGuestPossible");
        } else {
            Bundle args = g;
            if (args != null) {
                selectedNavDrawerId = args.getLong("selectedNavDrawerId");
                actionAfter = (PostLoginAction) g.getSerializable("actionAfter");
                guestOrderPossible = g.getBoolean("isOrderAsAGuestPossible");
            } else {
                throw new IllegalArgumentException("getArguments() == null");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved without calling super.
        outState.putLong("selectedNavDrawerId", selectedNavDrawerId);
        outState.putSerializable("actionAfter", actionAfter);
        outState.putBoolean("isOrderAsAGuestPossible", guestOrderPossible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Reports this screen's nav drawer id to the host before the view is built.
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
        parentLayout.setBackgroundColor(AppConfigAccess.getBackgroundColor(context));

        backButton.setImageResource(ShopUtils.getTriangularLeftIcon());

        tabContainer.setBackgroundColor(AppConfigAccess.getTopBarColor(context));
        tabLayout.setTabTextColors(
                AppConfigAccess.getTopBarTextColor(context),
                ShopUtils.darkenColor(AppConfigAccess.getTopBarTextColor(context), 0.85f));
        tabLayout.setSelectedTabIndicatorColor(AppConfigAccess.getMainColor(context));

        Context finalAppContext = inflater.getContext();

        // Set up tabs
        tabsAdapter = new TabsAdapter(u());

        LoginFragment loginFragment = new LoginFragment();
        Bundle loginArgs = new Bundle();
        loginArgs.putLong("selectedNavDrawerId", selectedNavDrawerId);
        loginArgs.putSerializable("actionAfter", actionAfter);
        loginArgs.putBoolean("isOrderAsAGuestPossible", guestOrderPossible);
        loginFragment.l0(loginArgs);
        // Tab index 1 is the register tab added below; swapping the addFragment order would break
        // this jump.
        loginFragment.createAccountAction = () -> viewPager.w(1, true);
        tabsAdapter.addFragment(loginFragment, AppUtils.getString(R.string.log_in));

        Fragment registerFragment = new RegisterFragment();
        Bundle registerArgs = new Bundle();
        // The register tab gets no guest-order flag, only the login tab does.
        registerArgs.putLong("selectedNavDrawerId", selectedNavDrawerId);
        registerArgs.putSerializable("actionAfter", actionAfter);
        registerFragment.l0(registerArgs);
        tabsAdapter.addFragment(registerFragment, AppUtils.getString(R.string.new_customer));

        viewPager.setAdapter(tabsAdapter);
        // Opens on the login tab without animation.
        viewPager.w(0, false);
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
    public class TabsAdapter extends r_2 {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabsAdapter(j_2 fm) {
            super(fm);
        }

        /**
         * fragments and titles must stay the same length; positions index both lists.
         */
        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence e(int position) {
            return titles.get(position);
        }

        @Override
        public int c() {
            return fragments.size();
        }

        @Override
        public Fragment m(int position) {
            return fragments.get(position);
        }
    }

    public enum PostLoginAction {
        OPEN_MY_PROFILE,
        OPEN_ORDER_DETAILS,
        OPEN_ADD_REVIEW
    }
}
