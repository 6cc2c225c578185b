package com.lanredor.arktrader.data.global

/**
 * Kind of a row in a request list.
 */
enum class RequestType {
    TYPE_ITEM
}
