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
 * Typed references to the views of the popup_deals_close layout (the menu for checked positions),
 * whose root is the ConstraintLayout clLayout. All fields are set once in bind.
 */
public final class PopupDealsCloseBinding implements ViewBinding {
    public final ConstraintLayout clLayout;
    public final View dividerFirst;
    public final View dividerSecond;
    public final ImageView imgCloseCheckedPosition;
    public final ImageView imgDuplicateCheckedPositions;
    public final ImageView imgHedgeCheckedPositions;
    public final LinearLayout llCloseCheckedPosition;
    public final LinearLayout llDuplicateCheckedPositions;
    public final LinearLayout llHedgeCheckedPositions;
    /**
     * rootView and clLayout always hold the same ConstraintLayout object, because bind passes one
     * cast of its argument for both. getRoot returns rootView.
     */
    private final ConstraintLayout rootView;

    private PopupDealsCloseBinding(ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, View findChildViewById, View findChildViewById2, ImageView imageView, ImageView imageView2, ImageView imageView3, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3) {
        this.rootView = constraintLayout;
        this.clLayout = constraintLayout2;
        this.dividerFirst = findChildViewById;
        this.dividerSecond = findChildViewById2;
        this.imgCloseCheckedPosition = imageView;
        this.imgDuplicateCheckedPositions = imageView2;
        this.imgHedgeCheckedPositions = imageView3;
        this.llCloseCheckedPosition = linearLayout;
        this.llDuplicateCheckedPositions = linearLayout2;
        this.llHedgeCheckedPositions = linearLayout3;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static PopupDealsCloseBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent with a null parent throws from addView. The returned root is always the
     * inflated layout root, never parent.
     */
    public static PopupDealsCloseBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.popup_deals_close, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in field order and id tracks the current one, so a failure reports the first
     * missing view.
     */
    public static PopupDealsCloseBinding bind(View rootView) {
        // clLayout is the layout root itself, so it is cast rather than looked up.
        ConstraintLayout constraintLayout2 = (ConstraintLayout) rootView;
        int id = R.id.dividerFirst;
        View findChildViewById = ViewBindings.findChildViewById(rootView, R.id.dividerFirst);
        if (findChildViewById != null) {
            id = R.id.dividerSecond;
            View findChildViewById2 = ViewBindings.findChildViewById(rootView, R.id.dividerSecond);
            if (findChildViewById2 != null) {
                id = R.id.imgCloseCheckedPosition;
                ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.imgCloseCheckedPosition);
                if (imageView != null) {
                    id = R.id.imgDuplicateCheckedPositions;
                    ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.imgDuplicateCheckedPositions);
                    if (imageView2 != null) {
                        id = R.id.imgHedgeCheckedPositions;
                        ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.imgHedgeCheckedPositions);
                        if (imageView3 != null) {
                            id = R.id.llCloseCheckedPosition;
                            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llCloseCheckedPosition);
                            if (linearLayout != null) {
                                id = R.id.llDuplicateCheckedPositions;
                                LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llDuplicateCheckedPositions);
                                if (linearLayout2 != null) {
                                    id = R.id.llHedgeCheckedPositions;
                                    LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llHedgeCheckedPositions);
                                    if (linearLayout3 != null) {
                                        return new PopupDealsCloseBinding((ConstraintLayout) rootView, constraintLayout2, findChildViewById, findChildViewById2, imageView, imageView2, imageView3, linearLayout, linearLayout2, linearLayout3);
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
