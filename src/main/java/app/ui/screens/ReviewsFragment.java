/*
 * Shows a product's customer reviews, fetched from the API each time the fragment resumes. A
 * progress bar shows while loading, and an error text with a retry snackbar appears on failure.
 * The host activity must implement ReviewsListener, which is told before each view is created and
 * receives back and add-review taps. The product id comes from the arguments, or from the saved
 * state on recreation. The review list is shared with the adapter, so responses replace its
 * contents in place and then notify the adapter. onPause cancels the running request and dismisses
 * the snackbars, and onResume starts a fresh load.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ui.Strings;

import java.util.ArrayList;
import java.util.UUID;

import app.ui.adapter.ReviewsAdapter;
import app.callbacks.ReviewsListener;
import shop.model.ProductReview;
import shop.model.ErrorResponse;
import app.font.FontManager;
import app.cache.CacheManager;
import app.util.AppUtils;
import app.util.AppSettings;
import app.util.FilterUtils;
import app.util.LaunchFlags;
import app.shopping.ui.decoration.DividerStyle;
import app.shopping.ui.decoration.DividerDecoration;

import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReviewsFragment extends Fragment {

    public static final String TAG                                 = ReviewsFragment.class.getSimpleName();

    /**
     * Looked up in the activity's layout rather than this fragment's view; both snackbars are
     * anchored to it.
     */
    public CoordinatorLayout   coordinatorLayout;
    public RelativeLayout      parentLayout;
    public ImageButton         backButton;
    public TextView            toolbarTitle;
    public TextView            actionTitle;
    public TextView            errorMessage;
    public ProgressBar         progressBar;

    public RecyclerView        reviewsList;
    public ReviewsAdapter      adapter;

    public Snackbar            noConnectionSnackbar;
    public Snackbar            errorSnackbar;
    public LinearLayout        addReviewContainer;
    public View                addReviewShadow;
    public Button              addReviewButton;

    /**
     * The same instance the adapter holds. Loads change it with clear and addAll instead of
     * replacing it, so the adapter sees each change.
     */
    public ArrayList<ProductReview>     reviews;
    public long                         productId;

    /**
     * The inflater's context, captured in onCreateView and used by onResume for each load.
     */
    public Context             context;

    public ReviewsListener   listener;
    /**
     * The latest reviews request, kept so onPause can cancel it; a cancelled call's callbacks
     * return at once.
     */
    public Call<ArrayList<ProductReview>> reviewsCall;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a ReviewsListener is recorded in Crashlytics and rethrown with the
        // activity's name, so the attach fails.
        try {
            listener = (ReviewsListener) getActivity();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(getActivity().toString() + " must implement " + ReviewsListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The saved bundle holds only a random key, and the review list is read back from
            // CacheManager under that key.
            reviews = CacheManager.loadList(savedInstanceState.getString("productReviews-uuid"), ProductReview.CREATOR);
            productId = savedInstanceState.getLong("productId");
        } else {
            Bundle arguments = getArguments();
            if (arguments != null) {
                productId = arguments.getLong("productId");
            } else {
                // On a first creation, the product id has no other source, so a fragment without
                // arguments fails here.
                throw new IllegalArgumentException("getArguments() == null");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Tells the host before inflation, each time the view is created.
        listener.onViewCreating();

        View view = inflater.inflate(R.layout.fragment_customer_reviews, container, false);

        context = inflater.getContext();

        coordinatorLayout = getActivity().findViewById(R.id.fragment_coordinator_layout);
        parentLayout = view.findViewById(R.id.parent_layout);
        backButton = view.findViewById(R.id.icon1);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        actionTitle = view.findViewById(R.id.action_title);
        errorMessage = view.findViewById(R.id.error_message);
        progressBar = view.findViewById(R.id.progress_bar);

        reviewsList = view.findViewById(R.id.reviews_recyclerview);
        addReviewContainer = view.findViewById(R.id.add_review_container);
        addReviewShadow = view.findViewById(R.id.add_review_shadow);
        addReviewButton = view.findViewById(R.id.add_review);

        final Context context = inflater.getContext();
        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
        addReviewContainer.setBackgroundColor(AppSettings.getBackgroundColor(context));

        backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
        toolbarTitle.setText(AppUtils.getString(R.string.customer_reviews));
        actionTitle.setText(AppUtils.getString(R.string.toolbar_next_button));
        addReviewButton.setText(AppUtils.getString(R.string.add_review));
        // The action text gets a label and font but stays hidden on this screen.
        actionTitle.setVisibility(View.GONE);

        toolbarTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));
        actionTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
        Strings.applyFont(FontManager.FontWeight.REGULAR, context, errorMessage);
        addReviewButton.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));

        // A new empty list for each view, handed to the adapter just below.
        reviews = new ArrayList<>();

        adapter = new ReviewsAdapter(context, reviews);
        reviewsList.setAdapter(adapter);
        reviewsList.setItemAnimator(null);
        Strings.setupRecyclerView(RecyclerView.VERTICAL, false, reviewsList);
        DividerStyle divider = DividerStyle.DEFAULT;
        // Uses the default style's color, and passes its size for both size arguments.
        reviewsList.addItemDecoration(new DividerDecoration(context, divider.color, divider.size, divider.size));


        backButton.setOnClickListener(v -> listener.onBackButtonClicked());

        // Passes the product id this fragment was created for.
        addReviewButton.setOnClickListener(v -> listener.onAddReviewClicked(productId));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Once cancelled, the call's callbacks return early, so no views are touched after the
        // pause.
        if (reviewsCall != null) {
            reviewsCall.cancel();
        }
        if (noConnectionSnackbar != null) {
            noConnectionSnackbar.dismiss();
        }
        if (errorSnackbar != null) {
            errorSnackbar.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreateView.
        loadReviews(context, productId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A new random key is made on each save, and the list is stored in CacheManager under it.
        // onCreate uses the key to load the list back.
        outState.putString("productReviews-uuid", UUID.randomUUID().toString());
        CacheManager.saveList(outState.getString("productReviews-uuid"), reviews);

        outState.putLong("productId", productId);
    }

    public final void loadReviews(final Context context, final long productId) {
        // When offline, no request is made and the views are left as they are. An indefinite
        // snackbar offers a retry that calls this method again with the same arguments.
        if (!ApptonizeApplication.NetworkState.isConnected()) {
            Snackbar snackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), (View view) -> loadReviews(context, productId));
            noConnectionSnackbar = snackbar;
            snackbar.show();
        } else {
            // Switches to the loading state only if the spinner is not already visible. The other
            // sections stay hidden until hideProgress or a response shows them again.
            if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                addReviewContainer.setVisibility(View.GONE);
                addReviewShadow.setVisibility(View.GONE);
                reviewsList.setVisibility(View.GONE);
                errorMessage.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            // Stored before enqueuing, replacing any earlier call, so onPause cancels this one.
            reviewsCall = AppUtils.getApi(false).getProductReviews(productId);
            reviewsCall.enqueue(new Callback<ArrayList<ProductReview>>() {
                @Override
                public void onResponse(Call<ArrayList<ProductReview>> call, Response<ArrayList<ProductReview>> response) {
                    if (call.isCanceled()) {
                        return;
                    }
                    if (LaunchFlags.getInstance().debugEnabled) {
                        Log.d(TAG, Strings.appendResponse(response, Strings.startMessage("ProductReviews onResponse, isSuccessful = ")));
                    }

                    // The spinner is hidden first, so the error and empty states below overwrite
                    // the visibility that hideProgress has just restored.
                    hideProgress(ReviewsFragment.this);
                    if (!response.isSuccessful()) {
                        final ErrorResponse errorResponse = AppUtils.parseErrorResponse(response);
                        showError(ReviewsFragment.this, context, productId, errorResponse.getErrorMessage());
                    } else if (response.body() != null) {
                        reviews.clear();
                        // An empty list is a valid answer. The add-review bar is shown, the list
                        // is hidden, and the error text shows the no-reviews message.
                        if (!response.body().isEmpty()) {
                            reviews.addAll(response.body());
                        } else {
                            addReviewContainer.setVisibility(View.VISIBLE);
                            addReviewShadow.setVisibility(View.VISIBLE);
                            reviewsList.setVisibility(View.GONE);
                            errorMessage.setText(AppUtils.getString(R.string.no_reviews));
                            errorMessage.setVisibility(View.VISIBLE);
                        }
                        // Called in both branches, so an empty answer also clears rows left from
                        // an earlier load.
                        adapter.notifyDataSetChanged();
                    } else {
                        // A successful status with no body is handled like a failure, using the
                        // generic message.
                        showError(ReviewsFragment.this, context, productId, null);
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<ProductReview>> call, Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }
                    if (LaunchFlags.getInstance().errorEnabled) {
                        Log.e(TAG, Strings.appendThrowable(t, Strings.startMessage("ProductReviews onFailure ")));
                    }

                    hideProgress(ReviewsFragment.this);
                    // A network failure has no error body, so the generic load-failed text is
                    // shown.
                    showError(ReviewsFragment.this, context, productId, null);
                }
            });
        }
    }

    /**
     * Restores the list and the add-review bar only while the spinner is not GONE; otherwise
     * visibility is left untouched.
     */
    public static void hideProgress(ReviewsFragment fragment) {
        if (fragment.progressBar != null && fragment.progressBar.getVisibility() != View.GONE) {
            fragment.progressBar.setVisibility(View.GONE);
            fragment.addReviewContainer.setVisibility(View.VISIBLE);
            fragment.addReviewShadow.setVisibility(View.VISIBLE);
            fragment.reviewsList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the server messages joined with a comma and a line break, or the generic load-failed
     * text when message is null. It also hides the list and the add-review bar and offers a retry.
     * For example, {"A", "B"} becomes "A,\nB".
     */
    public static void showError(final ReviewsFragment fragment, final Context context, final long productId, String[] message) {
        fragment.errorMessage.setText(message == null ? AppUtils.getString(R.string.reviews_load_failed) : TextUtils.join(",\n", message));
        fragment.addReviewContainer.setVisibility(View.GONE);
        fragment.addReviewShadow.setVisibility(View.GONE);
        fragment.reviewsList.setVisibility(View.GONE);
        fragment.errorMessage.setVisibility(View.VISIBLE);

        // Retry Snackbar
        Snackbar snackbar = AppUtils.makeSnackbar(fragment.coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
        // Retry reloads through the given fragment with the same context and product id.
        snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), (View view) -> fragment.loadReviews(context, productId));
        // Kept so that onPause can dismiss it.
        fragment.errorSnackbar = snackbar;
        snackbar.show();
    }

}
