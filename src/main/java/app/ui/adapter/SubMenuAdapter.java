/*
 * Shows submenu entries as indented text rows of one layout, marking the selected entry in gray
 * and passing taps to the ItemClickListener. updateItems swaps the list and the selection fields
 * before a full redraw, and onBindViewHolder reads them on every bind. The inner holder takes its
 * typeface from the adapter's context, so that context must be set before any holder is created.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.cart.MenuItemWithType;
import shop.model.MenuItem2;
import app.navigation.drawer.ItemClickListener;
import app.font.FontManager;

import java.util.ArrayList;
import java.util.List;

import nl.galnenia.galnenia.R;

public class SubMenuAdapter extends RecyclerView.Adapter {

    public ItemClickListener clickListener;
    public List<MenuItemWithType> items;
    public Context context;
    public Long selectedIdentifier = null;
    public MenuItem2.MenuType selectedType = null;

    public SubMenuAdapter(Context context, ItemClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        items = new ArrayList<>();
    }

    public void updateItems(List<MenuItemWithType> newItems, Long selectedIdentifier, MenuItem2.MenuType selectedType) {
        items.clear();
        items.addAll(newItems);
        this.selectedIdentifier = selectedIdentifier;
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    /**
     * Prefixes s with level spaces, made from level NUL characters replaced by blanks;
     * indent("Hats", 2) gives "  Hats". A negative level throws NegativeArraySizeException.
     */
    public final String indent(String s, int level) {
        String indentStr = new String(new char[level]).replace('\0', ' ');
        return indentStr + s;
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubMenuViewHolder(LayoutInflater.from(context).inflate(R.layout.item_drawer_3, parent, false));
    }

    @Override 
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        SubMenuViewHolder viewHolder = (SubMenuViewHolder) holder;
        final MenuItemWithType item = items.get(i);

        // SUBITEM and SUBCATEGORY rows both get ten leading spaces and all other rows two, so the
        // two nested kinds line up at one depth.
        if (item.getMenuType() == MenuItemWithType.MenuType.SUBITEM) {
            viewHolder.title.setText(indent(item.getName(), 10));

        } else if (item.getMenuType() == MenuItemWithType.MenuType.SUBCATEGORY) {
            viewHolder.title.setText(indent(item.getName(), 10));

        } else {
            viewHolder.title.setText(indent(item.getName(), 2));
        }

        // Gray marks a row whose type equals selectedType or whose identifier equals
        // selectedIdentifier; every other row is reset to the primary text color, so a recycled
        // row never keeps the gray.
        if (selectedType == null || selectedType != item.getType()) {
            if (selectedIdentifier == null || selectedIdentifier != item.getIdentifier()) {
                viewHolder.title.setTextColor(context.getResources().getColor(R.color.material_drawer_primary_text));

            } else {
                viewHolder.title.setTextColor(context.getResources().getColor(R.color.color_gray));
            }

        } else {
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.color_gray));
        }

        viewHolder.itemView.setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onItemClick(item);
            }
        });
    }

    public class SubMenuViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public SubMenuViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.title);
            this.title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.EXTRA_BOLD, context));
        }
    }
}
