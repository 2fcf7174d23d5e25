/*
 * Lists an order's tax amounts, one row per TaxAmount, with the rate and the formatted amount.
 * Each row's title is the rate as a whole percent followed by the localised vat string, and its
 * value goes through AppUtils.formatPrice.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import shop.model.PurchaseOrder;
import app.util.AppUtils;
import app.font.FontManager;

import nl.galnenia.galnenia.R;

public class VatAdapter extends RecyclerView.Adapter<VatAdapter.VatViewHolder> {

    /**
     * May be null, in which case the list shows no rows.
     */
    public ArrayList<PurchaseOrder.TaxAmount> vatRates;
    public Context context;

    public VatAdapter(Context context, ArrayList<PurchaseOrder.TaxAmount> vatRates) {
        this.context = context;
        this.vatRates = vatRates;

    }

    @Override
    public int getItemCount() {
        return vatRates == null ? 0 : vatRates.size();
    }

    public class VatViewHolder extends RecyclerView.ViewHolder {

        //VIEWS
        public TextView title;
        public TextView value;

        public VatViewHolder(View itemView) {
            super(itemView);
            //FIND VIEWS
            title = itemView.findViewById(R.id.vat_title);
            value = itemView.findViewById(R.id.vat_value);

            //STYLING
            FontManager.FontWeight regularWeight = FontManager.FontWeight.REGULAR;
            title.setTypeface(FontManager.getInstance().getTypeface(regularWeight, context));
            // The title uses the regular weight and the amount the semi-bold weight, both from the
            // adapter's context.
            value.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));

        }
    }


    @Override
    public void onBindViewHolder(VatAdapter.VatViewHolder holder, int position) {
        final PurchaseOrder.TaxAmount taxAmount = vatRates.get(position);
        // The rate is a fraction scaled by 100 and cut to an int: 0.25 gives 25 and 0.255 also
        // gives 25. The %% prints a literal percent sign before the vat text, and the app's locale
        // is used for formatting.
        holder.title.setText(String.format(AppUtils.getLocale(), "%d%% %s",
                (int) (taxAmount.getTaxRate() * 100), AppUtils.getString(R.string.vat)));
        holder.value.setText(AppUtils.formatPrice(taxAmount.getTaxAmount()));

    }

    @Override
    public VatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vat_value, parent, false);
        return new VatViewHolder(view);
    }
}
