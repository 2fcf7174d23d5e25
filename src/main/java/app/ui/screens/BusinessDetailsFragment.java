/*
 * Shows and edits a customer's business details: a customer type picker plus company name, VAT and
 * chamber of commerce fields, filled from a Customer2 taken from the arguments or from saved
 * state. onCreate loads userData and the type. onCreateView binds the views, picks the initial
 * type, applies colors, texts and fonts, and fills the inputs. setCustomerType shows the three
 * business fields only for BUSINESS, and the picker is a popup menu opened from a touch listener.
 * For non-corporate accounts the picker and all business fields are hidden.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import shop.model.Customer2;

import app.font.FontManager;
import app.font.FontManager.FontWeight;
import app.util.FilterUtils;
import app.util.AppSettings;
import app.util.AppUtils;

import nl.galnenia.galnenia.R;

public class BusinessDetailsFragment extends Fragment {
    /**
     * Customer data shown in the form; it can be null, so the view code checks it before use.
     */
    public Customer2 userData;
    public EditText companyNameInput;
    public EditText vatInput;
    public EditText chamberOfCommerceInput;
    public TextView companyNameTitle;
    public TextView vatTitle;
    public TextView chamberOfCommerceTitle;
    public LinearLayout customerTypeContainer;
    /**
     * Selected type, saved under selectedCustomerType; PERSONAL until it is restored or business
     * data is found.
     */
    public RegisterFragment.CustomerType customerType = RegisterFragment.CustomerType.PERSONAL;
    public TextView customerTypeTitle;
    public TextView customerTypeValue;
    public ImageView customerTypeArrow;
    /**
     * Set in onAttach and cleared in onDetach, and also saved and restored, so after recreation it
     * holds the last saved value.
     */
    public boolean isAttached;
    public RelativeLayout parentLayout;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        isAttached = true;
    }

    // Restores the saved state, or reads the user data from the arguments.
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            userData = savedInstanceState.getParcelable("userData");
            isAttached = savedInstanceState.getBoolean("isAttached");
            customerType = (RegisterFragment.CustomerType) savedInstanceState.getSerializable("selectedCustomerType");
        } else {
            Bundle args = getArguments();
            // Without saved state the fragment needs its arguments bundle; a missing bundle throws
            // instead of showing an empty form.
            if (args == null) throw new IllegalArgumentException("getArguments() == null");
            userData = args.getParcelable("userData");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view is looked up before any is configured, because setCustomerType below touches
        // the value label and all business fields.
        View view = inflater.inflate(R.layout.fragment_tab_edit_business_details, container, false);
        parentLayout = view.findViewById(R.id.parent_layout);
        customerTypeTitle = view.findViewById(R.id.customer_type_title);
        customerTypeContainer = view.findViewById(R.id.customer_type_container);
        customerTypeValue = view.findViewById(R.id.customer_type_value);
        customerTypeArrow = view.findViewById(R.id.customer_type_arrow_icon);
        companyNameTitle = view.findViewById(R.id.company_name_title);
        companyNameInput = view.findViewById(R.id.company_name);
        vatTitle = view.findViewById(R.id.vat_title);
        vatInput = view.findViewById(R.id.vat);
        chamberOfCommerceTitle = view.findViewById(R.id.chamber_of_commerce_title);
        chamberOfCommerceInput = view.findViewById(R.id.chamber_of_commerce);
        final Context context = inflater.getContext();

        // Any non-blank company, VAT or chamber of commerce value switches the type to business,
        // unless a type was restored from saved state.
        if (savedInstanceState == null && userData != null && userData.getCustomer() != null
                && (((userData.getCustomer().getCompanyName() != null && !userData.getCustomer().getCompanyName().trim().isEmpty())
                || (userData.getCustomer().getVatNumber() != null && !userData.getCustomer().getVatNumber().trim().isEmpty())
                || (userData.getCustomer().getCocNumber() != null && !userData.getCustomer().getCocNumber().trim().isEmpty())))) {
            customerType = RegisterFragment.CustomerType.BUSINESS;
        }

        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
        customerTypeArrow.setImageResource(FilterUtils.getTriangularDownIcon());
        // For corporate accounts setCustomerType decides field visibility from the chosen type;
        // otherwise every business control is hidden whatever the type is.
        if (AppSettings.isCorporateAccount()) {
            customerTypeTitle.setVisibility(View.VISIBLE);
            customerTypeContainer.setVisibility(View.VISIBLE);
            setCustomerType(customerType);
        } else {
            customerTypeTitle.setVisibility(View.GONE);
            customerTypeContainer.setVisibility(View.GONE);
            companyNameTitle.setVisibility(View.GONE);
            companyNameInput.setVisibility(View.GONE);
            vatTitle.setVisibility(View.GONE);
            vatInput.setVisibility(View.GONE);
            chamberOfCommerceTitle.setVisibility(View.GONE);
            chamberOfCommerceInput.setVisibility(View.GONE);
        }
        // Read again from the inflater; the fonts below are taken from this context.
        Context context2 = inflater.getContext();
        FontWeight regular = FontWeight.REGULAR;
        FontWeight semiBold = FontWeight.SEMI_BOLD;
        customerTypeTitle.setText(AppUtils.getString(R.string.customer_type));
        // The label is set here even when setCustomerType already set it, so non-corporate
        // accounts also get the current type's label.
        customerTypeValue.setText(AppUtils.getString(customerType.labelResId));
        companyNameTitle.setText(AppUtils.getString(R.string.company_name_business));
        vatTitle.setText(AppUtils.getString(R.string.vat));
        chamberOfCommerceTitle.setText(AppUtils.getString(R.string.chamber_of_commerce));
        customerTypeTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context2));
        customerTypeValue.setTypeface(FontManager.getInstance().getTypeface(regular, context2));
        companyNameTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context2));
        companyNameInput.setTypeface(FontManager.getInstance().getTypeface(regular, context2));
        vatTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context2));
        vatInput.setTypeface(FontManager.getInstance().getTypeface(regular, context2));
        chamberOfCommerceTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context2));
        chamberOfCommerceInput.setTypeface(FontManager.getInstance().getTypeface(regular, context2));
        // The listener receives every touch event; showCustomerTypeMenu opens the menu only on
        // ACTION_UP.
        customerTypeContainer.setOnTouchListener((v, event) -> showCustomerTypeMenu(context2, v, event));

        // This runs after setCustomerType, so that method's clearing of the inputs for PERSONAL
        // does not erase the loaded values. A PERSONAL customer's values are filled but stay
        // hidden, and null values become empty text.
        if (userData != null && userData.getCustomer() != null) {
            companyNameInput.setText(userData.getCustomer().getCompanyName() == null ? "" : userData.getCustomer().getCompanyName());
            vatInput.setText(userData.getCustomer().getVatNumber() == null ? "" : userData.getCustomer().getVatNumber());
            chamberOfCommerceInput.setText(userData.getCustomer().getCocNumber() == null ? "" : userData.getCustomer().getCocNumber());
        }
        return view;
    }

    // Marks the fragment as detached.
    @Override
    public void onDetach() {
        // Detaches from the host before clearing the attach flag.
        super.onDetach();
        isAttached = false;
    }

    // Saves the user data, attach state and selected customer type.
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable("userData", userData);
        outState.putBoolean("isAttached", isAttached);
        outState.putSerializable("selectedCustomerType", customerType);
    }

    /**
     * Returns true for every event, so the container consumes the whole gesture. On ACTION_UP it
     * builds a new popup anchored to the container, with item id 1 for PERSONAL and 2 for
     * BUSINESS, which the click listener maps back to a type.
     */
    public boolean showCustomerTypeMenu(Context context, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            PopupMenu popupMenu = new PopupMenu(context, customerTypeContainer);
            popupMenu.getMenu().add(0, 1, 1, AppUtils.getString(RegisterFragment.CustomerType.PERSONAL.labelResId));
            popupMenu.getMenu().add(0, 2, 2, AppUtils.getString(RegisterFragment.CustomerType.BUSINESS.labelResId));
            popupMenu.setOnMenuItemClickListener((menuItem) -> {
                switch (menuItem.getItemId()) {
                    case 1:
                        setCustomerType(RegisterFragment.CustomerType.PERSONAL);
                        return true;

                    case 2:
                        setCustomerType(RegisterFragment.CustomerType.BUSINESS);
                        return true;

                    default:
                        // Any other id leaves the type unchanged and reports the click as
                        // unhandled.
                        return false;
                }
            });
            popupMenu.show();
        }
        return true;
    }

    /**
     * Stores the type, updates its label and shows the six business views only for BUSINESS.
     * Switching to PERSONAL also empties the three inputs, so their text is lost even if the user
     * switches back to BUSINESS.
     */
    public final void setCustomerType(RegisterFragment.CustomerType customerType) {
        this.customerType = customerType;
        customerTypeValue.setText(AppUtils.getString(customerType.labelResId));
        companyNameTitle.setVisibility(customerType == RegisterFragment.CustomerType.BUSINESS ? View.VISIBLE : View.GONE);
        companyNameInput.setVisibility(customerType == RegisterFragment.CustomerType.BUSINESS ? View.VISIBLE : View.GONE);
        vatTitle.setVisibility(customerType == RegisterFragment.CustomerType.BUSINESS ? View.VISIBLE : View.GONE);
        vatInput.setVisibility(customerType == RegisterFragment.CustomerType.BUSINESS ? View.VISIBLE : View.GONE);
        chamberOfCommerceTitle.setVisibility(customerType == RegisterFragment.CustomerType.BUSINESS ? View.VISIBLE : View.GONE);
        chamberOfCommerceInput.setVisibility(customerType == RegisterFragment.CustomerType.BUSINESS ? View.VISIBLE : View.GONE);
        if (customerType == RegisterFragment.CustomerType.PERSONAL) {
            companyNameInput.getText().clear();
            vatInput.getText().clear();
            chamberOfCommerceInput.getText().clear();
        }
    }
}
