/*
 * Sets the process default locale and returns a context whose resources and layout direction
 * follow that locale.
 */
package com.lanredor.arktrader.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

fun Context.updateLocale(locale: Locale): Context {
    Locale.setDefault(locale)

    val config = Configuration(resources.configuration)
    config.setLocale(locale)
    config.setLayoutDirection(locale)

    return createConfigurationContext(config)
}
