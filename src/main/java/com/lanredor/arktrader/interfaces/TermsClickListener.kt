/*
 * Callback pair reporting whether the user accepted or rejected the terms.
 */
package com.lanredor.arktrader.interfaces

interface TermsClickListener {
    fun termsAccepted()
    fun termsRejected()
}
