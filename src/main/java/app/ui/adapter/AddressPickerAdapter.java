/*
 * Shows addresses with at most one row marked as chosen, for picking an address, and forwards edit
 * taps to the picker screen. The constructor adopts the caller's list as its backing list and at
 * once runs updateAddresses, which refills that list and computes the preselected index.
 * onBindViewHolder draws the chosen row with a filled, tinted circle and every other row with an
 * empty one. Tapping a row moves selectedPosition and rebinds only the old and new rows, so the
 * current choice lives only in that field. Titles and visibilities follow the shop type from
 * AppSettings.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.ui.screens.AddressesPickerFragment;
import app.callbacks.AddressesPickerView;
import shop.model.Customer2;
import app.util.AppUtils;
import app.font.FontManager;
import app.util.AppSettings;
import app.util.FilterUtils;

import nl.galnenia.galnenia.R;

public class AddressPickerAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * This is the same list object the caller passed; updateAddresses clears and refills it in
     * place, so the caller sees the new contents too.
     */
    public ArrayList<Customer2.Address> addresses;
    public AddressesPickerView listener;
    /**
     * Index of the marked row, or -1 when the list is empty; otherwise it stays within 0..size-1.
     */
    public int selectedPosition = -1;

    public AddressPickerAdapter(Context context, ArrayList<Customer2.Address> list, String idOfAddressToPreselect, AddressesPickerView listener) {
        this.context = context;
        addresses = list;
        this.listener = listener;
        // A clone is passed because updateAddresses first clears the backing list. Passing the
        // list itself would empty the source before addAll and leave zero rows. The list must be
        // non-null here, since clone is called on it.
        updateAddresses((ArrayList<Customer2.Address>) addresses.clone(), idOfAddressToPreselect);
    }

    @Override
    public int getItemCount() {
        // No null check is needed: the constructor requires a non-null list, and updateAddresses
        // only refills it and never replaces it.
        return addresses.size();
    }

    public void updateAddresses(ArrayList<Customer2.Address> newList, String idOfAddressToPreselect) {
        // Because the list is cleared before copying, newList must not be the backing list itself.
        // A null newList leaves the list empty and the selection at -1.
        addresses.clear();
        if (newList != null)
            addresses.addAll(newList);
        // preselect the address with the given id, else the default one, else the first one
        selectedPosition = addresses.isEmpty() ? -1 : 0;
        // Trace: ids [a, b(default), c] with preselect "c" go 0, then 1 at b, then 2 at c, where
        // the loop breaks. With a null or unknown id the result is 1. With no default and no match
        // it stays 0. When several addresses are default, the last one wins, and a matching id
        // found before a later default wins because of the break.
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).isDefault())
                selectedPosition = i;
            // The id comparison is case-sensitive, while the edit click compares ids case-insensitively.
            if (TextUtils.equals(addresses.get(i).getId(), idOfAddressToPreselect)) {
                selectedPosition = i;
                break;
            }
        }
        // A full refresh, because both the rows and the marked index may have changed.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AddressPickerHolder addressPickerHolder = (AddressPickerHolder) holder;
        Customer2.Address address = addresses.get(position);

        //show address type label
        switch (AppSettings.getShopType2()) {
            // For this shop type the title names the address role. A company name shows only on a
            // delivery address with the setting on and a non-blank name, and the phone number is
            // hidden.
            case LIGHTSPEED:
                if (address.isBillingAddress()) {
                    addressPickerHolder.addressTypeTitle.setText(AppUtils.getString(R.string.billing_address));
                    addressPickerHolder.companyName.setVisibility(View.GONE);
                } else if (address.isDeliveryAddress()) {
                    addressPickerHolder.addressTypeTitle.setText(AppUtils.getString(R.string.delivery_address));
                    if (!AppSettings.isAddCompanyNameToDeliveryAddress2() || address.getCompanyName() == null || address.getCompanyName().trim().isEmpty()) {
                        addressPickerHolder.companyName.setVisibility(View.GONE);
                    } else {
                        addressPickerHolder.companyName.setText(address.getCompanyName());
                        addressPickerHolder.companyName.setVisibility(View.VISIBLE);
                    }
                }
                //phone number is hidden for B2B
                addressPickerHolder.phoneNumber.setVisibility(View.GONE);
                break;
            case SHOPIFY:
                // This row has no default checkbox; the default flag only changes the title.
                if (address.isDefault())
                    addressPickerHolder.addressTypeTitle.setText(AppUtils.getString(R.string.default_address));
                else
                    addressPickerHolder.addressTypeTitle.setText(AppUtils.getString(R.string.address));

                if (!AppSettings.isAddCompanyNameToDeliveryAddress2() || address.getCompanyName() == null || address.getCompanyName().trim().isEmpty()) {
                    addressPickerHolder.companyName.setVisibility(View.GONE);
                } else {
                    addressPickerHolder.companyName.setText(address.getCompanyName());
                    addressPickerHolder.companyName.setVisibility(View.VISIBLE);
                }
                addressPickerHolder.phoneNumber.setVisibility(View.VISIBLE);
                break;
        }
        addressPickerHolder.fullName.setText(address.getNameFormatted());
        addressPickerHolder.addressLine1.setText(String.format("%s %s%s", address.getStreet(),
                address.getHouseNumber(), address.getExtension() == null ? "" : " " + address.getExtension()));
        addressPickerHolder.addressLine2.setText(String.format("%s %s", address.getZipCode(), address.getCity()));
        addressPickerHolder.country.setText(FilterUtils.findCountryNameByCode(address.getCountryCode()));
        addressPickerHolder.phoneNumber.setText(address.getPhone());

        // The selection marker is redrawn on every bind, since holders are recycled. The chosen
        // row is tinted with the main colour and the others with the neutral checkbox colour.
        if (position == selectedPosition) {
            addressPickerHolder.checkedIcon.setImageResource(FilterUtils.getCheckedCircleIcon());
            addressPickerHolder.checkedIcon.setColorFilter(AppSettings.getMainColor(context), PorterDuff.Mode.SRC_ATOP);
        } else {
            addressPickerHolder.checkedIcon.setImageResource(FilterUtils.getEmptyCircleIcon());
            addressPickerHolder.checkedIcon.setColorFilter(ContextCompat.getColor(context, R.color.checkboxNormal), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AddressPickerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_picker, parent, false));
    }

    public class AddressPickerHolder extends RecyclerView.ViewHolder {

        public TextView addressTypeTitle, editTitle, companyName, fullName, addressLine1, addressLine2, country, phoneNumber;
        public ImageView checkedIcon;

        public AddressPickerHolder(@NonNull View itemView) {
            super(itemView);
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
            checkedIcon = itemView.findViewById(R.id.checked_icon);

            editTitle.setText(AppUtils.getString(R.string.edit));
            addressTypeTitle.setTypeface(FontManager.getInstance().getFont(textFontSemiBold, context));
            editTitle.setTypeface(FontManager.getInstance().getFont(textFontSemiBold, context));
            companyName.setTypeface(FontManager.getInstance().getFont(textFontRegular, context));
            fullName.setTypeface(FontManager.getInstance().getFont(textFontRegular, context));
            addressLine1.setTypeface(FontManager.getInstance().getFont(textFontRegular, context));
            addressLine2.setTypeface(FontManager.getInstance().getFont(textFontRegular, context));
            country.setTypeface(FontManager.getInstance().getFont(textFontRegular, context));
            phoneNumber.setTypeface(FontManager.getInstance().getFont(textFontRegular, context));

            // Other addresses are collected by a case-insensitive id comparison, so the tapped
            // address needs a non-null id. The listener receives null when the tapped address is
            // the only one, and it is cast to AddressesPickerFragment.
            editTitle.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;

                Customer2.Address selectedAddress = addresses.get(getAdapterPosition());
                ArrayList<Customer2.Address> addressWithoutSelected = new ArrayList<>();
                for (Customer2.Address address : addresses) {
                    if (!selectedAddress.getId().equalsIgnoreCase(address.getId()))
                        addressWithoutSelected.add(address);
                }
                ((AddressesPickerFragment) listener).selectAddress(selectedAddress, addressWithoutSelected.isEmpty() ? null : addressWithoutSelected);
            });
            // The whole row selects, while a tap on the edit label goes to that label's own
            // listener instead.
            itemView.setOnClickListener(this::onItemClick);
        }

        public void onItemClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            // Example: with row 2 selected, tapping row 0 sets selectedPosition to 0 and rebinds
            // rows 2 and 0. Tapping the row that is already selected rebinds only that row, and
            // when the previous value was -1 only the new row is notified.
            int previousSelectedPosition = selectedPosition;
            selectedPosition = getAdapterPosition();

            if (previousSelectedPosition != -1 && previousSelectedPosition != getAdapterPosition()) {
                notifyItemChanged(previousSelectedPosition);
            }
            notifyItemChanged(getAdapterPosition());
        }
    }
}
