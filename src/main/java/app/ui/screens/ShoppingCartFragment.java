/*
 * Displays the shopping cart kept in the local cart database, checks it against the server, and
 * shows totals, VAT lines, an optional discount and a gift header. On resume, the product ids in
 * the database are sent in one request. A successful answer stores the returned gifts and product
 * variant sets, and syncCartWithProducts then rewrites, repairs or deletes database rows before it
 * rebuilds the displayed list. Each cart change runs updateTotals before updateGiftHeader, because
 * the header reads the totalPrice field that updateTotals sets. Navigation, checkout and gift
 * choice go out through the CartView host, and the lists survive recreation through CacheManager
 * entries keyed by random ids saved in the bundle.
 */
package app.ui.screens;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import app.ui.adapter.CartAdapter;
import app.ui.adapter.VatAdapter;
import app.callbacks.CartCallbacks;
import app.callbacks.CartView;
import app.model.cart.CartItem;
import shop.model.AppConfig;
import shop.model.CheckoutCart;
import shop.model.ErrorResponse;
import shop.model.Product2;
import shop.model.ProductVariantSet;
import shop.model.PurchaseOrder;
import app.shopping.ui.decoration.DividerDecoration;
import app.shopping.ui.decoration.DividerStyle;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.EnterpriseDbHelper;
import app.util.HtmlUtils;
import app.util.LaunchFlags;
import app.util.FilterUtils;
import app.util.ToolbarView;
import app.cache.CacheManager;
import app.font.FontManager;

import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the products in the shopping cart.
 */
public class ShoppingCartFragment extends Fragment implements CartCallbacks, ToolbarView.ToolbarListener {

    /**
     * Log tag used by the request callbacks, but only when debug or error logging is switched on
     * in LaunchFlags.
     */
    public static final String TAG = ShoppingCartFragment.class.getSimpleName();

    /**
     * Set in onAttach. It is the context loadCart receives from onResume, and the context for the
     * main colour of the discount text.
     */
    public FragmentActivity activity;
    /**
     * Host cast in onAttach and set to null in onDetach, so every call through it must happen
     * while the fragment is attached.
     */
    public CartView callbacks;
    /**
     * Created in onCreateView. It holds the cart rows and saved gifts, and after each sync the
     * display list is rebuilt from it.
     */
    public EnterpriseDbHelper cartDatabase;

    /**
     * Dismissed in onPause when it is showing.
     */
    public AlertDialog dialog = null;

    /**
     * Looked up on the activity, not in this fragment's layout; every snackbar here is anchored to
     * it.
     */
    public CoordinatorLayout coordinatorLayout;
    public RelativeLayout parentLayout;

    // CheckoutContainer
    public LinearLayout checkoutContainer;
    /**
     * Hidden and shown together with checkoutContainer by the loading, error and empty states.
     */
    public View checkoutShadow;

    public TextView subtotalExclVatTitle;
    public TextView subtotalExclVatValue;

    /**
     * Shows one row per non-zero tax rate built in updateTotals, which clears and refills the
     * adapter's vatRates list in place.
     */
    public RecyclerView vatValuesRecyclerView;
    public VatAdapter vatValuesAdapter;

    // for cartpage 5 layout
    public TextView discountTitle;
    public TextView discountValue;
    /**
     * discountGroup and dividerView are made visible only for the CARTPAGE_5 layout once the
     * incl-VAT subtotal reaches 75.
     */
    public View discountGroup;
    public View dividerView;

    public TextView totalInclVatTitle;
    public TextView totalInclVatValue;
    public Button checkoutButton;
    public RecyclerView shoppingCartRecyclerView;
    public CartAdapter cartAdapter;
    public TextView errorMessage;
    public ProgressBar progressBar;

    // Gift header 1
    public LinearLayout giftHeader1;
    public TextView gettingGiftText;
    public TextView spendMoreText;
    public TextView chooseGiftButton;

    // Gift header 2
    public LinearLayout giftHeader2;
    public TextView cartExtraInformation;

    // Snackbars
    public Snackbar noConnectionSnackbar;
    public Snackbar undoSnackbar;
    public Snackbar retrySnackbar;

    // Custom Toolbar
    public ToolbarView toolbar;

    /**
     * Display list: the database cart rows followed by the saved gifts that are still offered. The
     * adapter is given this list object, so it is cleared and refilled in place.
     */
    public ArrayList<CartItem> cartProducts;
    /**
     * Written to and read from the saved instance state.
     */
    public CartItem lastDeletedProduct = null;
    /**
     * Undiscounted incl-VAT subtotal set by updateTotals. The gift checks and the choose-gift
     * button read it, so it is only current after updateTotals has run.
     */
    public double totalPrice;
    /**
     * Variant sets from the last successful cart check. The sync and the undo handlers read them,
     * so they must be loaded before either runs.
     */
    public ArrayList<ProductVariantSet> loadedProductVariants;
    /**
     * Gifts from the last successful cart check, with products that may already be in the cart.
     */
    public ArrayList<CheckoutCart.CartGift> gifts;
    /**
     * Gifts that still offer at least one product not in the cart. It stays null until the first
     * sync, and the gift header treats null as not yet checked.
     */
    public ArrayList<CheckoutCart.CartGift> giftsWithoutCartProducts;
    /**
     * Last cart check request, kept so onPause can cancel it.
     */
    public Call<CheckoutCart> giftsCall;

    /**
     * Stores the activity and requires the host context to implement CartView. A host that does
     * not is recorded to Crashlytics and then fails with a ClassCastException naming the
     * interface, so the fragment never runs without callbacks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = requireActivity();
        try {
            this.callbacks = (CartView) requireContext();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(
                    requireContext().toString() + " must implement " + CartView.class.getSimpleName());
        }
    }

    /**
     * Get the layout to use for this fragment.
     *
     * @param inflater           The inflater to be used.
     * @param container          The container in which the fragment will be displayed.
     * @param savedInstanceState The saved state (can be null).
     * @return Returns the layout for this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses callbacks, so onAttach must already have run.
        callbacks.onScreenCreated();

        // Layout
        View rootView = inflater.inflate(R.layout.fragment_shopping_cart, container, false);

        // Built from the inflater's context, so each new view gets a new helper.
        cartDatabase = new EnterpriseDbHelper(inflater.getContext());

        // The toolbar starts with the wishlist and cart counts read from the database now;
        // updateTotals pushes fresh counts later through setCounts.
        ToolbarView.Builder builder = new ToolbarView.Builder();
        builder.container = rootView.findViewById(R.id.toolbar_container);
        builder.contentView = rootView.findViewById(R.id.coordinator_layout);
        builder.inflater = inflater;
        builder.context = inflater.getContext();
        builder.type = AppSettings.getTopBarStyle();
        builder.mode = ToolbarView.ToolbarMode.COMMON;
        builder.wishlistCount = cartDatabase.getWishlistCount();
        builder.cartCount = cartDatabase.getShoppingCartCount();
        builder.listener = this;
        toolbar = new ToolbarView(builder);

        // Coordinator Layout
        this.coordinatorLayout = (CoordinatorLayout) requireActivity().findViewById(R.id.fragment_coordinator_layout);

        // Layout
        this.parentLayout = rootView.findViewById(R.id.parent_layout);
        // Each view field is bound once here. The other methods use these fields without null
        // checks, except progressBar, so they can only run after onCreateView.
        this.checkoutContainer = rootView.findViewById(R.id.checkout_container);
        this.checkoutShadow = rootView.findViewById(R.id.checkout_shadow);
        this.subtotalExclVatTitle = rootView.findViewById(R.id.subtotal_excl_vat_title);
        this.subtotalExclVatValue = rootView.findViewById(R.id.subtotal_excl_vat_value);
        this.vatValuesRecyclerView = rootView.findViewById(R.id.vat_values_recyclerview);
        this.totalInclVatTitle = rootView.findViewById(R.id.total_incl_vat_title);
        this.totalInclVatValue = rootView.findViewById(R.id.total_incl_vat_value);
        this.checkoutButton = rootView.findViewById(R.id.checkout);
        this.shoppingCartRecyclerView = rootView.findViewById(R.id.shopping_cart_recyclerview);
        this.errorMessage = rootView.findViewById(R.id.error_message);
        this.progressBar = rootView.findViewById(R.id.progress_bar);
        this.giftHeader1 = rootView.findViewById(R.id.gift_header_1);
        this.gettingGiftText = rootView.findViewById(R.id.getting_gift);
        this.spendMoreText = rootView.findViewById(R.id.spend_more);
        this.chooseGiftButton = rootView.findViewById(R.id.choose_gift);
        this.giftHeader2 = rootView.findViewById(R.id.gift_header_2);
        this.cartExtraInformation = rootView.findViewById(R.id.cart_extra_information);

        this.discountTitle = rootView.findViewById(R.id.discount_title);
        this.discountValue = rootView.findViewById(R.id.discount_value);
        this.discountGroup = rootView.findViewById(R.id.discount_group);
        this.dividerView = rootView.findViewById(R.id.divider_view);

        // The inflater's context is used for colours, fonts, adapters and the layout managers
        // below.
        Context context = inflater.getContext();

        // Main colors
        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
        checkoutContainer.setBackgroundColor(AppSettings.getBackgroundColor(context));

        // Fonts
        Context fontContext = inflater.getContext();
        // Regular weight for titles, labels and the button; semi-bold for the money values.
        FontManager.FontWeight fontWeightNormal = FontManager.FontWeight.REGULAR;
        FontManager.FontWeight fontWeightBold = FontManager.FontWeight.SEMI_BOLD;

        // Text
        toolbar.setTitle(AppUtils.getString(R.string.shopping_cart_title));

        subtotalExclVatTitle.setText(AppUtils.getString(R.string.subtotal_excl_vat));
        totalInclVatTitle.setText(AppUtils.getString(R.string.total_incl_vat));
        checkoutButton.setText(AppUtils.getString(R.string.checkout));

        gettingGiftText.setText(AppUtils.getString(R.string.you_are_getting_gift));
        chooseGiftButton.setText(AppUtils.getString(R.string.choose_gift));

        discountTitle.setText(AppUtils.getString(R.string.discount));

        subtotalExclVatTitle.setTypeface(FontManager.getInstance().getTypeface(fontWeightNormal, fontContext));
        subtotalExclVatValue.setTypeface(FontManager.getInstance().getTypeface(fontWeightBold, fontContext));

        discountTitle.setTypeface(FontManager.getInstance().getTypeface(fontWeightNormal, fontContext));
        discountValue.setTypeface(FontManager.getInstance().getTypeface(fontWeightBold, fontContext));

        totalInclVatTitle.setTypeface(FontManager.getInstance().getTypeface(fontWeightNormal, fontContext));
        totalInclVatValue.setTypeface(FontManager.getInstance().getTypeface(fontWeightBold, fontContext));

        checkoutButton.setTypeface(FontManager.getInstance().getTypeface(fontWeightNormal, fontContext));

        errorMessage.setTypeface(FontManager.getInstance().getTypeface(fontWeightNormal, fontContext));

        gettingGiftText.setTypeface(FontManager.getInstance().getTypeface(fontWeightNormal, fontContext));

        spendMoreText.setTypeface(FontManager.getInstance().getTypeface(fontWeightNormal, fontContext));

        chooseGiftButton.setTypeface(FontManager.getInstance().getTypeface(fontWeightNormal, fontContext));

        cartExtraInformation.setTypeface(FontManager.getInstance().getTypeface(fontWeightNormal, fontContext));

        // List
        cartProducts = new ArrayList<>();
        // The adapter receives cartProducts and this fragment as its callbacks. Later code changes
        // the list in place and then calls notifyDataSetChanged.
        cartAdapter = new CartAdapter(fontContext, activity.getSupportFragmentManager(), cartProducts, this);
        cartAdapter.setHasStableIds(true);
        shoppingCartRecyclerView.setAdapter(cartAdapter);
        shoppingCartRecyclerView.setItemAnimator(new DefaultItemAnimator());
        shoppingCartRecyclerView.setLayoutManager(new LinearLayoutManager(fontContext, RecyclerView.VERTICAL, false));
        DividerStyle dividerStyle = DividerStyle.DEFAULT;
        // Draws dividers between cart rows using the default style's colour and size.
        shoppingCartRecyclerView.addItemDecoration(new DividerDecoration(fontContext, dividerStyle.color, dividerStyle.size, dividerStyle.size));
        // The VAT adapter starts with an empty list, which updateTotals fills. Item animations are
        // turned off for this list.
        vatValuesAdapter = new VatAdapter(fontContext, new ArrayList<>());
        vatValuesRecyclerView.setAdapter(vatValuesAdapter);
        vatValuesRecyclerView.setItemAnimator(null);
        vatValuesRecyclerView.setLayoutManager(new LinearLayoutManager(fontContext, RecyclerView.VERTICAL, false));

        // At this point cartProducts is empty and gifts are unknown, so the gift header hides
        // until the cart check comes back.
        updateTotals();
        updateGiftHeader();

        // Item clicklisteners
        checkoutButton.setOnClickListener(v -> onCheckoutClick(fontContext, v));
        // Sends the undiscounted total and the gifts that are still choosable. The list can still
        // be null if no sync has completed.
        chooseGiftButton.setOnClickListener(v -> callbacks.updateTotals(totalPrice, giftsWithoutCartProducts));

        return rootView;
    }

    /**
     * Update the gift header from the shopping cart total.
     */
    public final void updateGiftHeader() {
        // Total incl. VAT from the database cart rows. For example, rows priced 12.50 × 2 and 5 ×
        // 1 give 30.0.
        double withoutGiftsTotal = 0;
        AppConfig.CartPageConfig.CartPageLayout cartPageLayout = AppSettings.getCartPageLayout();
        for (CartItem cartItem : cartDatabase.getShoppingCart()) {
            withoutGiftsTotal = withoutGiftsTotal + (cartItem.getPrice() * cartItem.getQuantity());
        }

        // An empty or zero-priced cart hides both headers, and hiding header 1 also clears every
        // saved gift.
        if (withoutGiftsTotal <= 0.0) {
            hideGiftHeader1();
            hideGiftHeader2();

        } else {
            // The cases are the ordinals of the cart page layout.
            switch (cartPageLayout.ordinal()) {
                // These layouts never show a gift header, and going through hideGiftHeader1 also
                // clears the saved gifts each time.
                case 0:
                case 2:
                case 6:
                    hideGiftHeader1();
                    hideGiftHeader2();
                    break;
                // Header 1 uses the first gift background at a minimum height of 90dp, with
                // accent-coloured texts and a white-on-accent button.
                case 1:
                    // Header with giftheader1
                    giftHeader1.setBackgroundResource(R.drawable.background_gift_header_1);

                    giftHeader1.setMinimumHeight((int) FilterUtils.dpToPixels(90f));

                    gettingGiftText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccentBoozy));
                    spendMoreText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccentBoozy));

                    chooseGiftButton.setTextColor(Color.WHITE);
                    chooseGiftButton.setBackgroundResource(R.drawable.background_button_accent_boozy);

                    // Header 2 appears only when the extra information string has non-blank text
                    // after trimming.
                    if (!AppUtils.getString(R.string.cart_extra_information).trim().isEmpty()) {
                        // Header with giftheader2
                        giftHeader2.setBackgroundResource(R.drawable.background_gift_header_2);

                        giftHeader2.setMinimumHeight((int) FilterUtils.dpToPixels(90f));

                        cartExtraInformation.setTextColor(Color.BLACK);

                        giftHeader2.setVisibility(View.VISIBLE);
                        cartExtraInformation.setText(AppUtils.getString(R.string.cart_extra_information));
                    } else {
                        hideGiftHeader2();
                    }

                    break;
                // Same structure as the layout above, but header 1 uses the second background at
                // 106dp and black texts.
                case 3:
                    // Header with giftheader2
                    giftHeader1.setBackgroundResource(R.drawable.background_gift_header_2);

                    giftHeader1.setMinimumHeight((int) FilterUtils.dpToPixels(106f));

                    gettingGiftText.setTextColor(Color.BLACK);
                    spendMoreText.setTextColor(Color.BLACK);

                    chooseGiftButton.setTextColor(Color.WHITE);
                    chooseGiftButton.setBackgroundResource(R.drawable.background_button_accent_boozy);

                    if (!AppUtils.getString(R.string.cart_extra_information).trim().isEmpty()) {
                        // Header with giftheader2
                        giftHeader2.setBackgroundResource(R.drawable.background_gift_header_2);

                        giftHeader2.setMinimumHeight((int) FilterUtils.dpToPixels(106f));

                        cartExtraInformation.setTextColor(Color.BLACK);

                        giftHeader2.setVisibility(View.VISIBLE);
                        cartExtraInformation.setText(AppUtils.getString(R.string.cart_extra_information));
                    } else {
                        hideGiftHeader2();
                    }
                    break;
                // This layout turns header 1 into a text block: only spendMoreText is shown, up to
                // four lines at 14sp, and header 2 is hidden.
                case 4:
                    // Header with giftheader2
                    giftHeader1.setBackgroundResource(R.drawable.background_gift_header_2);

                    giftHeader1.setMinimumHeight((int) FilterUtils.dpToPixels(106f));

                    spendMoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                    spendMoreText.setTextColor(Color.BLACK);
                    spendMoreText.setMaxLines(4);

                    giftHeader1.setVisibility(View.VISIBLE);
                    spendMoreText.setVisibility(View.VISIBLE);
                    gettingGiftText.setVisibility(View.GONE);
                    chooseGiftButton.setVisibility(View.GONE);

                    // Show discount info when cart is above 75 EUR.
                    if (withoutGiftsTotal >= 75.0) {
                        String discountText = AppUtils.getString(R.string.cart_5_discount_75eur_applied);
                        if (withoutGiftsTotal >= 100) {
                            discountText = AppUtils.getString(R.string.cart_5_discount_100eur_applied);
                        }
                        String outputText = String.format(AppUtils.getLocale(), "%s\n\n%s",
                                AppUtils.getString(R.string.cart_5_discount_slogan), discountText);

                        Spannable spannable = new SpannableString(outputText);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(AppSettings.getMainColor(activity));
                        // Only the discount sentence is coloured. Its start is found with indexOf
                        // in the joined text, and no span flags are set.
                        spannable.setSpan(colorSpan, outputText.indexOf(discountText), outputText.indexOf(discountText) + discountText.length(), 0);

                        spendMoreText.setText(spannable);
                    } else {
                        spendMoreText.setText(AppUtils.getString(R.string.cart_5_discount_slogan));
                    }
                    hideGiftHeader2();
                    break;
                // Styled like the previous layout, but the text is the extra information string,
                // with no amount checks.
                case 5:
                    // Header with giftheader2
                    giftHeader1.setBackgroundResource(R.drawable.background_gift_header_2);

                    giftHeader1.setMinimumHeight((int) FilterUtils.dpToPixels(106f));

                    spendMoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                    spendMoreText.setTextColor(Color.BLACK);
                    spendMoreText.setMaxLines(4);

                    giftHeader1.setVisibility(View.VISIBLE);
                    spendMoreText.setVisibility(View.VISIBLE);
                    gettingGiftText.setVisibility(View.GONE);
                    chooseGiftButton.setVisibility(View.GONE);

                    spendMoreText.setText(AppUtils.getString(R.string.cart_extra_information));
                    hideGiftHeader2();
                    break;

                default:
                    break;

            }

            // Check if there is enough for a gift.
            if (cartPageLayout == AppConfig.CartPageConfig.CartPageLayout.CARTPAGE_2 ||
                    cartPageLayout == AppConfig.CartPageConfig.CartPageLayout.CARTPAGE_4) {
                // The button background must be a StateListDrawable whose constant state has at
                // least four children, with children 1 to 3 being GradientDrawables; otherwise a
                // cast or the index fails. Children 1 and 2 get the cart button colour darkened by
                // 0.7, and child 3 gets the plain colour.
                StateListDrawable background = (StateListDrawable) chooseGiftButton.getBackground();
                DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) background.getConstantState();
                Drawable[] children = dcs.getChildren();
                GradientDrawable darkDrawablePressed = (GradientDrawable) children[1];
                darkDrawablePressed.setColor(FilterUtils.darkenColor(AppSettings.getCartButtonColor(requireContext()), 0.7f));
                GradientDrawable darkDrawable = (GradientDrawable) children[2];
                darkDrawable.setColor(FilterUtils.darkenColor(AppSettings.getCartButtonColor(requireContext()), 0.7f));
                GradientDrawable normalDrawable = (GradientDrawable) children[3];
                normalDrawable.setColor(AppSettings.getCartButtonColor(requireContext()));

                // Null means the cart check has not yet finished; the header is hidden and the
                // stored gifts are kept.
                if (giftsWithoutCartProducts == null) {
                    giftHeader1.setVisibility(View.GONE);
                    hideGiftHeader2();

                } else if (!giftsWithoutCartProducts.isEmpty()) {
                    // The list is sorted in place by fromAmount, ascending, so the first gift has
                    // the lowest threshold. For example, thresholds 100 and 50 put the 50 gift
                    // first.
                    Collections.sort(giftsWithoutCartProducts, (lhs, rhs) -> (int) (lhs.getFromAmount() - rhs.getFromAmount()));
                    CheckoutCart.CartGift firstGift = giftsWithoutCartProducts.get(0);
                    // Local copy that holds only the gift items now displayed. It shadows the
                    // gifts field.
                    ArrayList<CartItem> gifts = new ArrayList<>(cartProducts);
                    Iterator iterator = gifts.iterator();
                    while (iterator.hasNext()) {
                        CartItem item = (CartItem) iterator.next();
                        if (!item.isGift()) {
                            iterator.remove();
                        }
                    }

                    // If any displayed gift needs more than the current totalPrice, every
                    // displayed gift is removed from the list and all saved gifts are cleared, not
                    // only the gift over the limit.
                    boolean amountChanged = false;
                    for (CartItem item : gifts) {
                        if (item.getFromAmount() > totalPrice) {
                            amountChanged = true;
                            break;
                        }
                    }

                    // Remove gifts that are no longer available for the current total.
                    if (amountChanged) {
                        cartProducts.removeAll(gifts);
                        cartAdapter.notifyDataSetChanged();
                        cartDatabase.clearGifts();
                    }

                    giftHeader1.setVisibility(View.VISIBLE);
                    // For example, with a first threshold of 50 and a total of 30, the header
                    // shows spend_another_for_gift with the formatted 20. At 50 or more, the
                    // getting-gift text and the choose button appear instead.
                    if (withoutGiftsTotal >= firstGift.getFromAmount()) {
                        spendMoreText.setVisibility(View.GONE);
                        gettingGiftText.setVisibility(View.VISIBLE);
                        chooseGiftButton.setVisibility(View.VISIBLE);
                    } else {
                        String amount = AppUtils.formatPrice(firstGift.getFromAmount() - withoutGiftsTotal);
                        spendMoreText.setText(HtmlUtils.toSpanned(String.format(AppUtils.getString(R.string.spend_another_for_gift), amount)));
                        spendMoreText.setVisibility(View.VISIBLE);
                        gettingGiftText.setVisibility(View.GONE);
                        chooseGiftButton.setVisibility(View.GONE);
                    }
                } else {
                    // When the sync left no choosable gift, the header is hidden and the saved
                    // gifts are cleared.
                    hideGiftHeader1();
                }
            }
        }
    }

    /**
     * Hides the first gift header and clears every saved gift, so each caller that hides this
     * header also drops the gifts from the database.
     */
    public final void hideGiftHeader1() {
        giftHeader1.setVisibility(View.GONE);

        // Remove all gifts when no gift header can be displayed.
        cartDatabase.clearGifts();
    }

    public final void hideGiftHeader2() {
        giftHeader2.setVisibility(View.GONE);
    }

    /**
     * Calculate the totals for the list of products in the shopping cart.
     * The totals are displayed in a small section at the bottom of the screen.
     */
    public final void updateTotals() {
        // Both totals are read from the database rows, not from cartProducts, so displayed gift
        // items are not counted here.
        double subTotalExVat = 0;
        double subTotalIncVat = 0;
        // calculate the subtotal prices incl vat and ex vat
        ArrayList<CartItem> cachedProducts = cartDatabase.getShoppingCart();

        // Tax per rate: the key is the item's manual tax rate, and the value is that rate times
        // the ex-VAT line total. For example, rows with rate 0.21 and ex-VAT line totals 10 and 20
        // add up to 0.21 → 6.3.
        Map<Double, Double> vatValuesAndAmount = new HashMap<>();
        for (CartItem cartItem : cachedProducts) {
            subTotalExVat = subTotalExVat + (cartItem.getPriceEx() * cartItem.getQuantity());
            subTotalIncVat = subTotalIncVat + (cartItem.getPrice() * cartItem.getQuantity());
            // calculate vat values in product, if applicable
            if (vatValuesAndAmount.get(cartItem.getTaxRateManually()) == null) {
                vatValuesAndAmount.put(cartItem.getTaxRateManually(), cartItem.getTaxRateManually() * (cartItem.getPriceEx() * cartItem.getQuantity()));
            } else {
                vatValuesAndAmount.put(cartItem.getTaxRateManually(), cartItem.getTaxRateManually() * (cartItem.getPriceEx() * cartItem.getQuantity()) + vatValuesAndAmount.get(cartItem.getTaxRateManually()));
            }
        }
        // set it in the interface,
        if (subTotalExVat != subTotalIncVat) {
            subtotalExclVatTitle.setVisibility(View.VISIBLE);
            subtotalExclVatValue.setVisibility(View.VISIBLE);
            subtotalExclVatValue.setText(AppUtils.formatPrice(subTotalExVat));
        } else {
            subtotalExclVatTitle.setVisibility(View.GONE);
            subtotalExclVatValue.setVisibility(View.GONE);
            subtotalExclVatValue.setText("");
        }
        // add vat percentages in map to list of TaxAmounts
        if (!vatValuesAndAmount.isEmpty()) {
            ArrayList<PurchaseOrder.TaxAmount> taxAmounts = new ArrayList<>();
            for (Map.Entry<Double, Double> entry : vatValuesAndAmount.entrySet()) {
                // skip when tax is 0%
                if (entry.getKey() != 0.00) {
                    taxAmounts.add(new PurchaseOrder.TaxAmount(entry.getKey(), entry.getValue()));
                }
            }
            vatValuesRecyclerView.setVisibility(View.VISIBLE);
            vatValuesAdapter.vatRates.clear();
            vatValuesAdapter.vatRates.addAll(taxAmounts);
            vatValuesAdapter.notifyDataSetChanged();
        } else {
            vatValuesRecyclerView.setVisibility(View.GONE);
        }

        // The discount applies only to CARTPAGE_5 from an incl-VAT subtotal of 75. The float
        // literals widen to doubles close to 0.05 and 0.03. For example, 120 gives about 6.00 off
        // and a total of 114.00, and 80 gives about 2.40 off and 77.60.
        if (AppSettings.getCartPageLayout() == AppConfig.CartPageConfig.CartPageLayout.CARTPAGE_5 && subTotalIncVat >= 75) {
            discountGroup.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);

            if (subTotalIncVat >= 100) {
                double discountValue = 0.050000000745058f * subTotalIncVat;
                this.discountValue.setText(AppUtils.formatPrice(discountValue));
                totalInclVatValue.setText(AppUtils.formatPrice(subTotalIncVat - discountValue));
            } else {
                double discountValue = 0.029999999329447f * subTotalIncVat;
                this.discountValue.setText(AppUtils.formatPrice(discountValue));
                totalInclVatValue.setText(AppUtils.formatPrice(subTotalIncVat - discountValue));
            }

        } else {
            discountGroup.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);

            totalInclVatValue.setText(AppUtils.formatPrice(subTotalIncVat));
        }

        // totalPrice keeps the figure before any discount.
        totalPrice = subTotalIncVat;

        // The counts are read again from the database and pushed to both the toolbar and the host.
        int cartCount = cartDatabase.getShoppingCartCount();
        int wishlistCount = cartDatabase.getWishlistCount();
        toolbar.setCounts(wishlistCount, cartCount);

        toolbar.setItemCount(cartCount);
        callbacks.updateRange(wishlistCount, cartCount);
    }

    /**
     * Restores the saved state.
     *
     * @param savedInstanceState A saved instance state (can be null).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the lists from CacheManager using the ids saved in onSaveInstanceState. The
        // cartProducts restored here is replaced by the new list in onCreateView, and gifts and
        // giftsWithoutCartProducts are replaced by the next sync.
        super.onCreate(savedInstanceState);

        // Without saved state these fields stay as they were; onCreateView creates cartProducts again anyway.
        if (savedInstanceState != null) {
            // Restore the state.
            cartProducts = CacheManager.loadList(savedInstanceState.getString("shoppingCartProducts-uuid"), CartItem.CREATOR);
            lastDeletedProduct = (CartItem) savedInstanceState.getParcelable("lastDeletedProduct");
            loadedProductVariants = CacheManager.loadList(savedInstanceState.getString("loadedProductVariants-uuid"), ProductVariantSet.CREATOR);
            gifts = CacheManager.loadList(savedInstanceState.getString("loadedGifts-uuid"), CheckoutCart.CartGift.CREATOR);
            giftsWithoutCartProducts = CacheManager.loadList(savedInstanceState.getString("loadedGiftsWithoutShopCartProducts-uuid"), CheckoutCart.CartGift.CREATOR);
            totalPrice = savedInstanceState.getDouble("totalPrice");
        }
    }

    /**
     * Shows the empty state or reloads the products in the shopping cart.
     */
    @Override
    public void onResume() {
        // An empty database shows the empty state and clears saved gifts without sending a
        // request.
        super.onResume();

        if (cartDatabase.getShoppingCartCount() == 0) {
            showEmptyState(true);
            cartDatabase.clearGifts();

        } else {
            showEmptyState(false);
            // The TreeSet sorts the ids and removes duplicates, so a product in the cart with two
            // variants is sent once. For example, rows with ids 17, 3 and 17 are sent as 3,17.
            TreeSet<Long> currentProductIds = new TreeSet<>();
            for (CartItem cartItem : cartDatabase.getShoppingCart()) {
                currentProductIds.add(cartItem.getId());
            }
            loadCart(activity, currentProductIds);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears Glide's memory cache when the view goes away.
        Glide.get(requireContext()).clearMemory();
    }

    /**
     * Cancels the running request and dismisses the snackbars and the dialog, when they are displayed.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Cancelling makes both request callbacks return early through isCanceled, so no view work
        // happens after the pause; the next onResume starts a new request.
        if (giftsCall != null) {
            giftsCall.cancel();
        }

        if (noConnectionSnackbar != null) {
            noConnectionSnackbar.dismiss();
        }

        if (undoSnackbar != null) {
            undoSnackbar.dismiss();
        }

        if (retrySnackbar != null) {
            retrySnackbar.dismiss();
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // After detaching, nothing that calls through callbacks, such as the toolbar handlers or
        // the checkout, may run.
        callbacks = null;
    }

    /**
     * Saves the state of the fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each list is saved in CacheManager under a new random id, and only the id goes into the
        // bundle. onCreate reads the same four keys, while totalPrice and the last deleted item go
        // into the bundle directly.
        String uuid = UUID.randomUUID().toString();
        outState.putString("shoppingCartProducts-uuid", uuid);
        CacheManager.saveList(outState.getString("shoppingCartProducts-uuid"), cartProducts);

        outState.putParcelable("lastDeletedProduct", lastDeletedProduct);

        outState.putString("loadedProductVariants-uuid", UUID.randomUUID().toString());
        CacheManager.saveList(outState.getString("loadedProductVariants-uuid"), loadedProductVariants);

        outState.putString("loadedGifts-uuid", UUID.randomUUID().toString());
        CacheManager.saveList(outState.getString("loadedGifts-uuid"), gifts);

        outState.putString("loadedGiftsWithoutShopCartProducts-uuid", UUID.randomUUID().toString());
        CacheManager.saveList(outState.getString("loadedGiftsWithoutShopCartProducts-uuid"), giftsWithoutCartProducts);
        outState.putDouble("totalPrice", totalPrice);
    }

    /**
     * Checks that all options of the products are selected and that the minimum order amount is reached,
     * then starts the checkout.
     *
     * @param context The context used for the toasts and the scroller.
     * @param v       The view that was clicked.
     */
    public void onCheckoutClick(Context context, View v) {
        // An empty display list has nothing to check.
        if (cartProducts.isEmpty()) {
            return;
        }

        int index = -1;
        for (int i = 0; i < cartProducts.size(); i++) {
            CartItem cartItem = cartProducts.get(i);

            ArrayList<String> notMatching = new ArrayList<>();
            // Options are checked only when the item has selected option ids, options and
            // variants; otherwise notMatching stays empty and the item passes.
            if (cartItem.getSelectedOptionsIds() != null && !cartItem.getSelectedOptionsIds().isEmpty() && cartItem.getOptions() != null && !cartItem.getOptions().isEmpty() && cartItem.getVariants() != null && !cartItem.getVariants().isEmpty()) {
                notMatching = FilterUtils.getOptionsNotMatching(cartItem.getOptions(), cartItem.getSelectedOptionsIds());
            }

            // The first item with missing choices stops the loop. Its unmatched option names are
            // joined with commas after the please_select text in the toast.
            if (!notMatching.isEmpty()) {
                index = i;

                // scroll to the index and let user choose the options.
                Toast.makeText(context, String.format("%s: %s", AppUtils.getString(R.string.please_select), TextUtils.join(", ", notMatching.toArray(new String[]{}))), Toast.LENGTH_LONG).show();
                break;
            }
        }

        if (index != -1) {
            // Scrolls the list to that item instead of checking out.
            RecyclerView.SmoothScroller smoothScroller = new TopSnapSmoothScroller(this, context);
            smoothScroller.setTargetPosition(index);
            shoppingCartRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);

        } else {
            // Check minimum order amount.
            double totalPrice = 0.0;
            for (CartItem product : cartProducts) {
                totalPrice = totalPrice + (product.getPrice() * product.getQuantity());
            }

            if (totalPrice < AppSettings.getCartMinimumOrderValue()) {
                Toast.makeText(context, AppUtils.getString(R.string.minimum_order_amount), Toast.LENGTH_LONG).show();
                return;
            }

            callbacks.onCheckout();
        }
    }

    /**
     * Puts a removed product and its gift back and reloads the cart.
     *
     * @param product The product to add to the shopping cart again.
     * @param gift    The gift to save again.
     * @param v       The view that was clicked on.
     */
    public void onUndoRemoveClick(CartItem product, CartItem gift, View v) {
        // Writes both rows back, then syncs against the variants from the last load without a new
        // request. This needs a completed load, because the sync iterates loadedProductVariants
        // and gifts.
        cartDatabase.addProductToShoppingCart(product);
        cartDatabase.saveGift(gift);

        showEmptyState(false);
        syncCartWithProducts(loadedProductVariants);
    }

    public void onGiftChosen(long giftId) {
        // Passes the chosen gift id to the host.
        callbacks.removeGift(giftId);
    }

    /**
     * Stores the new quantity of the product and updates the totals and the gift header.
     *
     * @param product The product whose quantity was increased.
     */
    public void onQuantityIncreased(CartItem product) {
        // Stores the quantity the item already carries, with true as the final argument.
        // updateTotals runs first so that updateGiftHeader compares gifts against the new
        // totalPrice.
        cartDatabase.updateShoppingCartQuantity(product.getId(), product.getSelectedVariantId(), product.getSelectedOptionsIds(), product.getQuantity(), true);

        updateTotals();
        updateGiftHeader();
    }

    /**
     * Stores the new quantity of the product and updates the totals and the gift header.
     *
     * @param product The product whose quantity was decreased.
     */
    public void onQuantityDecreased(CartItem product) {
        // Same write as in the increase handler; the direction of the change makes no difference
        // here.
        cartDatabase.updateShoppingCartQuantity(product.getId(), product.getSelectedVariantId(), product.getSelectedOptionsIds(), product.getQuantity(), true);

        updateTotals();
        updateGiftHeader();
    }

    /**
     * Shows a snackbar that lets the user undo the removal of a product or gift.
     *
     * @param product The removed product.
     */
    public final void onProductRemoved(CartItem product) {
        // The undo action puts the item back: a regular product as a cart row, which also leaves
        // the empty state, and a gift through saveGift. Both then resync with the last loaded
        // variants. The snackbar is kept so onPause can dismiss it.
        Snackbar snackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_item_deleted), Snackbar.LENGTH_LONG);
        snackbar.setAction(AppUtils.getString(R.string.snackbar_undo), v -> {
            if (!product.isGift()) {
                cartDatabase.addProductToShoppingCart(product);
                showEmptyState(false);
            } else {
                cartDatabase.saveGift(product);
            }
            syncCartWithProducts(loadedProductVariants);
        });
        undoSnackbar = snackbar;
        snackbar.show();
    }

    public final void loadCart(final Context context, final Set<Long> productsIds) {
        // When offline, no request is made; an indefinite snackbar offers a retry that calls
        // loadCart again with the same context and ids.
        if (!ApptonizeApplication.connectivity.isConnected()) {
            noConnectionSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            noConnectionSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCart(context, productsIds);
                }
            });

            noConnectionSnackbar.show();

        } else {

            // The views are swapped for the progress bar only when it is not already visible, so a
            // retry does not repeat the swap.
            if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                // Hide normal views immediately.
                checkoutContainer.setVisibility(View.GONE);
                checkoutShadow.setVisibility(View.GONE);
                shoppingCartRecyclerView.setVisibility(View.GONE);
                errorMessage.setVisibility(View.GONE);

                // Show progress bar.
                progressBar.setVisibility(View.VISIBLE);
            }

            // Ids are joined with commas, so {3, 17} becomes 3,17. The call is stored so onPause
            // can cancel it.
            giftsCall = AppUtils.getApi(true).checkShoppingCart(TextUtils.join(",", productsIds));

            giftsCall.enqueue(new Callback<CheckoutCart>() {
                @Override
                public void onResponse(Call<CheckoutCart> call, Response<CheckoutCart> response) {
                    // Returns early when the call was cancelled, e.g. by onPause.
                    if (call.isCanceled()) {
                        return;
                    }

                    LaunchFlags logger = LaunchFlags.getInstance();
                    String message = "ShoppingCartCheck onResponse, isSuccessful = " + response.isSuccessful();
                    if (logger.debugEnabled) {
                        Log.d(TAG, message);
                    }

                    // Progress is hidden before either outcome is shown.
                    hideProgress(ShoppingCartFragment.this);

                    if (!response.isSuccessful()) {
                        // Show error.
                        ErrorResponse error = AppUtils.parseError(response);
                        showError(ShoppingCartFragment.this, context, productsIds, error.getErrorMessage());

                    } else if (response.body() != null) {
                        // Both lists from the body are stored before syncing, because the undo
                        // handlers reuse loadedProductVariants and the sync reads gifts.
                        gifts = response.body().getGifts();
                        loadedProductVariants = response.body().getProducts();

                        syncCartWithProducts(loadedProductVariants);

                    } else {
                        // Show error.
                        showError(ShoppingCartFragment.this, context, productsIds, null);
                    }
                }

                @Override
                public void onFailure(Call<CheckoutCart> call, Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }

                    // A failed transport logs the message when error logging is on, then shows the
                    // generic error with a retry.
                    LaunchFlags logger = LaunchFlags.getInstance();
                    String message = "ShoppingCartCheck onFailure " + t.getMessage();
                    if (logger.errorEnabled) {
                        Log.e(TAG, message);
                    }

                    hideProgress(ShoppingCartFragment.this);

                    // Show error.
                    showError(ShoppingCartFragment.this, context, productsIds, null);
                }
            });
        }
    }

    /**
     * Static helper that takes the fragment explicitly. It restores the checkout and list views
     * only when the progress bar was not already gone, and it leaves errorMessage untouched.
     */
    public static void hideProgress(ShoppingCartFragment fragment) {
        if (fragment.progressBar != null && fragment.progressBar.getVisibility() != View.GONE) {
            fragment.progressBar.setVisibility(View.GONE);
            fragment.checkoutContainer.setVisibility(View.VISIBLE);
            fragment.checkoutShadow.setVisibility(View.VISIBLE);
            fragment.shoppingCartRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    public static void showError(ShoppingCartFragment fragment, final Context context, final Set<Long> productsIds, String[] errors) {
        // Server messages are joined with a comma and a line break, so A and B become "A," and "B"
        // on two lines. With no messages, the generic loading error text is used.
        fragment.errorMessage.setText(errors != null ? TextUtils.join(",\n", errors) : AppUtils.getString(R.string.error_loading_data_text));

        // Show error message.
        fragment.checkoutContainer.setVisibility(View.GONE);
        fragment.checkoutShadow.setVisibility(View.GONE);
        fragment.shoppingCartRecyclerView.setVisibility(View.GONE);
        fragment.errorMessage.setVisibility(View.VISIBLE);

        // The retry snackbar stays until it is dismissed, for example by onPause, and it reruns
        // loadCart with the original ids.
        fragment.retrySnackbar = AppUtils.makeSnackbar(fragment.coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
        fragment.retrySnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.loadCart(context, productsIds);
            }
        });

        fragment.retrySnackbar.show();
    }

    /**
     * Syncs the shopping cart with the refreshed products and removes all products that are not available anymore.
     */
    public final void syncCartWithProducts(ArrayList<ProductVariantSet> productVariants) {
        // Works on fresh database rows: each row is refreshed, repaired or deleted, and afterwards
        // the display list is rebuilt from the database.
        ArrayList<CartItem> cachedProducts = cartDatabase.getShoppingCart();

        // Sync cart products with refreshed products.
        for (CartItem cartItem : cachedProducts) {

            // Rows are matched to variant sets by product id. A row whose product is missing from
            // the response is deleted, with false as the second argument.
            boolean isAvailable = false;
            for (ProductVariantSet productVariantSet : productVariants) {

                if (cartItem.getId() == productVariantSet.getProductId()) {
                    // Update old product variants with new product variants
                    cartItem.setVariants(productVariantSet.getVariants());
                    cartItem.setOptions(productVariantSet.getOptions());
                    isAvailable = true;
                    break;
                }
            }
            if (!isAvailable) {
                // The product is no longer available.
                cartDatabase.removeFromShoppingCart(cartItem, false);
                continue;
            }

            // Fetch new product variant
            Product2.ProductVariant selectedVariant = findSelectedVariant(cartItem.getVariants(), cartItem.getSelectedOptionsIds());

            // Check if currently selected variant is available with enough stock.
            if (selectedVariant != null && !selectedVariant.isBackorder() && selectedVariant.getInStock() < cartItem.getQuantity()) {
                // Variant does not have enough stock.
                // Check all other possible variants for available stock and bail out of cart when there are no other variants.
                boolean variantsInStock = false;
                // Any backorder variant, or any variant with stock above zero, keeps the row. The
                // next check then fails on stock, and the row goes to the repair branch. For
                // example, with the selected stock at 1, a quantity of 3 and another variant
                // holding 5, the row is repaired, not removed.
                for (Product2.ProductVariant variant : cartItem.getVariants()) {
                    if (variant.isBackorder() || variant.getInStock() > 0) {
                        variantsInStock = true;
                        break;
                    }
                }

                if (!variantsInStock) {
                    // There is no variant in stock.
                    // Remove cart item from cart.
                    cartDatabase.removeFromShoppingCart(cartItem, false);
                    continue;
                }
            }

            // The row is kept as it is when the variant exists, matches the stored id or the
            // stored id is blank, and covers the quantity. The stored variant id must be non-null
            // because of the trim call.
            if (selectedVariant != null
                    && (selectedVariant.getId().equalsIgnoreCase(cartItem.getSelectedVariantId()) || cartItem.getSelectedVariantId().trim().isEmpty())
                    && (selectedVariant.isBackorder() || selectedVariant.getInStock() >= cartItem.getQuantity())) {
                // The selected variant is still available.

                // Update product prices.
                cartDatabase.updateShoppingCartPrices(cartItem.getId(), cartItem.getSelectedVariantId(), cartItem.getSelectedOptionsIds(),
                        selectedVariant.getPrice(), selectedVariant.getPriceEx(), selectedVariant.getOriginalPrice(), selectedVariant.getOriginalPriceEx());

                // Set the current tax rate of the product.
                EnterpriseDbHelper taxDatabase = cartDatabase;
                // The tax rate is written straight to the products_shoppingcart_table row found by
                // product id, variant id and joined option ids. This happens under a lock on the
                // helper, the database is closed afterwards, and the updated row count is only
                // logged.
                double taxRate = selectedVariant.getTaxRate();
                synchronized (taxDatabase) {
                    SQLiteDatabase writableDatabase = taxDatabase.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("product_tax_rate", Double.valueOf(taxRate));
                    int update = writableDatabase.update("products_shoppingcart_table", values,
                            String.format("%s = ? AND %s = ? AND %s = ?", "product_id",
                                    "product_selected_variant_id", "product_selected_options_ids"),
                            new String[]{String.valueOf(cartItem.getId()), cartItem.getSelectedVariantId(),
                                    taxDatabase.listToString(cartItem.getSelectedOptionsIds())});
                    LaunchFlags logger = LaunchFlags.getInstance();
                    String message = "products updated, count=" + update;
                    if (logger.debugEnabled) {
                        Log.d(EnterpriseDbHelper.TAG, message);
                    }
                    writableDatabase.close();
                }

                // Only update other options if there was a filter in order to avoid null exceptions.
                if (cartItem.getOptions() != null && !cartItem.getSelectedOptionsIds().isEmpty()) {
                    // The ids of the option values that match the selected ids replace the stored
                    // ids, on the row found by the old ids. The values column is rewritten from
                    // the item's selected values.
                    ArrayList<String> ids = new ArrayList<>();
                    for (Product2.ProductOption.OptionValue optionValue : FilterUtils.getMatchingValues(cartItem.getOptions(), cartItem.getSelectedOptionsIds())) {
                        ids.add(optionValue.getId());
                    }

                    // Update any options that may have changed.
                    EnterpriseDbHelper optionsDatabase = cartDatabase;
                    long id = cartItem.getId();
                    String selectedVariantId = cartItem.getSelectedVariantId();
                    ArrayList<String> selectedOptionsIds = cartItem.getSelectedOptionsIds();
                    ArrayList<String> selectedOptionsValues = cartItem.getSelectedOptionsValues();
                    synchronized (optionsDatabase) {
                        SQLiteDatabase writableDatabase = optionsDatabase.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("product_selected_options_ids", optionsDatabase.listToString(ids));
                        values.put("product_selected_options_values", optionsDatabase.listToString(selectedOptionsValues));
                        int update = writableDatabase.update("products_shoppingcart_table", values,
                                String.format("%s = ? AND %s = ? AND %s = ?", "product_id",
                                        "product_selected_variant_id", "product_selected_options_ids"),
                                new String[]{String.valueOf(id), selectedVariantId, optionsDatabase.listToString(selectedOptionsIds)});
                        LaunchFlags logger = LaunchFlags.getInstance();
                        String message = "products updated, count=" + update;
                        if (logger.debugEnabled) {
                            Log.d(EnterpriseDbHelper.TAG, message);
                        }
                        writableDatabase.close();
                    }
                }
            } else {
                // Check if all options are filtered and if not, get the only variant available and filter that.
                if (cartItem.getOptions() == null || cartItem.getOptions().isEmpty() || cartItem.getVariants() == null || cartItem.getVariants().isEmpty()) {
                    // Add filters again.
                    cartDatabase.updateShoppingCartVariant(cartItem.getId(), cartItem.getSelectedVariantId(), "", cartItem.getSelectedOptionsIds(), new ArrayList<>(),
                            new ArrayList<>(), 1, false);

                } else if (!FilterUtils.allOptionsSingleValued(cartItem.getOptions(), cartItem.getVariants()) || AppSettings.isShowDropdownForSingleVariant2()) {
                    // Reached when some option has several values or the single-variant dropdown
                    // setting is on. Both lists stay empty, so the row loses its variant and
                    // options and gets quantity 1. Prices come from the variant flagged default,
                    // or are zero when none is flagged.
                    ArrayList<String> firstVariantsOptionIds = new ArrayList<>();
                    ArrayList<String> firstVariantsOptionValues = new ArrayList<>();
                    Product2.ProductVariant defaultProductVariant = null;

                    for (Product2.ProductVariant variant : cartItem.getVariants()) {
                        if (variant.isDefault()) {
                            defaultProductVariant = variant;
                            break;
                        }
                    }

                    // Remove the option filter and set the quantity to 1.
                    cartDatabase.updateShoppingCartVariant(cartItem.getId(), cartItem.getSelectedVariantId(), "", cartItem.getSelectedOptionsIds(), firstVariantsOptionIds,
                            firstVariantsOptionValues, 1, false);

                    // Get default values if available.
                    if (defaultProductVariant == null) {
                        // The row is now found by an empty variant id and the empty option list,
                        // matching what the previous update wrote.
                        cartDatabase.updateShoppingCartPrices(cartItem.getId(), "", firstVariantsOptionIds, 0, 0, 0, 0);

                    } else {
                        // Update the prices.
                        cartDatabase.updateShoppingCartPrices(cartItem.getId(), "", firstVariantsOptionIds, defaultProductVariant.getPrice(), defaultProductVariant.getPriceEx(),
                                defaultProductVariant.getOriginalPrice(), defaultProductVariant.getOriginalPriceEx());
                    }
                } else {
                    // Every option has a single value, so those values are selected automatically
                    // and the variant they match is chosen; the variant id stays blank when none
                    // matches.
                    ArrayList<String> firstVariantsOptionIds = FilterUtils.getSingleValueOptionIds(cartItem.getOptions(), cartItem.getVariants());
                    Product2.ProductVariant selectedProductVariant = findSelectedVariant(cartItem.getVariants(), firstVariantsOptionIds);
                    String firstVariantId = selectedProductVariant == null ? "" : selectedProductVariant.getId();
                    ArrayList<String> firstVariantsOptionValues = FilterUtils.getMatchingValueNames(cartItem.getOptions(), firstVariantsOptionIds);

                    // Update any options that may have changed.
                    // Keep the quantity only when the variant has enough stock.
                    int quantity = 1;
                    // For example, with variant stock 2 a stored quantity of 5 is reset to 1, with
                    // stock 8 it stays 5, and a backorder variant keeps it regardless of stock.
                    if (selectedProductVariant != null && (selectedProductVariant.isBackorder() || selectedProductVariant.getInStock() >= cartItem.getQuantity())) {
                        quantity = cartItem.getQuantity();
                    }

                    cartDatabase.updateShoppingCartVariant(cartItem.getId(), cartItem.getSelectedVariantId(), firstVariantId, cartItem.getSelectedOptionsIds(), firstVariantsOptionIds,
                            firstVariantsOptionValues, quantity, false);
                }
            }
        }

        // Rebuilds the display list from the database after all rewrites, in the same list object
        // the adapter holds.
        cartProducts.clear();
        cartProducts.addAll(cartDatabase.getShoppingCart());

        // Each server gift is copied and stripped of products already in the cart, which relies on
        // CartItem equality. Gifts left with no products are dropped. For example, a gift offering
        // A and B while A is in the cart keeps only B. This needs gifts to be non-null, which
        // holds after a completed load.
        giftsWithoutCartProducts = new ArrayList<>();
        // Filter gifts with cart products
        for (CheckoutCart.CartGift gift : gifts) {
            CheckoutCart.CartGift newGift = new CheckoutCart.CartGift(gift);
            newGift.getProducts().removeAll(cartProducts);
            if (!newGift.getProducts().isEmpty()) {
                giftsWithoutCartProducts.add(newGift);
            }
        }

        // Add gifts to products shown in cart
        for (CartItem giftProduct : cartDatabase.getGifts()) {

            // A saved gift is shown only if some remaining gift still offers it, and it takes that
            // gift's threshold as its fromAmount. Saved gifts no longer offered are removed from
            // the database.
            boolean isAvailable = false;
            for (CheckoutCart.CartGift gift : giftsWithoutCartProducts) {
                if (gift.getProducts().contains(giftProduct)) {
                    isAvailable = true;
                    giftProduct.setFromAmount(gift.getFromAmount());
                    cartProducts.add(giftProduct);
                }
            }

            if (!isAvailable) {
                cartDatabase.removeGift(giftProduct);
            }
        }

        // Set product variants
        for (CartItem cartItem : cartProducts) {
            // Gift items added above also get their variants and options, matched by product id.
            for (ProductVariantSet productVariantSet : productVariants) {

                if (cartItem.getId() == productVariantSet.getProductId()) {
                    // Update old product variants with new product variants
                    cartItem.setVariants(productVariantSet.getVariants());
                    cartItem.setOptions(productVariantSet.getOptions());
                    break;
                }
            }
        }

        cartAdapter.notifyDataSetChanged();

        // If every row was removed, the empty state replaces the list and the saved gifts are
        // cleared.
        if (cartDatabase.getShoppingCartCount() == 0) {
            showEmptyState(true);
            cartDatabase.clearGifts();
        }

        // Totals run first, because updateGiftHeader compares against totalPrice.
        updateTotals();
        updateGiftHeader();
    }

    /**
     * The empty state reuses errorMessage with the empty-cart text. The other branch only hides
     * errorMessage and keeps its text.
     */
    public final void showEmptyState(boolean showEmpty) {
        if (showEmpty) {
            checkoutContainer.setVisibility(View.GONE);
            checkoutShadow.setVisibility(View.GONE);
            shoppingCartRecyclerView.setVisibility(View.GONE);
            errorMessage.setText(AppUtils.getString(R.string.empty_shopping_cart));
            errorMessage.setVisibility(View.VISIBLE);
        } else {
            errorMessage.setVisibility(View.GONE);
            checkoutContainer.setVisibility(View.VISIBLE);
            checkoutShadow.setVisibility(View.VISIBLE);
            shoppingCartRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    public final Product2.ProductVariant findSelectedVariant(ArrayList<Product2.ProductVariant> variants, ArrayList<String> selectedOptionsIds) {
        Product2.ProductVariant selectedProductVariant = null;
        // Returns the first variant matching all selected options; with no selected options, the
        // variant that has no options (that of a product without options); else null.
        if (variants != null && !variants.isEmpty() && selectedOptionsIds != null && !selectedOptionsIds.isEmpty()) {
            // When several variants match the selected options, the first one from the filter is
            // taken.
            ArrayList<Product2.ProductVariant> selectedVariant = FilterUtils.filterVariantsByOptions(variants, selectedOptionsIds);
            if (selectedVariant != null && selectedVariant.size() != 0) {
                selectedProductVariant = selectedVariant.get(0);
            }
        } else if (variants != null && selectedOptionsIds != null) {
            // There is no break, so the last variant without option ids wins. With no selected ids
            // and variants that all have options, the result stays null, as it does for a null
            // variant list or a null selection.
            for (Product2.ProductVariant variant : variants) {
                if (variant.getOptionIds().isEmpty()) {
                    selectedProductVariant = variant;
                }
            }
        }
        return selectedProductVariant;
    }

    /**
     * The toolbar handlers pass each action to the host, so they rely on callbacks being set while
     * the fragment is attached.
     */
    @Override
    public void onWishlistClick() {
        callbacks.openWishlist();
    }

    @Override
    public void onCartClick() {
        // Already on cart, nothing to do.
    }

    @Override
    public void onSearchClick() {
        callbacks.openSearch();
    }

    @Override
    public void onMenuClick() {
        callbacks.openMenu();
    }

    @Override
    public void onBackClick() {
        callbacks.goBack();
    }
}
