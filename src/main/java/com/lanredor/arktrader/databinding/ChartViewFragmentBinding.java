/*
 * Binds the views of the chart_view_fragment layout to one object. inflate loads the layout, adds
 * it to a parent if asked, and hands its root to bind. bind looks up each required child by id and
 * either builds the binding or throws, naming the id it could not find. The constructor is
 * private, so inflate and bind are the only ways to get an instance.
 */
package com.lanredor.arktrader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.arktrader.R;

/**
 * Typed references to the views of the chart_view_fragment layout, whose root is a LinearLayout:
 * the one-click trading bar above the chart WebView. All fields are set once in bind.
 */
public final class ChartViewFragmentBinding implements ViewBinding {
    public final Button bAmountAdd;
    public final Button bAmountMinus;
    public final Button buyBtn;
    public final EditText etAmount;
    public final LinearLayout oneClickTradingLayout;
    /**
     * Kept private and exposed only through getRoot. It is typed as LinearLayout because bind
     * casts the root it is given.
     */
    private final LinearLayout rootView;
    public final Button sellBtn;
    public final TextView tvAskVal;
    public final TextView tvBidVal;
    public final WebView webViewChart;

    /**
     * Receives only views that bind has already checked for null, so it does no checks of its own.
     */
    private ChartViewFragmentBinding(LinearLayout rootView, Button bAmountAdd, Button bAmountMinus, Button buyBtn, EditText etAmount, LinearLayout oneClickTradingLayout, Button sellBtn, TextView tvAskVal, TextView tvBidVal, WebView webViewChart) {
        this.rootView = rootView;
        this.bAmountAdd = bAmountAdd;
        this.bAmountMinus = bAmountMinus;
        this.buyBtn = buyBtn;
        this.etAmount = etAmount;
        this.oneClickTradingLayout = oneClickTradingLayout;
        this.sellBtn = sellBtn;
        this.tvAskVal = tvAskVal;
        this.tvBidVal = tvBidVal;
        this.webViewChart = webViewChart;
    }

    @Override
    public LinearLayout getRoot() {
        // Returns the same view that was given to bind. This is the view a caller attaches or
        // returns as the screen's content.
        return this.rootView;
    }

    public static ChartViewFragmentBinding inflate(LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container and stays detached, so
        // the caller must add it somewhere.
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent with a null parent throws from addView. The returned root is always the
     * inflated layout root, never parent.
     */
    public static ChartViewFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater build the root's layout params from parent
        // without attaching it. This way inflate returns the layout root rather than parent, which
        // is what bind needs.
        View root = inflater.inflate(R.layout.chart_view_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in field order and id tracks the current one, so a failure reports the first
     * missing view.
     */
    public static ChartViewFragmentBinding bind(View rootView) {
        int id = R.id.bAmountAdd;
        // Searches the descendants of rootView. A view with no child carrying this id yields null,
        // which sends control to the throw.
        Button bAmountAdd = ViewBindings.findChildViewById(rootView, id);
        if (bAmountAdd != null) {
            id = R.id.bAmountMinus;
            Button bAmountMinus = ViewBindings.findChildViewById(rootView, id);
            if (bAmountMinus != null) {
                id = R.id.buyBtn;
                Button buyBtn = ViewBindings.findChildViewById(rootView, id);
                if (buyBtn != null) {
                    id = R.id.etAmount;
                    EditText etAmount = ViewBindings.findChildViewById(rootView, id);
                    if (etAmount != null) {
                        id = R.id.oneClickTradingLayout;
                        LinearLayout oneClickTradingLayout = ViewBindings.findChildViewById(rootView, id);
                        if (oneClickTradingLayout != null) {
                            id = R.id.sellBtn;
                            Button sellBtn = ViewBindings.findChildViewById(rootView, id);
                            if (sellBtn != null) {
                                id = R.id.tvAskVal;
                                TextView tvAskVal = ViewBindings.findChildViewById(rootView, id);
                                if (tvAskVal != null) {
                                    id = R.id.tvBidVal;
                                    TextView tvBidVal = ViewBindings.findChildViewById(rootView, id);
                                    if (tvBidVal != null) {
                                        id = R.id.webViewChart;
                                        WebView webViewChart = ViewBindings.findChildViewById(rootView, id);
                                        if (webViewChart != null) {
                                            // The cast assumes the root is a LinearLayout. Any
                                            // other root type throws ClassCastException here, and
                                            // only after every lookup has succeeded.
                                            return new ChartViewFragmentBinding((LinearLayout) rootView, bAmountAdd, bAmountMinus, buyBtn, etAmount, oneClickTradingLayout, sellBtn, tvAskVal, tvBidVal, webViewChart);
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
        // getResourceName returns the id in package:type/entry form. It throws its own exception
        // if id is not a known resource.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
