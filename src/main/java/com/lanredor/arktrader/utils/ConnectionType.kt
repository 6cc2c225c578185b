/*
 * Connection-state enum whose only value marks that no network is available.
 */
package com.lanredor.arktrader.utils

enum class ConnectionType {
    NotAvailable
}
