/*
 * Gives code for the trade screen typed, ready-made references to 77 views of the
 * activity_do_trade layout plus its root, so callers neither search the view tree nor cast. Both
 * inflate methods build the view tree and hand its root to bind, and bind can also be called on a
 * tree built elsewhere. bind looks up each view under the root. Only when all are found and are of
 * the declared classes does the private constructor store them in final fields. A missing view
 * ends in a NullPointerException naming its id, and a view of another class ends in a
 * ClassCastException, so no caller ever holds a binding with a null field.
 */
package com.lanredor.arktrader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.arktrader.R;

/**
 * Typed references to the views of the activity_do_trade layout (the trade screen), whose root is
 * a ScrollView. Each field is filled once by bind and never reassigned, so these references are
 * only valid for the view tree they were bound from.
 */
public final class ActivityDoTradeBinding implements ViewBinding {
    /**
     * AutoCompleteTextView extends EditText, which extends TextView, so this field can be handed
     * to code expecting either parent type. It is the first id bind checks, so when rootView holds
     * none of the expected views the exception names atvSymbol.
     */
    public final AutoCompleteTextView atvSymbol;
    /**
     * First of 22 Button fields, which end at bTPQuestion. bind checks only that the view found
     * under each id can be cast to Button. A RadioButton, which is a Button subclass, would
     * therefore also be accepted under one of these ids.
     */
    public final Button bAddUser;
    /**
     * Fields are declared in the order of their names sorted by character code, which is why
     * bAmountAdd, bAmountMinus and bAmountQuestion sit together. The constructor's parameters and
     * bind's lookups use the same order, except that rootView comes first in both.
     */
    public final Button bAmountAdd;
    public final Button bAmountMinus;
    public final Button bAmountQuestion;
    /**
     * Like every field here, bBuy is final but refers to a live view. Callers cannot point it at
     * another view, but they can change the view's text, listeners, enabled state or visibility
     * through it.
     */
    public final Button bBuy;
    public final Button bClose;
    public final Button bCloseByHedge;
    public final Button bExpiryDate;
    public final Button bModifyMarket;
    public final Button bModifyPending;
    public final Button bPlace;
    public final Button bPriceAdd;
    public final Button bPriceMinus;
    public final Button bPriceQuestion;
    public final Button bSLAdd;
    public final Button bSLMinus;
    public final Button bSLQuestion;
    /**
     * bSell falls between bSLQuestion and bSlTpTypeSelection because uppercase letters sort before
     * lowercase: 'L' (76) precedes 'e' (101), which precedes 'l' (108). Keep this order if Buttons
     * are added, since the constructor takes them by position.
     */
    public final Button bSell;
    public final Button bSlTpTypeSelection;
    public final Button bTPAdd;
    public final Button bTPMinus;
    public final Button bTPQuestion;
    /**
     * First of 7 ConstraintLayout fields. The type comes from the androidx constraintlayout
     * library rather than the platform. The layout must therefore use that class, or a subclass of
     * it, at each of these ids, or the cast in bind throws ClassCastException.
     */
    public final ConstraintLayout clAddAccounts;
    public final ConstraintLayout clAmount;
    public final ConstraintLayout clExpiry;
    public final ConstraintLayout clPrice;
    /**
     * bind reads this view under R.id.clRgSLTPtype, spelled with exactly this mix of case. It
     * sorts after clPrice and before clSl because 'R' (82) precedes 'S' (83).
     */
    public final ConstraintLayout clRgSLTPtype;
    public final ConstraintLayout clSl;
    public final ConstraintLayout clTp;
    /**
     * 6 EditText fields, from etAmount to etTp. Each holds the view, not its text, so code that
     * wants the current input calls getText on the view each time instead of caching a value at
     * bind time.
     */
    public final EditText etAmount;
    public final EditText etAtPrice;
    public final EditText etComment;
    /**
     * The layout id is et_expiry, not etExpiry. If this view is missing, the exception names
     * et_expiry, so look for that spelling in the layout.
     */
    public final EditText etExpiry;
    public final EditText etSl;
    public final EditText etTp;
    /**
     * This is the only LinearLayout field without the ll prefix. 'layoutComment' sorts before
     * 'llAttention' because 'a' precedes 'l', so it opens the LinearLayout group both here and in
     * bind.
     */
    public final LinearLayout layoutComment;
    /**
     * 9 LinearLayout fields in all, layoutComment included. RadioGroup extends LinearLayout, so a
     * RadioGroup placed at one of these ids would also pass the cast in bind.
     */
    public final LinearLayout llAttention;
    public final LinearLayout llBuySell;
    public final LinearLayout llClose;
    public final LinearLayout llCloseByHedge;
    public final LinearLayout llModifyMarket;
    public final LinearLayout llModifyPending;
    public final LinearLayout llPlace;
    public final LinearLayout llSpinner;
    /**
     * First of 8 RadioButton fields. RadioButton extends CompoundButton, which extends Button, so
     * these can also be passed where a Button or TextView is expected. bind requires each one to
     * be a RadioButton or a subclass.
     */
    public final RadioButton rAtLot;
    public final RadioButton rAtPrice;
    public final RadioButton rAtQuanity;
    public final RadioButton rAtValue;
    public final RadioButton rBuyLimit;
    public final RadioButton rBuyStop;
    public final RadioButton rSellLimit;
    public final RadioButton rSellStop;
    /**
     * 4 RadioGroup fields. The binding keeps the RadioButtons above as separate fields and records
     * nothing about which group holds which button. That relation exists only in the view tree,
     * through each button's parent.
     */
    public final RadioGroup rgAmountType;
    public final RadioGroup rgOrderType;
    public final RadioGroup rgSlTpType;
    /**
     * rgTradeType is the last field before rootView in sorted name order, because 'g' (103)
     * precedes 'o' (111). rootView then sits between rgTradeType and spTicketSelect.
     */
    public final RadioGroup rgTradeType;
    /**
     * The layout root has no id, so it has no public field; getRoot returns it.
     */
    private final ScrollView rootView;
    /**
     * Spinner is an AdapterView. Nothing in this class sets its adapter or selection, so the
     * entries it shows come from the layout or from code that uses this reference after binding.
     */
    public final Spinner spTicketSelect;
    /**
     * First of 19 TextView fields, ending at tvTpEstimate. Button, EditText, AutoCompleteTextView
     * and RadioButton are all TextView subclasses, so the cast in bind accepts any of them at
     * these ids.
     */
    public final TextView tvAmount;
    public final TextView tvAmountUnit;
    /**
     * tvAsk and tvAskVal are two separate views with separate ids, and bind requires both. Finding
     * one says nothing about whether the other is present.
     */
    public final TextView tvAsk;
    public final TextView tvAskVal;
    public final TextView tvAvailableMarginValue;
    public final TextView tvBid;
    public final TextView tvBidVal;
    public final TextView tvBuyRequiredMarginLabel;
    public final TextView tvBuyRequiredMarginValue;
    public final TextView tvEstimateAmount;
    /**
     * The layout id is tv_listCounter. The field still sorts by its own name, between
     * tvEstimateAmount and tvMaxAmount, and a missing view is reported as tv_listCounter.
     */
    public final TextView tvListCounter;
    public final TextView tvMaxAmount;
    public final TextView tvMaxSellAmount;
    /**
     * tvSL, tvSellRequiredMarginLabel, tvSellRequiredMarginValue, tvSlEstimate, tvTP and
     * tvTpEstimate follow the same uppercase-first order as the bSL and bSell Buttons. For
     * example, 'P' (80) sorts before 'p' (112), which puts tvTP before tvTpEstimate.
     */
    public final TextView tvSL;
    public final TextView tvSellRequiredMarginLabel;
    public final TextView tvSellRequiredMarginValue;
    public final TextView tvSlEstimate;
    public final TextView tvTP;
    /**
     * This is the last field and also the last id bind looks up. Its absence is found only after
     * all 76 other views were located.
     */
    public final TextView tvTpEstimate;

    /**
     * Parameters are assigned by position. Long runs of same-typed parameters (22 Buttons, 19
     * TextViews) are in a row, so reordering either this list or the call in bind still compiles
     * but binds fields to the wrong views.
     */
    private ActivityDoTradeBinding(ScrollView rootView, AutoCompleteTextView atvSymbol, Button bAddUser, Button bAmountAdd, Button bAmountMinus, Button bAmountQuestion, Button bBuy, Button bClose, Button bCloseByHedge, Button bExpiryDate, Button bModifyMarket, Button bModifyPending, Button bPlace, Button bPriceAdd, Button bPriceMinus, Button bPriceQuestion, Button bSLAdd, Button bSLMinus, Button bSLQuestion, Button bSell, Button bSlTpTypeSelection, Button bTPAdd, Button bTPMinus, Button bTPQuestion, ConstraintLayout clAddAccounts, ConstraintLayout clAmount, ConstraintLayout clExpiry, ConstraintLayout clPrice, ConstraintLayout clRgSLTPtype, ConstraintLayout clSl, ConstraintLayout clTp, EditText etAmount, EditText etAtPrice, EditText etComment, EditText etExpiry, EditText etSl, EditText etTp, LinearLayout layoutComment, LinearLayout llAttention, LinearLayout llBuySell, LinearLayout llClose, LinearLayout llCloseByHedge, LinearLayout llModifyMarket, LinearLayout llModifyPending, LinearLayout llPlace, LinearLayout llSpinner, RadioButton rAtLot, RadioButton rAtPrice, RadioButton rAtQuanity, RadioButton rAtValue, RadioButton rBuyLimit, RadioButton rBuyStop, RadioButton rSellLimit, RadioButton rSellStop, RadioGroup rgAmountType, RadioGroup rgOrderType, RadioGroup rgSlTpType, RadioGroup rgTradeType, Spinner spTicketSelect, TextView tvAmount, TextView tvAmountUnit, TextView tvAsk, TextView tvAskVal, TextView tvAvailableMarginValue, TextView tvBid, TextView tvBidVal, TextView tvBuyRequiredMarginLabel, TextView tvBuyRequiredMarginValue, TextView tvEstimateAmount, TextView tvListCounter, TextView tvMaxAmount, TextView tvMaxSellAmount, TextView tvSL, TextView tvSellRequiredMarginLabel, TextView tvSellRequiredMarginValue, TextView tvSlEstimate, TextView tvTP, TextView tvTpEstimate) {
        // Each line needs this. because the parameters shadow the fields of the same names. Since
        // every field is final, Java requires each to be assigned exactly once in this body, so a
        // field added without an assignment here does not compile.
        this.rootView = rootView;
        this.atvSymbol = atvSymbol;
        this.bAddUser = bAddUser;
        this.bAmountAdd = bAmountAdd;
        this.bAmountMinus = bAmountMinus;
        this.bAmountQuestion = bAmountQuestion;
        this.bBuy = bBuy;
        this.bClose = bClose;
        this.bCloseByHedge = bCloseByHedge;
        this.bExpiryDate = bExpiryDate;
        this.bModifyMarket = bModifyMarket;
        this.bModifyPending = bModifyPending;
        this.bPlace = bPlace;
        this.bPriceAdd = bPriceAdd;
        this.bPriceMinus = bPriceMinus;
        this.bPriceQuestion = bPriceQuestion;
        this.bSLAdd = bSLAdd;
        this.bSLMinus = bSLMinus;
        this.bSLQuestion = bSLQuestion;
        this.bSell = bSell;
        this.bSlTpTypeSelection = bSlTpTypeSelection;
        this.bTPAdd = bTPAdd;
        this.bTPMinus = bTPMinus;
        this.bTPQuestion = bTPQuestion;
        this.clAddAccounts = clAddAccounts;
        this.clAmount = clAmount;
        this.clExpiry = clExpiry;
        this.clPrice = clPrice;
        this.clRgSLTPtype = clRgSLTPtype;
        this.clSl = clSl;
        this.clTp = clTp;
        this.etAmount = etAmount;
        this.etAtPrice = etAtPrice;
        this.etComment = etComment;
        this.etExpiry = etExpiry;
        this.etSl = etSl;
        this.etTp = etTp;
        this.layoutComment = layoutComment;
        this.llAttention = llAttention;
        this.llBuySell = llBuySell;
        this.llClose = llClose;
        this.llCloseByHedge = llCloseByHedge;
        this.llModifyMarket = llModifyMarket;
        this.llModifyPending = llModifyPending;
        this.llPlace = llPlace;
        this.llSpinner = llSpinner;
        this.rAtLot = rAtLot;
        this.rAtPrice = rAtPrice;
        this.rAtQuanity = rAtQuanity;
        this.rAtValue = rAtValue;
        this.rBuyLimit = rBuyLimit;
        this.rBuyStop = rBuyStop;
        this.rSellLimit = rSellLimit;
        this.rSellStop = rSellStop;
        this.rgAmountType = rgAmountType;
        this.rgOrderType = rgOrderType;
        this.rgSlTpType = rgSlTpType;
        this.rgTradeType = rgTradeType;
        // rootView was assigned first above, so spTicketSelect follows rgTradeType directly here.
        // In the field list, rootView sits between them.
        this.spTicketSelect = spTicketSelect;
        this.tvAmount = tvAmount;
        this.tvAmountUnit = tvAmountUnit;
        this.tvAsk = tvAsk;
        this.tvAskVal = tvAskVal;
        this.tvAvailableMarginValue = tvAvailableMarginValue;
        this.tvBid = tvBid;
        this.tvBidVal = tvBidVal;
        this.tvBuyRequiredMarginLabel = tvBuyRequiredMarginLabel;
        this.tvBuyRequiredMarginValue = tvBuyRequiredMarginValue;
        this.tvEstimateAmount = tvEstimateAmount;
        this.tvListCounter = tvListCounter;
        this.tvMaxAmount = tvMaxAmount;
        this.tvMaxSellAmount = tvMaxSellAmount;
        this.tvSL = tvSL;
        this.tvSellRequiredMarginLabel = tvSellRequiredMarginLabel;
        this.tvSellRequiredMarginValue = tvSellRequiredMarginValue;
        this.tvSlEstimate = tvSlEstimate;
        this.tvTP = tvTP;
        this.tvTpEstimate = tvTpEstimate;
    }

    /**
     * This narrows the return type of ViewBinding.getRoot from View to ScrollView, which Java
     * allows for overrides. Callers of this class get ScrollView methods without a cast, while
     * code holding a ViewBinding still sees a View.
     */
    @Override
    public ScrollView getRoot() {
        // Returns the very object bind received and cast, so it is the root that was inflated or
        // passed in. Any change made through it shows up in the view tree the other fields point
        // into.
        return this.rootView;
    }

    /**
     * Inflates without a parent, so the layout root gets no layout params from a container and is
     * not attached anywhere.
     */
    public static ActivityDoTradeBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToParent false, the addView branch never runs, so the null
        // parent cannot cause an exception there. The inflater also has no container from which to
        // build layout params for the root, so the root's layout_ attributes are not applied until
        // a parent later assigns params.
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null or addView throws a
     * NullPointerException. Whatever the flag, the returned binding's root is the inflated layout
     * root, not parent.
     */
    public static ActivityDoTradeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater is always called with attachToRoot false, so it returns the layout root
        // rather than parent. parent is still passed so its LayoutParams type can be used for the
        // root's attributes. Attaching is done separately below.
        View root = inflater.inflate(R.layout.activity_do_trade, parent, false);
        // Attaching happens before bind. If bind then throws because a required view is missing,
        // root has already been added to parent when the exception reaches the caller.
        if (attachToParent) {
            // addView without an index appends root after parent's existing children. If parent is
            // itself a ScrollView that already has a child, the call throws IllegalStateException,
            // because a ScrollView accepts only one direct child.
            parent.addView(root);
        }
        // bind receives the inflated root, not parent. Lookups therefore search only the newly
        // inflated views, and with attachToParent true they cannot match views that parent already
        // held.
        return bind(root);
    }

    /**
     * Looks up every required child of rootView in a fixed order and stops at the first one that
     * is null. id is set before each lookup, so at the end it names the view that was missing.
     * Nothing is half-built: either every field is found or no binding is created.
     */
    public static ActivityDoTradeBinding bind(View rootView) {
        // id must be updated before each lookup. If it lagged behind, the exception below would
        // name the previous view, which was found, instead of the missing one.
        int id = R.id.atvSymbol;
        // findChildViewById returns null when rootView is not a ViewGroup. Otherwise it calls
        // findViewById on each direct child in turn and returns the first match, so the root
        // itself is never matched by id. The generic result is cast to AutoCompleteTextView when
        // it is assigned here.
        AutoCompleteTextView atvSymbol = ViewBindings.findChildViewById(rootView, id);
        // A rootView that is not a ViewGroup, such as a lone TextView, fails this first check. The
        // exception then names atvSymbol, even though every other view is absent as well.
        if (atvSymbol != null) {
            // id is reassigned only on the success path, so at each moment it holds the id whose
            // view is about to be sought. That is the value used for the message when the
            // following check fails.
            id = R.id.bAddUser;
            // If two views share the id bAddUser, the one under the earliest direct child of
            // rootView is bound, and within that child the first that findViewById reaches. No
            // error reports the duplicate.
            Button bAddUser = ViewBindings.findChildViewById(rootView, id);
            if (bAddUser != null) {
                // Views already found are held only in local variables. If a later check fails,
                // for example for bAmountMinus, the bAmountAdd reference found here is dropped
                // along with everything else when the exception is thrown.
                id = R.id.bAmountAdd;
                // The cast to Button happens at this assignment. A view with this id that is not a
                // Button therefore throws ClassCastException right here, before the null check
                // below and before the NullPointerException path.
                Button bAmountAdd = ViewBindings.findChildViewById(rootView, id);
                if (bAmountAdd != null) {
                    id = R.id.bAmountMinus;
                    Button bAmountMinus = ViewBindings.findChildViewById(rootView, id);
                    if (bAmountMinus != null) {
                        id = R.id.bAmountQuestion;
                        // Views with visibility GONE or INVISIBLE stay in the tree and are still
                        // found. Only a view absent from the tree makes a check fail, for instance
                        // one in a ViewStub's layout that has not yet been inflated.
                        Button bAmountQuestion = ViewBindings.findChildViewById(rootView, id);
                        if (bAmountQuestion != null) {
                            id = R.id.bBuy;
                            // Worked case: if both bBuy and tvAskVal were missing, the check below
                            // fails first. The message then ends in :id/bBuy, and tvAskVal is
                            // never looked up at all.
                            Button bBuy = ViewBindings.findChildViewById(rootView, id);
                            if (bBuy != null) {
                                id = R.id.bClose;
                                // Each lookup starts again from rootView rather than from the
                                // previous match. A view can sit anywhere under the root, at any
                                // depth, without changing this code; the price is one tree search
                                // per id, 77 in all.
                                Button bClose = ViewBindings.findChildViewById(rootView, id);
                                if (bClose != null) {
                                    id = R.id.bCloseByHedge;
                                    Button bCloseByHedge = ViewBindings.findChildViewById(rootView, id);
                                    if (bCloseByHedge != null) {
                                        id = R.id.bExpiryDate;
                                        // bExpiryDate and etExpiry are separate lookups with
                                        // separate ids. One being present says nothing about the
                                        // other, and each is reported by its own id if missing.
                                        Button bExpiryDate = ViewBindings.findChildViewById(rootView, id);
                                        if (bExpiryDate != null) {
                                            id = R.id.bModifyMarket;
                                            // Each successful check opens one more nested block,
                                            // and the constructor call sits inside all 77 of them.
                                            // A null at any depth skips every inner block and
                                            // falls out to the exception after the outermost if.
                                            Button bModifyMarket = ViewBindings.findChildViewById(rootView, id);
                                            if (bModifyMarket != null) {
                                                id = R.id.bModifyPending;
                                                Button bModifyPending = ViewBindings.findChildViewById(rootView, id);
                                                if (bModifyPending != null) {
                                                    id = R.id.bPlace;
                                                    // findViewById searches all descendants of each
                                                    // direct child, so a view with this id inside any
                                                    // nested ViewGroup already in the tree is found as
                                                    // well.
                                                    Button bPlace = ViewBindings.findChildViewById(rootView, id);
                                                    if (bPlace != null) {
                                                        id = R.id.bPriceAdd;
                                                        // The three bPrice lookups, like the bAmount, bSL
                                                        // and bTP groups, are independent checks. A layout
                                                        // with all but one of a group still fails as a
                                                        // whole, since a single null anywhere ends bind.
                                                        Button bPriceAdd = ViewBindings.findChildViewById(rootView, id);
                                                        if (bPriceAdd != null) {
                                                            id = R.id.bPriceMinus;
                                                            Button bPriceMinus = ViewBindings.findChildViewById(rootView, id);
                                                            if (bPriceMinus != null) {
                                                                id = R.id.bPriceQuestion;
                                                                Button bPriceQuestion = ViewBindings.findChildViewById(rootView, id);
                                                                if (bPriceQuestion != null) {
                                                                    id = R.id.bSLAdd;
                                                                    Button bSLAdd = ViewBindings.findChildViewById(rootView, id);
                                                                    if (bSLAdd != null) {
                                                                        id = R.id.bSLMinus;
                                                                        // Only a null result sends bind down the exception
                                                                        // path. A view of the right class is accepted
                                                                        // whatever its state, whether enabled or disabled,
                                                                        // shown or hidden, empty or filled.
                                                                        Button bSLMinus = ViewBindings.findChildViewById(rootView, id);
                                                                        if (bSLMinus != null) {
                                                                            id = R.id.bSLQuestion;
                                                                            Button bSLQuestion = ViewBindings.findChildViewById(rootView, id);
                                                                            if (bSLQuestion != null) {
                                                                                id = R.id.bSell;
                                                                                Button bSell = ViewBindings.findChildViewById(rootView, id);
                                                                                if (bSell != null) {
                                                                                    id = R.id.bSlTpTypeSelection;
                                                                                    Button bSlTpTypeSelection = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (bSlTpTypeSelection != null) {
                                                                                        id = R.id.bTPAdd;
                                                                                        Button bTPAdd = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (bTPAdd != null) {
                                                                                            id = R.id.bTPMinus;
                                                                                            Button bTPMinus = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (bTPMinus != null) {
                                                                                                id = R.id.bTPQuestion;
                                                                                                Button bTPQuestion = ViewBindings.findChildViewById(rootView, id);
                                                                                                // This is the last of the 22 Button checks. The
                                                                                                // lookups then move through ConstraintLayout,
                                                                                                // EditText, LinearLayout, RadioButton, RadioGroup,
                                                                                                // Spinner and TextView, following the sorted field
                                                                                                // names with the prefixes cl, et, l, r, rg, sp and
                                                                                                // tv.
                                                                                                if (bTPQuestion != null) {
                                                                                                    id = R.id.clAddAccounts;
                                                                                                    // A ConstraintLayout is a ViewGroup, but this lookup
                                                                                                    // checks only the container itself. Views inside it
                                                                                                    // are found by their own lookups, which search from
                                                                                                    // rootView and pass through it.
                                                                                                    ConstraintLayout clAddAccounts = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (clAddAccounts != null) {
                                                                                                        id = R.id.clAmount;
                                                                                                        // Containers, and any views they may hold, are each
                                                                                                        // looked up from rootView. No lookup here searches
                                                                                                        // inside a previously found view, so moving a view
                                                                                                        // from one container to another does not change
                                                                                                        // whether bind succeeds.
                                                                                                        ConstraintLayout clAmount = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (clAmount != null) {
                                                                                                            id = R.id.clExpiry;
                                                                                                            ConstraintLayout clExpiry = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (clExpiry != null) {
                                                                                                                id = R.id.clPrice;
                                                                                                                ConstraintLayout clPrice = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (clPrice != null) {
                                                                                                                    id = R.id.clRgSLTPtype;
                                                                                                                    ConstraintLayout clRgSLTPtype = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (clRgSLTPtype != null) {
                                                                                                                        id = R.id.clSl;
                                                                                                                        ConstraintLayout clSl = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (clSl != null) {
                                                                                                                            id = R.id.clTp;
                                                                                                                            ConstraintLayout clTp = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (clTp != null) {
                                                                                                                                id = R.id.etAmount;
                                                                                                                                // 'et' sorts after 'cl', so the EditText checks
                                                                                                                                // begin once every ConstraintLayout has been found.
                                                                                                                                // An AutoCompleteTextView with this id would pass
                                                                                                                                // the EditText cast, but a plain TextView would
                                                                                                                                // throw ClassCastException.
                                                                                                                                EditText etAmount = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (etAmount != null) {
                                                                                                                                    id = R.id.etAtPrice;
                                                                                                                                    EditText etAtPrice = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                    if (etAtPrice != null) {
                                                                                                                                        id = R.id.etComment;
                                                                                                                                        EditText etComment = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                        if (etComment != null) {
                                                                                                                                            // The lookup below passes R.id.et_expiry directly
                                                                                                                                            // instead of id, but both hold the same value. The
                                                                                                                                            // message therefore still names the view that was
                                                                                                                                            // sought.
                                                                                                                                            id = R.id.et_expiry;
                                                                                                                                            // The layout id is et_expiry; the field name is its camel-case form.
                                                                                                                                            EditText etExpiry = ViewBindings.findChildViewById(rootView, R.id.et_expiry);
                                                                                                                                            if (etExpiry != null) {
                                                                                                                                                id = R.id.etSl;
                                                                                                                                                EditText etSl = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                if (etSl != null) {
                                                                                                                                                    id = R.id.etTp;
                                                                                                                                                    EditText etTp = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (etTp != null) {
                                                                                                                                                        id = R.id.layoutComment;
                                                                                                                                                        // layoutComment is checked before llAttention,
                                                                                                                                                        // following field name order. A LinearLayout
                                                                                                                                                        // subclass such as RadioGroup at this id would also
                                                                                                                                                        // pass the cast.
                                                                                                                                                        LinearLayout layoutComment = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                        if (layoutComment != null) {
                                                                                                                                                            id = R.id.llAttention;
                                                                                                                                                            LinearLayout llAttention = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                            if (llAttention != null) {
                                                                                                                                                                id = R.id.llBuySell;
                                                                                                                                                                LinearLayout llBuySell = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                if (llBuySell != null) {
                                                                                                                                                                    id = R.id.llClose;
                                                                                                                                                                    LinearLayout llClose = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                    if (llClose != null) {
                                                                                                                                                                        id = R.id.llCloseByHedge;
                                                                                                                                                                        LinearLayout llCloseByHedge = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                        if (llCloseByHedge != null) {
                                                                                                                                                                            id = R.id.llModifyMarket;
                                                                                                                                                                            LinearLayout llModifyMarket = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                            if (llModifyMarket != null) {
                                                                                                                                                                                id = R.id.llModifyPending;
                                                                                                                                                                                LinearLayout llModifyPending = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                if (llModifyPending != null) {
                                                                                                                                                                                    id = R.id.llPlace;
                                                                                                                                                                                    LinearLayout llPlace = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                    if (llPlace != null) {
                                                                                                                                                                                        id = R.id.llSpinner;
                                                                                                                                                                                        LinearLayout llSpinner = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                        if (llSpinner != null) {
                                                                                                                                                                                            id = R.id.rAtLot;
                                                                                                                                                                                            // rAtLot through rAtValue come before rBuyLimit
                                                                                                                                                                                            // because 'A' (65) sorts before 'B' (66).
                                                                                                                                                                                            // RadioButtons are matched by id alone, so bind does
                                                                                                                                                                                            // not check which RadioGroup, if any, holds them.
                                                                                                                                                                                            RadioButton rAtLot = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                            if (rAtLot != null) {
                                                                                                                                                                                                id = R.id.rAtPrice;
                                                                                                                                                                                                RadioButton rAtPrice = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                if (rAtPrice != null) {
                                                                                                                                                                                                    id = R.id.rAtQuanity;
                                                                                                                                                                                                    RadioButton rAtQuanity = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                    if (rAtQuanity != null) {
                                                                                                                                                                                                        id = R.id.rAtValue;
                                                                                                                                                                                                        RadioButton rAtValue = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                        if (rAtValue != null) {
                                                                                                                                                                                                            id = R.id.rBuyLimit;
                                                                                                                                                                                                            RadioButton rBuyLimit = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                            if (rBuyLimit != null) {
                                                                                                                                                                                                                id = R.id.rBuyStop;
                                                                                                                                                                                                                RadioButton rBuyStop = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                if (rBuyStop != null) {
                                                                                                                                                                                                                    id = R.id.rSellLimit;
                                                                                                                                                                                                                    RadioButton rSellLimit = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                    if (rSellLimit != null) {
                                                                                                                                                                                                                        id = R.id.rSellStop;
                                                                                                                                                                                                                        RadioButton rSellStop = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                        if (rSellStop != null) {
                                                                                                                                                                                                                            id = R.id.rgAmountType;
                                                                                                                                                                                                                            // The RadioGroup checks come after all RadioButtons
                                                                                                                                                                                                                            // because 'g' (103) sorts after 'A', 'B' and 'S'
                                                                                                                                                                                                                            // (65, 66, 83). A RadioGroup found here is a
                                                                                                                                                                                                                            // LinearLayout subclass but is bound only as a
                                                                                                                                                                                                                            // RadioGroup.
                                                                                                                                                                                                                            RadioGroup rgAmountType = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                            if (rgAmountType != null) {
                                                                                                                                                                                                                                id = R.id.rgOrderType;
                                                                                                                                                                                                                                RadioGroup rgOrderType = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                if (rgOrderType != null) {
                                                                                                                                                                                                                                    id = R.id.rgSlTpType;
                                                                                                                                                                                                                                    RadioGroup rgSlTpType = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                    if (rgSlTpType != null) {
                                                                                                                                                                                                                                        id = R.id.rgTradeType;
                                                                                                                                                                                                                                        RadioGroup rgTradeType = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                        if (rgTradeType != null) {
                                                                                                                                                                                                                                            id = R.id.spTicketSelect;
                                                                                                                                                                                                                                            // A Spinner is a ViewGroup through AdapterView. The
                                                                                                                                                                                                                                            // item views it shows come from its adapter, and
                                                                                                                                                                                                                                            // none of them are looked up here; only the
                                                                                                                                                                                                                                            // Spinner's own id is required.
                                                                                                                                                                                                                                            Spinner spTicketSelect = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                            if (spTicketSelect != null) {
                                                                                                                                                                                                                                                id = R.id.tvAmount;
                                                                                                                                                                                                                                                // The TextView cast accepts any TextView subclass,
                                                                                                                                                                                                                                                // including Button, EditText and RadioButton. Only a
                                                                                                                                                                                                                                                // view outside that family, such as a layout
                                                                                                                                                                                                                                                // container, would make one of these assignments
                                                                                                                                                                                                                                                // throw ClassCastException.
                                                                                                                                                                                                                                                TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                if (tvAmount != null) {
                                                                                                                                                                                                                                                    id = R.id.tvAmountUnit;
                                                                                                                                                                                                                                                    TextView tvAmountUnit = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                    if (tvAmountUnit != null) {
                                                                                                                                                                                                                                                        id = R.id.tvAsk;
                                                                                                                                                                                                                                                        TextView tvAsk = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                        if (tvAsk != null) {
                                                                                                                                                                                                                                                            id = R.id.tvAskVal;
                                                                                                                                                                                                                                                            TextView tvAskVal = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                            if (tvAskVal != null) {
                                                                                                                                                                                                                                                                id = R.id.tvAvailableMarginValue;
                                                                                                                                                                                                                                                                TextView tvAvailableMarginValue = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                if (tvAvailableMarginValue != null) {
                                                                                                                                                                                                                                                                    id = R.id.tvBid;
                                                                                                                                                                                                                                                                    TextView tvBid = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                    if (tvBid != null) {
                                                                                                                                                                                                                                                                        id = R.id.tvBidVal;
                                                                                                                                                                                                                                                                        TextView tvBidVal = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                        if (tvBidVal != null) {
                                                                                                                                                                                                                                                                            id = R.id.tvBuyRequiredMarginLabel;
                                                                                                                                                                                                                                                                            TextView tvBuyRequiredMarginLabel = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                            if (tvBuyRequiredMarginLabel != null) {
                                                                                                                                                                                                                                                                                id = R.id.tvBuyRequiredMarginValue;
                                                                                                                                                                                                                                                                                TextView tvBuyRequiredMarginValue = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                if (tvBuyRequiredMarginValue != null) {
                                                                                                                                                                                                                                                                                    id = R.id.tvEstimateAmount;
                                                                                                                                                                                                                                                                                    TextView tvEstimateAmount = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                    if (tvEstimateAmount != null) {
                                                                                                                                                                                                                                                                                        // As with et_expiry, id and the constant used in the
                                                                                                                                                                                                                                                                                        // lookup are equal. A miss is therefore reported
                                                                                                                                                                                                                                                                                        // under tv_listCounter, not tvListCounter.
                                                                                                                                                                                                                                                                                        id = R.id.tv_listCounter;
                                                                                                                                                                                                                                                                                        // The layout id is tv_listCounter; the field name is its camel-case form.
                                                                                                                                                                                                                                                                                        TextView tvListCounter = ViewBindings.findChildViewById(rootView, R.id.tv_listCounter);
                                                                                                                                                                                                                                                                                        if (tvListCounter != null) {
                                                                                                                                                                                                                                                                                            id = R.id.tvMaxAmount;
                                                                                                                                                                                                                                                                                            TextView tvMaxAmount = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                            if (tvMaxAmount != null) {
                                                                                                                                                                                                                                                                                                id = R.id.tvMaxSellAmount;
                                                                                                                                                                                                                                                                                                TextView tvMaxSellAmount = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                                if (tvMaxSellAmount != null) {
                                                                                                                                                                                                                                                                                                    id = R.id.tvSL;
                                                                                                                                                                                                                                                                                                    // The tvS and tvT lookups follow the same
                                                                                                                                                                                                                                                                                                    // uppercase-first order as the Buttons. For example,
                                                                                                                                                                                                                                                                                                    // tvSL precedes tvSellRequiredMarginLabel because
                                                                                                                                                                                                                                                                                                    // 'L' (76) sorts before 'e' (101).
                                                                                                                                                                                                                                                                                                    TextView tvSL = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                                    if (tvSL != null) {
                                                                                                                                                                                                                                                                                                        id = R.id.tvSellRequiredMarginLabel;
                                                                                                                                                                                                                                                                                                        TextView tvSellRequiredMarginLabel = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                                        if (tvSellRequiredMarginLabel != null) {
                                                                                                                                                                                                                                                                                                            id = R.id.tvSellRequiredMarginValue;
                                                                                                                                                                                                                                                                                                            TextView tvSellRequiredMarginValue = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                                            if (tvSellRequiredMarginValue != null) {
                                                                                                                                                                                                                                                                                                                id = R.id.tvSlEstimate;
                                                                                                                                                                                                                                                                                                                TextView tvSlEstimate = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                                                if (tvSlEstimate != null) {
                                                                                                                                                                                                                                                                                                                    id = R.id.tvTP;
                                                                                                                                                                                                                                                                                                                    TextView tvTP = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                                                    if (tvTP != null) {
                                                                                                                                                                                                                                                                                                                        id = R.id.tvTpEstimate;
                                                                                                                                                                                                                                                                                                                        // This is the 77th and last lookup. When it
                                                                                                                                                                                                                                                                                                                        // succeeds, every local variable from atvSymbol to
                                                                                                                                                                                                                                                                                                                        // tvTpEstimate is non-null, which is the only state
                                                                                                                                                                                                                                                                                                                        // in which the constructor is called.
                                                                                                                                                                                                                                                                                                                        TextView tvTpEstimate = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                                                        // This is the only path that returns. Every other
                                                                                                                                                                                                                                                                                                                        // path leaves the nesting and falls through to the
                                                                                                                                                                                                                                                                                                                        // exception built from id, so bind never returns
                                                                                                                                                                                                                                                                                                                        // null.
                                                                                                                                                                                                                                                                                                                        if (tvTpEstimate != null) {
                                                                                                                                                                                                                                                                                                                            // The root is not looked up: rootView itself is cast. A rootView that is not a ScrollView
                                                                                                                                                                                                                                                                                                                            // throws ClassCastException here, after all lookups succeeded.
                                                                                                                                                                                                                                                                                                                            return new ActivityDoTradeBinding((ScrollView) rootView, atvSymbol, bAddUser, bAmountAdd, bAmountMinus, bAmountQuestion, bBuy, bClose, bCloseByHedge, bExpiryDate, bModifyMarket, bModifyPending, bPlace, bPriceAdd, bPriceMinus, bPriceQuestion, bSLAdd, bSLMinus, bSLQuestion, bSell, bSlTpTypeSelection, bTPAdd, bTPMinus, bTPQuestion, clAddAccounts, clAmount, clExpiry, clPrice, clRgSLTPtype, clSl, clTp, etAmount, etAtPrice, etComment, etExpiry, etSl, etTp, layoutComment, llAttention, llBuySell, llClose, llCloseByHedge, llModifyMarket, llModifyPending, llPlace, llSpinner, rAtLot, rAtPrice, rAtQuanity, rAtValue, rBuyLimit, rBuyStop, rSellLimit, rSellStop, rgAmountType, rgOrderType, rgSlTpType, rgTradeType, spTicketSelect, tvAmount, tvAmountUnit, tvAsk, tvAskVal, tvAvailableMarginValue, tvBid, tvBidVal, tvBuyRequiredMarginLabel, tvBuyRequiredMarginValue, tvEstimateAmount, tvListCounter, tvMaxAmount, tvMaxSellAmount, tvSL, tvSellRequiredMarginLabel, tvSellRequiredMarginValue, tvSlEstimate, tvTP, tvTpEstimate);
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
        // Reached only when some lookup returned null; id then holds that view's resource id.
        // getResourceName turns it into the package:type/entry form, and throws
        // Resources.NotFoundException if rootView's resources do not know the id.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is raised on purpose rather than returning null, so callers never
        // receive a binding with missing views.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
