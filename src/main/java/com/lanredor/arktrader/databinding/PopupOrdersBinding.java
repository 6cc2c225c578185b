package com.lanredor.arktrader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.arktrader.R;

/**
 * Typed references to the views of the popup_orders layout (the order menu), whose root is the
 * ConstraintLayout clLayout. All fields are set once in bind.
 */
public final class PopupOrdersBinding implements ViewBinding {
    public final ConstraintLayout clLayout;
    public final ImageView imgCancel;
    public final ImageView imgGoMarket;
    public final ImageView imgModify;
    public final LinearLayout llCancel;
    public final LinearLayout llGoMarket;
    public final LinearLayout llModify;
    /**
     * rootView and clLayout always hold the same ConstraintLayout object, because bind passes one
     * cast of its argument for both. getRoot returns rootView.
     */
    private final ConstraintLayout rootView;

    private PopupOrdersBinding(ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, ImageView imageView, ImageView imageView2, ImageView imageView3, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3) {
        this.rootView = constraintLayout;
        this.clLayout = constraintLayout2;
        this.imgCancel = imageView;
        this.imgGoMarket = imageView2;
        this.imgModify = imageView3;
        this.llCancel = linearLayout;
        this.llGoMarket = linearLayout2;
        this.llModify = linearLayout3;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static PopupOrdersBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent with a null parent throws from addView. The returned root is always the
     * inflated layout root, never parent.
     */
    public static PopupOrdersBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.popup_orders, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in field order and id tracks the current one, so a failure reports the first
     * missing view.
     */
    public static PopupOrdersBinding bind(View rootView) {
        // clLayout is the layout root itself, so it is cast rather than looked up.
        ConstraintLayout constraintLayout2 = (ConstraintLayout) rootView;
        int id = R.id.imgCancel;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.imgCancel);
        if (imageView != null) {
            id = R.id.imgGoMarket;
            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.imgGoMarket);
            if (imageView2 != null) {
                id = R.id.imgModify;
                ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.imgModify);
                if (imageView3 != null) {
                    id = R.id.llCancel;
                    LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llCancel);
                    if (linearLayout != null) {
                        id = R.id.llGoMarket;
                        LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llGoMarket);
                        if (linearLayout2 != null) {
                            id = R.id.llModify;
                            LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llModify);
                            if (linearLayout3 != null) {
                                return new PopupOrdersBinding((ConstraintLayout) rootView, constraintLayout2, imageView, imageView2, imageView3, linearLayout, linearLayout2, linearLayout3);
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
