/*
 * Gives code typed access to the account summary views without repeated lookups. A binding comes
 * from bind over an existing root, or from either inflate overload, which inflates the layout and
 * then calls bind. bind checks all twenty-nine children before the private constructor runs, so a
 * finished binding holds no null view. The root and fields are final, so a binding keeps the views
 * it was built with for its whole life.
 */
package com.lanredor.arktrader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.arktrader.R;

/**
 * Typed references to the views of the account_summary layout, whose root is a vertical
 * LinearLayout. In activity_main the layout is included as summary_include, which gives the root
 * that id; ActivityMainBinding finds it and passes it to bind. The unnamed first row (balance and
 * free margin) is reached through its text views; layoutSummary1 to layoutSummary5 are the rows
 * that MainActivity shows, hides and animates.
 */
public final class AccountSummaryBinding implements ViewBinding {
    /**
     * Kept private and reached through getRoot; it is the very view handed to bind, cast to
     * LinearLayout.
     */
    private final LinearLayout rootView;
    /**
     * The five row containers come first in bind's lookup order, so a layout missing a row fails
     * before any text view is checked.
     */
    public final LinearLayout layoutSummary1;
    public final LinearLayout layoutSummary2;
    public final LinearLayout layoutSummary3;
    public final LinearLayout layoutSummary4;
    public final LinearLayout layoutSummary5;
    /**
     * The lbl fields and the tv fields are separate views found by separate ids; nothing here
     * pairs a label with a value view.
     */
    public final TextView lblAccount;
    public final TextView lblAssets;
    public final TextView lblBalance;
    public final TextView lblBonus;
    public final TextView lblCredit;
    public final TextView lblEquity;
    public final TextView lblFreeMargin;
    public final TextView lblHoldingMargin;
    public final TextView lblMarginLevel;
    public final TextView lblPl;
    public final TextView lblTotal;
    public final TextView lblUsedMargin;
    /**
     * Public and final, so callers read these directly and none can be reassigned after
     * construction.
     */
    public final TextView tvAccount;
    public final TextView tvAssets;
    public final TextView tvBalance;
    public final TextView tvBonus;
    public final TextView tvCredit;
    public final TextView tvEquity;
    public final TextView tvFreeMargin;
    public final TextView tvHoldingMargin;
    public final TextView tvMarginLevel;
    public final TextView tvPl;
    public final TextView tvTotalValue;
    public final TextView tvUsedMargin;

    /**
     * Private, so bind is the only way to build a binding, and bind calls it only after every
     * lookup has returned a view.
     */
    private AccountSummaryBinding(LinearLayout rootView,
            LinearLayout layoutSummary1,
            LinearLayout layoutSummary2,
            LinearLayout layoutSummary3,
            LinearLayout layoutSummary4,
            LinearLayout layoutSummary5,
            TextView lblAccount,
            TextView lblAssets,
            TextView lblBalance,
            TextView lblBonus,
            TextView lblCredit,
            TextView lblEquity,
            TextView lblFreeMargin,
            TextView lblHoldingMargin,
            TextView lblMarginLevel,
            TextView lblPl,
            TextView lblTotal,
            TextView lblUsedMargin,
            TextView tvAccount,
            TextView tvAssets,
            TextView tvBalance,
            TextView tvBonus,
            TextView tvCredit,
            TextView tvEquity,
            TextView tvFreeMargin,
            TextView tvHoldingMargin,
            TextView tvMarginLevel,
            TextView tvPl,
            TextView tvTotalValue,
            TextView tvUsedMargin) {
        // Plain stores with no checks; the non-null guarantee rests wholly on bind.
        this.rootView = rootView;
        this.layoutSummary1 = layoutSummary1;
        this.layoutSummary2 = layoutSummary2;
        this.layoutSummary3 = layoutSummary3;
        this.layoutSummary4 = layoutSummary4;
        this.layoutSummary5 = layoutSummary5;
        // All twenty-four TextView parameters share one type. Swapping two arguments in bind's
        // call, such as lblPl and tvPl, would still compile but put text in the wrong view, so
        // keep that call's order matching this list.
        this.lblAccount = lblAccount;
        this.lblAssets = lblAssets;
        this.lblBalance = lblBalance;
        this.lblBonus = lblBonus;
        this.lblCredit = lblCredit;
        this.lblEquity = lblEquity;
        this.lblFreeMargin = lblFreeMargin;
        this.lblHoldingMargin = lblHoldingMargin;
        this.lblMarginLevel = lblMarginLevel;
        this.lblPl = lblPl;
        this.lblTotal = lblTotal;
        this.lblUsedMargin = lblUsedMargin;
        this.tvAccount = tvAccount;
        this.tvAssets = tvAssets;
        this.tvBalance = tvBalance;
        this.tvBonus = tvBonus;
        this.tvCredit = tvCredit;
        this.tvEquity = tvEquity;
        this.tvFreeMargin = tvFreeMargin;
        this.tvHoldingMargin = tvHoldingMargin;
        this.tvMarginLevel = tvMarginLevel;
        this.tvPl = tvPl;
        this.tvTotalValue = tvTotalValue;
        // Every final field is set exactly once here. Adding a view means adding a field, a
        // parameter, an assignment here, and a lookup and an argument in bind.
        this.tvUsedMargin = tvUsedMargin;
    }

    /**
     * Returns the layout root given to bind, never the parent passed to inflate.
     */
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * With no parent, the XML root's layout_* attributes have no parent to build layout params
     * from, and the caller must add the returned root to a container itself.
     */
    public static AccountSummaryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null. Whatever the flag, the returned
     * binding's root is the inflated layout root, not parent.
     */
    public static AccountSummaryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false even when attachToParent is true, because LayoutInflater would
        // then return parent instead of the new root; parent still supplies the root's layout
        // params.
        View root = inflater.inflate(R.layout.account_summary, parent, false);
        if (attachToParent) {
            // The view joins parent before bind runs, so if bind throws, the inflated view stays
            // attached to parent.
            parent.addView(root);
        }
        // bind receives the new root, not parent, so the lookups search only the inflated layout.
        return bind(root);
    }

    /**
     * Looks up every required child of rootView in a fixed order and throws a
     * NullPointerException naming the first one that is missing; no binding is half-built.
     */
    public static AccountSummaryBinding bind(View rootView) {
        // id is set before each lookup, so after a failed lookup it names the missing view.
        int id = R.id.layoutSummary1;
        // findChildViewById returns null unless rootView is a ViewGroup, and it searches each
        // child's subtree but never rootView itself. A root that is not a ViewGroup therefore
        // fails here, naming layoutSummary1.
        LinearLayout layoutSummary1 = ViewBindings.findChildViewById(rootView, id);
        // Each success nests one level deeper; a null at any level skips every remaining lookup
        // and falls through to the throw at the end.
        if (layoutSummary1 != null) {
            id = R.id.layoutSummary2;
            // Example: a layout that has layoutSummary1 but lacks layoutSummary2 stops here with
            // id set to R.id.layoutSummary2, so the error names layoutSummary2 even if later views
            // are missing too.
            LinearLayout layoutSummary2 = ViewBindings.findChildViewById(rootView, id);
            if (layoutSummary2 != null) {
                id = R.id.layoutSummary3;
                LinearLayout layoutSummary3 = ViewBindings.findChildViewById(rootView, id);
                if (layoutSummary3 != null) {
                    id = R.id.layoutSummary4;
                    LinearLayout layoutSummary4 = ViewBindings.findChildViewById(rootView, id);
                    if (layoutSummary4 != null) {
                        id = R.id.layoutSummary5;
                        // Every row must be present in the layout even if it is later hidden; one
                        // row left out of the XML fails the whole bind, not just that row.
                        LinearLayout layoutSummary5 = ViewBindings.findChildViewById(rootView, id);
                        if (layoutSummary5 != null) {
                            id = R.id.lblAccount;
                            // Labels are checked before values, alphabetically within each group,
                            // so with both lblPl and tvPl missing, the error names lblPl.
                            TextView lblAccount = ViewBindings.findChildViewById(rootView, id);
                            if (lblAccount != null) {
                                id = R.id.lblAssets;
                                TextView lblAssets = ViewBindings.findChildViewById(rootView, id);
                                if (lblAssets != null) {
                                    id = R.id.lblBalance;
                                    TextView lblBalance = ViewBindings.findChildViewById(rootView, id);
                                    if (lblBalance != null) {
                                        id = R.id.lblBonus;
                                        // A view with this id but another class does not return
                                        // null. The generic result is cast to TextView at this
                                        // assignment and throws ClassCastException instead of the
                                        // missing-view error.
                                        TextView lblBonus = ViewBindings.findChildViewById(rootView, id);
                                        if (lblBonus != null) {
                                            id = R.id.lblCredit;
                                            // The search stops at the first match in child order,
                                            // so if two descendants share an id, the one under the
                                            // earlier child is bound.
                                            TextView lblCredit = ViewBindings.findChildViewById(rootView, id);
                                            if (lblCredit != null) {
                                                id = R.id.lblEquity;
                                                TextView lblEquity = ViewBindings.findChildViewById(rootView, id);
                                                if (lblEquity != null) {
                                                    id = R.id.lblFreeMargin;
                                                    TextView lblFreeMargin = ViewBindings.findChildViewById(rootView, id);
                                                    if (lblFreeMargin != null) {
                                                        id = R.id.lblHoldingMargin;
                                                        TextView lblHoldingMargin = ViewBindings.findChildViewById(rootView, id);
                                                        if (lblHoldingMargin != null) {
                                                            id = R.id.lblMarginLevel;
                                                            TextView lblMarginLevel = ViewBindings.findChildViewById(rootView, id);
                                                            if (lblMarginLevel != null) {
                                                                id = R.id.lblPl;
                                                                TextView lblPl = ViewBindings.findChildViewById(rootView, id);
                                                                if (lblPl != null) {
                                                                    id = R.id.lblTotal;
                                                                    TextView lblTotal = ViewBindings.findChildViewById(rootView, id);
                                                                    if (lblTotal != null) {
                                                                        id = R.id.lblUsedMargin;
                                                                        TextView lblUsedMargin = ViewBindings.findChildViewById(rootView, id);
                                                                        if (lblUsedMargin != null) {
                                                                            id = R.id.tvAccount;
                                                                            // The value views follow from here; a failure from
                                                                            // this point on means every row and label was found.
                                                                            TextView tvAccount = ViewBindings.findChildViewById(rootView, id);
                                                                            if (tvAccount != null) {
                                                                                id = R.id.tvAssets;
                                                                                TextView tvAssets = ViewBindings.findChildViewById(rootView, id);
                                                                                if (tvAssets != null) {
                                                                                    id = R.id.tvBalance;
                                                                                    TextView tvBalance = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (tvBalance != null) {
                                                                                        id = R.id.tvBonus;
                                                                                        TextView tvBonus = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (tvBonus != null) {
                                                                                            id = R.id.tvCredit;
                                                                                            TextView tvCredit = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (tvCredit != null) {
                                                                                                id = R.id.tvEquity;
                                                                                                TextView tvEquity = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (tvEquity != null) {
                                                                                                    id = R.id.tvFreeMargin;
                                                                                                    TextView tvFreeMargin = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (tvFreeMargin != null) {
                                                                                                        id = R.id.tvHoldingMargin;
                                                                                                        TextView tvHoldingMargin = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (tvHoldingMargin != null) {
                                                                                                            id = R.id.tvMarginLevel;
                                                                                                            TextView tvMarginLevel = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (tvMarginLevel != null) {
                                                                                                                id = R.id.tvPl;
                                                                                                                TextView tvPl = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (tvPl != null) {
                                                                                                                    id = R.id.tvTotalValue;
                                                                                                                    TextView tvTotalValue = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (tvTotalValue != null) {
                                                                                                                        id = R.id.tvUsedMargin;
                                                                                                                        // The last required view, checked only after the
                                                                                                                        // other twenty-eight lookups succeeded.
                                                                                                                        TextView tvUsedMargin = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (tvUsedMargin != null) {
                                                                                                                            // The cast comes after every lookup, so a root that
                                                                                                                            // holds every child but is not a LinearLayout fails
                                                                                                                            // with ClassCastException rather than the
                                                                                                                            // missing-view message. The arguments follow the
                                                                                                                            // constructor's order exactly.
                                                                                                                            return new AccountSummaryBinding((LinearLayout) rootView, layoutSummary1, layoutSummary2, layoutSummary3, layoutSummary4, layoutSummary5, lblAccount, lblAssets, lblBalance, lblBonus, lblCredit, lblEquity, lblFreeMargin, lblHoldingMargin, lblMarginLevel, lblPl, lblTotal, lblUsedMargin, tvAccount, tvAssets, tvBalance, tvBonus, tvCredit, tvEquity, tvFreeMargin, tvHoldingMargin, tvMarginLevel, tvPl, tvTotalValue, tvUsedMargin);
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
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null, with id holding that view's id.
        // getResourceName returns package:type/entry, so the message ends with id/ and the view
        // name, for example id/tvPl when tvPl is the first missing view. An id unknown to these
        // resources makes getResourceName throw NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // An unchecked exception, so callers need no throws clause, and bind never returns null.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
