/*
 * Binds the group_item layout. bind requires img_folder, tvCount and tv_name under a
 * ConstraintLayout root, and it exposes that root twice, through getRoot() and through parentLl.
 */
package com.lanredor.arktrader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.arktrader.R;

public final class GroupItemBinding implements ViewBinding {
    public final ImageView imgFolder;
    public final ConstraintLayout parentLl;
    private final ConstraintLayout rootView;
    public final TextView tvCount;
    public final TextView tvName;

    private GroupItemBinding(ConstraintLayout rootView, ImageView imgFolder, ConstraintLayout parentLl, TextView tvCount, TextView tvName) {
        this.rootView = rootView;
        this.imgFolder = imgFolder;
        this.parentLl = parentLl;
        this.tvCount = tvCount;
        this.tvName = tvName;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static GroupItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static GroupItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.group_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static GroupItemBinding bind(View rootView) {
        int id = R.id.img_folder;
        ImageView imgFolder = ViewBindings.findChildViewById(rootView, id);
        if (imgFolder != null) {
            // parentLl is the root itself, taken by cast rather than by lookup, so it can never be
            // missing. A root of another type throws ClassCastException before tvCount is looked
            // up.
            ConstraintLayout parentLl = (ConstraintLayout) rootView;
            id = R.id.tvCount;
            TextView tvCount = ViewBindings.findChildViewById(rootView, id);
            if (tvCount != null) {
                id = R.id.tv_name;
                TextView tvName = ViewBindings.findChildViewById(rootView, id);
                if (tvName != null) {
                    // The same object is passed as both rootView and parentLl, so both fields
                    // refer to one ConstraintLayout.
                    return new GroupItemBinding(parentLl, imgFolder, parentLl, tvCount, tvName);
                }
            }
        }
        // id holds the last id tried, so the message names whichever of the three views was
        // absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
