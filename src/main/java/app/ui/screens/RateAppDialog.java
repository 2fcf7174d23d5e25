/*
 * Shows a rate-the-app dialog with a star bar and two buttons; each button informs the optional
 * RatingListener and then closes the dialog, and the bar starts at five stars and cannot fall
 * below one.
 */
package app.ui.screens;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.callbacks.RatingListener;
import app.font.FontManager;
import app.util.AppUtils;

import nl.galnenia.galnenia.R;
import nl.galnenia.galnenia.app.widget.apptonize.ApptonizeRatingBar;

public class RateAppDialog extends DialogFragment {

    public TextView titleView;
    public TextView subtitleView;
    public ApptonizeRatingBar ratingBar;
    public TextView noThanksButton;
    public TextView rateUsButton;

    /**
     * Optional and set by the caller; the button handlers skip it when it is null.
     */
    public RatingListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dialog_rate_app, container, false);

        titleView = root.findViewById(R.id.rate_app_title);
        subtitleView = root.findViewById(R.id.rate_app_subtitle);

        ratingBar = root.findViewById(R.id.rating_bar);

        noThanksButton = root.findViewById(R.id.no_thx_button);

        rateUsButton = root.findViewById(R.id.rate_us_button);

        Context context = inflater.getContext();

        // USE THEME: font weights
        FontManager.FontWeight regularWeight = FontManager.FontWeight.REGULAR;
        FontManager.FontWeight semiBoldWeight = FontManager.FontWeight.SEMI_BOLD;

        titleView.setText(AppUtils.getString(R.string.rate_app));
        subtitleView.setText(AppUtils.getString(R.string.rate_app_subtitle));
        noThanksButton.setText(AppUtils.getString(R.string.no_thanks));
        rateUsButton.setText(AppUtils.getString(R.string.rate_us));

        titleView.setTypeface(FontManager.getInstance().getTypeface(semiBoldWeight, context));
        subtitleView.setTypeface(FontManager.getInstance().getTypeface(regularWeight, context));
        noThanksButton.setTypeface(FontManager.getInstance().getTypeface(regularWeight, context));
        rateUsButton.setTypeface(FontManager.getInstance().getTypeface(semiBoldWeight, context));

        // Starts at full rating; the change listener sets any value under 1 back to 1, so clearing
        // the bar to 0 stars leaves 1.
        ratingBar.setRating(5);
        ratingBar.setOnRatingChangeListener((ratingBar1, rating, fromUser) -> {
            if (rating < 1.0f) {
                ratingBar.setRating(1.0f);
            }
        });

        noThanksButton.setOnClickListener(v -> {
            // The field is read once into a local so the null check and the call use the same
            // reference; the dialog is dismissed whether or not a listener is set.
            RatingListener listener = this.listener;
            if (null != listener) {
                listener.onNoThanksClicked();
            }

            dismiss();
        });

        rateUsButton.setOnClickListener(v -> {
            // Same pattern as the decline button; the listener gets no rating value, only the fact
            // that this button was tapped.
            RatingListener listener = this.listener;
            if (null != listener) {
                listener.onRateUsClicked();
            }

            dismiss();
        });

        return root;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Removes the default dialog title bar so only the inflated layout shows; a window feature
        // must be requested before content is set, so it is done right after the dialog is
        // created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }
}
