package com.lanredor.arktrader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.arktrader.R;

/**
 * Typed references to the views of the deals_fragment layout, whose root is a LinearLayout: the
 * search box above the deals list. All fields are set once in bind.
 */
public final class DealsFragmentBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final RecyclerView rvDeals;
    public final SearchView searchDeals;

    private DealsFragmentBinding(LinearLayout rootView, RecyclerView rvDeals, SearchView searchDeals) {
        this.rootView = rootView;
        this.rvDeals = rvDeals;
        this.searchDeals = searchDeals;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static DealsFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent with a null parent throws from addView. The returned root is always the
     * inflated layout root, never parent.
     */
    public static DealsFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.deals_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in field order and id tracks the current one, so a failure reports the first
     * missing view.
     */
    public static DealsFragmentBinding bind(View rootView) {
        int id = R.id.rvDeals;
        RecyclerView rvDeals = ViewBindings.findChildViewById(rootView, id);
        if (rvDeals != null) {
            id = R.id.searchDeals;
            SearchView searchDeals = ViewBindings.findChildViewById(rootView, id);
            if (searchDeals != null) {
                return new DealsFragmentBinding((LinearLayout) rootView, rvDeals, searchDeals);
            }
        }
        // Only reached when a lookup returned null; id holds that view's resource id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
