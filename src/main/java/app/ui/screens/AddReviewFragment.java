/*
 * Collects a star rating, an author name and review text for one product and posts them as JSON
 * through the app's API. newInstance puts the product id in the arguments, and onCreate reads it
 * or the saved state. onCreateView binds and styles the views and reads the customer ids from
 * GuestPrefs; the send button then runs submitReview, which validates the input, swaps the button
 * for a progress bar and enqueues the call. The hosting activity must implement ReviewNavigator
 * and is held from onAttach to onDetach. onStop cancels a pending call, and resetSendButton puts
 * the button back.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import app.callbacks.ReviewNavigator;
import app.ui.Strings;
import app.font.FontManager;
import app.font.FontManager.FontWeight;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.FilterUtils;
import app.util.GuestPrefs;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;
import nl.galnenia.galnenia.app.widget.apptonize.ApptonizeRatingBar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class AddReviewFragment extends Fragment {
    // Logging.
    public static final String TAG = AddReviewFragment.class.getSimpleName();

    /**
     * Argument key set by newInstance; it has the same string as BUNDLE_PRODUCT_ID, but the two
     * are read from different bundles.
     */
    private static final String ARG_PRODUCT_ID = "productId";

    private static final String BUNDLE_PRODUCT_ID = "productId";
    private static final String BUNDLE_RATING_BAR_VALUE = "ratingBarValue";
    private static final String BUNDLE_CUSTOMER_ID = "customerId";
    private static final String BUNDLE_CUSTOMER_IDENTIFIER = "customerIdentifier";

    public CoordinatorLayout coordinatorLayout;

    public RelativeLayout parentLayout;
    public ImageButton backButton;
    public TextView toolbarTitle, actionTitle;

    public TextView scoreTitle;
    public ApptonizeRatingBar ratingBar;

    public TextView nameTitle;
    public EditText nameInput;

    public TextView reviewTitle;
    public EditText reviewInput;
    public Button sendButton;
    public ProgressBar progressBar;

    /**
     * Comes from the arguments on first creation or from saved state on recreation, and is sent as
     * "productid".
     */
    public long productId;

    /**
     * Starts at five stars. It is saved and restored, and user changes to the rating bar are
     * copied back into this field.
     */
    public float ratingValue = 5F;
    /**
     * customerId and customerIdentifier are saved and restored, but onCreateView reads both again
     * from GuestPrefs, so the stored preferences win whenever a view is built; either is null if
     * no preference is stored.
     */
    public String customerId;
    public String customerIdentifier;

    public ReviewNavigator listener;
    /**
     * Holds the latest enqueued request so onStop can cancel it.
     */
    public Call<Void> pendingCall;
    public Snackbar snackbar;

    public AddReviewFragment() {
        // Required empty public constructor.
    }

    /**
     * The fragment must be created this way, because on a fresh start onCreate throws
     * IllegalArgumentException if there are no arguments.
     */
    public static AddReviewFragment newInstance(long productId) {
        AddReviewFragment fragment = new AddReviewFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PRODUCT_ID, productId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks the navigator to return to the previous screen; the toolbar back button calls
     * navigateBack instead.
     */
    public void onBackClicked(View view) {
        listener.returnToPrevious();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The cast is applied to getActivity(), not to the context parameter. A host that does not
        // implement ReviewNavigator is logged to Crashlytics and then fails with a message naming
        // the activity.
        try {
            listener = (ReviewNavigator) getActivity();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(getActivity()
                    .toString() + " must implement " + ReviewNavigator.class
                    .getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recreation from savedInstanceState if possible.
        if (savedInstanceState != null) {
            productId = savedInstanceState.getLong(BUNDLE_PRODUCT_ID);
            ratingValue = savedInstanceState.getFloat(BUNDLE_RATING_BAR_VALUE);
            customerId = savedInstanceState.getString(BUNDLE_CUSTOMER_ID);
            customerIdentifier = savedInstanceState.getString(BUNDLE_CUSTOMER_IDENTIFIER);
        } else {
            Bundle args = getArguments();
            if (args == null) {
                throw new IllegalArgumentException("getArguments() == null");
            }
            productId = args.getLong(ARG_PRODUCT_ID);
        }
    }

    @Override
    public View onCreateView(
            @NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState         ) {
        // The navigator is told before inflation; onAttach has already set it by this point.
        listener.onViewReady();
        View view = inflater.inflate(R.layout.fragment_add_review, container, false);

        customerId = GuestPrefs.getInstance().getString(inflater.getContext(), "customer_id", null);
        customerIdentifier = GuestPrefs.getInstance().getString(inflater.getContext(), "customer_identifier", null);

        // The coordinator layout belongs to the activity rather than this view, and it anchors the
        // offline snackbar in submitReview.
        coordinatorLayout = getActivity().findViewById(R.id.fragment_coordinator_layout);

        parentLayout = view.findViewById(R.id.parent_layout);
        backButton = view.findViewById(R.id.icon1);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        actionTitle = view.findViewById(R.id.action_title);

        scoreTitle = view.findViewById(R.id.score_title);
        ratingBar = view.findViewById(R.id.rating_bar);

        nameTitle = view.findViewById(R.id.name_title);
        nameInput = view.findViewById(R.id.name);

        reviewTitle = view.findViewById(R.id.review_title);
        reviewInput = view.findViewById(R.id.review);

        sendButton = view.findViewById(R.id.send_review);
        progressBar = view.findViewById(R.id.progress_bar);

        Context context = inflater.getContext();
        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));

        backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
        final Context fontContext = inflater.getContext();
        final FontWeight regular = FontWeight.REGULAR;
        final FontWeight semiBold = FontWeight.SEMI_BOLD;

        toolbarTitle.setText(AppUtils.getString(R.string.add_review));
        actionTitle.setText(AppUtils.getString(R.string.toolbar_next_button));
        nameTitle.setText(AppUtils.getString(R.string.name));
        reviewTitle.setText(AppUtils.getString(R.string.write_a_review));
        scoreTitle.setText(AppUtils.getString(R.string.rating));
        sendButton.setText(AppUtils.getString(R.string.send_review));

        // This screen has no toolbar action, so the text set just above stays hidden.
        actionTitle.setVisibility(View.GONE);

        toolbarTitle.setTypeface(FontManager.getInstance().getTypeface(FontWeight.BOLD, fontContext));
        scoreTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, fontContext));
        nameTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, fontContext));
        nameInput.setTypeface(FontManager.getInstance().getTypeface(regular, fontContext));
        reviewTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, fontContext));
        reviewInput.setTypeface(FontManager.getInstance().getTypeface(regular, fontContext));
        sendButton.setTypeface(FontManager.getInstance().getTypeface(regular, fontContext));

        // This runs on every view creation, so after rotation the bar shows the restored
        // ratingValue.
        ratingBar.setRating(ratingValue);
        // A rating below one star is not allowed.
        ratingBar.setOnRatingChangeListener((bar, rating, fromUser) -> {
            // The incoming rating is clamped, so a drag to 0.5 stores 1 and moves the bar back to
            // 1, while a change to 4 is stored as 4.
            ratingValue = rating < 1F ? 1F : rating;
            if (rating < 1F) {
                ratingBar.setRating(1F);
            }
        });

        backButton.setOnClickListener((View v) -> {
            listener.navigateBack();
        });

        sendButton.setOnClickListener((View v) -> {
            submitReview(fontContext);
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer holds the activity it was detached from.
        listener = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling ends the request when the screen stops, so its result is not delivered as a
        // response to a stopped fragment.
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only these four values go into the bundle; the typed name and review text are not put
        // here.
        outState.putLong(BUNDLE_PRODUCT_ID, productId);
        outState.putFloat(BUNDLE_RATING_BAR_VALUE, ratingValue);
        outState.putString(BUNDLE_CUSTOMER_ID, customerId);
        outState.putString(BUNDLE_CUSTOMER_IDENTIFIER, customerIdentifier);
    }

    /**
     * Sends the review.
     * @param context A <code>Context</code> object
     */
    public final void submitReview(final Context context) {
        // Resets errors.
        nameInput.setError(null);
        reviewInput.setError(null);

        // cancel and focusView gather the validation results. The review is checked first and the
        // name second, so when both are empty the name field gets focus.
        boolean cancel = false;
        View focusView = null;

        if (Strings.isEmpty(reviewInput)) {
            reviewInput.setError(AppUtils.getString(R.string.error_field_required));
            focusView = reviewInput;
            cancel = true;
        }

        if (Strings.isEmpty(nameInput)) {
            nameInput.setError(AppUtils.getString(R.string.error_field_required));
            focusView = nameInput;
            cancel = true;
        }

        // The rating check takes precedence: with a rating below one only the toast shows, even
        // when the field errors set above are also present.
        if (ratingBar.getRating() < 1F) {
            Strings.showToast(R.string.please_rate_item, context, Toast.LENGTH_SHORT);
        } else if (cancel) {
            // There was an error; focuses the field that caused it.
            focusView.requestFocus();
        } else {
            // Checks to see if currently connected to the internet.
            if (!ApptonizeApplication.NetworkStatus.isConnected()) {
                Strings.showSnackbar(R.string.snackbar_no_connection, coordinatorLayout, Snackbar.LENGTH_LONG);
            } else {
                // Values are copied into locals before the body is built, so the request reflects
                // the state at the moment of the tap.
                final String customerId = this.customerId;
                final String customerIdentifier = this.customerIdentifier;
                final long productId = this.productId;
                // The cast truncates, so 3.5 stars is sent as 3; the check above guarantees a
                // value of at least 1.
                final int score = (int) ratingBar.getRating();
                final String author = Strings.getText(nameInput);
                final String content = Strings.getText(reviewInput);

                // Shows a progressbar in the send button while submitting.
                if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                    // While the progress bar shows, the button has no text and is not clickable,
                    // so repeat taps are ignored until resetSendButton restores it. If progressBar
                    // is null, the button is left unchanged.
                    sendButton.setText("");
                    sendButton.setClickable(false);
                    progressBar.setVisibility(View.VISIBLE);
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    // JSONObject.put with a null value removes the key, so a missing customer id
                    // or identifier is simply absent from the body. If a put throws, the error is
                    // logged and the keys added so far are still sent.
                    jsonObject.put("customerid", customerId);
                    jsonObject.put("customeridentifier", customerIdentifier);
                    jsonObject.put("productid", productId);
                    jsonObject.put("score", score);
                    jsonObject.put("author", author);
                    jsonObject.put("content", content);
                } catch (JSONException e) {
                    Strings.logError(e);
                }
                // The JSON text is encoded as UTF-8, following the charset in the media type.
                RequestBody requestBody = RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

                // The call is stored in pendingCall so onStop can cancel it, and the callback
                // receives this fragment and the context.
                pendingCall = AppUtils.getApi(false).createReview(requestBody);
                pendingCall.enqueue(new ReviewCreateCallback(this, context));
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static void resetSendButton(AddReviewFragment fragment, Context context) {
        // Removes the progressbar if necessary.
        if (fragment.progressBar != null && fragment.progressBar.getVisibility() != View.GONE) {
            fragment.progressBar.setVisibility(View.GONE);
            fragment.sendButton.setText(AppUtils.getString(R.string.send_review));
            fragment.sendButton.setClickable(true);
        }
    }
}
