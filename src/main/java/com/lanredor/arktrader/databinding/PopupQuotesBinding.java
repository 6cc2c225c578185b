/*
 * Binds the popup_quotes layout to typed fields: its LinearLayout root and twenty-three children
 * found by id. inflate creates the view tree, optionally adds it to a parent, then calls bind.
 * bind searches for each child in a fixed order and stops at the first one not found, throwing
 * with that view's resource name. Only when every child is present does it cast the root and call
 * the private constructor. Callers then read views through the final public fields and get the
 * tree from getRoot.
 */
package com.lanredor.arktrader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.arktrader.R;

/**
 * Typed references to the views of the popup_quotes layout (the quote action sheet), whose
 * root is the vertical LinearLayout clLayout. rootView and clLayout are the same object.
 */
public final class PopupQuotesBinding implements ViewBinding {
    /**
     * Returned by getRoot. It is never searched for by id, since it is the layout root passed into
     * bind.
     */
    private final LinearLayout rootView;
    public final LinearLayout clLayout;
    /**
     * The three dividers are typed as plain View, so their lookups can fail only by returning
     * null, never by a class mismatch.
     */
    public final View dividerEsouk;
    public final View dividerExtra;
    public final View dividerTrade;
    /**
     * Seven ImageViews. Each is assigned from the generic lookup, so a view with a matching id but
     * a non-ImageView class throws ClassCastException in bind.
     */
    public final ImageView imgAlert;
    public final ImageView imgChart;
    public final ImageView imgDetails;
    public final ImageView imgEsouk;
    public final ImageView imgExtra;
    public final ImageView imgFavor;
    public final ImageView imgTrade;
    /**
     * Seven LinearLayouts found among the root's descendants. They are separate from clLayout,
     * which is the root itself and is obtained by a cast, not a lookup.
     */
    public final LinearLayout llAlert;
    public final LinearLayout llChart;
    public final LinearLayout llDetails;
    public final LinearLayout llEsouk;
    public final LinearLayout llExtra;
    public final LinearLayout llTrade;
    public final LinearLayout llWatchlist;
    /**
     * The six TextViews are looked up last in bind. A missing TextView is therefore reported only
     * when every divider, image and row before it is present.
     */
    public final TextView tvDescription;
    public final TextView tvDetails;
    public final TextView tvExtra;
    public final TextView tvTitle;
    public final TextView tvTrade;
    public final TextView tvWatchList;

    /**
     * Private; only bind calls it, after all twenty-three lookups have returned non-null. The
     * positional argument list at the call site must follow this order, because a swapped pair of
     * same-typed parameters would compile and bind the wrong view.
     */
    private PopupQuotesBinding(LinearLayout rootView,
            LinearLayout clLayout,
            View dividerEsouk,
            View dividerExtra,
            View dividerTrade,
            ImageView imgAlert,
            ImageView imgChart,
            ImageView imgDetails,
            ImageView imgEsouk,
            ImageView imgExtra,
            ImageView imgFavor,
            ImageView imgTrade,
            LinearLayout llAlert,
            LinearLayout llChart,
            LinearLayout llDetails,
            LinearLayout llEsouk,
            LinearLayout llExtra,
            LinearLayout llTrade,
            LinearLayout llWatchlist,
            TextView tvDescription,
            TextView tvDetails,
            TextView tvExtra,
            TextView tvTitle,
            TextView tvTrade,
            TextView tvWatchList) {
        this.rootView = rootView;
        this.clLayout = clLayout;
        this.dividerEsouk = dividerEsouk;
        this.dividerExtra = dividerExtra;
        this.dividerTrade = dividerTrade;
        this.imgAlert = imgAlert;
        this.imgChart = imgChart;
        this.imgDetails = imgDetails;
        this.imgEsouk = imgEsouk;
        this.imgExtra = imgExtra;
        this.imgFavor = imgFavor;
        this.imgTrade = imgTrade;
        this.llAlert = llAlert;
        this.llChart = llChart;
        this.llDetails = llDetails;
        this.llEsouk = llEsouk;
        this.llExtra = llExtra;
        this.llTrade = llTrade;
        this.llWatchlist = llWatchlist;
        this.tvDescription = tvDescription;
        this.tvDetails = tvDetails;
        this.tvExtra = tvExtra;
        this.tvTitle = tvTitle;
        this.tvTrade = tvTrade;
        this.tvWatchList = tvWatchList;
    }

    /**
     * Declared to return LinearLayout, narrower than the View that ViewBinding requires, so
     * callers can use LinearLayout methods without a cast.
     */
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * With no parent, the root's layout_ attributes from the XML are not turned into LayoutParams,
     * so the caller must set LayoutParams when adding the root somewhere.
     */
    public static PopupQuotesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null. Whatever the flag, the returned
     * binding's root is the inflated layout root, not parent.
     */
    public static PopupQuotesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent is passed only so the inflater can build the root's LayoutParams from it.
        // Attaching is always left to the explicit addView below.
        View root = inflater.inflate(R.layout.popup_quotes, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so if a child is missing, the exception leaves the new root
        // already attached to parent.
        return bind(root);
    }

    /**
     * Looks up every required child of rootView in a fixed order and throws a
     * NullPointerException naming the first one that is missing; no binding is half-built.
     */
    public static PopupQuotesBinding bind(View rootView) {
        // id is set before each lookup, so after a failed lookup it names the missing view.
        int id = R.id.dividerEsouk;
        // Unlike the ConstraintLayout popup bindings, no root cast happens before this first
        // lookup. A root of the wrong type is only detected after all children are found, and
        // never if one is missing.
        View dividerEsouk = ViewBindings.findChildViewById(rootView, id);
        // Each null check guards the next lookup. When one fails, control falls through all the
        // closing braces to the throw at the end, with id still naming the view that was not
        // found.
        if (dividerEsouk != null) {
            id = R.id.dividerExtra;
            View dividerExtra = ViewBindings.findChildViewById(rootView, id);
            if (dividerExtra != null) {
                id = R.id.dividerTrade;
                View dividerTrade = ViewBindings.findChildViewById(rootView, id);
                if (dividerTrade != null) {
                    id = R.id.imgAlert;
                    ImageView imgAlert = ViewBindings.findChildViewById(rootView, id);
                    if (imgAlert != null) {
                        id = R.id.imgChart;
                        ImageView imgChart = ViewBindings.findChildViewById(rootView, id);
                        if (imgChart != null) {
                            id = R.id.imgDetails;
                            ImageView imgDetails = ViewBindings.findChildViewById(rootView, id);
                            if (imgDetails != null) {
                                id = R.id.imgEsouk;
                                ImageView imgEsouk = ViewBindings.findChildViewById(rootView, id);
                                if (imgEsouk != null) {
                                    id = R.id.imgExtra;
                                    ImageView imgExtra = ViewBindings.findChildViewById(rootView, id);
                                    if (imgExtra != null) {
                                        id = R.id.imgFavor;
                                        ImageView imgFavor = ViewBindings.findChildViewById(rootView, id);
                                        if (imgFavor != null) {
                                            id = R.id.imgTrade;
                                            // Past this point every divider and image has been
                                            // found. A failure from here on can only name one of
                                            // the rows or texts.
                                            ImageView imgTrade = ViewBindings.findChildViewById(rootView, id);
                                            if (imgTrade != null) {
                                                id = R.id.llAlert;
                                                LinearLayout llAlert = ViewBindings.findChildViewById(rootView, id);
                                                if (llAlert != null) {
                                                    id = R.id.llChart;
                                                    LinearLayout llChart = ViewBindings.findChildViewById(rootView, id);
                                                    if (llChart != null) {
                                                        id = R.id.llDetails;
                                                        LinearLayout llDetails = ViewBindings.findChildViewById(rootView, id);
                                                        if (llDetails != null) {
                                                            id = R.id.llEsouk;
                                                            LinearLayout llEsouk = ViewBindings.findChildViewById(rootView, id);
                                                            if (llEsouk != null) {
                                                                id = R.id.llExtra;
                                                                LinearLayout llExtra = ViewBindings.findChildViewById(rootView, id);
                                                                if (llExtra != null) {
                                                                    id = R.id.llTrade;
                                                                    LinearLayout llTrade = ViewBindings.findChildViewById(rootView, id);
                                                                    if (llTrade != null) {
                                                                        id = R.id.llWatchlist;
                                                                        LinearLayout llWatchlist = ViewBindings.findChildViewById(rootView, id);
                                                                        // If llWatchlist is missing, all seven LinearLayouts
                                                                        // before it have been found, and id equals
                                                                        // R.id.llWatchlist when the nesting unwinds.
                                                                        if (llWatchlist != null) {
                                                                            id = R.id.tvDescription;
                                                                            TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
                                                                            if (tvDescription != null) {
                                                                                id = R.id.tvDetails;
                                                                                TextView tvDetails = ViewBindings.findChildViewById(rootView, id);
                                                                                if (tvDetails != null) {
                                                                                    id = R.id.tvExtra;
                                                                                    TextView tvExtra = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (tvExtra != null) {
                                                                                        id = R.id.tvTitle;
                                                                                        TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (tvTitle != null) {
                                                                                            id = R.id.tvTrade;
                                                                                            TextView tvTrade = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (tvTrade != null) {
                                                                                                id = R.id.tvWatchList;
                                                                                                TextView tvWatchList = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (tvWatchList != null) {
                                                                                                    // This cast sits inside the innermost branch, so it
                                                                                                    // runs only when all twenty-three children exist. A
                                                                                                    // root that is not a LinearLayout then throws
                                                                                                    // ClassCastException here.
                                                                                                    LinearLayout clLayout = (LinearLayout) rootView;
                                                                                                    // rootView is cast again rather than reusing
                                                                                                    // clLayout. Both casts yield the same object, and
                                                                                                    // the second cannot fail once the first has passed.
                                                                                                    return new PopupQuotesBinding((LinearLayout) rootView, clLayout, dividerEsouk, dividerExtra, dividerTrade, imgAlert, imgChart, imgDetails, imgEsouk, imgExtra, imgFavor, imgTrade, llAlert, llChart, llDetails, llEsouk, llExtra, llTrade, llWatchlist, tvDescription, tvDetails, tvExtra, tvTitle, tvTrade, tvWatchList);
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
        }
        // Reached only by leaving the nested ifs at the first null. Example: if only tvWatchList
        // is missing, all twenty-two earlier lookups succeed and id was last set to
        // R.id.tvWatchList, so getResourceName gives a name ending in id/tvWatchList.
        String missingId = rootView.getResources().getResourceName(id);
        // The message carries only the view's resource name; the layout is identified by which
        // binding class threw the exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
