/*
 * Three fixed environment constants, with ordinals 0 (SANDBOX) to 2 (PRODUCTION).
 */
package com.lanredor.arktrader.utils

enum class EnumAppEnvironment {
    SANDBOX,
    STAGING,
    PRODUCTION
}
