/*
 * Builds the two pieces a biometric check needs. One is a BiometricPrompt whose callback forwards
 * success with its result, and errors as text, to the caller's lambdas. The other is the
 * PromptInfo with title, description and a cancel button. The prompt shows nothing until
 * authenticate is called on it with that info.
 */
package com.lanredor.arktrader.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.lanredor.arktrader.R

object BiometricPromptUtils {
    fun createBiometricPrompt(
        activity: AppCompatActivity,
        processSuccess: (BiometricPrompt.AuthenticationResult) -> Unit,
        processError: (String) -> Unit
    ): BiometricPrompt {
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            // Failed single attempts are not overridden, so only terminal errors reach
            // processError, including the user pressing cancel.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                processError(errString.toString())
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                processSuccess(result)
            }
        }
        // The main executor runs the callbacks on the UI thread, so the lambdas may touch views.
        return BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback)
    }

    fun createPromptInfo(activity: AppCompatActivity): BiometricPrompt.PromptInfo =
        BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.biometric_prompt_title))
            .setDescription(activity.getString(R.string.biometric_confirm_content))
            .setNegativeButtonText(activity.getString(android.R.string.cancel))
            .setConfirmationRequired(false)
            .build()
}
