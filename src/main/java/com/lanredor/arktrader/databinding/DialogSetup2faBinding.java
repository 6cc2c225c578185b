package com.lanredor.arktrader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.arktrader.R;

/**
 * Typed references to the views of the dialog_setup_2fa layout, whose root is a LinearLayout:
 * the QR code, the secret code and the verification code entry. All fields are set once in bind.
 */
public final class DialogSetup2faBinding implements ViewBinding {
    public final Button btnCopy;
    public final Button btnVerify;
    public final EditText etCode;
    public final ImageView imgQrCode;
    private final LinearLayout rootView;
    public final TextView tvSecurityCode;

    private DialogSetup2faBinding(LinearLayout rootView, Button btnCopy, Button btnVerify, EditText etCode, ImageView imgQrCode, TextView tvSecurityCode) {
        this.rootView = rootView;
        this.btnCopy = btnCopy;
        this.btnVerify = btnVerify;
        this.etCode = etCode;
        this.imgQrCode = imgQrCode;
        this.tvSecurityCode = tvSecurityCode;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static DialogSetup2faBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent with a null parent throws from addView. The returned root is always the
     * inflated layout root, never parent.
     */
    public static DialogSetup2faBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_setup_2fa, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in field order and id tracks the current one, so a failure reports the first
     * missing view.
     */
    public static DialogSetup2faBinding bind(View rootView) {
        int id = R.id.btnCopy;
        Button btnCopy = ViewBindings.findChildViewById(rootView, id);
        if (btnCopy != null) {
            id = R.id.btnVerify;
            Button btnVerify = ViewBindings.findChildViewById(rootView, id);
            if (btnVerify != null) {
                id = R.id.etCode;
                EditText etCode = ViewBindings.findChildViewById(rootView, id);
                if (etCode != null) {
                    id = R.id.imgQrCode;
                    ImageView imgQrCode = ViewBindings.findChildViewById(rootView, id);
                    if (imgQrCode != null) {
                        id = R.id.tvSecurityCode;
                        TextView tvSecurityCode = ViewBindings.findChildViewById(rootView, id);
                        if (tvSecurityCode != null) {
                            return new DialogSetup2faBinding((LinearLayout) rootView, btnCopy, btnVerify, etCode, imgQrCode, tvSecurityCode);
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
