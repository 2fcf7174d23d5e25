/*
 * Shows product specifications as name and value rows in a RecyclerView, with no click handling.
 * Each holder sets its fonts once when created, regular for the name and semi-bold for the value.
 * Binding only copies the two strings into the views.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.font.FontManager;
import shop.model.Product2;

import nl.galnenia.galnenia.R;

public class SpecificationAdapter extends RecyclerView.Adapter {

    /** Context */
    public Context context;

    /** The list of items */
    public ArrayList<Product2.ProductSpecification> items;


    /**
     * Constructor
     * @param context - the context
     */
    public SpecificationAdapter(Context context, ArrayList<Product2.ProductSpecification> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SpecificationHolder sHolder = ((SpecificationHolder) holder);
        Product2.ProductSpecification item = items.get(position);

        sHolder.name.setText(item.getName());
        sHolder.value.setText(item.getValue());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SpecificationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_specification, parent, false));
    }

    public class SpecificationHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView value;

        public SpecificationHolder(View itemView) {
            super(itemView);

            FontManager.FontWeight regular = FontManager.FontWeight.REGULAR;
            FontManager.FontWeight semiBold = FontManager.FontWeight.SEMI_BOLD;

            // The item_specification layout must hold name_title and value_title. Fonts are set
            // here once per holder, not on every bind.
            name = itemView.findViewById(R.id.name_title);
            value = itemView.findViewById(R.id.value_title);

            name.setTypeface(FontManager.getInstance().getTypeface(regular, context));
            value.setTypeface(FontManager.getInstance().getTypeface(semiBold, context));
        }
    }

}
