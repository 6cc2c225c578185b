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
    private final LinearLayout rootView;
    public final Button sellBtn;
    public final TextView tvAskVal;
    public final TextView tvBidVal;
    public final WebView webViewChart;

    private ChartViewFragmentBinding(LinearLayout linearLayout, Button button, Button button2, Button button3, EditText editText, LinearLayout linearLayout2, Button button4, TextView textView, TextView textView2, WebView webView) {
        this.rootView = linearLayout;
        this.bAmountAdd = button;
        this.bAmountMinus = button2;
        this.buyBtn = button3;
        this.etAmount = editText;
        this.oneClickTradingLayout = linearLayout2;
        this.sellBtn = button4;
        this.tvAskVal = textView;
        this.tvBidVal = textView2;
        this.webViewChart = webView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ChartViewFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent with a null parent throws from addView. The returned root is always the
     * inflated layout root, never parent.
     */
    public static ChartViewFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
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
        Button button = (Button) ViewBindings.findChildViewById(rootView, R.id.bAmountAdd);
        if (button != null) {
            id = R.id.bAmountMinus;
            Button button2 = (Button) ViewBindings.findChildViewById(rootView, R.id.bAmountMinus);
            if (button2 != null) {
                id = R.id.buyBtn;
                Button button3 = (Button) ViewBindings.findChildViewById(rootView, R.id.buyBtn);
                if (button3 != null) {
                    id = R.id.etAmount;
                    EditText editText = (EditText) ViewBindings.findChildViewById(rootView, R.id.etAmount);
                    if (editText != null) {
                        id = R.id.oneClickTradingLayout;
                        LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.oneClickTradingLayout);
                        if (linearLayout2 != null) {
                            id = R.id.sellBtn;
                            Button button4 = (Button) ViewBindings.findChildViewById(rootView, R.id.sellBtn);
                            if (button4 != null) {
                                id = R.id.tvAskVal;
                                TextView textView = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvAskVal);
                                if (textView != null) {
                                    id = R.id.tvBidVal;
                                    TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvBidVal);
                                    if (textView2 != null) {
                                        id = R.id.webViewChart;
                                        WebView webView = (WebView) ViewBindings.findChildViewById(rootView, R.id.webViewChart);
                                        if (webView != null) {
                                            return new ChartViewFragmentBinding((LinearLayout) rootView, button, button2, button3, editText, linearLayout2, button4, textView, textView2, webView);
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
