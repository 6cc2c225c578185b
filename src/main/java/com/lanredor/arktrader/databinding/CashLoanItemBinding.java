package com.lanredor.arktrader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.arktrader.R;

/**
 * Typed references to the views of one cash_loan_item layout, whose root is a ConstraintLayout.
 * All fields are set once in bind.
 */
public final class CashLoanItemBinding implements ViewBinding {
    public final AppCompatCheckBox cbRequest;
    public final ConstraintLayout layoutMain;
    /**
     * rootView is the cast argument of bind. layoutMain is found by a separate child lookup, so
     * the two are different objects.
     */
    private final ConstraintLayout rootView;
    public final TextView tvAdminComment;
    public final TextView tvDetails;
    public final TextView tvEnable;
    public final TextView tvReqDate;
    public final TextView tvStatus;

    private CashLoanItemBinding(ConstraintLayout constraintLayout, AppCompatCheckBox appCompatCheckBox, ConstraintLayout constraintLayout2, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5) {
        this.rootView = constraintLayout;
        this.cbRequest = appCompatCheckBox;
        this.layoutMain = constraintLayout2;
        this.tvAdminComment = textView;
        this.tvDetails = textView2;
        this.tvEnable = textView3;
        this.tvReqDate = textView4;
        this.tvStatus = textView5;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static CashLoanItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent with a null parent throws from addView. The returned root is always the
     * inflated item, never parent.
     */
    public static CashLoanItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.cash_loan_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in field order and id tracks the current one, so a failure reports the first
     * missing view. The root is cast, not looked up, so a non-ConstraintLayout rootView fails with
     * ClassCastException only after all children are found.
     */
    public static CashLoanItemBinding bind(View rootView) {
        int id = R.id.cb_request;
        AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, R.id.cb_request);
        if (appCompatCheckBox != null) {
            id = R.id.layout_main;
            ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.layout_main);
            if (constraintLayout != null) {
                id = R.id.tv_admin_comment;
                TextView textView = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_admin_comment);
                if (textView != null) {
                    id = R.id.tv_details;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_details);
                    if (textView2 != null) {
                        id = R.id.tv_enable;
                        TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_enable);
                        if (textView3 != null) {
                            id = R.id.tv_reqDate;
                            TextView textView4 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_reqDate);
                            if (textView4 != null) {
                                id = R.id.tv_status;
                                TextView textView5 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_status);
                                if (textView5 != null) {
                                    return new CashLoanItemBinding((ConstraintLayout) rootView, appCompatCheckBox, constraintLayout, textView, textView2, textView3, textView4, textView5);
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
