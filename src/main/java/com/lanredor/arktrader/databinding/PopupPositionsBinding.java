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
 * Typed references to the views of the popup_positions layout (the position menu), whose root is
 * the ConstraintLayout clLayout. All fields are set once in bind.
 */
public final class PopupPositionsBinding implements ViewBinding {
    public final ConstraintLayout clLayout;
    public final View dividerThird;
    public final ImageView imgClose;
    public final ImageView imgCloseAll;
    public final ImageView imgHedge;
    public final ImageView imgManage;
    public final ImageView imgTransfer;
    public final LinearLayout llClose;
    public final LinearLayout llCloseAll;
    public final LinearLayout llCloseHedge;
    public final LinearLayout llManage;
    public final LinearLayout llTransfer;
    /**
     * rootView and clLayout always hold the same ConstraintLayout object, because bind passes one
     * cast of its argument for both. getRoot returns rootView.
     */
    private final ConstraintLayout rootView;

    private PopupPositionsBinding(ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, View findChildViewById, ImageView imageView, ImageView imageView2, ImageView imageView3, ImageView imageView4, ImageView imageView5, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, LinearLayout linearLayout4, LinearLayout linearLayout5) {
        this.rootView = constraintLayout;
        this.clLayout = constraintLayout2;
        this.dividerThird = findChildViewById;
        this.imgClose = imageView;
        this.imgCloseAll = imageView2;
        this.imgHedge = imageView3;
        this.imgManage = imageView4;
        this.imgTransfer = imageView5;
        this.llClose = linearLayout;
        this.llCloseAll = linearLayout2;
        this.llCloseHedge = linearLayout3;
        this.llManage = linearLayout4;
        this.llTransfer = linearLayout5;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static PopupPositionsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent with a null parent throws from addView. The returned root is always the
     * inflated layout root, never parent.
     */
    public static PopupPositionsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.popup_positions, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in field order and id tracks the current one, so a failure reports the first
     * missing view.
     */
    public static PopupPositionsBinding bind(View rootView) {
        // clLayout is the layout root itself, so it is cast rather than looked up.
        ConstraintLayout constraintLayout2 = (ConstraintLayout) rootView;
        int id = R.id.dividerThird;
        View findChildViewById = ViewBindings.findChildViewById(rootView, R.id.dividerThird);
        if (findChildViewById != null) {
            id = R.id.imgClose;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.imgClose);
            if (imageView != null) {
                id = R.id.imgCloseAll;
                ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.imgCloseAll);
                if (imageView2 != null) {
                    id = R.id.imgHedge;
                    ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.imgHedge);
                    if (imageView3 != null) {
                        id = R.id.imgManage;
                        ImageView imageView4 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.imgManage);
                        if (imageView4 != null) {
                            id = R.id.imgTransfer;
                            ImageView imageView5 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.imgTransfer);
                            if (imageView5 != null) {
                                id = R.id.llClose;
                                LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llClose);
                                if (linearLayout != null) {
                                    id = R.id.llCloseAll;
                                    LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llCloseAll);
                                    if (linearLayout2 != null) {
                                        id = R.id.llCloseHedge;
                                        LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llCloseHedge);
                                        if (linearLayout3 != null) {
                                            id = R.id.llManage;
                                            LinearLayout linearLayout4 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llManage);
                                            if (linearLayout4 != null) {
                                                id = R.id.llTransfer;
                                                LinearLayout linearLayout5 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llTransfer);
                                                if (linearLayout5 != null) {
                                                    return new PopupPositionsBinding((ConstraintLayout) rootView, constraintLayout2, findChildViewById, imageView, imageView2, imageView3, imageView4, imageView5, linearLayout, linearLayout2, linearLayout3, linearLayout4, linearLayout5);
                                                }
                                            }
                                        }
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
