/*
 * Builds and runs a side navigation drawer with the MaterialDrawer library, picking its layout,
 * width and slide behaviour from the ordinal of the configured menu style. The constructor
 * inflates either a two-list layout or a tabbed single-list layout, passes it to a DrawerBuilder
 * and wires drawer callbacks. buildMenuItems and its recursive helpers turn menu data into item
 * trees, giving each item a depth and a running position. For the sliding styles, clicks push
 * submenus onto menuStack and switchMenu slides between two recyclers, swapping which one is
 * active, while the animating flag blocks further clicks until the slide ends.
 */
package app.drawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import app.ui.adapter.DrawerAdapter;
import app.ui.adapter.SubMenuAdapter;
import app.model.cart.MenuButton;
import app.model.cart.MenuItemWithType;
import shop.model.AppConfig.NavigationConfig.MenuStyle;
import shop.model.CatalogData;
import shop.model.MenuItem2;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.FilterUtils;
import app.navigation.drawer.ItemClickListener;

import nl.galnenia.galnenia.R;
import nl.galnenia.galnenia.app.activity.MainActivity;

public class ItemClickHandler implements ItemClickListener {

	/**
	 * Only read by refreshAdapter, where the tabbed style refreshes only if at least one of these
	 * lists is set.
	 */
	public List<MenuItemWithType> primaryItems;
	public List<MenuItemWithType> secondaryItems;
	/**
	 * The current selection, handed to DrawerAdapter.updateItems and copied into the adapters by
	 * refreshAdapter; both start as null.
	 */
	public Long selectedId = null;
	public MenuItem2.MenuType selectedType = null;
	/**
	 * Menu levels for the sliding styles: the top entry is the list in the active recycler, and
	 * the bottom entry is the level onDrawerOpened returns to.
	 */
	public Stack<List<app.model.cart.MenuItem2>> menuStack;
	/**
	 * Which of the two recyclers is visible: 1 means primaryRecycler, any other value
	 * secondaryRecycler; switchMenu toggles it when a slide finishes.
	 */
	public int activeIndex = 1;
	/**
	 * True from the start to the end of a slide; onButtonClick, onItemClick and switchMenu return
	 * early while it is set, so the stack and the active index change once per slide.
	 */
	public boolean animating = false;
	public final LayoutInflater inflater;
	public final Context context;
	public final ItemClickListener2 itemListener;
	/**
	 * Set only for ordinal 2, together with tabLayout; primaryRecycler and secondaryRecycler are
	 * set only for the two-list ordinals, and the unused ones stay null.
	 */
	public RecyclerView singleRecycler;
	public TabLayout tabLayout;
	public RecyclerView primaryRecycler;
	public RecyclerView secondaryRecycler;
	/**
	 * Assigned last in the constructor; the drawer callbacks read it through
	 * ItemClickHandler.this.
	 */
	public final Drawer drawer;

	public ItemClickHandler(final DrawerParams params) {
		this.menuStack = new Stack<>();
		inflater = params.inflater;
		context = params.context;
		itemListener = params.listener;
		DrawerBuilder builder = new DrawerBuilder();
		// Holds the inflated drawer view; an ordinal outside both case groups leaves it null, and
		// that null is what withCustomView receives.
		final ViewGroup[] drawerView = new ViewGroup[1];

		builder.withRootView((ViewGroup) params.activity.findViewById(android.R.id.content));
		builder.withActivity(params.activity);

		// The menu styles are switched on by their ordinal
		switch (AppSettings.getMenuStyle().ordinal()) {
			case 0:
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				drawerView[0] = (ViewGroup) inflater.inflate(R.layout.layout_drawer_1, null, false);
				// Top padding of the status bar height keeps the list clear of the status bar.
				drawerView[0].setPaddingRelative(0, FilterUtils.getStatusBarHeight(context), 0, 0);
				drawerView[0].setBackgroundColor(AppSettings.getBackgroundColor(context));
				primaryRecycler = drawerView[0].findViewById(R.id.drawer_items_recyclerview_1);
				secondaryRecycler = drawerView[0].findViewById(R.id.drawer_items_recyclerview_2);
				primaryRecycler.setBackgroundColor(AppSettings.getBackgroundColor(context));
				secondaryRecycler.setBackgroundColor(AppSettings.getBackgroundColor(context));
				break;
			case 2:
				drawerView[0] = (ViewGroup) inflater.inflate(R.layout.layout_drawer_2, null, false);
				drawerView[0].setPaddingRelative(0, FilterUtils.getStatusBarHeight(context), 0, 0);
				drawerView[0].setBackgroundColor(AppSettings.getBackgroundColor(context));
				singleRecycler = drawerView[0].findViewById(R.id.drawer_items_recyclerview);
				tabLayout = drawerView[0].findViewById(R.id.tab_layout);
				singleRecycler.setBackgroundColor(AppSettings.getBackgroundColor(context));

				// Colours are set on the children of the drawable's constant state, which other
				// drawables loaded from this resource share; child 0 is taken as the checked state
				// and child 1 as the unchecked state.
				StateListDrawable background = (StateListDrawable) context.getDrawable(R.drawable.background_lofty_drawer_tab);
				DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) background.getConstantState();
				Drawable[] children = dcs.getChildren();
				GradientDrawable checked = (GradientDrawable)children[0];
				GradientDrawable	unchecked = (GradientDrawable)children[1];
				// The checked tab uses the background colour darkened with a factor of 0.7; the
				// unchecked tab uses the plain background.
				checked.setColor(FilterUtils.darkenColor(AppSettings.getBackgroundColor(context),0.7f));
				unchecked.setColor(AppSettings.getBackgroundColor(context));
				tabLayout.setBackground(background);
				break;
		}
		builder.withCustomView(drawerView[0]);
		// Sliding styles fill the whole screen width. Style 2 takes three quarters, e.g. 1080 -
		// 270 = 810 px. Any other value is -1, which makes the drawer library compute its own width.
		switch (AppSettings.getMenuStyle().ordinal()) {
			case 1:
			case 3:
			case 5:
			case 6:
			case 7:
			case 9:
			case 10:
				builder.withDrawerWidthPx(FilterUtils.getScreenSize(context).x);
				break;
			case 2:
				builder.withDrawerWidthPx(FilterUtils.getScreenSize(context).x - (FilterUtils.getScreenSize(context).x / 4));
				break;
			default:
				builder.withDrawerWidthPx(-1);
				break;
		}
		// The status bar stays opaque and the drawer is shown below it.
		builder.withDisplayBelowStatusBar(true);
		builder.withTranslucentStatusBar(false);
		builder.withOnDrawerListener(new Drawer.OnDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView){
				// Only the sliding styles keep a stack of levels, so only they are reset when the
				// drawer opens.
				switch (AppSettings.getMenuStyle().ordinal()) {
					case 1:
					case 3:
					case 5:
					case 6:
					case 7:
					case 9:
					case 10:
						// Return to the top menu
						if(menuStack.size()>1){
							// Clearing the sublist from index 1 keeps just the bottom level, e.g.
							// a stack of 3 levels shrinks to 1, so peek then returns the top menu
							// for the active recycler.
							menuStack.subList(1,menuStack.size()).clear();
							((DrawerAdapter)getRecyclerView(true).getAdapter()).updateItems(menuStack.peek(),selectedId,selectedType);
						}
						break;
				}
			}

			@Override
			public void onDrawerClosed(View drawerView){
				//hide the keyboard
				if(params.activity.getCurrentFocus()!= null) {
					((InputMethodManager) params.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(params.activity.getCurrentFocus().getWindowToken(), 0);
				}
			}

			@Override
			public void onDrawerSlide(View drawerView,float slideOffset){
				// The view with id parent_layout moves by drawer width times slide offset, e.g. an
				// 800 px drawer at offset 0.5 shifts it 400 px, so the content follows the drawer.
				if (AppSettings.getMenuStyle() == MenuStyle.MENU_3) {
					float moveFactor = (drawerView.getWidth() * slideOffset);
					View viewByID = ItemClickHandler.this.drawer.getDrawerLayout().getRootView().findViewById(R.id.parent_layout);
					viewByID.setTranslationX(moveFactor);
				}
			}
		});
		drawer = builder.build();
	}

	/**
	 * Constructor inputs: activity, inflater and context are used without null checks and must be
	 * set, while listener may stay null because onItemClick checks it.
	 */
	public static final class DrawerParams {

		public MainActivity activity = null;
		public LayoutInflater inflater = null;
		public Context context = null;
		public ItemClickListener2 listener = null;
	}

	@Override
	public void onButtonClick(MenuButton.ButtonType type){
		//Only allow single click on any menu stack change
		if(animating){return;}

		// BACK pops the current level and slides the parent back in, so it needs at least two
		// entries on the stack; with one entry the pop empties it and peek throws
		// EmptyStackException.
		switch (type){
			case CLOSE:
				closeDrawer();
				break;
			case BACK:
				// Go back to the previous menu on the stack
				menuStack.pop();
				switchMenu(menuStack.peek(), true);
				break;
		}
	}

	/**
	 * Returns a new list of clones, so the items that buildMenuItems inserts do not change the
	 * caller's list.
	 */
	public final List<MenuItem2> copyItems(List<MenuItem2> items){
		List<MenuItem2> newlist = new ArrayList<>(items.size());
		for(MenuItem2 item : items){
			MenuItem2 cloned = (MenuItem2)item.clone();
			newlist.add(cloned);
		}
		return newlist;
	}

	public void closeDrawer() {
		Drawer drawer = this.drawer;
		if (drawer != null) {
			drawer.closeDrawer();
		}
	}

	/**
	 * For the two-list ordinals, active=true gives the recycler picked by activeIndex and
	 * active=false the other one; ordinal 2 returns the single recycler for both, and any other
	 * ordinal returns null.
	 */
	public final RecyclerView getRecyclerView(boolean active){
		switch (AppSettings.getMenuStyle().ordinal()) {
			case 0:
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				return active ? this.activeIndex == 1 ? this.primaryRecycler : this.secondaryRecycler : this.activeIndex == 1 ? this.secondaryRecycler : this.primaryRecycler ;
			case 2:
				return this.singleRecycler;
			default:
				return null;
		}
    }

	/**
	 * Builds the top-level menu for the style, starting at depth 0 and position 0. MENU_4 inserts
	 * home and settings at indexes 0 and 1. MENU_9 inserts a brands entry before the last item, at
	 * index size-1 or 0 for an empty list: with 5 items the brands entry becomes the 5th of 6. The
	 * final branch chosen by style decides how deep and how expanded the result is.
	 */
	public final List<app.model.cart.MenuItem2> buildMenuItems(List<MenuItem2> menuItems){
		int level = 0;
		int positionCounter = 0;
		List<MenuItem2> newList;
		if(AppSettings.getMenuStyle() == MenuStyle.MENU_4){
			MenuItem2 homeItem = new MenuItem2(AppUtils.getLocalizedText(R.string.bottom_bar_home),MenuItem2.MenuType.UI_HOME.id());
			MenuItem2 settingsItem = new MenuItem2(AppUtils.getLocalizedText(R.string.settings),MenuItem2.MenuType.UI_SETTINGS.id());
			newList = this.copyItems(menuItems);
			newList.add(0,homeItem);
			newList.add(1,settingsItem);
		}else{
			newList = this.copyItems(menuItems);
		}
		if(AppSettings.getMenuStyle() == MenuStyle.MENU_9){
			MenuItem2 brandsItem = new MenuItem2(AppUtils.getLocalizedText(R.string.brands_menu),MenuItem2.MenuType.UI_BRANDS.id());
			int i = (newList.size()-1 < 0 ? 0 : newList.size()-1);
			//Add item on the second to last position
			newList.add(i,brandsItem);
		}
		if(AppSettings.getMenuStyle() == MenuStyle.MENU_1 || AppSettings.getMenuStyle() == MenuStyle.MENU_5 || AppSettings.getMenuStyle() == MenuStyle.MENU_9){
			// Flat result: each top-level item at level 0 comes straight after the previous one,
			// followed by its direct submenus at level 1, with no sublists and no deeper levels.
			// For example, A with a1 and a2, then B, gets positions 0, 1, 2, 3.
			List<app.model.cart.MenuItem2> catItems = new ArrayList<>();
			for(MenuItem2 menuItem : newList) {
				catItems.add(new app.model.cart.MenuItem2(level, positionCounter++, menuItem, null));
				if(menuItem.getSubMenus() !=null && !menuItem.getSubMenus().isEmpty()){
					for (MenuItem2 subItem :menuItem.getSubMenus()) {
						catItems.add(new app.model.cart.MenuItem2(level + 1,positionCounter++, subItem,null));
					}
				}
			}
			return catItems;
		}else if(AppSettings.getMenuStyle() == MenuStyle.MENU_4 || AppSettings.getMenuStyle() == MenuStyle.MENU_7 || AppSettings.getMenuStyle() == MenuStyle.MENU_8){
			// The plain tree is built first, then buildCategoryItems expands entries whose url is
			// a category id and adds circular entries.
			List<app.model.cart.MenuItem2> child = this.buildSubMenuItems(level,positionCounter,newList,false);
			return this.buildCategoryItems(level,positionCounter, child, true);
		}
		return this.buildSubMenuItems(level,positionCounter,newList,false);
	}

	/**
	 * Numbers items with consecutive ids from startId, in this order: subItems as SUBITEM, then
	 * each item as ITEM followed by its direct submenus as SUBCATEGORY, then HOME and SETTINGS.
	 * For example, startId 10 with one subItem and one item with two submenus gives ids 10 to 13,
	 * home 14 and settings 15.
	 */
	public final List<MenuItemWithType> buildItems(long startId,ArrayList<MenuItem2> subItems, List<MenuItem2> items) {
		long uid = startId;
		List<MenuItemWithType> list = new ArrayList<>();
		if(subItems != null){
			for (MenuItem2 subItem : subItems) {
				list.add(new MenuItemWithType(0, uid, subItem, MenuItemWithType.MenuType.SUBITEM));
				uid++;
			}
		}
		for (MenuItem2 item : items) {
			if (item.getSubMenus() == null) {
				list.add(new MenuItemWithType(0, uid, item, MenuItemWithType.MenuType.ITEM));
				uid++;
			} else {
				//Add menu item(Acts as sub category) that has a sub menu
				list.add(new MenuItemWithType(0, uid, item, MenuItemWithType.MenuType.ITEM));
				uid++;
				for (MenuItem2 subMenu : item.getSubMenus()) {
					//Add item which is part of the sub menu
					list.add(new MenuItemWithType(0, uid, subMenu, MenuItemWithType.MenuType.SUBCATEGORY));
					uid++;
				}
			}
		}

		//Add item for home
		list.add(new MenuItemWithType(0, uid, new MenuItem2(AppUtils.getLocalizedText(R.string.bottom_bar_home),MenuItem2.MenuType.UI_HOME.id()), MenuItemWithType.MenuType.HOME));
		uid++;
		//Add item for settings
		list.add(new MenuItemWithType(0, uid, new MenuItem2(AppUtils.getLocalizedText(R.string.settings),MenuItem2.MenuType.UI_SETTINGS.id()), MenuItemWithType.MenuType.SETTINGS));
		return list;
	}

	/**
	 * Counts every node in the tree, each item plus all its descendants; for example A with
	 * children a1 and a2, where a2 has child x, plus B gives 5. The builders use it to move their
	 * position counter past a finished subtree.
	 */
	public final int countItems(List<app.model.cart.MenuItem2> list){
		int count= 0;
		for (app.model.cart.MenuItem2 fi : list){
			count++;
			if (fi.getSubMenus() != null) {
				count += this.countItems(fi.getSubMenus());
			}
		}
		return count;
	}

	public boolean isDrawerOpen() {
		Drawer drawer = this.drawer;
		boolean open = false;
		if (drawer != null) {
			open = drawer.isDrawerOpen();
		}
		return open;
	}

	/**
	 * Rebuilds items at the given depth with preorder positions starting at listPosition. When an
	 * item's url parses to the id of a known category, its children come from that category's
	 * subcategories instead of the item's own submenus. Items that are not categories recurse into
	 * their own submenus. Items that are categories but have no subcategories become CATEGORY
	 * leaves.
	 */
	public final List<app.model.cart.MenuItem2> buildCategoryItems(int level,int listPosition, List<app.model.cart.MenuItem2> circularItems, boolean circular){
		int positionCount = listPosition;
		//create empty ArrayList
		List<app.model.cart.MenuItem2> tempRecursiveList = new ArrayList<>();
		CatalogData.Category category;

		for (app.model.cart.MenuItem2 menuItem : circularItems){
			category = null;
			//Check if the item url is the id of a category
			Long i = FilterUtils.parseLongOrNull(menuItem.getUrl());
			ArrayList<CatalogData.Category> categories = AppUtils.getCategoryValues();

			if(i!=null){
				category = FilterUtils.findCategoryById(i,categories);
			}
			if (category != null) {
				if(category.getSubCategories() != null && category.getSubCategories().isEmpty() == false) {
					//Map the sub categories to menu items, positioned after the parent
					int childPosition = positionCount + 1;
					ArrayList<app.model.cart.MenuItem2> tempItems = new ArrayList<>();
					int subPos = childPosition;
					for (CatalogData.Category cat : category.getSubCategories()) {
						// These subcategory items are rebuilt by the recursive call below at
						// level+1 and given their final positions there.
						app.model.cart.MenuItem2 item = new app.model.cart.MenuItem2(level,subPos,cat.getName(),MenuItem2.MenuType.NONE.id(),String.valueOf(cat.getId()),null);
						tempItems.add(item);
						subPos++;
					}
					//recursively get items
					List<app.model.cart.MenuItem2> subItems = this.buildCategoryItems(level+1,childPosition, tempItems, circular);
					//Add parent item to the list after children were added
					tempRecursiveList.add(new app.model.cart.MenuItem2(level,positionCount, menuItem.getName(), menuItem.getType().id(), menuItem.getUrl(), subItems));
					//Sublist size is now known
					positionCount = positionCount + this.countItems(subItems);
					// The circular entry takes the position after the subtree but is placed first
					// in the submenu. For example, a parent at 3 with two leaf subcategories has
					// children at 4 and 5, the circular entry at 6, and the next sibling at 7.
					if(circular) {
						//Add circular item to the submenu children list
						positionCount++;
						app.model.cart.MenuItem2 circularItem = new app.model.cart.MenuItem2(level,positionCount, menuItem.getName(), MenuItem2.MenuType.CATEGORY.id(), menuItem.getUrl(), null);
						//Add the parent itself as first item of its sub menu
						subItems.add(0, circularItem);
					}
				}else{
					//category has no sub categories
					tempRecursiveList.add(new app.model.cart.MenuItem2(level,positionCount,menuItem.getName(),MenuItem2.MenuType.CATEGORY.id(),menuItem.getUrl(),null));
				}
			} else {
				//Add items that are not a category, with their own sub menus positioned after them
				List<app.model.cart.MenuItem2> subItems = menuItem.getSubMenus() == null ? null : this.buildCategoryItems(level+1,positionCount+1, menuItem.getSubMenus(), circular);
				tempRecursiveList.add(new app.model.cart.MenuItem2(level,positionCount,menuItem.getName(),menuItem.getType().id(),menuItem.getUrl(),subItems));
				if (subItems != null) {
					positionCount = positionCount + this.countItems(subItems);
				}
			}
			//Next iteration, item position is higher by default
			positionCount++;
		}
		return tempRecursiveList;
	}

	/**
	 * Same preorder numbering for a plain menu tree: a parent takes the current position, its
	 * children follow from position+1, and the counter then skips the subtree. For example, A with
	 * a1 and a2, then B, gives A 0, a1 1, a2 2, B 3. An empty submenu list gives a leaf with a
	 * null sublist.
	 */
	public final List<app.model.cart.MenuItem2> buildSubMenuItems(int level,int listPosition, List<MenuItem2> circularItems, boolean circular){
		int positionCount = listPosition;
		//create empty ArrayList
		List<app.model.cart.MenuItem2> tempRecursiveList = new ArrayList<>();

		for (MenuItem2 menuItem : circularItems){
			if(menuItem.getSubMenus() != null && menuItem.getSubMenus().isEmpty() == false) {
				//Add parent item to the list after children were added
				//recursively get items, positioned after the parent
				List<app.model.cart.MenuItem2> subItems = this.buildSubMenuItems(level+1,positionCount+1, menuItem.getSubMenus(), circular);
				tempRecursiveList.add(new app.model.cart.MenuItem2(level,positionCount, menuItem, subItems));
				//Sublist size is now known
				positionCount = positionCount + this.countItems(subItems);
				if(circular) {
					//Add circular item to the submenu children list
					positionCount++;
					app.model.cart.MenuItem2 circularItem = new app.model.cart.MenuItem2(level,positionCount, menuItem, null);
					//Add the parent itself as first item of its sub menu
					subItems.add(0, circularItem);
				}
			}else{
				//Add items without a sub menu
				tempRecursiveList.add(new app.model.cart.MenuItem2(level,positionCount, menuItem, null));
			}
			//Next iteration, item position is higher by default
			positionCount++;
		}
		return tempRecursiveList;
	}

	public void openDrawer(){
		Drawer drawer = this.drawer;
		if(drawer!=null){
			drawer.openDrawer();
		}
	}

	/**
	 * Ordinals 0, 2, 4 and 8 forward every item to the activity. The sliding ordinals open a
	 * submenu in place and forward only items with no submenu. The listener is cast to
	 * MainActivity, so it must be one.
	 */
	public void onItemClick(app.model.cart.MenuItem2 item){
		//Only allow single click on any menu stack change
		if(animating){return;}
		switch(AppSettings.getMenuStyle().ordinal()){
			case 0:
			case 2:
			case 4:
			case 8: {
				if (this.itemListener != null) {
					((MainActivity) this.itemListener).handleNavItemClick(item.getIdentifier(),item.getAsMenu());
				}
			}
				break;
			case 1:
			case 3:
			case 5:
			case 6:
			case 7:
			case 9:
			case 10:
				if(item.getSubMenus() != null) {
					if (AppSettings.getMenuStyle() != MenuStyle.MENU_7) {
						// Copies the submenu so the leading CLOSE or BACK button is not added to
						// the item's own list; MENU_7 pushes the list as it is, with no button.
						ArrayList<app.model.cart.MenuItem2> temp = new ArrayList<>(item.getSubMenus());
						temp.add(0, new MenuButton(AppSettings.getMenuStyle()==MenuStyle.MENU_11? MenuButton.ButtonType.CLOSE: MenuButton.ButtonType.BACK));
						menuStack.push(temp);
					} else {
						menuStack.push(item.getSubMenus());
					}
					switchMenu(menuStack.peek(),false);
				}else{
					if (this.itemListener != null) {
						((MainActivity) this.itemListener).handleNavItemClick(item.getIdentifier(),item.getAsMenu());
					}
				}
				break;
		}
	}

	/**
	 * Loads items into the hidden recycler and slides over 300 ms. Forward: the hidden list,
	 * raised to z 1, moves from slider width to 0 over the current one, e.g. 600 to 0 px. Reverse:
	 * the hidden list waits at 0 below, and the active list, raised above it, moves out from 0 to
	 * the width.
	 */
	public final void switchMenu(List<app.model.cart.MenuItem2> items,boolean reverseAnimation){
		if(animating){return;}
		if(this.drawer!=null) {
			//figure coords
			int start = reverseAnimation ? 0 : this.drawer.getSlider().getWidth();
			int end = reverseAnimation ? this.drawer.getSlider().getWidth() : 0;
			float enabledZPos = reverseAnimation ? 1f : 0f;
			float disabledZPos = reverseAnimation ? 0f : 1f;
			//set new list
			this.getRecyclerView(true).setTranslationX(0);
			this.getRecyclerView(true).setTranslationZ(enabledZPos);

			this.getRecyclerView(false).setTranslationX(start);
			this.getRecyclerView(false).setTranslationZ(disabledZPos);
			((DrawerAdapter) this.getRecyclerView(false).getAdapter()).updateItems(items,this.selectedId,this.selectedType);

			ValueAnimator slideAnimator = ValueAnimator.ofFloat(start, end).setDuration(300);
			slideAnimator.setInterpolator(new DecelerateInterpolator());
			slideAnimator.addUpdateListener(animation -> {
				float animatedValue = (float) animation.getAnimatedValue();
				// activeIndex changes only in onAnimationEnd, so getRecyclerView picks the same
				// view on every frame of one slide.
				this.getRecyclerView(reverseAnimation).setTranslationX(animatedValue);
			});
			slideAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// These calls run before activeIndex toggles, so the list just shown is raised
					// to z 1 and then becomes the active one.
					getRecyclerView(true).setTranslationZ(0f);
					getRecyclerView(false).setTranslationZ(1f);
					activeIndex = (activeIndex == 1) ? 2 : 1;
					animating = false;
				}

				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					animating = true;
				}
			});
			slideAnimator.start();
		}
	}

	/**
	 * Only the active list is refreshed; the hidden two-list recycler takes the selection later,
	 * when switchMenu loads it through updateItems.
	 */
	public final void refreshAdapter(){
		switch (AppSettings.getMenuStyle().ordinal()) {
			case 0:
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				if(this.menuStack!=null) {
					DrawerAdapter adapter = (DrawerAdapter) getRecyclerView(true).getAdapter();
					if(adapter!=null){
						adapter.selectedIdentifier = this.selectedId;
						adapter.selectedType = this.selectedType;
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 2:
				if(this.primaryItems!=null||this.secondaryItems!=null) {
					SubMenuAdapter adapter = (SubMenuAdapter) getRecyclerView(true).getAdapter();
					if(adapter!=null) {
						adapter.selectedIdentifier = this.selectedId;
						adapter.selectedType = this.selectedType;
						adapter.notifyDataSetChanged();
					}
				}
				break;
		}
    }
}
