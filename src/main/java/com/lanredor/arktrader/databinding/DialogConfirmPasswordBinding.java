package com.lanredor.arktrader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.arktrader.R;

/**
 * Typed references to the views of the dialog_confirm_password layout, whose root is a
 * LinearLayout. All fields are set once in bind.
 */
public final class DialogConfirmPasswordBinding implements ViewBinding {
    public final Button btnVerify;
    public final EditText etPassword;
    private final LinearLayout rootView;

    private DialogConfirmPasswordBinding(LinearLayout rootView, Button btnVerify, EditText etPassword) {
        this.rootView = rootView;
        this.btnVerify = btnVerify;
        this.etPassword = etPassword;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static DialogConfirmPasswordBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent with a null parent throws from addView. The returned root is always the
     * inflated layout root, never parent.
     */
    public static DialogConfirmPasswordBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_confirm_password, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in field order and id tracks the current one, so a failure reports the first
     * missing view.
     */
    public static DialogConfirmPasswordBinding bind(View rootView) {
        int id = R.id.btnVerify;
        Button btnVerify = ViewBindings.findChildViewById(rootView, id);
        if (btnVerify != null) {
            id = R.id.etPassword;
            EditText etPassword = ViewBindings.findChildViewById(rootView, id);
            if (etPassword != null) {
                return new DialogConfirmPasswordBinding((LinearLayout) rootView, btnVerify, etPassword);
            }
        }
        // Only reached when a lookup returned null; id holds that view's resource id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
