/*
 * Stand-in for Firebase's entry point (com.google.firebase.ktx.Firebase), which the registry does not
 * serve; the crash-reporting service is replaced by a log (see FirebaseCrashlytics).
 */
package com.google.firebase.ktx

object Firebase
