/*
 * Holds typed references to the LinearLayout root of the news_fragment layout and its nine child
 * views: five TextViews and four plain Views. The inflate overloads build the view tree and pass
 * it to bind. bind looks up every child by id and either builds the binding or throws, naming the
 * first child it could not find. The references never change after construction.
 */
package com.lanredor.arktrader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.arktrader.R;

/**
 * Typed references to the views of the news_fragment layout, whose root is a LinearLayout of five
 * feed rows with four dividers between them. All fields are set once in bind.
 */
public final class NewsFragmentBinding implements ViewBinding {
    /**
     * Kept private and reached only through getRoot, whose return type is LinearLayout, so callers
     * need no cast.
     */
    private final LinearLayout rootView;
    public final TextView tvDailyFx;
    public final TextView tvForexLive;
    public final TextView tvFxStreet;
    public final TextView tvFxWeek;
    public final TextView tvTrading;
    public final View vDivider1;
    public final View vDivider2;
    public final View vDivider3;
    public final View vDivider4;

    /**
     * Private, so instances come only from bind, which has already checked that every argument is
     * non-null. Several parameters share a type, so swapping two of them in the call would still
     * compile and bind the wrong views.
     */
    private NewsFragmentBinding(LinearLayout rootView, TextView tvDailyFx, TextView tvForexLive, TextView tvFxStreet, TextView tvFxWeek, TextView tvTrading, View vDivider1, View vDivider2, View vDivider3, View vDivider4) {
        this.rootView = rootView;
        this.tvDailyFx = tvDailyFx;
        this.tvForexLive = tvForexLive;
        this.tvFxStreet = tvFxStreet;
        this.tvFxWeek = tvFxWeek;
        this.tvTrading = tvTrading;
        this.vDivider1 = vDivider1;
        this.vDivider2 = vDivider2;
        this.vDivider3 = vDivider3;
        this.vDivider4 = vDivider4;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * With a null parent the inflater has no ViewGroup to build the root's LayoutParams from, so
     * the root's layout_ attributes in the XML are not applied.
     */
    public static NewsFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent with a null parent throws from addView. The returned root is always the
     * inflated layout root, never parent.
     */
    public static NewsFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the inflater build the root's LayoutParams
        // from parent, while the explicit addView below does the attaching.
        View root = inflater.inflate(R.layout.news_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so if a child is missing, the root is already attached to
        // parent when the exception is thrown.
        return bind(root);
    }

    /**
     * Lookups run in field order and id tracks the current one, so a failure reports the first
     * missing view.
     */
    public static NewsFragmentBinding bind(View rootView) {
        int id = R.id.tvDailyFx;
        // findChildViewById is generic, so its result is cast to TextView on assignment. A view
        // with this id but another class throws ClassCastException instead of reaching the null
        // check.
        TextView tvDailyFx = ViewBindings.findChildViewById(rootView, id);
        if (tvDailyFx != null) {
            id = R.id.tvForexLive;
            TextView tvForexLive = ViewBindings.findChildViewById(rootView, id);
            if (tvForexLive != null) {
                id = R.id.tvFxStreet;
                TextView tvFxStreet = ViewBindings.findChildViewById(rootView, id);
                if (tvFxStreet != null) {
                    id = R.id.tvFxWeek;
                    TextView tvFxWeek = ViewBindings.findChildViewById(rootView, id);
                    if (tvFxWeek != null) {
                        id = R.id.tvTrading;
                        TextView tvTrading = ViewBindings.findChildViewById(rootView, id);
                        if (tvTrading != null) {
                            id = R.id.vDivider1;
                            View vDivider1 = ViewBindings.findChildViewById(rootView, id);
                            if (vDivider1 != null) {
                                id = R.id.vDivider2;
                                View vDivider2 = ViewBindings.findChildViewById(rootView, id);
                                if (vDivider2 != null) {
                                    id = R.id.vDivider3;
                                    View vDivider3 = ViewBindings.findChildViewById(rootView, id);
                                    if (vDivider3 != null) {
                                        id = R.id.vDivider4;
                                        View vDivider4 = ViewBindings.findChildViewById(rootView, id);
                                        if (vDivider4 != null) {
                                            // The LinearLayout cast runs only after all nine
                                            // lookups succeed. A root of the wrong type with every
                                            // child present therefore fails here with
                                            // ClassCastException, not with the missing-view error.
                                            return new NewsFragmentBinding((LinearLayout) rootView, tvDailyFx, tvForexLive, tvFxStreet, tvFxWeek, tvTrading, vDivider1, vDivider2, vDivider3, vDivider4);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only reached when a lookup returned null; id holds that view's resource id.
        String missingId = rootView.getResources().getResourceName(id);
        // Example: if tvDailyFx and tvForexLive are found but tvFxStreet is not, id is still
        // R.id.tvFxStreet, so the message ends in id/tvFxStreet and the later views are never
        // searched.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
