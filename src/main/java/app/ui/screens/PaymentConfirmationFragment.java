/*
 * Shows a confirmation screen for an order id. It has three step tabs, of which only the
 * confirmation tab takes the app's main color, and either a text block or an image chosen by the
 * confirmation page layout in the page settings. Building the view also clears the shopping cart
 * and gifts from the local database. Every tap goes to the host activity through
 * PaymentConfirmationCallback: close, continue shopping, order details with the order id, and
 * confirmation taps with the cached confirmation page block. The order id comes from the
 * newInstance arguments, or from saved state after recreation.
 */
package app.ui.screens;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ui.Strings;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;


import app.callbacks.PaymentConfirmationCallback;
import app.font.FontManager;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.EnterpriseDbHelper;
import app.util.GuestPrefs;
import app.util.FilterUtils;

import nl.galnenia.galnenia.R;

import shop.model.AppConfig;
import shop.model.PageSettings;

public class PaymentConfirmationFragment extends Fragment {

    public RelativeLayout parentLayout;
    public ImageButton backButton;
    public TextView toolbarTitle;
    public TextView actionTitle;
    public TextView orderTab;
    public TextView paymentTab;
    public TextView confirmationTab;
    public LinearLayout imageContainer;
    public ImageView confirmationImage;
    public Button orderDetailsButton;
    public LinearLayout titleContainer;
    public TextView confirmationTitle;
    public TextView confirmationSubtitle;
    public Button continueShoppingButton;
    /**
     * Passed to onOrderDetailsClick; onCreate sets it under the key "order_id" from saved state or
     * arguments.
     */
    public String orderId;

    // Required empty public constructor
    public PaymentConfirmationFragment() {
    }

    /**
     * Set from the host activity in onAttach and cleared in onDetach. The click lambdas call it
     * without a null check.
     */
    public PaymentConfirmationCallback listener;

    public static PaymentConfirmationFragment newInstance(
            String orderId) {

        Bundle args = Strings.createBundleWith("order_id", orderId);
        PaymentConfirmationFragment fragment = new PaymentConfirmationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement the callback; otherwise the failure is recorded to
            // Crashlytics and rethrown with a message naming the interface.
            listener = (PaymentConfirmationCallback) requireContext();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(requireContext()
                    .toString() +
                    " must implement " +
                    PaymentConfirmationCallback.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore the fragment's instance
        if (savedInstanceState != null) {
            // Saved state wins over arguments. With neither, creation fails, so the fragment has
            // to be built through newInstance.
            orderId = savedInstanceState.getString("order_id");
        } else if (getArguments() != null) {
            Bundle args = getArguments();
            orderId = args.getString("order_id");
        } else {
            throw new IllegalArgumentException("getArguments() == null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reported before inflation, relying on onAttach having set the listener.
        listener.onScreenReady();

        View view = inflater.inflate(
                R.layout.fragment_payment_confirmation, container, false);

        /* Initialize Views */
        parentLayout = view.findViewById(R.id.parent_layout);
        backButton = view.findViewById(R.id.icon1);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        actionTitle = view.findViewById(R.id.action_title);
        orderTab = view.findViewById(R.id.order_navigation);
        paymentTab = view.findViewById(R.id.payment_navigation);
        confirmationTab = view.findViewById(R.id.confirmation_navigation);
        imageContainer = view.findViewById(R.id.confirmation_image_container);
        confirmationImage = view.findViewById(R.id.confirmation_image);
        orderDetailsButton = view.findViewById(R.id.order_details);
        titleContainer = view.findViewById(R.id.confirmation_title_container);
        confirmationTitle = view.findViewById(R.id.confirmation_title);
        confirmationSubtitle = view.findViewById(R.id.confirmation_subtitle);
        continueShoppingButton = view.findViewById(R.id.continue_shopping);

        Context context = inflater.getContext();

        /* Set up background */
        parentLayout.setBackgroundColor(
                AppSettings.getBackgroundColor(context)
        );

        /* Set up Icon */
        backButton.setImageResource(FilterUtils.getCloseIcon());

        /* Set up Confirmation Layout */
        switch (AppUtils.getPageSettings().getConfirmationPage().getPageLayout()) {
            // The layout type comes from getPageSettings, while the text and image below come from
            // getCachedPageSettings. Any other layout value matches no case and leaves both
            // containers' visibility unchanged.
            case CONFIRMATIONPAGE_1:
                imageContainer.setVisibility(View.GONE);
                titleContainer.setVisibility(View.VISIBLE);
                PageSettings.PageBlock confirmationPage =
                        AppUtils.getCachedPageSettings().getConfirmationPage();
                // Without a confirmation block, the title and subtitle are not set here.
                if (confirmationPage != null) {
                    confirmationTitle.setText(confirmationPage.getText1());
                    confirmationSubtitle.setText(confirmationPage.getText2());
                }
                break;
            case CONFIRMATIONPAGE_2:
                // The order details button appears only when all three hold: no stored billing
                // customer, an empty stored address list, and a shop type other than the SHOPIFY
                // constant.
                if (GuestPrefs.getInstance().getBillingCustomer(context) ==
                        null &&
                        GuestPrefs.getInstance().getAddressList(context).isEmpty()
                        && AppSettings.getShopType2() !=
                        AppConfig.GeneralSettings.ShopType.SHOPIFY) {
                    orderDetailsButton.setVisibility(View.VISIBLE);
                } else {
                    orderDetailsButton.setVisibility(View.GONE);
                }

                // The image layout hides the text block. The order details button's visibility is
                // set only in this case.
                imageContainer.setVisibility(View.VISIBLE);
                titleContainer.setVisibility(View.GONE);
                confirmationPage =
                        AppUtils.getCachedPageSettings().getConfirmationPage();
                if (confirmationPage != null) {
                    // thumbnail(0.1f) shows a tenth-size version first. fitCenter scales the image
                    // to fit without cropping, dontAnimate skips the transition, and
                    // DiskCacheStrategy.RESOURCE caches the decoded, transformed result on disk
                    // rather than the source data.
                    Glide.with(confirmationImage.getContext())
                            .load(confirmationPage.getImgUrl())
                            .thumbnail(0.1f)
                            .listener(new ImageLoadListener(this))
                            .apply(((RequestOptions) new RequestOptions().fitCenter().dontAnimate()).diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                            .into(confirmationImage);
                }
                break;
        }

        /* Set up Typography */
        FontManager fontManager = FontManager.getInstance();
        FontManager.FontWeight regular = FontManager.FontWeight.REGULAR;
        FontManager.FontWeight semiBold = FontManager.FontWeight.SEMI_BOLD;

        toolbarTitle.setText(AppUtils.getString(R.string.confirmation_title));
        actionTitle.setText(AppUtils.getString(R.string.toolbar_close_button));
        confirmationTab.setText(AppUtils.getString(
                R.string.confirmation_title)
        );
        continueShoppingButton.setText(AppUtils.getString(
                R.string.continue_shopping)
        );
        orderDetailsButton.setText(AppUtils.getString(R.string.order_details));
        paymentTab.setText(AppUtils.getString(R.string.payment_title));
        orderTab.setText(AppUtils.getString(R.string.order_title));

        /* Set up Font Family */
        toolbarTitle.setTypeface(fontManager.getTypeface(FontManager.FontWeight.BOLD, context));
        actionTitle.setTypeface(fontManager.getTypeface(semiBold, context));
        orderTab.setTypeface(fontManager.getTypeface(semiBold, context));
        paymentTab.setTypeface(fontManager.getTypeface(semiBold, context));
        confirmationTab.setTypeface(fontManager.getTypeface(semiBold, context));
        confirmationTitle.setTypeface(fontManager.getTypeface(semiBold, context));
        confirmationSubtitle.setTypeface(
                fontManager.getTypeface(regular, context)
        );
        continueShoppingButton.setTypeface(
                fontManager.getTypeface(regular, context)
        );
        orderDetailsButton.setTypeface(fontManager.getTypeface(regular, context));

        /* Set up Navigation Tabs */
        orderTab.setBackground(
                DrawableCompat.wrap(AppCompatResources.getDrawable(context, R.drawable.ic_navigation_start)).mutate()
        );
        // Each tab background is wrapped and mutated so that the color filters below change only
        // this tab's own drawable, not other users of the same drawable resource.
        paymentTab.setBackground(
                DrawableCompat.wrap(AppCompatResources.getDrawable(context, R.drawable.ic_navigation_middle)).mutate()
        );
        confirmationTab.setBackground(
                DrawableCompat.wrap(AppCompatResources.getDrawable(context, R.drawable.ic_navigation_end)).mutate()
        );

        /* Set up Navigation Tabs Content */
        orderTab.getBackground().setColorFilter(ContextCompat.getColor(context,
                        R.color.orderDetailsNavigationTab
                ), PorterDuff.Mode.SRC_ATOP
        );
        orderTab.setTextColor(ContextCompat.getColor(context,
                R.color.orderDetailsNavigationTabText
        ));
        paymentTab.getBackground().setColorFilter(ContextCompat.getColor(context,
                        R.color.orderDetailsNavigationTab
                ), PorterDuff.Mode.SRC_ATOP
        );
        paymentTab.setTextColor(ContextCompat.getColor(context,
                R.color.orderDetailsNavigationTabText
        ));
        // Only the confirmation tab takes the main color and an accent text color; the two earlier
        // tabs share the plain tab colors.
        confirmationTab.getBackground().setColorFilter(AppSettings.getMainColor(context),
                PorterDuff.Mode.SRC_ATOP
        );
        confirmationTab.setTextColor(ContextCompat.getColor(context,
                R.color.orderDetailsNavigationTabTextAccent
        ));

        /* Set up Order Details Button */
        orderDetailsButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(
                context,
                R.color.colorBoozyLight
        )));
        // The button text uses the main color over a fixed light tint.
        orderDetailsButton.setTextColor(
                AppSettings.getMainColor(context)
        );

        /* Initialize Click Listeners */
        backButton.setOnClickListener(view1 -> listener.onCloseClick());
        // The back icon and the action label both close the screen through the same callback.
        actionTitle.setOnClickListener(view12 -> listener.onCloseClick());
        // The image and the text block both send the cached confirmation block, read again at tap
        // time. It may be null, as the checks above allow.
        confirmationImage.setOnClickListener(v -> {
            listener.onConfirmationClick(AppUtils.getCachedPageSettings().getConfirmationPage());
        });
        titleContainer.setOnClickListener(v -> {
            listener.onConfirmationClick(AppUtils.getCachedPageSettings().getConfirmationPage());
        });
        continueShoppingButton.setOnClickListener(
                view13 -> listener.onContinueShoppingClick()
        );
        // Sends the id from onCreate, which is null if none was stored under "order_id".
        orderDetailsButton.setOnClickListener(view14 -> listener.onOrderDetailsClick(orderId));

        // Runs on every view creation, including after recreation, so the cart and gifts are
        // cleared each time this screen is built.
        new EnterpriseDbHelper(inflater.getContext()).clearShoppingCart();
        new EnterpriseDbHelper(inflater.getContext()).clearGifts();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Mark the lifecycle call as handled
        super.onDestroyView();
        // Clears the memory cache of the app-wide Glide instance, including the confirmation
        // image.
        Glide.get(requireContext()).clearMemory();
    }

    @Override
    public void onDetach() {
        // Mark the lifecycle call as handled
        super.onDetach();
        // Dropped so the fragment keeps no reference to the activity it has left.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same key onCreate reads back.
        outState.putString("order_id", orderId);
    }
}
