/*
 * One server setting as a key and a value that may be null.
 */
package com.lanredor.arktrader.data.model

data class PublicSetting(val key: String = "", val value: String? = null)
