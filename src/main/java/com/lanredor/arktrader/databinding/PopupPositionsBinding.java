/*
 * Gives typed access to the ConstraintLayout root and eleven child views of the popup_positions
 * layout. inflate creates the tree, optionally attaches it to a parent, and passes it to bind.
 * bind first casts the root, then resolves each child by id in a nested chain. It either
 * constructs the binding or throws with the resource name of the first view it could not find.
 * Every reference is final and set once in the private constructor.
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

    /**
     * Thirteen parameters, many of them sharing a type. The argument order in bind must match this
     * list exactly, because swapping two ImageViews or two LinearLayouts still compiles but binds
     * the wrong views.
     */
    private PopupPositionsBinding(ConstraintLayout rootView, ConstraintLayout clLayout, View dividerThird, ImageView imgClose, ImageView imgCloseAll, ImageView imgHedge, ImageView imgManage, ImageView imgTransfer, LinearLayout llClose, LinearLayout llCloseAll, LinearLayout llCloseHedge, LinearLayout llManage, LinearLayout llTransfer) {
        this.rootView = rootView;
        this.clLayout = clLayout;
        this.dividerThird = dividerThird;
        this.imgClose = imgClose;
        this.imgCloseAll = imgCloseAll;
        this.imgHedge = imgHedge;
        this.imgManage = imgManage;
        this.imgTransfer = imgTransfer;
        this.llClose = llClose;
        this.llCloseAll = llCloseAll;
        this.llCloseHedge = llCloseHedge;
        this.llManage = llManage;
        this.llTransfer = llTransfer;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * A null parent means the inflater cannot turn the root's layout_ attributes into
     * LayoutParams. Use the three-argument overload when those attributes matter.
     */
    public static PopupPositionsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent with a null parent throws from addView. The returned root is always the
     * inflated layout root, never parent.
     */
    public static PopupPositionsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets parent supply the root's LayoutParams,
        // while attaching is left to the addView below.
        View root = inflater.inflate(R.layout.popup_positions, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after addView, so a missing child throws while the new root is already inside
        // parent.
        return bind(root);
    }

    /**
     * Lookups run in field order and id tracks the current one, so a failure reports the first
     * missing view.
     */
    public static PopupPositionsBinding bind(View rootView) {
        // clLayout is the layout root itself, so it is cast rather than looked up.
        ConstraintLayout clLayout = (ConstraintLayout) rootView;
        // The root was cast above without any search. A root that is not a ConstraintLayout has
        // therefore already thrown ClassCastException before any id is checked.
        int id = R.id.dividerThird;
        // dividerThird is typed as plain View, so any view carrying this id is accepted.
        View dividerThird = ViewBindings.findChildViewById(rootView, id);
        if (dividerThird != null) {
            id = R.id.imgClose;
            // The generic lookup is cast to ImageView on assignment. A view with this id but
            // another class throws ClassCastException, not the missing-view error.
            ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
            if (imgClose != null) {
                id = R.id.imgCloseAll;
                ImageView imgCloseAll = ViewBindings.findChildViewById(rootView, id);
                if (imgCloseAll != null) {
                    id = R.id.imgHedge;
                    ImageView imgHedge = ViewBindings.findChildViewById(rootView, id);
                    if (imgHedge != null) {
                        id = R.id.imgManage;
                        ImageView imgManage = ViewBindings.findChildViewById(rootView, id);
                        if (imgManage != null) {
                            id = R.id.imgTransfer;
                            ImageView imgTransfer = ViewBindings.findChildViewById(rootView, id);
                            if (imgTransfer != null) {
                                id = R.id.llClose;
                                LinearLayout llClose = ViewBindings.findChildViewById(rootView, id);
                                if (llClose != null) {
                                    id = R.id.llCloseAll;
                                    LinearLayout llCloseAll = ViewBindings.findChildViewById(rootView, id);
                                    if (llCloseAll != null) {
                                        id = R.id.llCloseHedge;
                                        LinearLayout llCloseHedge = ViewBindings.findChildViewById(rootView, id);
                                        if (llCloseHedge != null) {
                                            id = R.id.llManage;
                                            LinearLayout llManage = ViewBindings.findChildViewById(rootView, id);
                                            if (llManage != null) {
                                                id = R.id.llTransfer;
                                                LinearLayout llTransfer = ViewBindings.findChildViewById(rootView, id);
                                                if (llTransfer != null) {
                                                    // This second cast of rootView cannot fail, because
                                                    // the same cast already succeeded at the top of
                                                    // bind.
                                                    return new PopupPositionsBinding((ConstraintLayout) rootView, clLayout, dividerThird, imgClose, imgCloseAll, imgHedge, imgManage, imgTransfer, llClose, llCloseAll, llCloseHedge, llManage, llTransfer);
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
        // Example: if the first seven lookups succeed and llCloseAll is absent, id was last set to
        // R.id.llCloseAll, so the message names llCloseAll. Views after it, such as llManage and
        // llTransfer, are never searched.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
