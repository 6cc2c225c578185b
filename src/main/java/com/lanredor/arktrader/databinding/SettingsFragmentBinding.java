package com.lanredor.arktrader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.arktrader.R;

/**
 * Typed references to the views of the settings_fragment layout, whose root is a ScrollView
 * holding one row per setting. All fields are set once in bind.
 */
public final class SettingsFragmentBinding implements ViewBinding {
    public final Button bAmountAdd;
    public final Button bAmountMinus;
    public final LinearLayout btnChangePassword;
    public final LinearLayout btnDeleteMyUser;
    public final CheckBox chb2fa;
    public final CheckBox chbAlwaysOn;
    public final CheckBox chbBiometric;
    public final CheckBox chbOpenFromLeft;
    public final CheckBox chbQuoteGrouping;
    public final CheckBox chbSound;
    public final CheckBox chbStickyScript;
    public final CheckBox chbTheme;
    public final ConstraintLayout clFingerPrinter;
    public final EditText etOneClickAmount;
    public final ImageView iv2fa;
    public final ImageView ivDeleteProfile;
    public final ImageView ivDeleteProfileArrow;
    public final ImageView ivFingerPrinter;
    public final ImageView ivHelp;
    public final ImageView ivHelpArrow;
    public final ImageView ivKeepAwake;
    public final ImageView ivLanguage;
    public final ImageView ivOneClick;
    public final ImageView ivOpenFromLeft;
    public final ImageView ivPricacyPolicy;
    public final ImageView ivPricacyPolicyArrow;
    public final ImageView ivProfilePasswordArrow;
    public final ImageView ivQuoteGrouping;
    public final ImageView ivSounds;
    public final ImageView ivStickyScript;
    public final ImageView ivTheme;
    public final ImageView ivTnc;
    public final ImageView ivTncArrow;
    public final ImageView ivUpdateFrequency;
    public final ImageView ivchangePassword;
    public final ImageView ivchangePasswordArrow;
    public final LinearLayout llDeleteProfile;
    public final LinearLayout llHelp;
    public final LinearLayout llPricacyPolicy;
    public final LinearLayout llProfile;
    public final LinearLayout llTnc;
    private final ScrollView rootView;
    public final Spinner spLanguage;
    public final Spinner spUpdateFrequency;

    private SettingsFragmentBinding(ScrollView scrollView, Button button, Button button2, LinearLayout linearLayout, LinearLayout linearLayout2, CheckBox checkBox, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, CheckBox checkBox5, CheckBox checkBox6, CheckBox checkBox7, CheckBox checkBox8, ConstraintLayout constraintLayout, EditText editText, ImageView imageView, ImageView imageView2, ImageView imageView3, ImageView imageView4, ImageView imageView5, ImageView imageView6, ImageView imageView7, ImageView imageView8, ImageView imageView9, ImageView imageView10, ImageView imageView11, ImageView imageView12, ImageView imageView13, ImageView imageView14, ImageView imageView15, ImageView imageView16, ImageView imageView17, ImageView imageView18, ImageView imageView19, ImageView imageView20, ImageView imageView21, ImageView imageView22, LinearLayout linearLayout3, LinearLayout linearLayout4, LinearLayout linearLayout5, LinearLayout linearLayout6, LinearLayout linearLayout7, Spinner spinner, Spinner spinner2) {
        this.rootView = scrollView;
        this.bAmountAdd = button;
        this.bAmountMinus = button2;
        this.btnChangePassword = linearLayout;
        this.btnDeleteMyUser = linearLayout2;
        this.chb2fa = checkBox;
        this.chbAlwaysOn = checkBox2;
        this.chbBiometric = checkBox3;
        this.chbOpenFromLeft = checkBox4;
        this.chbQuoteGrouping = checkBox5;
        this.chbSound = checkBox6;
        this.chbStickyScript = checkBox7;
        this.chbTheme = checkBox8;
        this.clFingerPrinter = constraintLayout;
        this.etOneClickAmount = editText;
        this.iv2fa = imageView;
        this.ivDeleteProfile = imageView2;
        this.ivDeleteProfileArrow = imageView3;
        this.ivFingerPrinter = imageView4;
        this.ivHelp = imageView5;
        this.ivHelpArrow = imageView6;
        this.ivKeepAwake = imageView7;
        this.ivLanguage = imageView8;
        this.ivOneClick = imageView9;
        this.ivOpenFromLeft = imageView10;
        this.ivPricacyPolicy = imageView11;
        this.ivPricacyPolicyArrow = imageView12;
        this.ivProfilePasswordArrow = imageView13;
        this.ivQuoteGrouping = imageView14;
        this.ivSounds = imageView15;
        this.ivStickyScript = imageView16;
        this.ivTheme = imageView17;
        this.ivTnc = imageView18;
        this.ivTncArrow = imageView19;
        this.ivUpdateFrequency = imageView20;
        this.ivchangePassword = imageView21;
        this.ivchangePasswordArrow = imageView22;
        this.llDeleteProfile = linearLayout3;
        this.llHelp = linearLayout4;
        this.llPricacyPolicy = linearLayout5;
        this.llProfile = linearLayout6;
        this.llTnc = linearLayout7;
        this.spLanguage = spinner;
        this.spUpdateFrequency = spinner2;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ScrollView getRoot() {
        return this.rootView;
    }

    public static SettingsFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent with a null parent throws from addView. The returned root is always the
     * inflated layout root, never parent.
     */
    public static SettingsFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.settings_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in field order and id tracks the current one, so a failure reports the first
     * missing view.
     */
    public static SettingsFragmentBinding bind(View rootView) {
        int id = R.id.bAmountAdd;
        Button button = (Button) ViewBindings.findChildViewById(rootView, R.id.bAmountAdd);
        if (button != null) {
            id = R.id.bAmountMinus;
            Button button2 = (Button) ViewBindings.findChildViewById(rootView, R.id.bAmountMinus);
            if (button2 != null) {
                id = R.id.btnChangePassword;
                LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.btnChangePassword);
                if (linearLayout != null) {
                    id = R.id.btnDeleteMyUser;
                    LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.btnDeleteMyUser);
                    if (linearLayout2 != null) {
                        id = R.id.chb2fa;
                        CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(rootView, R.id.chb2fa);
                        if (checkBox != null) {
                            id = R.id.chbAlwaysOn;
                            CheckBox checkBox2 = (CheckBox) ViewBindings.findChildViewById(rootView, R.id.chbAlwaysOn);
                            if (checkBox2 != null) {
                                id = R.id.chbBiometric;
                                CheckBox checkBox3 = (CheckBox) ViewBindings.findChildViewById(rootView, R.id.chbBiometric);
                                if (checkBox3 != null) {
                                    id = R.id.chbOpenFromLeft;
                                    CheckBox checkBox4 = (CheckBox) ViewBindings.findChildViewById(rootView, R.id.chbOpenFromLeft);
                                    if (checkBox4 != null) {
                                        id = R.id.chbQuoteGrouping;
                                        CheckBox checkBox5 = (CheckBox) ViewBindings.findChildViewById(rootView, R.id.chbQuoteGrouping);
                                        if (checkBox5 != null) {
                                            id = R.id.chbSound;
                                            CheckBox checkBox6 = (CheckBox) ViewBindings.findChildViewById(rootView, R.id.chbSound);
                                            if (checkBox6 != null) {
                                                id = R.id.chbStickyScript;
                                                CheckBox checkBox7 = (CheckBox) ViewBindings.findChildViewById(rootView, R.id.chbStickyScript);
                                                if (checkBox7 != null) {
                                                    id = R.id.chbTheme;
                                                    CheckBox checkBox8 = (CheckBox) ViewBindings.findChildViewById(rootView, R.id.chbTheme);
                                                    if (checkBox8 != null) {
                                                        id = R.id.clFingerPrinter;
                                                        ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.clFingerPrinter);
                                                        if (constraintLayout != null) {
                                                            id = R.id.etOneClickAmount;
                                                            EditText editText = (EditText) ViewBindings.findChildViewById(rootView, R.id.etOneClickAmount);
                                                            if (editText != null) {
                                                                id = R.id.iv2fa;
                                                                ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv2fa);
                                                                if (imageView != null) {
                                                                    id = R.id.ivDeleteProfile;
                                                                    ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivDeleteProfile);
                                                                    if (imageView2 != null) {
                                                                        id = R.id.ivDeleteProfileArrow;
                                                                        ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivDeleteProfileArrow);
                                                                        if (imageView3 != null) {
                                                                            id = R.id.ivFingerPrinter;
                                                                            ImageView imageView4 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivFingerPrinter);
                                                                            if (imageView4 != null) {
                                                                                id = R.id.ivHelp;
                                                                                ImageView imageView5 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivHelp);
                                                                                if (imageView5 != null) {
                                                                                    id = R.id.ivHelpArrow;
                                                                                    ImageView imageView6 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivHelpArrow);
                                                                                    if (imageView6 != null) {
                                                                                        id = R.id.ivKeepAwake;
                                                                                        ImageView imageView7 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivKeepAwake);
                                                                                        if (imageView7 != null) {
                                                                                            id = R.id.ivLanguage;
                                                                                            ImageView imageView8 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivLanguage);
                                                                                            if (imageView8 != null) {
                                                                                                id = R.id.ivOneClick;
                                                                                                ImageView imageView9 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivOneClick);
                                                                                                if (imageView9 != null) {
                                                                                                    id = R.id.ivOpenFromLeft;
                                                                                                    ImageView imageView10 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivOpenFromLeft);
                                                                                                    if (imageView10 != null) {
                                                                                                        id = R.id.ivPricacyPolicy;
                                                                                                        ImageView imageView11 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivPricacyPolicy);
                                                                                                        if (imageView11 != null) {
                                                                                                            id = R.id.ivPricacyPolicyArrow;
                                                                                                            ImageView imageView12 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivPricacyPolicyArrow);
                                                                                                            if (imageView12 != null) {
                                                                                                                id = R.id.ivProfilePasswordArrow;
                                                                                                                ImageView imageView13 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivProfilePasswordArrow);
                                                                                                                if (imageView13 != null) {
                                                                                                                    id = R.id.ivQuoteGrouping;
                                                                                                                    ImageView imageView14 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivQuoteGrouping);
                                                                                                                    if (imageView14 != null) {
                                                                                                                        id = R.id.ivSounds;
                                                                                                                        ImageView imageView15 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivSounds);
                                                                                                                        if (imageView15 != null) {
                                                                                                                            id = R.id.ivStickyScript;
                                                                                                                            ImageView imageView16 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivStickyScript);
                                                                                                                            if (imageView16 != null) {
                                                                                                                                id = R.id.ivTheme;
                                                                                                                                ImageView imageView17 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivTheme);
                                                                                                                                if (imageView17 != null) {
                                                                                                                                    id = R.id.ivTnc;
                                                                                                                                    ImageView imageView18 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivTnc);
                                                                                                                                    if (imageView18 != null) {
                                                                                                                                        id = R.id.ivTncArrow;
                                                                                                                                        ImageView imageView19 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivTncArrow);
                                                                                                                                        if (imageView19 != null) {
                                                                                                                                            id = R.id.ivUpdateFrequency;
                                                                                                                                            ImageView imageView20 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivUpdateFrequency);
                                                                                                                                            if (imageView20 != null) {
                                                                                                                                                id = R.id.ivchangePassword;
                                                                                                                                                ImageView imageView21 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivchangePassword);
                                                                                                                                                if (imageView21 != null) {
                                                                                                                                                    id = R.id.ivchangePasswordArrow;
                                                                                                                                                    ImageView imageView22 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivchangePasswordArrow);
                                                                                                                                                    if (imageView22 != null) {
                                                                                                                                                        id = R.id.llDeleteProfile;
                                                                                                                                                        LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llDeleteProfile);
                                                                                                                                                        if (linearLayout3 != null) {
                                                                                                                                                            id = R.id.llHelp;
                                                                                                                                                            LinearLayout linearLayout4 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llHelp);
                                                                                                                                                            if (linearLayout4 != null) {
                                                                                                                                                                id = R.id.llPricacyPolicy;
                                                                                                                                                                LinearLayout linearLayout5 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llPricacyPolicy);
                                                                                                                                                                if (linearLayout5 != null) {
                                                                                                                                                                    id = R.id.llProfile;
                                                                                                                                                                    LinearLayout linearLayout6 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llProfile);
                                                                                                                                                                    if (linearLayout6 != null) {
                                                                                                                                                                        id = R.id.llTnc;
                                                                                                                                                                        LinearLayout linearLayout7 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llTnc);
                                                                                                                                                                        if (linearLayout7 != null) {
                                                                                                                                                                            id = R.id.spLanguage;
                                                                                                                                                                            Spinner spinner = (Spinner) ViewBindings.findChildViewById(rootView, R.id.spLanguage);
                                                                                                                                                                            if (spinner != null) {
                                                                                                                                                                                id = R.id.spUpdateFrequency;
                                                                                                                                                                                Spinner spinner2 = (Spinner) ViewBindings.findChildViewById(rootView, R.id.spUpdateFrequency);
                                                                                                                                                                                if (spinner2 != null) {
                                                                                                                                                                                    return new SettingsFragmentBinding((ScrollView) rootView, button, button2, linearLayout, linearLayout2, checkBox, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6, checkBox7, checkBox8, constraintLayout, editText, imageView, imageView2, imageView3, imageView4, imageView5, imageView6, imageView7, imageView8, imageView9, imageView10, imageView11, imageView12, imageView13, imageView14, imageView15, imageView16, imageView17, imageView18, imageView19, imageView20, imageView21, imageView22, linearLayout3, linearLayout4, linearLayout5, linearLayout6, linearLayout7, spinner, spinner2);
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
        // Only reached when a lookup returned null; id holds that view's resource id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
