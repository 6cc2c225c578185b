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

    private PopupOrdersBinding(ConstraintLayout rootView, ConstraintLayout clLayout, ImageView imgCancel, ImageView imgGoMarket, ImageView imgModify, LinearLayout llCancel, LinearLayout llGoMarket, LinearLayout llModify) {
        this.rootView = rootView;
        this.clLayout = clLayout;
        this.imgCancel = imgCancel;
        this.imgGoMarket = imgGoMarket;
        this.imgModify = imgModify;
        this.llCancel = llCancel;
        this.llGoMarket = llGoMarket;
        this.llModify = llModify;
    }

    @Override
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
        ConstraintLayout clLayout = (ConstraintLayout) rootView;
        int id = R.id.imgCancel;
        ImageView imgCancel = ViewBindings.findChildViewById(rootView, id);
        if (imgCancel != null) {
            id = R.id.imgGoMarket;
            ImageView imgGoMarket = ViewBindings.findChildViewById(rootView, id);
            if (imgGoMarket != null) {
                id = R.id.imgModify;
                ImageView imgModify = ViewBindings.findChildViewById(rootView, id);
                if (imgModify != null) {
                    id = R.id.llCancel;
                    LinearLayout llCancel = ViewBindings.findChildViewById(rootView, id);
                    if (llCancel != null) {
                        id = R.id.llGoMarket;
                        LinearLayout llGoMarket = ViewBindings.findChildViewById(rootView, id);
                        if (llGoMarket != null) {
                            id = R.id.llModify;
                            LinearLayout llModify = ViewBindings.findChildViewById(rootView, id);
                            if (llModify != null) {
                                return new PopupOrdersBinding((ConstraintLayout) rootView, clLayout, imgCancel, imgGoMarket, imgModify, llCancel, llGoMarket, llModify);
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
