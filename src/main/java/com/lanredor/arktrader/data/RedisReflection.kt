package com.lanredor.arktrader.data

/**
 * Whether the screen wants the live feed subscribed.
 */
object RedisReflection {
    @Volatile
    var subscribed: Boolean = false
}
