/*
 * Lists a product's reviews in one row layout. Each holder sets its fonts once when it is created,
 * and each bind fills in the author, date, text and star rating of one review.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import shop.model.ProductReview;
import app.font.FontManager;

import nl.galnenia.galnenia.R;
import nl.galnenia.galnenia.app.widget.apptonize.ApptonizeRatingBar;

/**
 * Adapter to display a list of reviews of a product
 */
public class ReviewsAdapter extends RecyclerView.Adapter {
    public Context context;
    public ArrayList<ProductReview> reviews;

    public class ReviewViewHolder extends RecyclerView.ViewHolder {
        /**
         * Weight used for the date and content; the author name uses semi-bold instead.
         */
        private final FontManager.FontWeight FORM_FONT_WEIGHT = FontManager.FontWeight.REGULAR;
        public TextView authorView;
        public ApptonizeRatingBar ratingBar;
        public TextView dateView;
        public TextView contentView;

        public ReviewViewHolder(View itemView) {
            super(itemView);

            authorView = itemView.findViewById(R.id.author_title);
            ratingBar = itemView.findViewById(R.id.rating_bar);
            dateView = itemView.findViewById(R.id.date_title);
            contentView = itemView.findViewById(R.id.review_text);
            // Fonts are resolved with the adapter's context field, not the item view's, so it must
            // be set before holders are created.
            authorView.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
            dateView.setTypeface(FontManager.getInstance().getTypeface(FORM_FONT_WEIGHT, context));
            contentView.setTypeface(FontManager.getInstance().getTypeface(FORM_FONT_WEIGHT, context));
        }
    }

    public ReviewsAdapter(Context context, ArrayList<ProductReview> reviews) {
        this.context = context;
        this.reviews = reviews;
    }

    @Override
    public int getItemCount() {
        // A null review list shows zero rows.
        return reviews == null ? 0 : reviews.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever builds ReviewViewHolder, which is what this cast relies on.
        ReviewViewHolder viewHolder = (ReviewViewHolder) holder;
        ProductReview review = reviews.get(position);

        viewHolder.authorView.setText(review.getAuthor());
        viewHolder.dateView.setText(review.getDateTimeFormatted());
        viewHolder.contentView.setText(review.getContent());
        // The star count is passed straight to the rating bar.
        viewHolder.ratingBar.setRating(review.getStars());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReviewViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customer_review, parent, false));
    }
}
