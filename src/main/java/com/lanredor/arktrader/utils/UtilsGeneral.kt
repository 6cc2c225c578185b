/*
 * Static helpers grouped in a companion object. They cover debug logging gated by AppConfig,
 * environment-dependent base URLs and version labels, lenient number parsing that turns anything
 * unparsable into 0.0, and Crashlytics wrappers that swallow their own errors. The doubleOrZero
 * extensions for EditText, Int and both BigDecimal types all convert their value to text and pass
 * it to String.doubleOrZero, which does the actual parsing.
 */
package com.lanredor.arktrader.utils

import android.icu.math.BigDecimal
import android.widget.EditText
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.AppConfig
import com.lanredor.arktrader.data.repository.ServersRepository
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class UtilsGeneral {

    companion object {

        fun log(text: String) {
            if (AppConfig.shouldLogForDebugging) {
                println(" [arkTrader] : $text")
            }
        }

        fun getApiBaseUrl(): String {
            return when (AppConfig.getEnumAppEnvironment()) {
                EnumAppEnvironment.SANDBOX -> ""
                EnumAppEnvironment.STAGING -> ""
                EnumAppEnvironment.PRODUCTION -> ""
            }
        }

        fun getAppVersionString(): String {
            return "7.1.2116"//Change version from here manually
        }

        fun getAppBuildString(): String {
            return "2116"//Change version from here manually
        }

        /**
         * SANDBOX gets a DEV suffix, STAGING gets a QA suffix, and PRODUCTION gets no suffix.
         */
        fun getBeautifiedAppVersionInfo(): String {
            return if (AppConfig.getEnumAppEnvironment() == EnumAppEnvironment.SANDBOX) {
                "Version ${getAppVersionString()} - DEV"
            } else if (AppConfig.getEnumAppEnvironment() == EnumAppEnvironment.STAGING) {
                "Version ${getAppVersionString()} - QA"
            } else if (AppConfig.getEnumAppEnvironment() == EnumAppEnvironment.PRODUCTION) {
                "Version ${getAppVersionString()}"
            } else
                "Version ${getAppVersionString()} - DEV"
        }

        private const val format = "#.###"

        /**
         * Truncates toward negative infinity to at most three decimals; for example 1.23456 gives
         * 1.234 and -1.2341 gives -1.235. The Locale.US symbols keep the dot as the decimal
         * separator, so the formatted text parses back.
         */
        fun roundOffDecimal(number: Double): Double? {
            val df = DecimalFormat(format, DecimalFormatSymbols(Locale.US))
            df.roundingMode = RoundingMode.FLOOR
            return (df.format(number)).doubleOrZero()
        }

        /**
         * Each # becomes five spaces.
         */
        fun replaceString(input: String): String {
           return  input.replace("#", "     ")
        }

        fun EditText.doubleOrZero(): Double {
            return text.toString().doubleOrZero()
        }

        fun Int.doubleOrZero(): Double {
            return toString().doubleOrZero()
        }

        /**
         * Null gives 0.0. Otherwise the value is converted to java.math.BigDecimal and its plain
         * string, without exponent notation, is parsed; for example 1E+3 becomes "1000" and then
         * 1000.0.
         */
        fun BigDecimal?.doubleOrZero(): Double {

            if (this != null) {
                if (this.toBigDecimal() != null) {
                    if (this.toBigDecimal().toPlainString() != null) {
                        return this.toBigDecimal().toPlainString().doubleOrZero()
                    }
                }
            }

            return 0.0

        }

        fun java.math.BigDecimal?.doubleOrZero(): Double {

            if (this != null) {
                if (this.toPlainString() != null) {
                    return this.toPlainString().doubleOrZero()
                }
            }

            return 0.0

        }

        fun String.doubleOrZero(): Double {
            var newValue = this.replace(",", "")

            if (newValue.startsWith(".")) {
                newValue = "0$newValue"
            }

            return if (newValue.toDoubleOrNull() != null) {
                newValue.toDouble()
            } else {
                0.0
            }
        }

        /**
         * JvmName avoids a JVM signature clash with the String extension of the same name, which
         * also compiles to a method taking one String. The same applies to the BigDecimal overload
         * below. A null input yields 0.0.
         */
        @JvmName("doubleOrZeroOf")
        fun doubleOrZero(value: String?): Double = value.orEmpty().doubleOrZero()

        @JvmName("doubleOrZeroOfDecimal")
        fun doubleOrZero(value: BigDecimal?): Double = value.doubleOrZero()

        fun Double.isZero(): Boolean {
          return  this == 0.0
        }


        /**
         * Any Crashlytics failure is swallowed here and in addFirebaseUserId.
         */
        fun firebaseLog(log: String) {
            try {
                Firebase.crashlytics.log(log)

            } catch (e: Exception) {
            }
        }

        /**
         * Logs the current server URL and user name as breadcrumbs before recording the exception.
         * Any exception from these lookups or from Crashlytics is printed rather than rethrown, so
         * catch blocks that call this, such as SoundManager's, do not throw again.
         */
        fun firebaseRecordException(e: Exception) {
            try {
                Firebase.crashlytics.log("Server url: ${ServersRepository.currentServer.serverUrlWithProxy}")
                Firebase.crashlytics.log("userId: ${AppManager.instance.currentUser().userName}")
                Firebase.crashlytics.recordException(e)

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        fun addFirebaseUserId(userId: String) {
            try {
                Firebase.crashlytics.setUserId(userId)

            } catch (e: Exception) {
            }
        }
    }
}
