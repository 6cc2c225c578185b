/*
 * Stand-in for com.google.firebase.crashlytics.ktx (not served by the registry): Firebase.crashlytics
 * gives the logging FirebaseCrashlytics stand-in.
 */
package com.google.firebase.crashlytics.ktx

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase

val Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.instance
