/*
 * Shows a screen saying the order is being processed, and forwards the user's close and cancel
 * taps to the hosting activity. The activity must implement PaymentListener: it is cast in
 * onAttach and told onProcessingStarted each time the view is created. It receives
 * onCloseRequested from both the close icon and the toolbar action text, and onCancelRequested
 * from the cancel button. The listener is set back to null in onDetach.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.callbacks.PaymentListener;
import app.font.FontManager;
import app.util.AppUtils;
import app.util.AppSettings;
import app.util.FilterUtils;

import nl.galnenia.galnenia.R;

public class PaymentProcessingFragment extends Fragment {

    /**
     * Set in onAttach from the host activity and reset to null in onDetach.
     */
    public PaymentListener  listener;

    public RelativeLayout parentLayout;
    public ImageButton    closeButton;
    public TextView toolbarTitle;
    public TextView       actionTitle;
    public TextView       processingTitle;
    public Button         cancelButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement PaymentListener is recorded in Crashlytics. The exception
        // is then rethrown with a message naming the activity, so the attach fails.
        try {
            listener = (PaymentListener) getActivity();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(getActivity().toString() + " must implement " + PaymentListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Called before inflation, each time the view is created, which includes returning from
        // the back stack.
        listener.onProcessingStarted();

        View view = inflater.inflate(R.layout.fragment_payment_processing, container, false);
        parentLayout = view.findViewById(R.id.parent_layout);
        closeButton = view.findViewById(R.id.icon1);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        actionTitle = view.findViewById(R.id.action_title);
        processingTitle = view.findViewById(R.id.processing_order_title);
        cancelButton = view.findViewById(R.id.cancel);

        final Context context = inflater.getContext();
        // Background color, close icon, texts and fonts come from app-wide settings rather than
        // the layout, so they are applied again on every view creation.
        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
        closeButton.setImageResource(FilterUtils.getCloseIcon());
        toolbarTitle.setText(AppUtils.getString(R.string.confirmation_title));
        actionTitle.setText(AppUtils.getString(R.string.toolbar_close_button));
        processingTitle.setText(AppUtils.getString(R.string.processing_your_order));
        cancelButton.setText(AppUtils.getString(R.string.cancel));

        toolbarTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));
        actionTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
        processingTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
        cancelButton.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));

        // The close icon and the toolbar action text both request closing. Only the cancel button
        // requests cancellation.
        closeButton.setOnClickListener(v -> listener.onCloseRequested());

        actionTitle.setOnClickListener(v -> listener.onCloseRequested());

        cancelButton.setOnClickListener(v -> listener.onCancelRequested());

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
