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
 * Typed references to every view in the activity_main layout whose root is a DrawerLayout. Each
 * field is filled once by bind and never reassigned, so these references are only valid for the
 * view tree they were bound from.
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
     * rootView and root always hold the same DrawerLayout object, because bind passes one cast of
     * its argument for both. getRoot returns rootView.
     */
    private final DrawerLayout rootView;
    public final DrawerLayout root;
    public final MaterialDrawerSliderView slider;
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
     * Parameters are assigned by position. Seven TextView parameters and several same-typed pairs
     * are in a row, so reordering either this list or the call in bind still compiles but binds
     * fields to the wrong views.
     */
    private ActivityMainBinding(DrawerLayout drawerLayout, BottomNavigationView bottomNavigationView, FrameLayout frameLayout, BottomNavigationView bottomNavigationView2, Button button, Button button2, ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, FrameLayout frameLayout2, Group group, Group group2, Group group3, Group group4, ImageView imageView, CoordinatorLayout coordinatorLayout, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, View view, ProgressBar progressBar, DrawerLayout drawerLayout2, MaterialDrawerSliderView materialDrawerSliderView, AccountSummaryBinding accountSummaryBinding, Toolbar toolbar, TextView textView, AppCompatTextView appCompatTextView, AppCompatTextView appCompatTextView2, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, TextView textView7) {
        this.rootView = drawerLayout;
        this.bottomNav = bottomNavigationView;
        this.bottomNavFrame = frameLayout;
        this.bottomNavQuotes = bottomNavigationView2;
        this.btnAddScript1 = button;
        this.btnAddScript2 = button2;
        this.clAddScript1 = constraintLayout;
        this.clAddScript2 = constraintLayout2;
        this.container = frameLayout2;
        this.groupAddScript1 = group;
        this.groupAddScript1Value = group2;
        this.groupAddScript2 = group3;
        this.groupAddScript2Value = group4;
        this.ivSummaryIcon = imageView;
        this.layoutMain = coordinatorLayout;
        this.llNews = linearLayout;
        this.llStickyScript = linearLayout2;
        this.llSummary = linearLayout3;
        this.newsDivider = view;
        this.progressBar = progressBar;
        this.root = drawerLayout2;
        this.slider = materialDrawerSliderView;
        this.summaryInclude = accountSummaryBinding;
        this.toolbar = toolbar;
        this.toolbarTitle = textView;
        this.tvAddScript1 = appCompatTextView;
        this.tvAddScript2 = appCompatTextView2;
        this.tvPrivateNews = textView2;
        this.tvPubNews = textView3;
        this.tvScript1Name = textView4;
        this.tvScript1Price = textView5;
        this.tvScript2Name = textView6;
        this.tvScript2Price = textView7;
    }

    @Override // androidx.viewbinding.ViewBinding
    public DrawerLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates without a parent, so the layout root gets no layout params from a container and is
     * not attached anywhere.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null or addView throws a
     * NullPointerException. Whatever the flag, the returned binding's root is the inflated layout
     * root, not parent.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater is always called with attachToRoot false, so it returns the layout root
        // rather than parent. parent is still passed so its LayoutParams type can be used for the
        // root's attributes. Attaching is done separately below.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every required child of rootView in a fixed order and stops at the first one that
     * is null. id is set before each lookup, so at the end it names the view that was missing.
     * Nothing is half-built: either every field is found or no binding is created.
     */
    public static ActivityMainBinding bind(View rootView) {
        // id must be updated before each lookup. If it lagged behind, the exception below would
        // name the previous view, which was found, instead of the missing one.
        int id = R.id.bottom_nav;
        BottomNavigationView bottomNavigationView = (BottomNavigationView) ViewBindings.findChildViewById(rootView, R.id.bottom_nav);
        if (bottomNavigationView != null) {
            id = R.id.bottom_nav_frame;
            FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.bottom_nav_frame);
            if (frameLayout != null) {
                id = R.id.bottom_nav_quotes;
                BottomNavigationView bottomNavigationView2 = (BottomNavigationView) ViewBindings.findChildViewById(rootView, R.id.bottom_nav_quotes);
                if (bottomNavigationView2 != null) {
                    id = R.id.btnAddScript1;
                    Button button = (Button) ViewBindings.findChildViewById(rootView, R.id.btnAddScript1);
                    if (button != null) {
                        id = R.id.btnAddScript2;
                        Button button2 = (Button) ViewBindings.findChildViewById(rootView, R.id.btnAddScript2);
                        if (button2 != null) {
                            id = R.id.clAddScript1;
                            ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.clAddScript1);
                            if (constraintLayout != null) {
                                id = R.id.clAddScript2;
                                ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.clAddScript2);
                                if (constraintLayout2 != null) {
                                    id = R.id.container;
                                    FrameLayout frameLayout2 = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.container);
                                    if (frameLayout2 != null) {
                                        id = R.id.groupAddScript1;
                                        Group group = (Group) ViewBindings.findChildViewById(rootView, R.id.groupAddScript1);
                                        if (group != null) {
                                            id = R.id.groupAddScript1Value;
                                            Group group2 = (Group) ViewBindings.findChildViewById(rootView, R.id.groupAddScript1Value);
                                            if (group2 != null) {
                                                id = R.id.groupAddScript2;
                                                Group group3 = (Group) ViewBindings.findChildViewById(rootView, R.id.groupAddScript2);
                                                if (group3 != null) {
                                                    id = R.id.groupAddScript2Value;
                                                    Group group4 = (Group) ViewBindings.findChildViewById(rootView, R.id.groupAddScript2Value);
                                                    if (group4 != null) {
                                                        id = R.id.iv_summary_icon;
                                                        ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv_summary_icon);
                                                        if (imageView != null) {
                                                            id = R.id.layout_main;
                                                            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) ViewBindings.findChildViewById(rootView, R.id.layout_main);
                                                            if (coordinatorLayout != null) {
                                                                id = R.id.ll_news;
                                                                LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.ll_news);
                                                                if (linearLayout != null) {
                                                                    id = R.id.llStickyScript;
                                                                    LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llStickyScript);
                                                                    if (linearLayout2 != null) {
                                                                        id = R.id.ll_summary;
                                                                        LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.ll_summary);
                                                                        if (linearLayout3 != null) {
                                                                            id = R.id.news_divider;
                                                                            View findChildViewById = ViewBindings.findChildViewById(rootView, R.id.news_divider);
                                                                            if (findChildViewById != null) {
                                                                                id = R.id.progressBar;
                                                                                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.progressBar);
                                                                                if (progressBar != null) {
                                                                                    // The root field comes from casting rootView itself,
                                                                                    // not from a lookup. A rootView that is not a
                                                                                    // DrawerLayout throws ClassCastException here,
                                                                                    // before the remaining lookups, instead of the
                                                                                    // missing-view exception.
                                                                                    DrawerLayout drawerLayout = (DrawerLayout) rootView;
                                                                                    id = R.id.slider;
                                                                                    MaterialDrawerSliderView materialDrawerSliderView = (MaterialDrawerSliderView) ViewBindings.findChildViewById(rootView, R.id.slider);
                                                                                    if (materialDrawerSliderView != null) {
                                                                                        id = R.id.summary_include;
                                                                                        // summary_include is an included layout. Its root
                                                                                        // view is found here as a plain View and then bound
                                                                                        // as an AccountSummaryBinding. Setting id to
                                                                                        // summary_include only covers the case where the
                                                                                        // include itself is absent.
                                                                                        View findChildViewById2 = ViewBindings.findChildViewById(rootView, R.id.summary_include);
                                                                                        if (findChildViewById2 != null) {
                                                                                            AccountSummaryBinding bind = AccountSummaryBinding.bind(findChildViewById2);
                                                                                            id = R.id.toolbar;
                                                                                            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, R.id.toolbar);
                                                                                            if (toolbar != null) {
                                                                                                id = R.id.toolbar_title;
                                                                                                TextView textView = (TextView) ViewBindings.findChildViewById(rootView, R.id.toolbar_title);
                                                                                                if (textView != null) {
                                                                                                    id = R.id.tvAddScript1;
                                                                                                    AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.tvAddScript1);
                                                                                                    if (appCompatTextView != null) {
                                                                                                        id = R.id.tvAddScript2;
                                                                                                        AppCompatTextView appCompatTextView2 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.tvAddScript2);
                                                                                                        if (appCompatTextView2 != null) {
                                                                                                            id = R.id.tv_privateNews;
                                                                                                            TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_privateNews);
                                                                                                            if (textView2 != null) {
                                                                                                                id = R.id.tv_pubNews;
                                                                                                                TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_pubNews);
                                                                                                                if (textView3 != null) {
                                                                                                                    id = R.id.tvScript1Name;
                                                                                                                    TextView textView4 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvScript1Name);
                                                                                                                    if (textView4 != null) {
                                                                                                                        id = R.id.tvScript1Price;
                                                                                                                        TextView textView5 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvScript1Price);
                                                                                                                        if (textView5 != null) {
                                                                                                                            id = R.id.tvScript2Name;
                                                                                                                            TextView textView6 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvScript2Name);
                                                                                                                            if (textView6 != null) {
                                                                                                                                id = R.id.tvScript2Price;
                                                                                                                                TextView textView7 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvScript2Price);
                                                                                                                                if (textView7 != null) {
                                                                                                                                    // rootView is cast again for the rootView field.
                                                                                                                                    // This reaches the same object already stored in
                                                                                                                                    // drawerLayout for root.
                                                                                                                                    return new ActivityMainBinding((DrawerLayout) rootView, bottomNavigationView, frameLayout, bottomNavigationView2, button, button2, constraintLayout, constraintLayout2, frameLayout2, group, group2, group3, group4, imageView, coordinatorLayout, linearLayout, linearLayout2, linearLayout3, findChildViewById, progressBar, drawerLayout, materialDrawerSliderView, bind, toolbar, textView, appCompatTextView, appCompatTextView2, textView2, textView3, textView4, textView5, textView6, textView7);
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
        // Reached only when some lookup returned null; id then holds that view's resource id.
        // getResourceName turns it into the package:type/entry form, and throws
        // Resources.NotFoundException if rootView's resources do not know the id.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is raised on purpose rather than returning null, so callers never
        // receive a binding with missing views.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
