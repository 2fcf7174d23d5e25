/*
 * Feeds a navigation drawer list from MenuItem2 entries, drawing back and close buttons as icon
 * rows and every other entry as a text row. updateItems replaces the whole list and the selection,
 * and the holders read those adapter fields at bind time to pick a highlight color.
 * getItemViewType, onCreateViewHolder and onBindViewHolder share the codes 0 (back), 1 (close) and
 * 2 (plain item). Taps go to the ItemClickListener as onButtonClick or onItemClick, and are
 * dropped while it is null.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.cart.MenuButton;
import app.model.cart.MenuItem2;
import shop.model.AppConfig;
import app.navigation.drawer.ItemClickListener;
import app.util.AppSettings;
import app.font.FontManager;

import java.util.ArrayList;
import java.util.List;

import nl.galnenia.galnenia.R;

public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ItemClickListener clickListener;
    /**
     * Final and owned by the adapter; updateItems copies the given entries into it, so later edits
     * to the caller's list show only after the next update.
     */
    public final ArrayList<MenuItem2> items;
    /**
     * Read by DrawerItemViewHolder.bind; a null here disables the identifier half of the highlight
     * test, as a null selectedType disables the type half.
     */
    public Long selectedIdentifier = null;
    public shop.model.MenuItem2.MenuType selectedType = null;

    public DrawerAdapter(ItemClickListener clickListener) {
        this.clickListener = clickListener;
        items = new ArrayList<>();
    }

    /**
     * Swaps rows and selection together, then redraws every row with notifyDataSetChanged because
     * no per-item diff is computed; newItems must not be null, since addAll is called on it.
     */
    public void updateItems(List<MenuItem2> newItems, Long selectedIdentifier, shop.model.MenuItem2.MenuType selectedType) {
        items.clear();
        items.addAll(newItems);
        this.selectedIdentifier = selectedIdentifier;
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Buttons live in the same list and are tested first; a MenuButton whose type is neither
        // BACK nor CLOSE gets -1, as does a null element.
        if (items.get(position) instanceof MenuButton) {
            switch (((MenuButton) items.get(position)).getButtonType()) {
                case BACK:
                    return 0;
                case CLOSE:
                    return 1;
            }
            return -1;
        }
        // Any other non-null element is a plain drawer item, since the list only holds MenuItem2.
        if (items.get(position) instanceof MenuItem2) {
            return 2;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new DrawerButtonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer_3_button_start, parent, false));
            case 1:
                return new DrawerButtonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer_3_button_end, parent, false));
            case 2:
                // MENU_4, MENU_7, MENU_8 and MENU_10 use item_drawer_2 and every other style
                // item_drawer_1; both layouts need a view with id title for DrawerItemViewHolder.
                if (AppSettings.getMenuStyle() == AppConfig.NavigationConfig.MenuStyle.MENU_4 || AppSettings.getMenuStyle() == AppConfig.NavigationConfig.MenuStyle.MENU_7 || AppSettings.getMenuStyle() == AppConfig.NavigationConfig.MenuStyle.MENU_8 || AppSettings.getMenuStyle() == AppConfig.NavigationConfig.MenuStyle.MENU_10) {
                    return new DrawerItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer_2, parent, false));
                } else {
                    return new DrawerItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer_1, parent, false));
                }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type is recomputed from the item so each cast below matches the holder built for
        // that type; back and close share a branch because the holder picks the icon itself.
        switch (getItemViewType(position)) {
            case 0:
            case 1:
                final MenuButton buttonItem = (MenuButton) items.get(position);
                DrawerButtonViewHolder buttonViewHolder = (DrawerButtonViewHolder) holder;

                buttonViewHolder.bind(buttonItem);

                // Only taps on the icon container report the button, not taps elsewhere on the
                // row.
                buttonViewHolder.iconContainer.setOnClickListener(button -> {
                    if (clickListener != null) {
                        MenuButton.ButtonType buttonType = buttonItem.getButtonType();
                        clickListener.onButtonClick(buttonType);
                    }
                });
                break;
            case 2:
                final MenuItem2 menuItem = items.get(position);
                ((DrawerItemViewHolder) holder).bind(menuItem);
                // Each bind replaces the listener, so a recycled row reports the item it now
                // shows.
                holder.itemView.setOnClickListener(view -> {
                    if (clickListener != null) {
                        clickListener.onItemClick(menuItem);
                    }
                });
                break;
        }
    }

    public abstract class DrawerBaseViewHolder extends RecyclerView.ViewHolder {
        public DrawerBaseViewHolder(View view) {
            super(view);
        }

        public abstract void bind(MenuItem2 menuItem);
    }

    public class DrawerItemViewHolder extends DrawerBaseViewHolder {

        public TextView title;

        public DrawerItemViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.title);
            ImageView arrow = view.findViewById(R.id.arrow);
            // The weight is set once in the constructor, MEDIUM for MENU_1, MENU_5 and MENU_9 and
            // REGULAR otherwise; bind never reapplies it.
            if (AppSettings.getMenuStyle() == AppConfig.NavigationConfig.MenuStyle.MENU_1 || AppSettings.getMenuStyle() == AppConfig.NavigationConfig.MenuStyle.MENU_5 || AppSettings.getMenuStyle() == AppConfig.NavigationConfig.MenuStyle.MENU_9) {
                this.title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.MEDIUM, title.getContext()));
            } else {
                this.title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, title.getContext()));
            }
        }

        @Override
        public void bind(MenuItem2 menuItem) {
            // Seven styles build the prefix from a char array of NUL characters turned into
            // blanks; root level 2 gives eight spaces before the name, level 0 none.
            if (AppSettings.getMenuStyle() == AppConfig.NavigationConfig.MenuStyle.MENU_1 || AppSettings.getMenuStyle() == AppConfig.NavigationConfig.MenuStyle.MENU_4 || AppSettings.getMenuStyle() == AppConfig.NavigationConfig.MenuStyle.MENU_5 || AppSettings.getMenuStyle() == AppConfig.NavigationConfig.MenuStyle.MENU_7 || AppSettings.getMenuStyle() == AppConfig.NavigationConfig.MenuStyle.MENU_8 || AppSettings.getMenuStyle() == AppConfig.NavigationConfig.MenuStyle.MENU_9 || AppSettings.getMenuStyle() == AppConfig.NavigationConfig.MenuStyle.MENU_10) {
                // indent by four spaces per root level
                title.setText(new String(new char[menuItem.getRootLevel() * 4]).replace('\0', ' ') + menuItem.getName());
            } else {
                title.setText(menuItem.getName());
            }

            // A row is selected when its type equals selectedType, or else its identifier equals
            // selectedIdentifier; unselected rows get the primary text color and return early,
            // selected ones get the main color. Both paths set a color, so recycled rows drop
            // stale highlights.
            if (selectedType == null || selectedType != menuItem.getType()) {
                if (selectedIdentifier == null || selectedIdentifier != menuItem.getIdentifier()) {
                    title.setTextColor(title.getContext().getResources().getColor(R.color.material_drawer_primary_text));
                    return;
                }
            }
            title.setTextColor(AppSettings.getMainColor(title.getContext()));
        }
    }

    public class DrawerButtonViewHolder extends DrawerBaseViewHolder {

        public FrameLayout iconContainer;
        public ImageView icon;

        public DrawerButtonViewHolder(View view) {
            super(view);
            this.iconContainer = view.findViewById(R.id.icon_container);
            this.icon = view.findViewById(R.id.icon);
        }

        @Override
        public void bind(MenuItem2 menuItem) {
            MenuButton menuButton = ((MenuButton) menuItem);

            // Other button types leave the view's current icon in place.
            if (menuButton.getButtonType() == MenuButton.ButtonType.BACK) {
                this.icon.setImageDrawable(ContextCompat.getDrawable(this.icon.getContext(), R.drawable.ic_menu_backward));
            } else if (menuButton.getButtonType() == MenuButton.ButtonType.CLOSE) {
                this.icon.setImageDrawable(ContextCompat.getDrawable(this.icon.getContext(), R.drawable.ic_menu_close));
            }
        }
    }
}
