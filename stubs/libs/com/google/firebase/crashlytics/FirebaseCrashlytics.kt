/*
 * Stand-in for Firebase Crashlytics, the crash-reporting service, which the registry does not serve:
 * it writes what it is given to the Android log under the tag "Crashlytics".
 */
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics internal constructor() {
    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun recordException(throwable: Throwable) {
        Log.e(TAG, "recorded exception", throwable)
    }

    fun setUserId(identifier: String) {
        Log.i(TAG, "user id: $identifier")
    }

    companion object {
        private const val TAG = "Crashlytics"
        internal val instance = FirebaseCrashlytics()
    }
}
