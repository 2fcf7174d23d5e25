/*
 * Binds a customer's saved addresses into profile list rows and forwards edit and set-as-default
 * taps to the profile screen. onCreateViewHolder inflates one row layout, and AddressHolder looks
 * up its views and sets fixed labels and fonts once. onBindViewHolder then fills each row by
 * position, choosing titles and visibilities from the shop type that AppSettings reports. Both
 * click handlers read the shared addresses list at the holder's current position, collect every
 * other address by id, and hand both to the listener, which they cast to ProfileFragment. The list
 * is held by reference, so changes to it appear only after the owner notifies the adapter.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.ui.screens.ProfileFragment;
import app.callbacks.ProfileListener;
import shop.model.Customer2;
import app.util.AppUtils;
import app.font.FontManager;
import app.util.AppSettings;
import app.util.FilterUtils;

import nl.galnenia.galnenia.R;

public class AddressAdapter extends RecyclerView.Adapter {

    public Context context;
    public ArrayList<Customer2.Address> addresses;
    public ProfileListener listener;

    public AddressAdapter(Context context, ArrayList<Customer2.Address> list, ProfileListener listener) {
        this.context = context;
        addresses = list;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so neither binding nor the click handlers ever index into
        // it.
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder is the only place holders are made, and it
        // always returns an AddressHolder.
        AddressHolder addressHolder = (AddressHolder) holder;
        Customer2.Address address = addresses.get(position);

        //show address type label
        switch (AppSettings.getShopType2()) {
            // For this shop type the title names the address role. A billing address never shows a
            // company name; a delivery address shows it only when the setting is on and the name
            // is not blank after trim, so "  " counts as blank.
            case LIGHTSPEED:
                if (address.isBillingAddress()) {
                    addressHolder.addressTypeTitle.setText(AppUtils.getString(R.string.billing_address));
                    addressHolder.companyName.setVisibility(View.GONE);
                } else if (address.isDeliveryAddress()) {
                    addressHolder.addressTypeTitle.setText(AppUtils.getString(R.string.delivery_address));
                    if (!AppSettings.isAddCompanyNameToDeliveryAddress2() || address.getCompanyName() == null || address.getCompanyName().trim().isEmpty()) {
                        addressHolder.companyName.setVisibility(View.GONE);
                    } else {
                        addressHolder.companyName.setText(address.getCompanyName());
                        addressHolder.companyName.setVisibility(View.VISIBLE);
                    }
                }
                //phone number is hidden for B2B
                addressHolder.phoneNumber.setVisibility(View.GONE);
                // The set-as-default row never appears for this shop type; only the other branch
                // can show it.
                addressHolder.defaultTypeContainer.setVisibility(View.GONE);
                break;
            case SHOPIFY:
                // Each branch sets the title, the checkbox state and the container visibility
                // explicitly, because recycled holders keep whatever the previous row set. A
                // default address shows as checked with its container hidden; any other address
                // shows an unchecked box the user can tap.
                if (address.isDefault()) {
                    addressHolder.addressTypeTitle.setText(AppUtils.getString(R.string.default_address));
                    addressHolder.defaultCheckbox.setChecked(true);
                    addressHolder.defaultTypeContainer.setVisibility(View.GONE);
                } else {
                    addressHolder.addressTypeTitle.setText(AppUtils.getString(R.string.address));
                    addressHolder.defaultCheckbox.setChecked(false);
                    addressHolder.defaultTypeContainer.setVisibility(View.VISIBLE);
                }

                if (!AppSettings.isAddCompanyNameToDeliveryAddress2() || address.getCompanyName() == null || address.getCompanyName().trim().isEmpty()) {
                    addressHolder.companyName.setVisibility(View.GONE);
                } else {
                    addressHolder.companyName.setText(address.getCompanyName());
                    addressHolder.companyName.setVisibility(View.VISIBLE);
                }
                addressHolder.phoneNumber.setVisibility(View.VISIBLE);
                break;
        }
        addressHolder.fullName.setText(address.getNameFormatted());
        // Example: street "Main", house number "12" and extension "b" give "Main 12 b"; a null
        // extension gives "Main 12" with no trailing space.
        addressHolder.addressLine1.setText(String.format("%s %s%s", address.getStreet(),
                address.getHouseNumber(), address.getExtension() == null ? "" : " " + address.getExtension()));
        addressHolder.addressLine2.setText(String.format("%s %s", address.getZipCode(), address.getCity()));
        addressHolder.country.setText(FilterUtils.findCountryNameByCode(address.getCountryCode()));
        // The text is set even when the view is hidden, so visibility alone decides whether the
        // phone number shows.
        addressHolder.phoneNumber.setText(address.getPhone());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout params from the item layout take effect.
        return new AddressHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false));
    }

    /**
     * A non-static inner class, so it can read the adapter's context, addresses and listener.
     */
    public class AddressHolder extends RecyclerView.ViewHolder {

        public TextView addressTypeTitle, editTitle, companyName, fullName, addressLine1, addressLine2, country, phoneNumber;
        public LinearLayout defaultTypeContainer;
        public CheckBox defaultCheckbox;

        public AddressHolder(@NonNull View itemView) {
            super(itemView);
            // Fonts and fixed labels do not depend on the row, so they are set once per holder
            // rather than on every bind.
            FontManager.FontWeight textFontSemiBold = FontManager.FontWeight.SEMI_BOLD;
            FontManager.FontWeight textFontRegular = FontManager.FontWeight.REGULAR;
            addressTypeTitle = itemView.findViewById(R.id.address_type_title);
            editTitle = itemView.findViewById(R.id.edit_title);
            companyName = itemView.findViewById(R.id.company_name);
            fullName = itemView.findViewById(R.id.full_name);
            addressLine1 = itemView.findViewById(R.id.address_line_1);
            addressLine2 = itemView.findViewById(R.id.address_line_2);
            country = itemView.findViewById(R.id.country);
            phoneNumber = itemView.findViewById(R.id.phone_number);
            defaultTypeContainer = itemView.findViewById(R.id.default_type_container);
            defaultCheckbox = itemView.findViewById(R.id.default_checkbox);

            editTitle.setText(AppUtils.getString(R.string.edit));
            defaultCheckbox.setText(AppUtils.getString(R.string.default_address_checkbox_profile));
            addressTypeTitle.setTypeface(FontManager.getInstance().getFont(textFontSemiBold, context));
            editTitle.setTypeface(FontManager.getInstance().getFont(textFontSemiBold, context));
            companyName.setTypeface(FontManager.getInstance().getFont(textFontRegular, context));
            fullName.setTypeface(FontManager.getInstance().getFont(textFontRegular, context));
            addressLine1.setTypeface(FontManager.getInstance().getFont(textFontRegular, context));
            addressLine2.setTypeface(FontManager.getInstance().getFont(textFontRegular, context));
            country.setTypeface(FontManager.getInstance().getFont(textFontRegular, context));
            phoneNumber.setTypeface(FontManager.getInstance().getFont(textFontRegular, context));
            defaultCheckbox.setTypeface(FontManager.getInstance().getFont(textFontRegular, context));

            // Edit tap. The position check covers a holder that has no adapter position, for
            // example while its row is being removed; indexing with NO_POSITION (-1) would throw.
            editTitle.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;

                Customer2.Address selectedAddress = addresses.get(getAdapterPosition());
                ArrayList<Customer2.Address> addressWithoutSelected = new ArrayList<>();
                for (Customer2.Address address : addresses) {
                    // Other addresses are chosen by a case-insensitive id comparison, so the
                    // selected address's id must be non-null, and an address with a null id is
                    // always kept among the others. With ids [a, B, c] and B tapped, the others
                    // are [a, c]. When only one address exists, the listener receives null instead
                    // of an empty list.
                    if (!selectedAddress.getId().equalsIgnoreCase(address.getId()))
                        addressWithoutSelected.add(address);
                }
                ((ProfileFragment) listener).selectAddress(selectedAddress, addressWithoutSelected.isEmpty() ? null : addressWithoutSelected);
            });

            // Set-as-default tap: it does nothing on an address that is already the default;
            // otherwise the tapped address and the rest go to updatePersonalDetails. The adapter
            // itself neither changes isDefault nor rebinds the row here.
            defaultCheckbox.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;

                Customer2.Address selectedAddress = addresses.get(getAdapterPosition());
                if (selectedAddress.isDefault())
                    return;

                ArrayList<Customer2.Address> addressWithoutSelected = new ArrayList<>();
                for (Customer2.Address address : addresses) {
                    if (!selectedAddress.getId().equalsIgnoreCase(address.getId()))
                        addressWithoutSelected.add(address);
                }
                ((ProfileFragment) listener).updatePersonalDetails(selectedAddress, addressWithoutSelected.isEmpty() ? null : addressWithoutSelected);
            });
        }
    }
}
