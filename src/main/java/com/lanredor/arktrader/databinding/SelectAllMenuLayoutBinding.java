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

    private SelectAllMenuLayoutBinding(LinearLayout linearLayout, Button button, Button button2, Button button3, Button button4) {
        this.rootView = linearLayout;
        this.btnCancel = button;
        this.btnProfitable = button2;
        this.btnSelectAll = button3;
        this.btnUnprofitable = button4;
    }

    @Override // androidx.viewbinding.ViewBinding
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
        Button button = (Button) ViewBindings.findChildViewById(rootView, R.id.btnCancel);
        if (button != null) {
            id = R.id.btnProfitable;
            Button button2 = (Button) ViewBindings.findChildViewById(rootView, R.id.btnProfitable);
            if (button2 != null) {
                id = R.id.btnSelectAll;
                Button button3 = (Button) ViewBindings.findChildViewById(rootView, R.id.btnSelectAll);
                if (button3 != null) {
                    id = R.id.btnUnprofitable;
                    Button button4 = (Button) ViewBindings.findChildViewById(rootView, R.id.btnUnprofitable);
                    if (button4 != null) {
                        return new SelectAllMenuLayoutBinding((LinearLayout) rootView, button, button2, button3, button4);
                    }
                }
            }
        }
        // Only reached when a lookup returned null; id holds that view's resource id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
