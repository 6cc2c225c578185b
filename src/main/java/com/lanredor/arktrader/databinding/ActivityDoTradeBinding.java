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
    public final AutoCompleteTextView atvSymbol;
    public final Button bAddUser;
    public final Button bAmountAdd;
    public final Button bAmountMinus;
    public final Button bAmountQuestion;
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
    public final Button bSell;
    public final Button bSlTpTypeSelection;
    public final Button bTPAdd;
    public final Button bTPMinus;
    public final Button bTPQuestion;
    public final ConstraintLayout clAddAccounts;
    public final ConstraintLayout clAmount;
    public final ConstraintLayout clExpiry;
    public final ConstraintLayout clPrice;
    public final ConstraintLayout clRgSLTPtype;
    public final ConstraintLayout clSl;
    public final ConstraintLayout clTp;
    public final EditText etAmount;
    public final EditText etAtPrice;
    public final EditText etComment;
    public final EditText etExpiry;
    public final EditText etSl;
    public final EditText etTp;
    public final LinearLayout layoutComment;
    public final LinearLayout llAttention;
    public final LinearLayout llBuySell;
    public final LinearLayout llClose;
    public final LinearLayout llCloseByHedge;
    public final LinearLayout llModifyMarket;
    public final LinearLayout llModifyPending;
    public final LinearLayout llPlace;
    public final LinearLayout llSpinner;
    public final RadioButton rAtLot;
    public final RadioButton rAtPrice;
    public final RadioButton rAtQuanity;
    public final RadioButton rAtValue;
    public final RadioButton rBuyLimit;
    public final RadioButton rBuyStop;
    public final RadioButton rSellLimit;
    public final RadioButton rSellStop;
    public final RadioGroup rgAmountType;
    public final RadioGroup rgOrderType;
    public final RadioGroup rgSlTpType;
    public final RadioGroup rgTradeType;
    /**
     * The layout root has no id, so it has no public field; getRoot returns it.
     */
    private final ScrollView rootView;
    public final Spinner spTicketSelect;
    public final TextView tvAmount;
    public final TextView tvAmountUnit;
    public final TextView tvAsk;
    public final TextView tvAskVal;
    public final TextView tvAvailableMarginValue;
    public final TextView tvBid;
    public final TextView tvBidVal;
    public final TextView tvBuyRequiredMarginLabel;
    public final TextView tvBuyRequiredMarginValue;
    public final TextView tvEstimateAmount;
    public final TextView tvListCounter;
    public final TextView tvMaxAmount;
    public final TextView tvMaxSellAmount;
    public final TextView tvSL;
    public final TextView tvSellRequiredMarginLabel;
    public final TextView tvSellRequiredMarginValue;
    public final TextView tvSlEstimate;
    public final TextView tvTP;
    public final TextView tvTpEstimate;

    /**
     * Parameters are assigned by position. Long runs of same-typed parameters (22 Buttons, 19
     * TextViews) are in a row, so reordering either this list or the call in bind still compiles
     * but binds fields to the wrong views.
     */
    private ActivityDoTradeBinding(ScrollView scrollView, AutoCompleteTextView autoCompleteTextView, Button button, Button button2, Button button3, Button button4, Button button5, Button button6, Button button7, Button button8, Button button9, Button button10, Button button11, Button button12, Button button13, Button button14, Button button15, Button button16, Button button17, Button button18, Button button19, Button button20, Button button21, Button button22, ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, ConstraintLayout constraintLayout3, ConstraintLayout constraintLayout4, ConstraintLayout constraintLayout5, ConstraintLayout constraintLayout6, ConstraintLayout constraintLayout7, EditText editText, EditText editText2, EditText editText3, EditText editText4, EditText editText5, EditText editText6, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, LinearLayout linearLayout4, LinearLayout linearLayout5, LinearLayout linearLayout6, LinearLayout linearLayout7, LinearLayout linearLayout8, LinearLayout linearLayout9, RadioButton radioButton, RadioButton radioButton2, RadioButton radioButton3, RadioButton radioButton4, RadioButton radioButton5, RadioButton radioButton6, RadioButton radioButton7, RadioButton radioButton8, RadioGroup radioGroup, RadioGroup radioGroup2, RadioGroup radioGroup3, RadioGroup radioGroup4, Spinner spinner, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, TextView textView7, TextView textView8, TextView textView9, TextView textView10, TextView textView11, TextView textView12, TextView textView13, TextView textView14, TextView textView15, TextView textView16, TextView textView17, TextView textView18, TextView textView19) {
        this.rootView = scrollView;
        this.atvSymbol = autoCompleteTextView;
        this.bAddUser = button;
        this.bAmountAdd = button2;
        this.bAmountMinus = button3;
        this.bAmountQuestion = button4;
        this.bBuy = button5;
        this.bClose = button6;
        this.bCloseByHedge = button7;
        this.bExpiryDate = button8;
        this.bModifyMarket = button9;
        this.bModifyPending = button10;
        this.bPlace = button11;
        this.bPriceAdd = button12;
        this.bPriceMinus = button13;
        this.bPriceQuestion = button14;
        this.bSLAdd = button15;
        this.bSLMinus = button16;
        this.bSLQuestion = button17;
        this.bSell = button18;
        this.bSlTpTypeSelection = button19;
        this.bTPAdd = button20;
        this.bTPMinus = button21;
        this.bTPQuestion = button22;
        this.clAddAccounts = constraintLayout;
        this.clAmount = constraintLayout2;
        this.clExpiry = constraintLayout3;
        this.clPrice = constraintLayout4;
        this.clRgSLTPtype = constraintLayout5;
        this.clSl = constraintLayout6;
        this.clTp = constraintLayout7;
        this.etAmount = editText;
        this.etAtPrice = editText2;
        this.etComment = editText3;
        this.etExpiry = editText4;
        this.etSl = editText5;
        this.etTp = editText6;
        this.layoutComment = linearLayout;
        this.llAttention = linearLayout2;
        this.llBuySell = linearLayout3;
        this.llClose = linearLayout4;
        this.llCloseByHedge = linearLayout5;
        this.llModifyMarket = linearLayout6;
        this.llModifyPending = linearLayout7;
        this.llPlace = linearLayout8;
        this.llSpinner = linearLayout9;
        this.rAtLot = radioButton;
        this.rAtPrice = radioButton2;
        this.rAtQuanity = radioButton3;
        this.rAtValue = radioButton4;
        this.rBuyLimit = radioButton5;
        this.rBuyStop = radioButton6;
        this.rSellLimit = radioButton7;
        this.rSellStop = radioButton8;
        this.rgAmountType = radioGroup;
        this.rgOrderType = radioGroup2;
        this.rgSlTpType = radioGroup3;
        this.rgTradeType = radioGroup4;
        this.spTicketSelect = spinner;
        this.tvAmount = textView;
        this.tvAmountUnit = textView2;
        this.tvAsk = textView3;
        this.tvAskVal = textView4;
        this.tvAvailableMarginValue = textView5;
        this.tvBid = textView6;
        this.tvBidVal = textView7;
        this.tvBuyRequiredMarginLabel = textView8;
        this.tvBuyRequiredMarginValue = textView9;
        this.tvEstimateAmount = textView10;
        this.tvListCounter = textView11;
        this.tvMaxAmount = textView12;
        this.tvMaxSellAmount = textView13;
        this.tvSL = textView14;
        this.tvSellRequiredMarginLabel = textView15;
        this.tvSellRequiredMarginValue = textView16;
        this.tvSlEstimate = textView17;
        this.tvTP = textView18;
        this.tvTpEstimate = textView19;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ScrollView getRoot() {
        return this.rootView;
    }

    /**
     * Inflates without a parent, so the layout root gets no layout params from a container and is
     * not attached anywhere.
     */
    public static ActivityDoTradeBinding inflate(LayoutInflater inflater) {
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
        if (attachToParent) {
            parent.addView(root);
        }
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
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) ViewBindings.findChildViewById(rootView, R.id.atvSymbol);
        if (autoCompleteTextView != null) {
            id = R.id.bAddUser;
            Button button = (Button) ViewBindings.findChildViewById(rootView, R.id.bAddUser);
            if (button != null) {
                id = R.id.bAmountAdd;
                Button button2 = (Button) ViewBindings.findChildViewById(rootView, R.id.bAmountAdd);
                if (button2 != null) {
                    id = R.id.bAmountMinus;
                    Button button3 = (Button) ViewBindings.findChildViewById(rootView, R.id.bAmountMinus);
                    if (button3 != null) {
                        id = R.id.bAmountQuestion;
                        Button button4 = (Button) ViewBindings.findChildViewById(rootView, R.id.bAmountQuestion);
                        if (button4 != null) {
                            id = R.id.bBuy;
                            Button button5 = (Button) ViewBindings.findChildViewById(rootView, R.id.bBuy);
                            if (button5 != null) {
                                id = R.id.bClose;
                                Button button6 = (Button) ViewBindings.findChildViewById(rootView, R.id.bClose);
                                if (button6 != null) {
                                    id = R.id.bCloseByHedge;
                                    Button button7 = (Button) ViewBindings.findChildViewById(rootView, R.id.bCloseByHedge);
                                    if (button7 != null) {
                                        id = R.id.bExpiryDate;
                                        Button button8 = (Button) ViewBindings.findChildViewById(rootView, R.id.bExpiryDate);
                                        if (button8 != null) {
                                            id = R.id.bModifyMarket;
                                            Button button9 = (Button) ViewBindings.findChildViewById(rootView, R.id.bModifyMarket);
                                            if (button9 != null) {
                                                id = R.id.bModifyPending;
                                                Button button10 = (Button) ViewBindings.findChildViewById(rootView, R.id.bModifyPending);
                                                if (button10 != null) {
                                                    id = R.id.bPlace;
                                                    Button button11 = (Button) ViewBindings.findChildViewById(rootView, R.id.bPlace);
                                                    if (button11 != null) {
                                                        id = R.id.bPriceAdd;
                                                        Button button12 = (Button) ViewBindings.findChildViewById(rootView, R.id.bPriceAdd);
                                                        if (button12 != null) {
                                                            id = R.id.bPriceMinus;
                                                            Button button13 = (Button) ViewBindings.findChildViewById(rootView, R.id.bPriceMinus);
                                                            if (button13 != null) {
                                                                id = R.id.bPriceQuestion;
                                                                Button button14 = (Button) ViewBindings.findChildViewById(rootView, R.id.bPriceQuestion);
                                                                if (button14 != null) {
                                                                    id = R.id.bSLAdd;
                                                                    Button button15 = (Button) ViewBindings.findChildViewById(rootView, R.id.bSLAdd);
                                                                    if (button15 != null) {
                                                                        id = R.id.bSLMinus;
                                                                        Button button16 = (Button) ViewBindings.findChildViewById(rootView, R.id.bSLMinus);
                                                                        if (button16 != null) {
                                                                            id = R.id.bSLQuestion;
                                                                            Button button17 = (Button) ViewBindings.findChildViewById(rootView, R.id.bSLQuestion);
                                                                            if (button17 != null) {
                                                                                id = R.id.bSell;
                                                                                Button button18 = (Button) ViewBindings.findChildViewById(rootView, R.id.bSell);
                                                                                if (button18 != null) {
                                                                                    id = R.id.bSlTpTypeSelection;
                                                                                    Button button19 = (Button) ViewBindings.findChildViewById(rootView, R.id.bSlTpTypeSelection);
                                                                                    if (button19 != null) {
                                                                                        id = R.id.bTPAdd;
                                                                                        Button button20 = (Button) ViewBindings.findChildViewById(rootView, R.id.bTPAdd);
                                                                                        if (button20 != null) {
                                                                                            id = R.id.bTPMinus;
                                                                                            Button button21 = (Button) ViewBindings.findChildViewById(rootView, R.id.bTPMinus);
                                                                                            if (button21 != null) {
                                                                                                id = R.id.bTPQuestion;
                                                                                                Button button22 = (Button) ViewBindings.findChildViewById(rootView, R.id.bTPQuestion);
                                                                                                if (button22 != null) {
                                                                                                    id = R.id.clAddAccounts;
                                                                                                    ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.clAddAccounts);
                                                                                                    if (constraintLayout != null) {
                                                                                                        id = R.id.clAmount;
                                                                                                        ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.clAmount);
                                                                                                        if (constraintLayout2 != null) {
                                                                                                            id = R.id.clExpiry;
                                                                                                            ConstraintLayout constraintLayout3 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.clExpiry);
                                                                                                            if (constraintLayout3 != null) {
                                                                                                                id = R.id.clPrice;
                                                                                                                ConstraintLayout constraintLayout4 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.clPrice);
                                                                                                                if (constraintLayout4 != null) {
                                                                                                                    id = R.id.clRgSLTPtype;
                                                                                                                    ConstraintLayout constraintLayout5 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.clRgSLTPtype);
                                                                                                                    if (constraintLayout5 != null) {
                                                                                                                        id = R.id.clSl;
                                                                                                                        ConstraintLayout constraintLayout6 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.clSl);
                                                                                                                        if (constraintLayout6 != null) {
                                                                                                                            id = R.id.clTp;
                                                                                                                            ConstraintLayout constraintLayout7 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.clTp);
                                                                                                                            if (constraintLayout7 != null) {
                                                                                                                                id = R.id.etAmount;
                                                                                                                                EditText editText = (EditText) ViewBindings.findChildViewById(rootView, R.id.etAmount);
                                                                                                                                if (editText != null) {
                                                                                                                                    id = R.id.etAtPrice;
                                                                                                                                    EditText editText2 = (EditText) ViewBindings.findChildViewById(rootView, R.id.etAtPrice);
                                                                                                                                    if (editText2 != null) {
                                                                                                                                        id = R.id.etComment;
                                                                                                                                        EditText editText3 = (EditText) ViewBindings.findChildViewById(rootView, R.id.etComment);
                                                                                                                                        if (editText3 != null) {
                                                                                                                                            id = R.id.et_expiry;
                                                                                                                                            // The layout id is et_expiry; the field name is its camel-case form.
                                                                                                                                            EditText editText4 = (EditText) ViewBindings.findChildViewById(rootView, R.id.et_expiry);
                                                                                                                                            if (editText4 != null) {
                                                                                                                                                id = R.id.etSl;
                                                                                                                                                EditText editText5 = (EditText) ViewBindings.findChildViewById(rootView, R.id.etSl);
                                                                                                                                                if (editText5 != null) {
                                                                                                                                                    id = R.id.etTp;
                                                                                                                                                    EditText editText6 = (EditText) ViewBindings.findChildViewById(rootView, R.id.etTp);
                                                                                                                                                    if (editText6 != null) {
                                                                                                                                                        id = R.id.layoutComment;
                                                                                                                                                        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.layoutComment);
                                                                                                                                                        if (linearLayout != null) {
                                                                                                                                                            id = R.id.llAttention;
                                                                                                                                                            LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llAttention);
                                                                                                                                                            if (linearLayout2 != null) {
                                                                                                                                                                id = R.id.llBuySell;
                                                                                                                                                                LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llBuySell);
                                                                                                                                                                if (linearLayout3 != null) {
                                                                                                                                                                    id = R.id.llClose;
                                                                                                                                                                    LinearLayout linearLayout4 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llClose);
                                                                                                                                                                    if (linearLayout4 != null) {
                                                                                                                                                                        id = R.id.llCloseByHedge;
                                                                                                                                                                        LinearLayout linearLayout5 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llCloseByHedge);
                                                                                                                                                                        if (linearLayout5 != null) {
                                                                                                                                                                            id = R.id.llModifyMarket;
                                                                                                                                                                            LinearLayout linearLayout6 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llModifyMarket);
                                                                                                                                                                            if (linearLayout6 != null) {
                                                                                                                                                                                id = R.id.llModifyPending;
                                                                                                                                                                                LinearLayout linearLayout7 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llModifyPending);
                                                                                                                                                                                if (linearLayout7 != null) {
                                                                                                                                                                                    id = R.id.llPlace;
                                                                                                                                                                                    LinearLayout linearLayout8 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llPlace);
                                                                                                                                                                                    if (linearLayout8 != null) {
                                                                                                                                                                                        id = R.id.llSpinner;
                                                                                                                                                                                        LinearLayout linearLayout9 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llSpinner);
                                                                                                                                                                                        if (linearLayout9 != null) {
                                                                                                                                                                                            id = R.id.rAtLot;
                                                                                                                                                                                            RadioButton radioButton = (RadioButton) ViewBindings.findChildViewById(rootView, R.id.rAtLot);
                                                                                                                                                                                            if (radioButton != null) {
                                                                                                                                                                                                id = R.id.rAtPrice;
                                                                                                                                                                                                RadioButton radioButton2 = (RadioButton) ViewBindings.findChildViewById(rootView, R.id.rAtPrice);
                                                                                                                                                                                                if (radioButton2 != null) {
                                                                                                                                                                                                    id = R.id.rAtQuanity;
                                                                                                                                                                                                    RadioButton radioButton3 = (RadioButton) ViewBindings.findChildViewById(rootView, R.id.rAtQuanity);
                                                                                                                                                                                                    if (radioButton3 != null) {
                                                                                                                                                                                                        id = R.id.rAtValue;
                                                                                                                                                                                                        RadioButton radioButton4 = (RadioButton) ViewBindings.findChildViewById(rootView, R.id.rAtValue);
                                                                                                                                                                                                        if (radioButton4 != null) {
                                                                                                                                                                                                            id = R.id.rBuyLimit;
                                                                                                                                                                                                            RadioButton radioButton5 = (RadioButton) ViewBindings.findChildViewById(rootView, R.id.rBuyLimit);
                                                                                                                                                                                                            if (radioButton5 != null) {
                                                                                                                                                                                                                id = R.id.rBuyStop;
                                                                                                                                                                                                                RadioButton radioButton6 = (RadioButton) ViewBindings.findChildViewById(rootView, R.id.rBuyStop);
                                                                                                                                                                                                                if (radioButton6 != null) {
                                                                                                                                                                                                                    id = R.id.rSellLimit;
                                                                                                                                                                                                                    RadioButton radioButton7 = (RadioButton) ViewBindings.findChildViewById(rootView, R.id.rSellLimit);
                                                                                                                                                                                                                    if (radioButton7 != null) {
                                                                                                                                                                                                                        id = R.id.rSellStop;
                                                                                                                                                                                                                        RadioButton radioButton8 = (RadioButton) ViewBindings.findChildViewById(rootView, R.id.rSellStop);
                                                                                                                                                                                                                        if (radioButton8 != null) {
                                                                                                                                                                                                                            id = R.id.rgAmountType;
                                                                                                                                                                                                                            RadioGroup radioGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, R.id.rgAmountType);
                                                                                                                                                                                                                            if (radioGroup != null) {
                                                                                                                                                                                                                                id = R.id.rgOrderType;
                                                                                                                                                                                                                                RadioGroup radioGroup2 = (RadioGroup) ViewBindings.findChildViewById(rootView, R.id.rgOrderType);
                                                                                                                                                                                                                                if (radioGroup2 != null) {
                                                                                                                                                                                                                                    id = R.id.rgSlTpType;
                                                                                                                                                                                                                                    RadioGroup radioGroup3 = (RadioGroup) ViewBindings.findChildViewById(rootView, R.id.rgSlTpType);
                                                                                                                                                                                                                                    if (radioGroup3 != null) {
                                                                                                                                                                                                                                        id = R.id.rgTradeType;
                                                                                                                                                                                                                                        RadioGroup radioGroup4 = (RadioGroup) ViewBindings.findChildViewById(rootView, R.id.rgTradeType);
                                                                                                                                                                                                                                        if (radioGroup4 != null) {
                                                                                                                                                                                                                                            id = R.id.spTicketSelect;
                                                                                                                                                                                                                                            Spinner spinner = (Spinner) ViewBindings.findChildViewById(rootView, R.id.spTicketSelect);
                                                                                                                                                                                                                                            if (spinner != null) {
                                                                                                                                                                                                                                                id = R.id.tvAmount;
                                                                                                                                                                                                                                                TextView textView = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvAmount);
                                                                                                                                                                                                                                                if (textView != null) {
                                                                                                                                                                                                                                                    id = R.id.tvAmountUnit;
                                                                                                                                                                                                                                                    TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvAmountUnit);
                                                                                                                                                                                                                                                    if (textView2 != null) {
                                                                                                                                                                                                                                                        id = R.id.tvAsk;
                                                                                                                                                                                                                                                        TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvAsk);
                                                                                                                                                                                                                                                        if (textView3 != null) {
                                                                                                                                                                                                                                                            id = R.id.tvAskVal;
                                                                                                                                                                                                                                                            TextView textView4 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvAskVal);
                                                                                                                                                                                                                                                            if (textView4 != null) {
                                                                                                                                                                                                                                                                id = R.id.tvAvailableMarginValue;
                                                                                                                                                                                                                                                                TextView textView5 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvAvailableMarginValue);
                                                                                                                                                                                                                                                                if (textView5 != null) {
                                                                                                                                                                                                                                                                    id = R.id.tvBid;
                                                                                                                                                                                                                                                                    TextView textView6 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvBid);
                                                                                                                                                                                                                                                                    if (textView6 != null) {
                                                                                                                                                                                                                                                                        id = R.id.tvBidVal;
                                                                                                                                                                                                                                                                        TextView textView7 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvBidVal);
                                                                                                                                                                                                                                                                        if (textView7 != null) {
                                                                                                                                                                                                                                                                            id = R.id.tvBuyRequiredMarginLabel;
                                                                                                                                                                                                                                                                            TextView textView8 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvBuyRequiredMarginLabel);
                                                                                                                                                                                                                                                                            if (textView8 != null) {
                                                                                                                                                                                                                                                                                id = R.id.tvBuyRequiredMarginValue;
                                                                                                                                                                                                                                                                                TextView textView9 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvBuyRequiredMarginValue);
                                                                                                                                                                                                                                                                                if (textView9 != null) {
                                                                                                                                                                                                                                                                                    id = R.id.tvEstimateAmount;
                                                                                                                                                                                                                                                                                    TextView textView10 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvEstimateAmount);
                                                                                                                                                                                                                                                                                    if (textView10 != null) {
                                                                                                                                                                                                                                                                                        id = R.id.tv_listCounter;
                                                                                                                                                                                                                                                                                        // The layout id is tv_listCounter; the field name is its camel-case form.
                                                                                                                                                                                                                                                                                        TextView textView11 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_listCounter);
                                                                                                                                                                                                                                                                                        if (textView11 != null) {
                                                                                                                                                                                                                                                                                            id = R.id.tvMaxAmount;
                                                                                                                                                                                                                                                                                            TextView textView12 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvMaxAmount);
                                                                                                                                                                                                                                                                                            if (textView12 != null) {
                                                                                                                                                                                                                                                                                                id = R.id.tvMaxSellAmount;
                                                                                                                                                                                                                                                                                                TextView textView13 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvMaxSellAmount);
                                                                                                                                                                                                                                                                                                if (textView13 != null) {
                                                                                                                                                                                                                                                                                                    id = R.id.tvSL;
                                                                                                                                                                                                                                                                                                    TextView textView14 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvSL);
                                                                                                                                                                                                                                                                                                    if (textView14 != null) {
                                                                                                                                                                                                                                                                                                        id = R.id.tvSellRequiredMarginLabel;
                                                                                                                                                                                                                                                                                                        TextView textView15 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvSellRequiredMarginLabel);
                                                                                                                                                                                                                                                                                                        if (textView15 != null) {
                                                                                                                                                                                                                                                                                                            id = R.id.tvSellRequiredMarginValue;
                                                                                                                                                                                                                                                                                                            TextView textView16 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvSellRequiredMarginValue);
                                                                                                                                                                                                                                                                                                            if (textView16 != null) {
                                                                                                                                                                                                                                                                                                                id = R.id.tvSlEstimate;
                                                                                                                                                                                                                                                                                                                TextView textView17 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvSlEstimate);
                                                                                                                                                                                                                                                                                                                if (textView17 != null) {
                                                                                                                                                                                                                                                                                                                    id = R.id.tvTP;
                                                                                                                                                                                                                                                                                                                    TextView textView18 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvTP);
                                                                                                                                                                                                                                                                                                                    if (textView18 != null) {
                                                                                                                                                                                                                                                                                                                        id = R.id.tvTpEstimate;
                                                                                                                                                                                                                                                                                                                        TextView textView19 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvTpEstimate);
                                                                                                                                                                                                                                                                                                                        if (textView19 != null) {
                                                                                                                                                                                                                                                                                                                            // The root is not looked up: rootView itself is cast. A rootView that is not a ScrollView
                                                                                                                                                                                                                                                                                                                            // throws ClassCastException here, after all lookups succeeded.
                                                                                                                                                                                                                                                                                                                            return new ActivityDoTradeBinding((ScrollView) rootView, autoCompleteTextView, button, button2, button3, button4, button5, button6, button7, button8, button9, button10, button11, button12, button13, button14, button15, button16, button17, button18, button19, button20, button21, button22, constraintLayout, constraintLayout2, constraintLayout3, constraintLayout4, constraintLayout5, constraintLayout6, constraintLayout7, editText, editText2, editText3, editText4, editText5, editText6, linearLayout, linearLayout2, linearLayout3, linearLayout4, linearLayout5, linearLayout6, linearLayout7, linearLayout8, linearLayout9, radioButton, radioButton2, radioButton3, radioButton4, radioButton5, radioButton6, radioButton7, radioButton8, radioGroup, radioGroup2, radioGroup3, radioGroup4, spinner, textView, textView2, textView3, textView4, textView5, textView6, textView7, textView8, textView9, textView10, textView11, textView12, textView13, textView14, textView15, textView16, textView17, textView18, textView19);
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
