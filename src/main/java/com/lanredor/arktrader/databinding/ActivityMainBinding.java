/*
 * Binds the activity_main layout, whose root must be a DrawerLayout, by finding each required
 * child view by resource id and keeping it in a final public field. Both inflate overloads end in
 * bind. bind checks the views in a fixed order, stops at the first one that is absent and throws
 * with that view's resource name. Otherwise it hands every view to the private constructor in one
 * call. The included account summary is wrapped in its own AccountSummaryBinding during the same
 * pass. After that, callers read views through the fields and the root through getRoot().
 */
package com.lanredor.arktrader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.arktrader.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView;

/**
 * Instances come only from bind, through the inflate overloads or a direct call, so a constructed
 * object never holds a null view.
 */
public final class ActivityMainBinding implements ViewBinding {
    public final BottomNavigationView bottomNav;
    public final FrameLayout bottomNavFrame;
    public final BottomNavigationView bottomNavQuotes;
    public final Button btnAddScript1;
    public final Button btnAddScript2;
    public final ConstraintLayout clAddScript1;
    public final ConstraintLayout clAddScript2;
    public final FrameLayout container;
    /**
     * The four Group fields are ConstraintLayout helpers. Setting visibility on one applies it to
     * every view the group references in the layout, so one call can show or hide a whole
     * add-script block.
     */
    public final Group groupAddScript1;
    public final Group groupAddScript1Value;
    public final Group groupAddScript2;
    public final Group groupAddScript2Value;
    public final ImageView ivSummaryIcon;
    public final CoordinatorLayout layoutMain;
    public final LinearLayout llNews;
    public final LinearLayout llStickyScript;
    public final LinearLayout llSummary;
    public final View newsDivider;
    public final ProgressBar progressBar;
    /**
     * Backing value for getRoot(). It is private and typed as DrawerLayout so the ViewBinding
     * contract returns the drawer directly.
     */
    private final DrawerLayout rootView;
    /**
     * Public alias of the root. bind fills it from the same rootView as the private field, so root
     * and getRoot() give the same DrawerLayout.
     */
    public final DrawerLayout root;
    public final MaterialDrawerSliderView slider;
    /**
     * A nested binding rather than a view. Its own fields reach the views inside the included
     * summary layout, whose top is the view with id summary_include.
     */
    public final AccountSummaryBinding summaryInclude;
    public final Toolbar toolbar;
    public final TextView toolbarTitle;
    public final AppCompatTextView tvAddScript1;
    public final AppCompatTextView tvAddScript2;
    public final TextView tvPrivateNews;
    public final TextView tvPubNews;
    public final TextView tvScript1Name;
    public final TextView tvScript1Price;
    public final TextView tvScript2Name;
    public final TextView tvScript2Price;

    /**
     * Stores each argument unchanged and checks nothing, because bind has already rejected nulls.
     * Many parameters share a type, so the argument order in bind must match this list exactly; a
     * swap would still compile.
     */
    private ActivityMainBinding(DrawerLayout rootView, BottomNavigationView bottomNav, FrameLayout bottomNavFrame, BottomNavigationView bottomNavQuotes, Button btnAddScript1, Button btnAddScript2, ConstraintLayout clAddScript1, ConstraintLayout clAddScript2, FrameLayout container, Group groupAddScript1, Group groupAddScript1Value, Group groupAddScript2, Group groupAddScript2Value, ImageView ivSummaryIcon, CoordinatorLayout layoutMain, LinearLayout llNews, LinearLayout llStickyScript, LinearLayout llSummary, View newsDivider, ProgressBar progressBar, DrawerLayout root, MaterialDrawerSliderView slider, AccountSummaryBinding summaryInclude, Toolbar toolbar, TextView toolbarTitle, AppCompatTextView tvAddScript1, AppCompatTextView tvAddScript2, TextView tvPrivateNews, TextView tvPubNews, TextView tvScript1Name, TextView tvScript1Price, TextView tvScript2Name, TextView tvScript2Price) {
        this.rootView = rootView;
        this.bottomNav = bottomNav;
        this.bottomNavFrame = bottomNavFrame;
        this.bottomNavQuotes = bottomNavQuotes;
        this.btnAddScript1 = btnAddScript1;
        this.btnAddScript2 = btnAddScript2;
        this.clAddScript1 = clAddScript1;
        this.clAddScript2 = clAddScript2;
        this.container = container;
        this.groupAddScript1 = groupAddScript1;
        this.groupAddScript1Value = groupAddScript1Value;
        this.groupAddScript2 = groupAddScript2;
        this.groupAddScript2Value = groupAddScript2Value;
        this.ivSummaryIcon = ivSummaryIcon;
        this.layoutMain = layoutMain;
        this.llNews = llNews;
        this.llStickyScript = llStickyScript;
        this.llSummary = llSummary;
        this.newsDivider = newsDivider;
        this.progressBar = progressBar;
        this.root = root;
        this.slider = slider;
        this.summaryInclude = summaryInclude;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
        this.tvAddScript1 = tvAddScript1;
        this.tvAddScript2 = tvAddScript2;
        this.tvPrivateNews = tvPrivateNews;
        this.tvPubNews = tvPubNews;
        this.tvScript1Name = tvScript1Name;
        this.tvScript1Price = tvScript1Price;
        this.tvScript2Name = tvScript2Name;
        this.tvScript2Price = tvScript2Price;
    }

    /**
     * Overrides ViewBinding with a covariant DrawerLayout return type, so callers can use drawer
     * methods without a cast.
     */
    @Override
    public DrawerLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates a detached tree. With a null parent, the layout root gets no layout params from a
     * container, and the view is not added anywhere.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null; otherwise parent.addView throws
     * NullPointerException after inflation.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // False is passed even when attaching, so the inflater returns the layout root itself
        // rather than the parent. A non-null parent still supplies the root's layout params, and
        // the addView below does the attaching.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after any attach, so a missing view is reported even though the tree has
        // already been added to parent.
        return bind(root);
    }

    /**
     * Accepts any view tree built from activity_main, including one inflated elsewhere. rootView
     * must be a DrawerLayout, or the cast partway through throws ClassCastException.
     */
    public static ActivityMainBinding bind(View rootView) {
        // id is reassigned before each lookup and read only after the nest falls through. At that
        // point it names the first view not found, so the lookup order decides which view is
        // reported when several are absent.
        int id = R.id.bottom_nav;
        // findChildViewById is generic in its return type, so the assigned variable's type chooses
        // the cast. A view with this id but a different class throws ClassCastException here
        // instead of producing null.
        BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
        // Each check guards every later lookup. A null here skips the rest of the nest and goes
        // straight to the error path at the end of the method.
        if (bottomNav != null) {
            id = R.id.bottom_nav_frame;
            FrameLayout bottomNavFrame = ViewBindings.findChildViewById(rootView, id);
            if (bottomNavFrame != null) {
                id = R.id.bottom_nav_quotes;
                BottomNavigationView bottomNavQuotes = ViewBindings.findChildViewById(rootView, id);
                if (bottomNavQuotes != null) {
                    id = R.id.btnAddScript1;
                    Button btnAddScript1 = ViewBindings.findChildViewById(rootView, id);
                    if (btnAddScript1 != null) {
                        id = R.id.btnAddScript2;
                        Button btnAddScript2 = ViewBindings.findChildViewById(rootView, id);
                        if (btnAddScript2 != null) {
                            id = R.id.clAddScript1;
                            ConstraintLayout clAddScript1 = ViewBindings.findChildViewById(rootView, id);
                            if (clAddScript1 != null) {
                                id = R.id.clAddScript2;
                                ConstraintLayout clAddScript2 = ViewBindings.findChildViewById(rootView, id);
                                if (clAddScript2 != null) {
                                    id = R.id.container;
                                    FrameLayout container = ViewBindings.findChildViewById(rootView, id);
                                    if (container != null) {
                                        id = R.id.groupAddScript1;
                                        Group groupAddScript1 = ViewBindings.findChildViewById(rootView, id);
                                        if (groupAddScript1 != null) {
                                            id = R.id.groupAddScript1Value;
                                            Group groupAddScript1Value = ViewBindings.findChildViewById(rootView, id);
                                            if (groupAddScript1Value != null) {
                                                id = R.id.groupAddScript2;
                                                Group groupAddScript2 = ViewBindings.findChildViewById(rootView, id);
                                                if (groupAddScript2 != null) {
                                                    id = R.id.groupAddScript2Value;
                                                    Group groupAddScript2Value = ViewBindings.findChildViewById(rootView, id);
                                                    if (groupAddScript2Value != null) {
                                                        id = R.id.iv_summary_icon;
                                                        ImageView ivSummaryIcon = ViewBindings.findChildViewById(rootView, id);
                                                        if (ivSummaryIcon != null) {
                                                            id = R.id.layout_main;
                                                            CoordinatorLayout layoutMain = ViewBindings.findChildViewById(rootView, id);
                                                            if (layoutMain != null) {
                                                                id = R.id.ll_news;
                                                                LinearLayout llNews = ViewBindings.findChildViewById(rootView, id);
                                                                if (llNews != null) {
                                                                    id = R.id.llStickyScript;
                                                                    LinearLayout llStickyScript = ViewBindings.findChildViewById(rootView, id);
                                                                    if (llStickyScript != null) {
                                                                        id = R.id.ll_summary;
                                                                        LinearLayout llSummary = ViewBindings.findChildViewById(rootView, id);
                                                                        if (llSummary != null) {
                                                                            id = R.id.news_divider;
                                                                            View newsDivider = ViewBindings.findChildViewById(rootView, id);
                                                                            if (newsDivider != null) {
                                                                                id = R.id.progressBar;
                                                                                ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
                                                                                if (progressBar != null) {
                                                                                    // The root is taken from rootView by cast, not by id
                                                                                    // lookup, and it sits between lookups. It runs only
                                                                                    // after every earlier view is found, so with both a
                                                                                    // wrong root type and a missing earlier view, the
                                                                                    // NullPointerException for the view is thrown.
                                                                                    DrawerLayout root = (DrawerLayout) rootView;
                                                                                    id = R.id.slider;
                                                                                    MaterialDrawerSliderView slider = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (slider != null) {
                                                                                        id = R.id.summary_include;
                                                                                        // The constant is passed directly instead of id, but
                                                                                        // id was set to the same value one line above. A
                                                                                        // missing include is therefore still reported under
                                                                                        // summary_include.
                                                                                        View summaryIncludeView = ViewBindings.findChildViewById(rootView, R.id.summary_include);
                                                                                        if (summaryIncludeView != null) {
                                                                                            // The include is bound inside this bind, so any
                                                                                            // exception from AccountSummaryBinding.bind reaches
                                                                                            // this method's caller before the remaining lookups
                                                                                            // run.
                                                                                            AccountSummaryBinding summaryInclude = AccountSummaryBinding.bind(summaryIncludeView);
                                                                                            id = R.id.toolbar;
                                                                                            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (toolbar != null) {
                                                                                                id = R.id.toolbar_title;
                                                                                                TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (toolbarTitle != null) {
                                                                                                    id = R.id.tvAddScript1;
                                                                                                    AppCompatTextView tvAddScript1 = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (tvAddScript1 != null) {
                                                                                                        id = R.id.tvAddScript2;
                                                                                                        AppCompatTextView tvAddScript2 = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (tvAddScript2 != null) {
                                                                                                            id = R.id.tv_privateNews;
                                                                                                            TextView tvPrivateNews = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (tvPrivateNews != null) {
                                                                                                                id = R.id.tv_pubNews;
                                                                                                                TextView tvPubNews = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (tvPubNews != null) {
                                                                                                                    id = R.id.tvScript1Name;
                                                                                                                    TextView tvScript1Name = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (tvScript1Name != null) {
                                                                                                                        id = R.id.tvScript1Price;
                                                                                                                        TextView tvScript1Price = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (tvScript1Price != null) {
                                                                                                                            id = R.id.tvScript2Name;
                                                                                                                            TextView tvScript2Name = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (tvScript2Name != null) {
                                                                                                                                id = R.id.tvScript2Price;
                                                                                                                                TextView tvScript2Price = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                // Reaching this point means every lookup returned
                                                                                                                                // non-null, so every field of the new object is set.
                                                                                                                                if (tvScript2Price != null) {
                                                                                                                                    // rootView is cast again for the rootView field.
                                                                                                                                    // This reaches the same object already stored in
                                                                                                                                    // root for root.
                                                                                                                                    return new ActivityMainBinding((DrawerLayout) rootView, bottomNav, bottomNavFrame, bottomNavQuotes, btnAddScript1, btnAddScript2, clAddScript1, clAddScript2, container, groupAddScript1, groupAddScript1Value, groupAddScript2, groupAddScript2Value, ivSummaryIcon, layoutMain, llNews, llStickyScript, llSummary, newsDivider, progressBar, root, slider, summaryInclude, toolbar, toolbarTitle, tvAddScript1, tvAddScript2, tvPrivateNews, tvPubNews, tvScript1Name, tvScript1Price, tvScript2Name, tvScript2Price);
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Turns the numeric id into its full resource name. For example, a missing toolbar gives a
        // name ending in :id/toolbar, so the message is readable without looking up the number.
        String missingId = rootView.getResources().getResourceName(id);
        // Absence is reported by this exception, never by a null return, so callers never receive
        // a partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
