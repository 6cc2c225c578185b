/*
 * Declares an empty class with no fields, methods or constructor parameters.
 */
package com.lanredor.arktrader.view

class `DoTradeActivity$$ExternalSyntheticBackportWithForwarding0`
