/*
 * Lists past orders grouped under date headings, using two row kinds chosen per entry by its
 * runtime type. getItemViewType classifies each entry, onCreateViewHolder inflates the layout for
 * that type, and onBindViewHolder classifies again to fill either the date text or the total and
 * order number. Tapping an order row hands that order's id to the callback. Both view holders are
 * inner classes that read context, items and callback from the adapter.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.callbacks.OrderClickCallback;
import app.font.FontManager;
import app.ui.Strings;
import app.font.FontManager.FontWeight;
import app.model.cart.DateHeader;
import app.ui.screens.OrdersHistoryFragment;
import app.util.AppUtils;
import app.util.FilterUtils;
import shop.model.OrderSummary;

import nl.galnenia.galnenia.R;

public class OrderHistoryAdapter extends RecyclerView.Adapter {

    /**
     * View-type ids returned by getItemViewType and switched on when rows are created and bound.
     */
    private static final int TYPE_DATE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public ArrayList<OrderSummary> items;
    public Context context;

    public OrderClickCallback callback;

    public OrderHistoryAdapter(Context context, ArrayList<OrderSummary> items, OrderClickCallback callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        // The DateHeader test runs first, so a header entry is classified as a header before the
        // OrderSummary test is reached; an entry matching neither yields -1.
        if (items.get(position) instanceof DateHeader) {
            return TYPE_DATE_HEADER;
        } else if (items.get(position) instanceof OrderSummary) {
            return TYPE_ITEM;
        }

        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates the item layout into the parent without attaching it
        switch (i) {
            case TYPE_DATE_HEADER:
                View headerView = Strings.inflateView(viewGroup, R.layout.item_order_history_date, viewGroup, false);
                return new OrderHistoryDateViewHolder(headerView);
            case TYPE_ITEM:
                View view = Strings.inflateView(viewGroup, R.layout.item_order_history, viewGroup, false);
                return new OrderHistoryViewHolder(view);
        }

        // Reached for any view type other than the two constants above.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        switch (getItemViewType(i)) {
            case TYPE_DATE_HEADER:
                OrderHistoryDateViewHolder orderHistoryDateViewHolder = (OrderHistoryDateViewHolder) holder;
                // Casting the entry to DateHeader holds because getItemViewType has just
                // classified it as one.
                orderHistoryDateViewHolder.dateView.setText(((DateHeader) items.get(i)).getHeaderDate());
                break;
            case TYPE_ITEM:
                OrderHistoryViewHolder orderHistoryViewHolder = (OrderHistoryViewHolder) holder;

                orderHistoryViewHolder.totalPriceView.setText(AppUtils.formatPrice(items.get(i).getTotal()));
                // Builds "label: number" from the order_number string resource and the order's
                // number, e.g. label L and number 42 give "L: 42".
                orderHistoryViewHolder.orderNumberView.setText(String.format("%s: %s",
                                                                             AppUtils.getString(R.string.order_number),
                                                                             items.get(i).getOrderNumber()));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class OrderHistoryViewHolder extends RecyclerView.ViewHolder {

        public TextView totalPriceView;
        public TextView orderNumberView;
        public ImageView nextIconView;

        public OrderHistoryViewHolder(View itemView) {
            super(itemView);

            totalPriceView = itemView.findViewById(R.id.total_price);
            orderNumberView = itemView.findViewById(R.id.order_number_title);
            nextIconView = itemView.findViewById(R.id.next_icon);

            nextIconView.setImageResource(FilterUtils.getTriangularRightIcon());

            totalPriceView.setTypeface(FontManager.getInstance().getTypeface(FontWeight.SEMI_BOLD, context));
            orderNumberView.setTypeface(FontManager.getInstance().getTypeface(FontWeight.REGULAR, context));

            itemView.setOnClickListener(view -> {
                int position = getAdapterPosition();

                // Taps are dropped while the row has no adapter position. Otherwise the order's id
                // goes to the callback, which must be an OrdersHistoryFragment at runtime or the
                // cast throws ClassCastException.
                if (position == RecyclerView.NO_POSITION)
                    return;

                ((OrdersHistoryFragment) callback).openOrder(items.get(getAdapterPosition()).getId());
            });
        }
    }

    public class OrderHistoryDateViewHolder extends RecyclerView.ViewHolder {

        public TextView dateView;

        public OrderHistoryDateViewHolder(View itemView) {
            super(itemView);

            dateView = itemView.findViewById(R.id.date_title);
            // Date headings use the semi-bold face, loaded through the adapter's context.
            dateView.setTypeface(FontManager.getInstance().getTypeface(FontWeight.SEMI_BOLD, context));
        }
    }
}
