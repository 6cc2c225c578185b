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

    private DialogSetup2faBinding(LinearLayout linearLayout, Button button, Button button2, EditText editText, ImageView imageView, TextView textView) {
        this.rootView = linearLayout;
        this.btnCopy = button;
        this.btnVerify = button2;
        this.etCode = editText;
        this.imgQrCode = imageView;
        this.tvSecurityCode = textView;
    }

    @Override // androidx.viewbinding.ViewBinding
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
        Button button = (Button) ViewBindings.findChildViewById(rootView, R.id.btnCopy);
        if (button != null) {
            id = R.id.btnVerify;
            Button button2 = (Button) ViewBindings.findChildViewById(rootView, R.id.btnVerify);
            if (button2 != null) {
                id = R.id.etCode;
                EditText editText = (EditText) ViewBindings.findChildViewById(rootView, R.id.etCode);
                if (editText != null) {
                    id = R.id.imgQrCode;
                    ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.imgQrCode);
                    if (imageView != null) {
                        id = R.id.tvSecurityCode;
                        TextView textView = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvSecurityCode);
                        if (textView != null) {
                            return new DialogSetup2faBinding((LinearLayout) rootView, button, button2, editText, imageView, textView);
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
