/*
 * Stand-in for the KsPrefs library (com.cioccarellia:ksprefs), which the registry does not serve:
 * the members the app calls, on the app's SharedPreferences.
 */
package com.cioccarellia.ksprefs

import android.content.Context
import android.content.SharedPreferences

class KsPrefs(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    /** Stores [value] under [key]; a Double keeps its exact bits. */
    fun <T : Any> push(key: String, value: T) {
        val editor = prefs.edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Double -> editor.putLong(key, java.lang.Double.doubleToRawLongBits(value))
            else -> throw IllegalArgumentException("Unsupported preference type: ${value::class.java}")
        }
        editor.apply()
    }

    /** Reads [key] as the type of [default], or [default] when it is not stored. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> pull(key: String, default: T): T {
        if (!prefs.contains(key)) return default
        return when (default) {
            is String -> prefs.getString(key, default)
            is Boolean -> prefs.getBoolean(key, default)
            is Int -> prefs.getInt(key, default)
            is Long -> prefs.getLong(key, default)
            is Float -> prefs.getFloat(key, default)
            is Double -> java.lang.Double.longBitsToDouble(prefs.getLong(key, 0L))
            else -> throw IllegalArgumentException("Unsupported preference type: ${default::class.java}")
        } as T
    }

    fun exists(key: String): Boolean = prefs.contains(key)

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }
}
