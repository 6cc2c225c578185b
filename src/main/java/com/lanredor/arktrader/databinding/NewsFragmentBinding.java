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

    private NewsFragmentBinding(LinearLayout linearLayout, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, View findChildViewById, View findChildViewById2, View findChildViewById3, View findChildViewById4) {
        this.rootView = linearLayout;
        this.tvDailyFx = textView;
        this.tvForexLive = textView2;
        this.tvFxStreet = textView3;
        this.tvFxWeek = textView4;
        this.tvTrading = textView5;
        this.vDivider1 = findChildViewById;
        this.vDivider2 = findChildViewById2;
        this.vDivider3 = findChildViewById3;
        this.vDivider4 = findChildViewById4;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static NewsFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent with a null parent throws from addView. The returned root is always the
     * inflated layout root, never parent.
     */
    public static NewsFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.news_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in field order and id tracks the current one, so a failure reports the first
     * missing view.
     */
    public static NewsFragmentBinding bind(View rootView) {
        int id = R.id.tvDailyFx;
        TextView textView = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvDailyFx);
        if (textView != null) {
            id = R.id.tvForexLive;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvForexLive);
            if (textView2 != null) {
                id = R.id.tvFxStreet;
                TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvFxStreet);
                if (textView3 != null) {
                    id = R.id.tvFxWeek;
                    TextView textView4 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvFxWeek);
                    if (textView4 != null) {
                        id = R.id.tvTrading;
                        TextView textView5 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvTrading);
                        if (textView5 != null) {
                            id = R.id.vDivider1;
                            View findChildViewById = ViewBindings.findChildViewById(rootView, R.id.vDivider1);
                            if (findChildViewById != null) {
                                id = R.id.vDivider2;
                                View findChildViewById2 = ViewBindings.findChildViewById(rootView, R.id.vDivider2);
                                if (findChildViewById2 != null) {
                                    id = R.id.vDivider3;
                                    View findChildViewById3 = ViewBindings.findChildViewById(rootView, R.id.vDivider3);
                                    if (findChildViewById3 != null) {
                                        id = R.id.vDivider4;
                                        View findChildViewById4 = ViewBindings.findChildViewById(rootView, R.id.vDivider4);
                                        if (findChildViewById4 != null) {
                                            return new NewsFragmentBinding((LinearLayout) rootView, textView, textView2, textView3, textView4, textView5, findChildViewById, findChildViewById2, findChildViewById3, findChildViewById4);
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
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
