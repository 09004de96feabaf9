/*
 * Mutable counters for one account and store, persisted daily by updateStatistics.
 */
package com.torrilio.belbosms

class Statistics(
    var sentMessages: Int,
    var failedMessages: Int,
    var checks: Int,
    var failedChecks: Int,
    var lastCheck: String,
    var lastError: String = ""
)
