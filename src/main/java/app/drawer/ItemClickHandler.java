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
import com.mikepenz.materialize.view.ScrimInsetsRelativeLayout;

import d.g.c.i_2;
import d.g.c.j_2;
import d.g.c.k_2;
import d.g.c.l_2;
import d.g.c.m_2;
import d.g.c.n_2;
import d.g.c.o_2;
import d.g.c.p_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import app.ui.adapter.DrawerAdapter;
import app.ui.adapter.SubMenuAdapter;
import app.model.cart.DrawerItem;
import app.model.cart.MenuButton;
import app.model.cart.MenuItemWithType;
import shop.model.AppConfig.MenuSettings.MenuStyle;
import shop.model.CatalogData;
import shop.model.MenuItem2;
import app.util.AppConfigAccess;
import app.util.AppUtils;
import app.util.ShopUtils;

import nl.galnenia.galnenia.R;
import nl.galnenia.galnenia.app.activity.MainActivity;

public class ItemClickHandler implements ItemClickListener {

	public List<MenuItemWithType> primaryItems;
	public List<MenuItemWithType> secondaryItems;
	public Long selectedId = null;
	public MenuItem2.MenuType selectedType = null;
	public Stack<List<DrawerItem>> menuStack;
	public int activeIndex = 1;
	public boolean animating = false;
	public final LayoutInflater inflater;
	public final Context context;
	public final ItemClickListener2 itemListener;
	public RecyclerView singleRecycler;
	public TabLayout tabLayout;
	public RecyclerView primaryRecycler;
	public RecyclerView secondaryRecycler;
	public final d.g.c.a drawer;

	public ItemClickHandler(final DrawerParams params) {
		this.menuStack = new Stack<>();
		inflater = params.inflater;
		context = params.context;
		itemListener = params.listener;
		i_2 builder = new i_2();
		final ViewGroup[] drawerView = new ViewGroup[1];

		builder.f = params.activity.findViewById(android.R.id.content);
		builder.d = params.activity;
		builder.e = new LinearLayoutManager(params.activity, 1,false);// Creates a vertical Layout Manager

		// The menu styles are switched on by their ordinal
		switch (AppConfigAccess.getMenuStyle().ordinal()) {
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
				drawerView[0].setPaddingRelative(0, ShopUtils.getStatusBarHeight(context), 0, 0);
				drawerView[0].setBackgroundColor(AppConfigAccess.getBackgroundColor(context));
				primaryRecycler = drawerView[0].findViewById(R.id.drawer_items_recyclerview_1);
				secondaryRecycler = drawerView[0].findViewById(R.id.drawer_items_recyclerview_2);
				primaryRecycler.setBackgroundColor(AppConfigAccess.getBackgroundColor(context));
				secondaryRecycler.setBackgroundColor(AppConfigAccess.getBackgroundColor(context));
				break;
			case 2:
				drawerView[0] = (ViewGroup) inflater.inflate(R.layout.layout_drawer_2, null, false);
				drawerView[0].setPaddingRelative(0, ShopUtils.getStatusBarHeight(context), 0, 0);
				drawerView[0].setBackgroundColor(AppConfigAccess.getBackgroundColor(context));
				singleRecycler = drawerView[0].findViewById(R.id.drawer_items_recyclerview);
				tabLayout = drawerView[0].findViewById(R.id.tab_layout);
				singleRecycler.setBackgroundColor(AppConfigAccess.getBackgroundColor(context));

				StateListDrawable background = (StateListDrawable) context.getDrawable(R.drawable.background_lofty_drawer_tab);
				DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) background.getConstantState();
				Drawable[] children = dcs.getChildren();
				// children[0] is the checked tab state and children[1] the unchecked one, in the
				// order of the resource. The checked tab uses the background darkened by 0.7.
				GradientDrawable checked = (GradientDrawable)children[0];
				GradientDrawable	unchecked = (GradientDrawable)children[1];
				checked.setColor(ShopUtils.darkenColor(AppConfigAccess.getBackgroundColor(context),0.7f));
				unchecked.setColor(AppConfigAccess.getBackgroundColor(context));
				tabLayout.setBackground(background);
				break;
		}
		builder.o = drawerView[0];
		// Sliding styles fill the whole screen width. Style 2 takes three quarters, e.g. 1080 -
		// 270 = 810 px. Any other value is -1, which makes the slider compute its own width below.
		switch (AppConfigAccess.getMenuStyle().ordinal()) {
			case 1:
			case 3:
			case 5:
			case 6:
			case 7:
			case 9:
			case 10:
				builder.v = ShopUtils.getScreenSize(context).x;
				break;
			case 2:
				builder.v = ShopUtils.getScreenSize(context).x - (ShopUtils.getScreenSize(context).x / 4);
				break;
			default:
				builder.v = -1;
				break;
		}
		// h is set false here, so the transparent status bar branches further down are skipped.
		builder.i = true;
		builder.h = false;
		builder.d0 = new d.g.c.a.c() {
			@Override
			public void a(View drawerView){
				switch (AppConfigAccess.getMenuStyle().ordinal()) {
					case 1:
					case 3:
					case 5:
					case 6:
					case 7:
					case 9:
					case 10:
						// Return to the top menu
						if(menuStack.size()>1){
							menuStack.subList(1,menuStack.size()).clear();
							((DrawerAdapter)getRecyclerView(true).getAdapter()).updateItems(menuStack.peek(),selectedId,selectedType);
						}
						break;
				}
			}

			@Override
			public void b(View drawerView){
				//hide the keyboard
				if(params.activity.getCurrentFocus()!= null) {
					((InputMethodManager) params.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(params.activity.getCurrentFocus().getWindowToken(), 0);
				}
			}

			@Override
			public void c(View drawerView,float slideOffset){
				if (AppConfigAccess.getMenuStyle() == MenuStyle.MENU_3) {
					// Moves the page along with the drawer. For example, an 800 px drawer at
					// offset 0.5 shifts parent_layout by 400 px.
					float moveFactor = (drawerView.getWidth() * slideOffset);
					View viewByID = ItemClickHandler.this.drawer.a.p.getRootView().findViewById(R.id.parent_layout);
					viewByID.setTranslationX(moveFactor);
				}
			}
		};
		// Creates the Drawer
		if (builder.a) {
			throw new RuntimeException("you must not reuse a DrawerBuilder builder");
		}
		Activity builderActivity = builder.d;
		if (builderActivity == null) {
			throw new RuntimeException("please pass an activity");
		}
		builder.a = true;
		if (builder.p == null) {
			builder.p = (DrawerLayout) builderActivity.getLayoutInflater().inflate(p_2.material_drawer, builder.f, false);
		}
		Activity rootActivity = builder.d;
		ViewGroup contentView = (ViewGroup) rootActivity.findViewById(android.R.id.content);
		ViewGroup rootView = builder.f;
		boolean hideSystemUi = builder.n;
		boolean transparentStatusBar = builder.h;
		boolean translucentNavigation = builder.l;
		ViewGroup drawerContainer = builder.p;
		if (drawerContainer == null) {
			throw new RuntimeException("please pass a container");
		}
		// Move the current content into the drawer layout
		View contentChild = rootView.getChildAt(0);
		// The content must leave its parent before it can be added to the drawer container,
		// because a view can have only one parent. The container then takes its place in the root.
		rootView.removeView(contentChild);
		drawerContainer.addView(contentChild, new FrameLayout.LayoutParams(-1, -1));
		rootView.addView(drawerContainer, new ViewGroup.LayoutParams(-1, -1));
		if (hideSystemUi) {
			rootActivity.getWindow().getDecorView().setSystemUiVisibility(5894);
		}
		if (translucentNavigation) {
			d.e.a.c.f.r.f_2.I1(rootActivity, 134217728, true);
		}
		if (transparentStatusBar) {
			rootActivity.getWindow().addFlags(Integer.MIN_VALUE);
		}
		if (transparentStatusBar) {
			d.e.a.c.f.r.f_2.I1(rootActivity, 67108864, false);
			rootActivity.getWindow().setStatusBarColor(0);
		}
		d.g.c.c toggleListener = new d.g.c.c(builder);
		f.b.k.b toggle = builder.A;
		if (toggle != null) {
			toggle.b = toggleListener;
			builder.p.a(toggle);
		} else {
			builder.p.a(new d.g.c.d_2(builder));
		}
		builder.q = (ScrimInsetsRelativeLayout) builder.d.getLayoutInflater().inflate(p_2.material_drawer_slider, builder.p, false);
		builder.q.setBackgroundColor(d.e.a.c.f.r.f_2.M0(builder.d, k_2.material_drawer_background,
				l_2.material_drawer_background));
		DrawerLayout.d_2 sliderParams = (DrawerLayout.d_2) builder.q.getLayoutParams();
		if (sliderParams != null) {
			sliderParams.a = builder.w;
			Integer gravity = builder.w;
			if (gravity != null && (gravity.intValue() == 5 || builder.w.intValue() == 8388613)) {
				sliderParams.rightMargin = 0;
				sliderParams.setMarginEnd(0);
				sliderParams.leftMargin = builder.d.getResources().getDimensionPixelSize(m_2.material_drawer_margin);
				sliderParams.setMarginEnd(builder.d.getResources().getDimensionPixelSize(m_2.material_drawer_margin));
			}
			int width = builder.v;
			if (width > -1) {
				sliderParams.width = width;
			} else {
				// Screen width minus the action bar height, limited to the drawer width
				Context drawerContext = builder.d;
				int screenWidth = drawerContext.getResources().getDisplayMetrics().widthPixels;
				int actionBarSizeAttr = d.g.d.a.actionBarSize;
				int actionBarHeight;
				TypedArray styledAttributes = null;
				// The attribute array is recycled on both the normal and the failing path, and the
				// failure is rethrown.
				try {
					styledAttributes = drawerContext.getTheme().obtainStyledAttributes(new int[]{actionBarSizeAttr});
					actionBarHeight = styledAttributes.getDimensionPixelSize(0, 0);
				} catch (Throwable e) {
					if (styledAttributes != null) {
						styledAttributes.recycle();
					}
					throw e;
				}
				styledAttributes.recycle();
				// Screen width minus the action bar height, capped at the drawer width dimension.
				// A height of 0 falls back to the default bar height. For example, with 1080 and
				// 168, the slider is at most 912 px.
				sliderParams.width = Math.min(screenWidth - (actionBarHeight == 0
						? drawerContext.getResources().getDimensionPixelSize(d.g.d.b.abc_action_bar_default_height_material)
						: actionBarHeight), drawerContext.getResources().getDimensionPixelSize(m_2.material_drawer_width));
			}
			builder.q.setLayoutParams(sliderParams);
		}
		d.g.c.u.b.b_2 defaultPosition = d.g.c.u.b.b_2.NONE;
		// o holds the view inflated for every style handled in the first switch. The stock list
		// below is built only when no style matched.
		if (builder.o != null) {
			LinearLayout.LayoutParams customViewParams = new LinearLayout.LayoutParams(-1, -1);
			customViewParams.weight = 1.0F;
			builder.q.addView(builder.o, customViewParams);
		} else {
			View recyclerContainer = builder.R;
			if (recyclerContainer == null) {
				recyclerContainer = LayoutInflater.from(builder.d).inflate(p_2.material_drawer_recycler_view, builder.q, false);
				builder.R = (RecyclerView) recyclerContainer.findViewById(o_2.material_drawer_recycler_view);
				builder.R.setItemAnimator(builder.Y);
				builder.R.setFadingEdgeLength(0);
				builder.R.setClipToPadding(false);
				builder.R.setLayoutManager(builder.e);
				Boolean paddingEnabled = builder.i;
				int paddingTop = paddingEnabled != null && !paddingEnabled.booleanValue() || builder.n ? 0 : d.e.a.c.f.r.f_2.L0(builder.d);
				int orientation = builder.d.getResources().getConfiguration().orientation;
				int paddingBottom;
				if ((builder.k || builder.m) && !builder.n) {
					// Orientation 1 is portrait and gets bottom padding. In landscape a small
					// screen gets none, and any other orientation gets 0.
					if (orientation != 1) {
						if (orientation != 2) {
							paddingBottom = 0;
						} else {
							Context drawerContext = builder.d;
							WindowManager windowManager = (WindowManager) drawerContext.getSystemService("window");
							DisplayMetrics metrics = new DisplayMetrics();
							windowManager.getDefaultDisplay().getMetrics(metrics);
							Configuration configuration = drawerContext.getResources().getConfiguration();
							boolean smallScreen = metrics.widthPixels != metrics.heightPixels
									&& configuration.smallestScreenWidthDp < 600;
							// No bottom padding for a small screen in landscape
							if (smallScreen && metrics.widthPixels >= metrics.heightPixels) {
								paddingBottom = 0;
							} else {
								paddingBottom = d.e.a.c.f.r.f_2.K0(builder.d);
							}
						}
					} else {
						paddingBottom = d.e.a.c.f.r.f_2.K0(builder.d);
					}
				} else {
					paddingBottom = 0;
				}
				builder.R.setPadding(0, paddingTop, 0, paddingBottom);
			}
			LinearLayout.LayoutParams recyclerParams = new LinearLayout.LayoutParams(-1, -1);
			recyclerParams.weight = 1.0F;
			builder.q.addView(recyclerContainer, recyclerParams);
			if (builder.j) {
				View innerShadow = builder.q.findViewById(o_2.material_drawer_inner_shadow);
				innerShadow.setVisibility(0);
				innerShadow.bringToFront();
				if (builder.w.intValue() == 8388611) {
					innerShadow.setBackgroundResource(n_2.material_drawer_shadow_left);
				} else {
					innerShadow.setBackgroundResource(n_2.material_drawer_shadow_right);
				}
			}
			int sliderColor = builder.r;
			if (sliderColor != 0) {
				builder.q.setBackgroundColor(sliderColor);
			} else {
				int sliderColorRes = builder.s;
				if (sliderColorRes != -1) {
					builder.q.setBackgroundColor(f.i.f.a.b(builder.d, sliderColorRes));
				} else {
					Drawable sliderDrawable = builder.t;
					if (sliderDrawable != null) {
						f.i.m.m_2.a0(builder.q, sliderDrawable);
					} else {
						int sliderDrawableRes = builder.u;
						if (sliderDrawableRes != -1) {
							View slider = builder.q;
							f.i.m.m_2.a0(slider, f.i.f.a.d(slider.getContext(), sliderDrawableRes));
						}
					}
				}
			}
			if (builder.G != null) {
				RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(-1, -2);
				headerParams.addRule(10, 1);
				builder.G.setId(o_2.material_drawer_sticky_header);
				builder.q.addView(builder.G, 0, headerParams);
				RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) builder.R.getLayoutParams();
				listParams.addRule(3, o_2.material_drawer_sticky_header);
				builder.R.setLayoutParams(listParams);
				builder.G.setBackgroundColor(d.e.a.c.f.r.f_2.M0(builder.d, k_2.material_drawer_background,
						l_2.material_drawer_background));
				if (builder.H) {
					builder.G.setElevation(d.e.a.c.f.r.f_2.H(4.0F, builder.d));
				}
				builder.R.setPadding(0, 0, 0, 0);
			}
			if (builder.C != null) {
				if (builder.R == null) {
					throw new RuntimeException("can't use a headerView without a recyclerView");
				}
				if (builder.E) {
					d.g.a.m_2 headerAdapter = builder.U;
					d.g.c.u.c.a[] headerItems = new d.g.c.u.c.a[1];
					d.g.c.u.b headerItem = new d.g.c.u.b();
					headerItem.i = builder.C;
					headerItem.h = null;
					headerItem.k = builder.D;
					headerItem.j = d.g.c.u.b.b_2.TOP;
					headerItems[0] = headerItem;
					headerAdapter.b(headerItems);
				} else {
					d.g.a.m_2 headerAdapter = builder.U;
					d.g.c.u.c.a[] headerItems = new d.g.c.u.c.a[1];
					d.g.c.u.b headerItem = new d.g.c.u.b();
					headerItem.i = builder.C;
					headerItem.h = null;
					headerItem.k = builder.D;
					headerItem.j = defaultPosition;
					headerItems[0] = headerItem;
					headerAdapter.b(headerItems);
				}
				ViewGroup recycler = builder.R;
				recycler.setPadding(recycler.getPaddingLeft(), 0, builder.R.getPaddingRight(), builder.R.getPaddingBottom());
			}
			d.g.c.e_2 footerClickListener = new d.g.c.e_2(builder);
			Context sliderContext = builder.q.getContext();
			List<d.g.c.u.c.a> footerItems = builder.Z;
			// The footer is built only when there are footer items. Disabled items get no click
			// listener.
			if (footerItems != null && footerItems.size() > 0) {
				LinearLayout footer = new LinearLayout(sliderContext);
				footer.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				footer.setOrientation(1);
				footer.setBackgroundColor(d.e.a.c.f.r.f_2.M0(sliderContext, k_2.material_drawer_background,
						l_2.material_drawer_background));
				if (builder.K) {
					LinearLayout divider = new LinearLayout(sliderContext);
					LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, -2);
					divider.setMinimumHeight((int) d.e.a.c.f.r.f_2.H(1.0F, sliderContext));
					divider.setOrientation(1);
					divider.setBackgroundColor(d.e.a.c.f.r.f_2.M0(sliderContext, k_2.material_drawer_divider,
							l_2.material_drawer_divider));
					footer.addView(divider, dividerParams);
				}
				for (d.g.c.u.c.a footerItem : builder.Z) {
					View footerView = footerItem.l(footer.getContext(), footer);
					footerView.setTag(footerItem);
					if (footerItem.isEnabled()) {
						footerView.setOnClickListener(footerClickListener);
					}
					footer.addView(footerView);
					int padding = footerView.getContext().getResources()
							.getDimensionPixelSize(m_2.material_drawer_vertical_padding);
					footerView.setPadding(padding, 0, padding, 0);
				}
				footer.setPadding(0, 0, 0, 0);
				builder.J = footer;
			}
			if (builder.J != null) {
				RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(-1, -2);
				footerParams.addRule(12, 1);
				builder.J.setId(o_2.material_drawer_sticky_footer);
				builder.q.addView(builder.J, footerParams);
				// Sticky footer is kept above the bottom padding used for the navigation bar.
				if (builder.k || builder.m) {
					builder.J.setPadding(0, 0, 0, d.e.a.c.f.r.f_2.K0(sliderContext));
				}
				RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) builder.R.getLayoutParams();
				listParams.addRule(2, o_2.material_drawer_sticky_footer);
				builder.R.setLayoutParams(listParams);
				if (builder.M) {
					builder.L = new View(sliderContext);
					builder.L.setBackgroundResource(n_2.material_drawer_shadow_top);
					builder.q.addView(builder.L, -1,
							sliderContext.getResources().getDimensionPixelSize(m_2.material_drawer_sticky_footer_elevation));
					RelativeLayout.LayoutParams shadowParams = (RelativeLayout.LayoutParams) builder.L.getLayoutParams();
					shadowParams.addRule(2, o_2.material_drawer_sticky_footer);
					builder.L.setLayoutParams(shadowParams);
				}
				ViewGroup recycler = builder.R;
				recycler.setPadding(recycler.getPaddingLeft(), builder.R.getPaddingTop(), builder.R.getPaddingRight(),
						sliderContext.getResources().getDimensionPixelSize(m_2.material_drawer_padding));
			}
			d.g.a.b fastAdapter = builder.T;
			boolean multiSelect = builder.O;
			d.g.a.s.d_2 selectExtension = fastAdapter.g;
			selectExtension.c = multiSelect;
			// In multi select, the extension fields are switched the same way each time.
			if (multiSelect) {
				selectExtension.d = false;
				selectExtension.e = true;
			}
			builder.R.setAdapter(builder.T);
			// An identifier of -1 leaves no item selected. Any other non-zero identifier is
			// searched by position, and 0 leaves P unchanged.
			if (builder.P == 0) {
				long selectedIdentifier = builder.Q;
				if (selectedIdentifier != 0L) {
					int selectedPosition = -1;
					if (selectedIdentifier != -1L) {
						for (int position = 0; position < builder.b().d_4; position++) {
							if (((d.g.c.u.c.a) builder.b().g(position)).getIdentifier() == selectedIdentifier) {
								selectedPosition = position;
								break;
							}
						}
					}
					builder.P = selectedPosition;
				}
			}
			// With a header at position 0, the default selection moves to the first item after it.
			if (builder.C != null && builder.P == 0) {
				builder.P = 1;
			}
			builder.T.c();
			d.g.a.b selectionAdapter = builder.T;
			int initialPosition = builder.P;
			selectionAdapter.g.m(initialPosition, false, false);
			// Listeners are set after the initial selection, so selecting the first position does
			// not trigger them.
			builder.T.l = new d.g.c.g_2(builder);
			builder.T.n = new d.g.c.h_2(builder);
			RecyclerView recyclerView = builder.R;
			if (recyclerView != null) {
				recyclerView.scrollToPosition(0);
			}
		}
		d.g.c.a createdDrawer = new d.g.c.a(builder);
		if (builder.d != null && builder.p != null && (builder.h0 || builder.i0)) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(builder.d);
			// Opens the drawer only once per install and records it, so the hint is not shown
			// again.
			if (builder.h0 && !preferences.getBoolean("navigation_drawer_learned", false)) {
				builder.p.u(builder.q, true);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("navigation_drawer_learned", true);
				editor.apply();
			} else if (builder.i0 && !preferences.getBoolean("navigation_drawer_dragged_open", false)) {
				builder.p.u(builder.q, true);
				builder.p.a(new d.g.c.b(builder, preferences));
			}
		}
		if (!builder.c && builder.j0) {
			builder.k0 = new j_2();
		}
		// Drops the activity reference once building is done. Together with a being true, this
		// stops the builder from being built again.
		builder.d = null;
		builder.q.setId(o_2.material_drawer_slider_layout);
		// Index 1 places the slider after the moved content at index 0.
		builder.p.addView(builder.q, 1);
		drawer = createdDrawer;
	}

	public static final class DrawerParams {

		public MainActivity activity = null;
		public LayoutInflater inflater = null;
		public Context context = null;
		public ItemClickListener2 listener = null;
	}

	@Override
	public void onNavAction(MenuButton.ButtonType type){
		//Only allow single click on any menu stack change
		if(animating){return;}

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
	 * Builds a new list so that later insertions leave the caller's list unchanged.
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
		d.g.c.a drawer = this.drawer;
		if (drawer != null) {
			i_2 builder = drawer.a;
			DrawerLayout drawerLayout = builder.p;
			if (drawerLayout != null) {
				drawerLayout.c(builder.w);
			}
		}
	}

	public final RecyclerView getRecyclerView(boolean active){
		switch (AppConfigAccess.getMenuStyle().ordinal()) {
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
				// activeIndex 1 means primaryRecycler is shown and secondaryRecycler waits off
				// screen. activeIndex 2 means the reverse.
				return active ? this.activeIndex == 1 ? this.primaryRecycler : this.secondaryRecycler : this.activeIndex == 1 ? this.secondaryRecycler : this.primaryRecycler ;
			case 2:
				return this.singleRecycler;
			default:
				return null;
		}
    }

	/**
	 * Positions start at 0 and levels start at 0 for the top of the menu.
	 */
	public final List<DrawerItem> buildMenuItems(List<MenuItem2> menuItems){
		int level = 0;
		int positionCounter = 0;
		List<MenuItem2> newList;
		// Home and settings become the first two entries of the copy.
		if(AppConfigAccess.getMenuStyle() == MenuStyle.MENU_4){
			MenuItem2 homeItem = new MenuItem2(AppUtils.getLocalizedText(R.string.bottom_bar_home),MenuItem2.MenuType.UI_HOME.id());
			MenuItem2 settingsItem = new MenuItem2(AppUtils.getLocalizedText(R.string.settings),MenuItem2.MenuType.UI_SETTINGS.id());
			newList = this.copyItems(menuItems);
			newList.add(0,homeItem);
			newList.add(1,settingsItem);
		}else{
			newList = this.copyItems(menuItems);
		}
		if(AppConfigAccess.getMenuStyle() == MenuStyle.MENU_9){
			MenuItem2 brandsItem = new MenuItem2(AppUtils.getLocalizedText(R.string.brands_menu),MenuItem2.MenuType.UI_BRANDS.id());
			// Places brands before the last entry. For example, with 3 items it goes to index 2.
			// An empty list puts it at 0.
			int i = (newList.size()-1 < 0 ? 0 : newList.size()-1);
			//Add item on the second to last position
			newList.add(i,brandsItem);
		}
		// Flat list of two levels: only direct sub menus are added, each one right after its
		// parent with level 1.
		if(AppConfigAccess.getMenuStyle() == MenuStyle.MENU_1 || AppConfigAccess.getMenuStyle() == MenuStyle.MENU_5 || AppConfigAccess.getMenuStyle() == MenuStyle.MENU_9){
			List<DrawerItem> catItems = new ArrayList<>();
			for(MenuItem2 menuItem : newList) {
				catItems.add(new DrawerItem(level, positionCounter++, menuItem, null));
				if(menuItem.getSubMenus() !=null && !menuItem.getSubMenus().isEmpty()){
					for (MenuItem2 subItem :menuItem.getSubMenus()) {
						catItems.add(new DrawerItem(level + 1,positionCounter++, subItem,null));
					}
				}
			}
			return catItems;
		}else if(AppConfigAccess.getMenuStyle() == MenuStyle.MENU_4 || AppConfigAccess.getMenuStyle() == MenuStyle.MENU_7 || AppConfigAccess.getMenuStyle() == MenuStyle.MENU_8){
			// The sub menu tree is built without circular entries first. Category expansion then
			// adds circular entries for category children.
			List<DrawerItem> child = this.buildSubMenuItems(level,positionCounter,newList,false);
			return this.buildCategoryItems(level,positionCounter, child, true);
		}
		return this.buildSubMenuItems(level,positionCounter,newList,false);
	}

	/**
	 * Ids run up by one from startId in list order. For example, startId 10 with one sub item and
	 * one item with two sub menus gives 10 to 13, home 14 and settings 15.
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
			// An item whose sub menu list is empty but not null still gets no entries after it.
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
	 * Counts each item plus all of its descendants. For example, a parent with two leaf children
	 * counts as 3.
	 */
	public final int countItems(List<DrawerItem> list){
		int count= 0;
		for (DrawerItem fi : list){
			count++;
			if (fi.getSubMenus() != null) {
				count += this.countItems(fi.getSubMenus());
			}
		}
		return count;
	}

	public boolean isDrawerOpen() {
		d.g.c.a drawer = this.drawer;
		boolean open = false;
		if (drawer != null) {
			i_2 builder = drawer.a;
			DrawerLayout drawerLayout = builder.p;
			if (drawerLayout != null && builder.q != null) {
				open = drawerLayout.o(builder.w);
			}
		}
		return open;
	}

	public final List<DrawerItem> buildCategoryItems(int level,int listPosition, List<DrawerItem> circularItems, boolean circular){
		int positionCount = listPosition;
		//create empty ArrayList
		List<DrawerItem> tempRecursiveList = new ArrayList<>();
		CatalogData.Category category;

		for (DrawerItem menuItem : circularItems){
			category = null;
			//Check if the item url is the id of a category
			Long i = ShopUtils.parseLongOrNull(menuItem.getUrl());
			ArrayList<CatalogData.Category> categories = AppUtils.getCategoryValues();

			if(i!=null){
				category = ShopUtils.findCategoryById(i,categories);
			}
			if (category != null) {
				if(category.getSubCategories() != null && category.getSubCategories().isEmpty() == false) {
					//Map the sub categories to menu items, positioned after the parent
					int childPosition = positionCount + 1;
					ArrayList<DrawerItem> tempItems = new ArrayList<>();
					int subPos = childPosition;
					for (CatalogData.Category cat : category.getSubCategories()) {
						DrawerItem item = new DrawerItem(level,subPos,cat.getName(),MenuItem2.MenuType.NONE.id(),String.valueOf(cat.getId()),null);
						tempItems.add(item);
						subPos++;
					}
					//recursively get items
					List<DrawerItem> subItems = this.buildCategoryItems(level+1,childPosition, tempItems, circular);
					//Add parent item to the list after children were added
					tempRecursiveList.add(new DrawerItem(level,positionCount, menuItem.getName(), menuItem.getType().id(), menuItem.getUrl(), subItems));
					//Sublist size is now known
					positionCount = positionCount + this.countItems(subItems);
					if(circular) {
						//Add circular item to the submenu children list
						positionCount++;
						DrawerItem circularItem = new DrawerItem(level,positionCount, menuItem.getName(), MenuItem2.MenuType.CATEGORY.id(), menuItem.getUrl(), null);
						//Add the parent itself as first item of its sub menu
						subItems.add(0, circularItem);
					}
				}else{
					//category has no sub categories
					tempRecursiveList.add(new DrawerItem(level,positionCount,menuItem.getName(),MenuItem2.MenuType.CATEGORY.id(),menuItem.getUrl(),null));
				}
			} else {
				//Add items that are not a category
				tempRecursiveList.add(new DrawerItem(level,positionCount,menuItem.getName(),menuItem.getType().id(),menuItem.getUrl(),null));
			}
			//Next iteration, item position is higher by default
			positionCount++;
		}
		return tempRecursiveList;
	}

	public final List<DrawerItem> buildSubMenuItems(int level,int listPosition, List<MenuItem2> circularItems, boolean circular){
		int positionCount = listPosition;
		//create empty ArrayList
		List<DrawerItem> tempRecursiveList = new ArrayList<>();

		for (MenuItem2 menuItem : circularItems){
			if(menuItem.getSubMenus() != null && menuItem.getSubMenus().isEmpty() == false) {
				//Add parent item to the list after children were added
				//recursively get items, positioned after the parent
				List<DrawerItem> subItems = this.buildSubMenuItems(level+1,positionCount+1, menuItem.getSubMenus(), circular);
				tempRecursiveList.add(new DrawerItem(level,positionCount, menuItem, subItems));
				//Sublist size is now known
				positionCount = positionCount + this.countItems(subItems);
				if(circular) {
					//Add circular item to the submenu children list
					positionCount++;
					DrawerItem circularItem = new DrawerItem(level,positionCount, menuItem, null);
					//Add the parent itself as first item of its sub menu
					subItems.add(0, circularItem);
				}
			}else{
				//Add items without a sub menu
				tempRecursiveList.add(new DrawerItem(level,positionCount, menuItem, null));
			}
			//Next iteration, item position is higher by default
			positionCount++;
		}
		return tempRecursiveList;
	}

	public void openDrawer(){
		d.g.c.a drawer = this.drawer;
		if(drawer!=null){
			i_2 builder = drawer.a;
			DrawerLayout drawerLayout = builder.p;
			if (drawerLayout != null && builder.q != null) {
				drawerLayout.t(builder.w);
			}
		}
	}

	/**
	 * Styles 0, 2, 4 and 8 pass every click on. The sliding styles open a sub menu instead
	 * whenever one exists.
	 */
	public void onItemClick(DrawerItem item){
		//Only allow single click on any menu stack change
		if(animating){return;}
		switch(AppConfigAccess.getMenuStyle().ordinal()){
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
				// A sub menu that is empty but not null still opens a new menu.
				if(item.getSubMenus() != null) {
					if (AppConfigAccess.getMenuStyle() != MenuStyle.MENU_7) {
						// Works on a copy, so the nav button is not added to the item's own sub
						// menu list. MENU_11 gets CLOSE and the others get BACK.
						ArrayList<DrawerItem> temp = new ArrayList<>(item.getSubMenus());
						temp.add(0, new MenuButton(AppConfigAccess.getMenuStyle()==MenuStyle.MENU_11? MenuButton.ButtonType.CLOSE: MenuButton.ButtonType.BACK));
						menuStack.push(temp);
					} else {
						// MENU_7 pushes the sub menu as it is, with no nav button on top.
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
	 * Slides between two lists instead of rebuilding one. The inactive list receives the new
	 * items, and only one list moves. Going forward, the inactive list sits on top at the drawer's
	 * width and slides in to 0. Going back, the active list sits on top at 0 and slides out to the
	 * width, uncovering the inactive list, which waits at 0.
	 */
	public final void switchMenu(List<DrawerItem> items,boolean reverseAnimation){
		if(animating){return;}
		if(this.drawer!=null) {
			//figure coords
			int start = reverseAnimation ? 0 : this.drawer.a.q.getWidth();
			int end = reverseAnimation ? this.drawer.a.q.getWidth() : 0;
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
				this.getRecyclerView(reverseAnimation).setTranslationX(animatedValue);
			});
			slideAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					getRecyclerView(true).setTranslationZ(0f);
					getRecyclerView(false).setTranslationZ(1f);
					// The Z values are swapped before activeIndex flips, so the list now on screen
					// ends on top. After the flip, getRecyclerView(true) returns that list.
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
	 * Only the shown list is refreshed. The other list gets the current selection when switchMenu
	 * passes it to updateItems.
	 */
	public final void refreshAdapter(){
		switch (AppConfigAccess.getMenuStyle().ordinal()) {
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
						adapter.selectedId = this.selectedId;
						adapter.selectedType = this.selectedType;
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 2:
				// Style 2 refreshes only once either item list has been set.
				if(this.primaryItems!=null||this.secondaryItems!=null) {
					SubMenuAdapter adapter = (SubMenuAdapter) getRecyclerView(true).getAdapter();
					if(adapter!=null) {
						adapter.selectedId = this.selectedId;
						adapter.selectedType = this.selectedType;
						adapter.notifyDataSetChanged();
					}
				}
				break;
		}
    }
}
