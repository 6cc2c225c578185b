/*
 * Holds typed references to the popup_deals_close views, built only through bind. Both inflate
 * overloads inflate the layout unattached, optionally add it to parent, then pass the root to
 * bind. bind either returns a binding whose nine public view fields are all non-null, or throws
 * before any object exists. No field changes after construction, so one binding stays valid for as
 * long as its inflated view is used.
 */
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
    /**
     * Typed as plain View, so any view class carrying this id passes bind; callers get only View
     * methods without a cast.
     */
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

    /**
     * Stores its arguments without null checks; the non-null fields rely on bind testing each
     * lookup before calling.
     */
    private PopupDealsCloseBinding(ConstraintLayout rootView, ConstraintLayout clLayout, View dividerFirst, View dividerSecond, ImageView imgCloseCheckedPosition, ImageView imgDuplicateCheckedPositions, ImageView imgHedgeCheckedPositions, LinearLayout llCloseCheckedPosition, LinearLayout llDuplicateCheckedPositions, LinearLayout llHedgeCheckedPositions) {
        this.rootView = rootView;
        this.clLayout = clLayout;
        this.dividerFirst = dividerFirst;
        this.dividerSecond = dividerSecond;
        this.imgCloseCheckedPosition = imgCloseCheckedPosition;
        this.imgDuplicateCheckedPositions = imgDuplicateCheckedPositions;
        this.imgHedgeCheckedPositions = imgHedgeCheckedPositions;
        this.llCloseCheckedPosition = llCloseCheckedPosition;
        this.llDuplicateCheckedPositions = llDuplicateCheckedPositions;
        this.llHedgeCheckedPositions = llHedgeCheckedPositions;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * With a null parent the root's layout_ attributes have no parent to build LayoutParams from,
     * so they are dropped until a container assigns params.
     */
    public static PopupDealsCloseBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent with a null parent throws from addView. The returned root is always the
     * inflated layout root, never parent.
     */
    public static PopupDealsCloseBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false even when attaching, so inflate returns the layout root rather
        // than parent, while a non-null parent still supplies LayoutParams.
        View root = inflater.inflate(R.layout.popup_deals_close, parent, false);
        if (attachToParent) {
            // The view is added before bind runs, so if bind throws, the view is already in
            // parent.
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
        ConstraintLayout clLayout = (ConstraintLayout) rootView;
        int id = R.id.dividerFirst;
        // findChildViewById returns null when no view below rootView has the id, which sends
        // control straight to the throw with id still set.
        View dividerFirst = ViewBindings.findChildViewById(rootView, id);
        if (dividerFirst != null) {
            id = R.id.dividerSecond;
            View dividerSecond = ViewBindings.findChildViewById(rootView, id);
            if (dividerSecond != null) {
                id = R.id.imgCloseCheckedPosition;
                ImageView imgCloseCheckedPosition = ViewBindings.findChildViewById(rootView, id);
                if (imgCloseCheckedPosition != null) {
                    id = R.id.imgDuplicateCheckedPositions;
                    ImageView imgDuplicateCheckedPositions = ViewBindings.findChildViewById(rootView, id);
                    if (imgDuplicateCheckedPositions != null) {
                        id = R.id.imgHedgeCheckedPositions;
                        ImageView imgHedgeCheckedPositions = ViewBindings.findChildViewById(rootView, id);
                        if (imgHedgeCheckedPositions != null) {
                            id = R.id.llCloseCheckedPosition;
                            LinearLayout llCloseCheckedPosition = ViewBindings.findChildViewById(rootView, id);
                            if (llCloseCheckedPosition != null) {
                                id = R.id.llDuplicateCheckedPositions;
                                LinearLayout llDuplicateCheckedPositions = ViewBindings.findChildViewById(rootView, id);
                                if (llDuplicateCheckedPositions != null) {
                                    id = R.id.llHedgeCheckedPositions;
                                    LinearLayout llHedgeCheckedPositions = ViewBindings.findChildViewById(rootView, id);
                                    if (llHedgeCheckedPositions != null) {
                                        // The same rootView reaches both root parameters, which is
                                        // why getRoot and clLayout return one object.
                                        return new PopupDealsCloseBinding((ConstraintLayout) rootView, clLayout, dividerFirst, dividerSecond, imgCloseCheckedPosition, imgDuplicateCheckedPositions, imgHedgeCheckedPositions, llCloseCheckedPosition, llDuplicateCheckedPositions, llHedgeCheckedPositions);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Here id holds the first lookup that returned null. For example, if only
        // imgHedgeCheckedPositions is absent, id is R.id.imgHedgeCheckedPositions and the name
        // ends in "id/imgHedgeCheckedPositions".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
