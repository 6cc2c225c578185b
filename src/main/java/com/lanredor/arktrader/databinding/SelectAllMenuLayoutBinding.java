package com.lanredor.arktrader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.arktrader.R;

/**
 * Typed references to the views of the select_all_menu_layout layout, whose root is a
 * LinearLayout of four buttons. All fields are set once in bind.
 */
public final class SelectAllMenuLayoutBinding implements ViewBinding {
    public final Button btnCancel;
    public final Button btnProfitable;
    public final Button btnSelectAll;
    public final Button btnUnprofitable;
    private final LinearLayout rootView;

    private SelectAllMenuLayoutBinding(LinearLayout rootView, Button btnCancel, Button btnProfitable, Button btnSelectAll, Button btnUnprofitable) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnProfitable = btnProfitable;
        this.btnSelectAll = btnSelectAll;
        this.btnUnprofitable = btnUnprofitable;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static SelectAllMenuLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent with a null parent throws from addView. The returned root is always the
     * inflated layout root, never parent.
     */
    public static SelectAllMenuLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.select_all_menu_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in field order and id tracks the current one, so a failure reports the first
     * missing view.
     */
    public static SelectAllMenuLayoutBinding bind(View rootView) {
        int id = R.id.btnCancel;
        Button btnCancel = ViewBindings.findChildViewById(rootView, id);
        if (btnCancel != null) {
            id = R.id.btnProfitable;
            Button btnProfitable = ViewBindings.findChildViewById(rootView, id);
            if (btnProfitable != null) {
                id = R.id.btnSelectAll;
                Button btnSelectAll = ViewBindings.findChildViewById(rootView, id);
                if (btnSelectAll != null) {
                    id = R.id.btnUnprofitable;
                    Button btnUnprofitable = ViewBindings.findChildViewById(rootView, id);
                    if (btnUnprofitable != null) {
                        return new SelectAllMenuLayoutBinding((LinearLayout) rootView, btnCancel, btnProfitable, btnSelectAll, btnUnprofitable);
                    }
                }
            }
        }
        // Only reached when a lookup returned null; id holds that view's resource id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
