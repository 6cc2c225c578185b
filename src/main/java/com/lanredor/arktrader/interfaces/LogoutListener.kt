/*
 * Callback with no arguments, invoked when a session logs out.
 */
package com.lanredor.arktrader.interfaces

interface LogoutListener {
    fun onSessionLogout()
}
