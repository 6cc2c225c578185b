/*
 * Binds the cash_loan_item layout, whose root is a ConstraintLayout. inflate creates the tree, and
 * bind looks up seven required child views in a fixed order. bind returns a binding that holds
 * them all, or throws NullPointerException naming the first view that is missing.
 */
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

public final class CashLoanItemBinding implements ViewBinding {
    public final AppCompatCheckBox cbRequest;
    public final ConstraintLayout layoutMain;
    private final ConstraintLayout rootView;
    public final TextView tvAdminComment;
    public final TextView tvDetails;
    public final TextView tvEnable;
    public final TextView tvReqDate;
    public final TextView tvStatus;

    /**
     * Only bind calls this, and it stores the arguments without checks. The argument order must
     * match the call in bind.
     */
    private CashLoanItemBinding(ConstraintLayout rootView, AppCompatCheckBox cbRequest, ConstraintLayout layoutMain, TextView tvAdminComment, TextView tvDetails, TextView tvEnable, TextView tvReqDate, TextView tvStatus) {
        this.rootView = rootView;
        this.cbRequest = cbRequest;
        this.layoutMain = layoutMain;
        this.tvAdminComment = tvAdminComment;
        this.tvDetails = tvDetails;
        this.tvEnable = tvEnable;
        this.tvReqDate = tvReqDate;
        this.tvStatus = tvStatus;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static CashLoanItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null. Inflation always uses attachToRoot
     * false, so the returned view is the item root, which is what bind expects.
     */
    public static CashLoanItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.cash_loan_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CashLoanItemBinding bind(View rootView) {
        // id tracks the current lookup, so when a check fails, the code at the end reports exactly
        // that view. tv_status is checked last.
        int id = R.id.cb_request;
        AppCompatCheckBox cbRequest = ViewBindings.findChildViewById(rootView, id);
        if (cbRequest != null) {
            id = R.id.layout_main;
            ConstraintLayout layoutMain = ViewBindings.findChildViewById(rootView, id);
            if (layoutMain != null) {
                id = R.id.tv_admin_comment;
                TextView tvAdminComment = ViewBindings.findChildViewById(rootView, id);
                if (tvAdminComment != null) {
                    id = R.id.tv_details;
                    TextView tvDetails = ViewBindings.findChildViewById(rootView, id);
                    if (tvDetails != null) {
                        id = R.id.tv_enable;
                        TextView tvEnable = ViewBindings.findChildViewById(rootView, id);
                        if (tvEnable != null) {
                            id = R.id.tv_reqDate;
                            TextView tvReqDate = ViewBindings.findChildViewById(rootView, id);
                            if (tvReqDate != null) {
                                id = R.id.tv_status;
                                TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
                                if (tvStatus != null) {
                                    // The root is cast only after all seven views are found. A
                                    // root that is not a ConstraintLayout therefore throws
                                    // ClassCastException here, not earlier.
                                    return new CashLoanItemBinding((ConstraintLayout) rootView, cbRequest, layoutMain, tvAdminComment, tvDetails, tvEnable, tvReqDate, tvStatus);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the id in package:id/name form. For example, a missing checkbox
        // yields a name ending in :id/cb_request.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
