/*
 * Holds direct references to the views of an inflated settings screen, so callers avoid repeated
 * id lookups. Either inflate overload turns the settings_fragment layout into a view tree,
 * optionally adds it to a parent, and passes the root to bind; bind can also be called directly on
 * a tree inflated elsewhere. bind resolves 43 child views one id at a time and either returns an
 * instance whose every field is non-null or throws, so no half-filled binding is ever returned.
 * Instances hold no state beyond these references and never read, write or listen to any view.
 */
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
    /**
     * These are the two Button fields. findChildViewById is generic, so the cast to Button happens
     * at the assignment in bind. A view with this id but of another class throws
     * ClassCastException there, not the missing-view NullPointerException.
     */
    public final Button bAmountAdd;
    public final Button bAmountMinus;
    /**
     * These are typed LinearLayout although their names start with btn, so callers get
     * LinearLayout methods and no Button API. Click handling still works because
     * setOnClickListener is defined on View. Changing the element type in the layout means
     * changing this field type, the constructor parameter and the local in bind together.
     */
    public final LinearLayout btnChangePassword;
    public final LinearLayout btnDeleteMyUser;
    /**
     * Eight CheckBox fields follow. The binding only hands out the widgets; nothing here reads,
     * sets or restores their checked state.
     */
    public final CheckBox chb2fa;
    public final CheckBox chbAlwaysOn;
    public final CheckBox chbBiometric;
    public final CheckBox chbOpenFromLeft;
    public final CheckBox chbQuoteGrouping;
    public final CheckBox chbSound;
    public final CheckBox chbStickyScript;
    public final CheckBox chbTheme;
    /**
     * Typed as the androidx ConstraintLayout, not a framework class. The layout element must be
     * that class or a subclass for the assignment in bind to succeed.
     */
    public final ConstraintLayout clFingerPrinter;
    /**
     * The only EditText; the binding neither reads nor validates its text.
     */
    public final EditText etOneClickAmount;
    /**
     * Twenty-two ImageView fields run from here through ivchangePasswordArrow. All fields are
     * ordered by name by character code, which puts digits before uppercase and uppercase before
     * lowercase. So iv2fa ('2', 50) comes first, ivUpdateFrequency ('U', 85) precedes
     * ivchangePassword ('c', 99), and ivTnc precedes ivTncArrow because a name sorts before any
     * longer name it prefixes. bind looks views up in this same order, which decides which missing
     * view is reported.
     */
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
    /**
     * Five LinearLayout fields named with ll, apart from the two btn-named LinearLayouts above.
     * All seven share one type, so a swapped constructor argument among them would still compile.
     */
    public final LinearLayout llDeleteProfile;
    public final LinearLayout llHelp;
    public final LinearLayout llPricacyPolicy;
    public final LinearLayout llProfile;
    public final LinearLayout llTnc;
    /**
     * Declared as ScrollView so getRoot can return the narrower type; bind casts its View argument
     * to fill it.
     */
    private final ScrollView rootView;
    /**
     * These are the two Spinner fields; the binding attaches no adapter or selection listener to
     * either.
     */
    public final Spinner spLanguage;
    public final Spinner spUpdateFrequency;

    /**
     * Private so that only bind creates instances, and only after each argument has passed its
     * null check. Parameters follow field order, and many adjacent ones share a type (twenty-two
     * ImageViews in a row). The compiler therefore cannot catch two arguments swapped here or at
     * the call in bind, and such a swap would silently bind the wrong view to a field.
     */
    private SettingsFragmentBinding(ScrollView rootView, Button bAmountAdd, Button bAmountMinus, LinearLayout btnChangePassword, LinearLayout btnDeleteMyUser, CheckBox chb2fa, CheckBox chbAlwaysOn, CheckBox chbBiometric, CheckBox chbOpenFromLeft, CheckBox chbQuoteGrouping, CheckBox chbSound, CheckBox chbStickyScript, CheckBox chbTheme, ConstraintLayout clFingerPrinter, EditText etOneClickAmount, ImageView iv2fa, ImageView ivDeleteProfile, ImageView ivDeleteProfileArrow, ImageView ivFingerPrinter, ImageView ivHelp, ImageView ivHelpArrow, ImageView ivKeepAwake, ImageView ivLanguage, ImageView ivOneClick, ImageView ivOpenFromLeft, ImageView ivPricacyPolicy, ImageView ivPricacyPolicyArrow, ImageView ivProfilePasswordArrow, ImageView ivQuoteGrouping, ImageView ivSounds, ImageView ivStickyScript, ImageView ivTheme, ImageView ivTnc, ImageView ivTncArrow, ImageView ivUpdateFrequency, ImageView ivchangePassword, ImageView ivchangePasswordArrow, LinearLayout llDeleteProfile, LinearLayout llHelp, LinearLayout llPricacyPolicy, LinearLayout llProfile, LinearLayout llTnc, Spinner spLanguage, Spinner spUpdateFrequency) {
        // Each assignment stores the reference it is given. The views stay part of the inflated
        // tree, and the binding keeps them reachable for as long as it is itself referenced.
        this.rootView = rootView;
        this.bAmountAdd = bAmountAdd;
        this.bAmountMinus = bAmountMinus;
        this.btnChangePassword = btnChangePassword;
        this.btnDeleteMyUser = btnDeleteMyUser;
        this.chb2fa = chb2fa;
        this.chbAlwaysOn = chbAlwaysOn;
        this.chbBiometric = chbBiometric;
        this.chbOpenFromLeft = chbOpenFromLeft;
        this.chbQuoteGrouping = chbQuoteGrouping;
        this.chbSound = chbSound;
        this.chbStickyScript = chbStickyScript;
        this.chbTheme = chbTheme;
        this.clFingerPrinter = clFingerPrinter;
        this.etOneClickAmount = etOneClickAmount;
        this.iv2fa = iv2fa;
        this.ivDeleteProfile = ivDeleteProfile;
        this.ivDeleteProfileArrow = ivDeleteProfileArrow;
        this.ivFingerPrinter = ivFingerPrinter;
        this.ivHelp = ivHelp;
        this.ivHelpArrow = ivHelpArrow;
        this.ivKeepAwake = ivKeepAwake;
        this.ivLanguage = ivLanguage;
        this.ivOneClick = ivOneClick;
        this.ivOpenFromLeft = ivOpenFromLeft;
        this.ivPricacyPolicy = ivPricacyPolicy;
        this.ivPricacyPolicyArrow = ivPricacyPolicyArrow;
        this.ivProfilePasswordArrow = ivProfilePasswordArrow;
        this.ivQuoteGrouping = ivQuoteGrouping;
        this.ivSounds = ivSounds;
        this.ivStickyScript = ivStickyScript;
        this.ivTheme = ivTheme;
        this.ivTnc = ivTnc;
        this.ivTncArrow = ivTncArrow;
        this.ivUpdateFrequency = ivUpdateFrequency;
        this.ivchangePassword = ivchangePassword;
        this.ivchangePasswordArrow = ivchangePasswordArrow;
        this.llDeleteProfile = llDeleteProfile;
        this.llHelp = llHelp;
        this.llPricacyPolicy = llPricacyPolicy;
        this.llProfile = llProfile;
        this.llTnc = llTnc;
        this.spLanguage = spLanguage;
        this.spUpdateFrequency = spUpdateFrequency;
    }

    /**
     * Implements ViewBinding.getRoot with a covariant ScrollView return, so callers needing
     * ScrollView methods skip a cast. It returns the same object on every call.
     */
    @Override
    public ScrollView getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent, so the root's own layout_width and layout_height attributes are not
     * turned into LayoutParams; whatever container later adds the root decides them. Use the
     * three-argument form when a parent is at hand so those attributes apply.
     */
    public static SettingsFragmentBinding inflate(LayoutInflater inflater) {
        // Delegates with attachToParent false, so the addView branch cannot run and the null
        // parent is never dereferenced.
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent with a null parent throws from addView. The returned root is always the
     * inflated layout root, never parent.
     */
    public static SettingsFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent while attaching false lets the inflater build LayoutParams of the
        // parent's kind from the root's layout attributes, without adding the view. With attach
        // true the inflater would return parent instead of the layout root, and bind would then
        // search under parent.
        View root = inflater.inflate(R.layout.settings_fragment, parent, false);
        // attachToParent only decides whether addView runs; inflation itself always runs with
        // attach false.
        if (attachToParent) {
            // addView keeps the LayoutParams built during inflation, so the root is sized inside
            // parent as its XML declares.
            parent.addView(root);
        }
        // bind runs after addView. If a required view is missing, the exception is thrown with the
        // root already attached to parent, and no binding is returned for it.
        return bind(root);
    }

    /**
     * Lookups run in field order and id tracks the current one, so a failure reports the first
     * missing view.
     */
    public static SettingsFragmentBinding bind(View rootView) {
        // Each step sets id, looks the view up, then nests the next step inside the null check.
        // Example: if every view up to llDeleteProfile is found but llHelp is not, id is
        // R.id.llHelp when its lookup returns null. All remaining ifs are then skipped, and the
        // thrown message names the llHelp resource.
        int id = R.id.bAmountAdd;
        // Searches the views below rootView. If the layout reuses an id, the first match the
        // traversal meets is the one bound.
        Button bAmountAdd = ViewBindings.findChildViewById(rootView, id);
        if (bAmountAdd != null) {
            id = R.id.bAmountMinus;
            // bAmountMinus is looked up only after bAmountAdd was found, so a layout lacking both
            // reports bAmountAdd and never checks bAmountMinus.
            Button bAmountMinus = ViewBindings.findChildViewById(rootView, id);
            if (bAmountMinus != null) {
                id = R.id.btnChangePassword;
                // The generic lookup takes LinearLayout from this local's type. A view with this
                // id that is not a LinearLayout fails with ClassCastException at this assignment,
                // not with the missing-view exception.
                LinearLayout btnChangePassword = ViewBindings.findChildViewById(rootView, id);
                if (btnChangePassword != null) {
                    id = R.id.btnDeleteMyUser;
                    LinearLayout btnDeleteMyUser = ViewBindings.findChildViewById(rootView, id);
                    if (btnDeleteMyUser != null) {
                        id = R.id.chb2fa;
                        // The eight CheckBox lookups follow, in the same name order as the fields.
                        CheckBox chb2fa = ViewBindings.findChildViewById(rootView, id);
                        if (chb2fa != null) {
                            id = R.id.chbAlwaysOn;
                            CheckBox chbAlwaysOn = ViewBindings.findChildViewById(rootView, id);
                            if (chbAlwaysOn != null) {
                                id = R.id.chbBiometric;
                                CheckBox chbBiometric = ViewBindings.findChildViewById(rootView, id);
                                if (chbBiometric != null) {
                                    id = R.id.chbOpenFromLeft;
                                    CheckBox chbOpenFromLeft = ViewBindings.findChildViewById(rootView, id);
                                    if (chbOpenFromLeft != null) {
                                        id = R.id.chbQuoteGrouping;
                                        CheckBox chbQuoteGrouping = ViewBindings.findChildViewById(rootView, id);
                                        if (chbQuoteGrouping != null) {
                                            id = R.id.chbSound;
                                            CheckBox chbSound = ViewBindings.findChildViewById(rootView, id);
                                            if (chbSound != null) {
                                                id = R.id.chbStickyScript;
                                                CheckBox chbStickyScript = ViewBindings.findChildViewById(rootView, id);
                                                if (chbStickyScript != null) {
                                                    id = R.id.chbTheme;
                                                    CheckBox chbTheme = ViewBindings.findChildViewById(rootView, id);
                                                    if (chbTheme != null) {
                                                        id = R.id.clFingerPrinter;
                                                        // Resolves to the androidx ConstraintLayout imported
                                                        // above, matching the field type.
                                                        ConstraintLayout clFingerPrinter = ViewBindings.findChildViewById(rootView, id);
                                                        if (clFingerPrinter != null) {
                                                            id = R.id.etOneClickAmount;
                                                            EditText etOneClickAmount = ViewBindings.findChildViewById(rootView, id);
                                                            if (etOneClickAmount != null) {
                                                                id = R.id.iv2fa;
                                                                // The twenty-two ImageView lookups start here and
                                                                // end at ivchangePasswordArrow, each adding one
                                                                // nesting level. A new view is added by inserting a
                                                                // step at its sorted position and passing its local
                                                                // to the constructor in the matching slot.
                                                                ImageView iv2fa = ViewBindings.findChildViewById(rootView, id);
                                                                if (iv2fa != null) {
                                                                    id = R.id.ivDeleteProfile;
                                                                    ImageView ivDeleteProfile = ViewBindings.findChildViewById(rootView, id);
                                                                    if (ivDeleteProfile != null) {
                                                                        id = R.id.ivDeleteProfileArrow;
                                                                        ImageView ivDeleteProfileArrow = ViewBindings.findChildViewById(rootView, id);
                                                                        if (ivDeleteProfileArrow != null) {
                                                                            id = R.id.ivFingerPrinter;
                                                                            ImageView ivFingerPrinter = ViewBindings.findChildViewById(rootView, id);
                                                                            if (ivFingerPrinter != null) {
                                                                                id = R.id.ivHelp;
                                                                                ImageView ivHelp = ViewBindings.findChildViewById(rootView, id);
                                                                                if (ivHelp != null) {
                                                                                    id = R.id.ivHelpArrow;
                                                                                    ImageView ivHelpArrow = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (ivHelpArrow != null) {
                                                                                        id = R.id.ivKeepAwake;
                                                                                        ImageView ivKeepAwake = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (ivKeepAwake != null) {
                                                                                            id = R.id.ivLanguage;
                                                                                            ImageView ivLanguage = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (ivLanguage != null) {
                                                                                                id = R.id.ivOneClick;
                                                                                                ImageView ivOneClick = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (ivOneClick != null) {
                                                                                                    id = R.id.ivOpenFromLeft;
                                                                                                    ImageView ivOpenFromLeft = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (ivOpenFromLeft != null) {
                                                                                                        id = R.id.ivPricacyPolicy;
                                                                                                        ImageView ivPricacyPolicy = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (ivPricacyPolicy != null) {
                                                                                                            id = R.id.ivPricacyPolicyArrow;
                                                                                                            ImageView ivPricacyPolicyArrow = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (ivPricacyPolicyArrow != null) {
                                                                                                                id = R.id.ivProfilePasswordArrow;
                                                                                                                ImageView ivProfilePasswordArrow = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (ivProfilePasswordArrow != null) {
                                                                                                                    id = R.id.ivQuoteGrouping;
                                                                                                                    ImageView ivQuoteGrouping = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (ivQuoteGrouping != null) {
                                                                                                                        id = R.id.ivSounds;
                                                                                                                        ImageView ivSounds = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (ivSounds != null) {
                                                                                                                            id = R.id.ivStickyScript;
                                                                                                                            ImageView ivStickyScript = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (ivStickyScript != null) {
                                                                                                                                id = R.id.ivTheme;
                                                                                                                                ImageView ivTheme = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (ivTheme != null) {
                                                                                                                                    id = R.id.ivTnc;
                                                                                                                                    ImageView ivTnc = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                    if (ivTnc != null) {
                                                                                                                                        id = R.id.ivTncArrow;
                                                                                                                                        ImageView ivTncArrow = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                        if (ivTncArrow != null) {
                                                                                                                                            id = R.id.ivUpdateFrequency;
                                                                                                                                            ImageView ivUpdateFrequency = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            if (ivUpdateFrequency != null) {
                                                                                                                                                // Comes after ivUpdateFrequency because lowercase
                                                                                                                                                // 'c' sorts above uppercase 'U', matching the field
                                                                                                                                                // and constructor order.
                                                                                                                                                id = R.id.ivchangePassword;
                                                                                                                                                ImageView ivchangePassword = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                if (ivchangePassword != null) {
                                                                                                                                                    id = R.id.ivchangePasswordArrow;
                                                                                                                                                    ImageView ivchangePasswordArrow = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (ivchangePasswordArrow != null) {
                                                                                                                                                        id = R.id.llDeleteProfile;
                                                                                                                                                        // The five ll-named LinearLayout lookups run next,
                                                                                                                                                        // then the two Spinners.
                                                                                                                                                        LinearLayout llDeleteProfile = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                        if (llDeleteProfile != null) {
                                                                                                                                                            id = R.id.llHelp;
                                                                                                                                                            LinearLayout llHelp = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                            if (llHelp != null) {
                                                                                                                                                                id = R.id.llPricacyPolicy;
                                                                                                                                                                LinearLayout llPricacyPolicy = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                if (llPricacyPolicy != null) {
                                                                                                                                                                    id = R.id.llProfile;
                                                                                                                                                                    LinearLayout llProfile = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                    if (llProfile != null) {
                                                                                                                                                                        id = R.id.llTnc;
                                                                                                                                                                        LinearLayout llTnc = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                        if (llTnc != null) {
                                                                                                                                                                            id = R.id.spLanguage;
                                                                                                                                                                            // Like every other view here, spLanguage is
                                                                                                                                                                            // required. No lookup has a fallback, so any variant
                                                                                                                                                                            // of the layout must define all 43 ids for bind to
                                                                                                                                                                            // succeed.
                                                                                                                                                                            Spinner spLanguage = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                            if (spLanguage != null) {
                                                                                                                                                                                id = R.id.spUpdateFrequency;
                                                                                                                                                                                // This is the last lookup. If it returns null, id
                                                                                                                                                                                // already names spUpdateFrequency and the throw
                                                                                                                                                                                // below reports it.
                                                                                                                                                                                Spinner spUpdateFrequency = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                if (spUpdateFrequency != null) {
                                                                                                                                                                                    // Reached only when all 43 lookups returned
                                                                                                                                                                                    // non-null. rootView is cast to ScrollView only now,
                                                                                                                                                                                    // so a root of another type passes every lookup and
                                                                                                                                                                                    // then fails here with ClassCastException instead of
                                                                                                                                                                                    // the missing-view message.
                                                                                                                                                                                    return new SettingsFragmentBinding((ScrollView) rootView, bAmountAdd, bAmountMinus, btnChangePassword, btnDeleteMyUser, chb2fa, chbAlwaysOn, chbBiometric, chbOpenFromLeft, chbQuoteGrouping, chbSound, chbStickyScript, chbTheme, clFingerPrinter, etOneClickAmount, iv2fa, ivDeleteProfile, ivDeleteProfileArrow, ivFingerPrinter, ivHelp, ivHelpArrow, ivKeepAwake, ivLanguage, ivOneClick, ivOpenFromLeft, ivPricacyPolicy, ivPricacyPolicyArrow, ivProfilePasswordArrow, ivQuoteGrouping, ivSounds, ivStickyScript, ivTheme, ivTnc, ivTncArrow, ivUpdateFrequency, ivchangePassword, ivchangePasswordArrow, llDeleteProfile, llHelp, llPricacyPolicy, llProfile, llTnc, spLanguage, spUpdateFrequency);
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
        // A missing view surfaces as an unchecked NullPointerException, so callers that want to
        // survive a mismatched layout must catch that type. The message is the fixed prefix joined
        // with the package:type/entry name from getResourceName, for example a name ending in
        // id/llHelp.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
