package app.ui.screens;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear icon of the checkout's discount code field while the field holds text.
 */
public class DiscountCodeWatcher implements TextWatcher {

    public final CustomerData fragment;

    public DiscountCodeWatcher(CustomerData fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs after every edit, so the icon follows the field's content. An empty field
        // (length 0) hides the icon with GONE.
        fragment.discountClearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
