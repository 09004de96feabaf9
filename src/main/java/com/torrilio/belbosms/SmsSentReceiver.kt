/*
 * Handles the per-part send results broadcast by the intents that sendSms builds, and records each
 * message's outcome. Success counts only on the final part, and only if no part of that message
 * was already recorded as failed. Every failed part is logged and notified, but the statistics
 * change once per message, tracked through location/storeId/messageId keys kept in the FailedSms
 * preferences.
 */
package com.torrilio.belbosms

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

// Empfaengt die Bestaetigung des SMS-Versands durch das Mobilfunknetz
class SmsSentReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_SMS_SENT) return
        val messageId = intent.getStringExtra(EXTRA_MESSAGE_ID) ?: ""
        val recipient = intent.getStringExtra(EXTRA_RECIPIENT) ?: ""
        val part = intent.getIntExtra(EXTRA_PART, 0)
        val partCount = intent.getIntExtra(EXTRA_PART_COUNT, 1)
        // Without location or storeId the outcome cannot be tied to a statistics file, so the
        // broadcast is dropped; a missing messageId or recipient just shows as empty text in the
        // log.
        val location = intent.getStringExtra(EXTRA_LOCATION) ?: return
        val storeId = intent.getStringExtra(EXTRA_STORE_ID) ?: return
        val teil = if (partCount > 1) " (Teil ${part + 1}/$partCount)" else ""

        when (resultCode) {
            // A missing part extra reads as 0 and a missing partCount as 1, so such a result
            // counts as the last part. Success only logs and clears the SEND failure and changes
            // no counters.
            Activity.RESULT_OK -> {
                // Bei Multiparts erst nach dem letzten Teil zaehlen; ein Fehler bei einem
                // frueheren Teil hat die Nachricht bereits als fehlgeschlagen verbucht
                if (part == partCount - 1 && !hasFailed(context, location, storeId, messageId)) {
                    writeLog(context, "SMS $messageId an $recipient erfolgreich versendet$teil")
                    clearFailure(context, resolveLocation(context, location, storeId), FailureKind.SEND)
                }
            }
            else -> {
                val errorCode = intent.getIntExtra("errorCode", -1)
                val detail = describeSmsResult(resultCode, errorCode)
                writeLog(context, "FEHLER: SMS $messageId an $recipient nicht versendet$teil: $detail")
                notifyFailure(
                    context,
                    resolveLocation(context, location, storeId),
                    FailureKind.SEND,
                    "SMS an $recipient: $detail"
                )
                // markFailed runs inside the update block, so the failed key is checked and
                // recorded under statisticsLock. For example, if parts 1 and 3 of 3 fail, both are
                // logged, but failedMessages rises by one and sentMessages never drops below zero.
                updateStatistics(context, location, storeId) {
                    // Nur einmal als fehlgeschlagen verbuchen (zuerst gemeldeter Teil)
                    if (markFailed(context, location, storeId, messageId)) {
                        if (it.sentMessages > 0) {
                            it.sentMessages -= 1
                        }
                        it.failedMessages += 1
                        it.lastError = "${timestamp()} $detail"
                    }
                }
            }
        }
    }

    /**
     * An absent preference reads as an empty string, and split turns it into one empty entry that
     * the filter removes.
     */
    private fun failedIds(context: Context): List<String> {
        return context.getSharedPreferences("FailedSms", Context.MODE_PRIVATE)
            .getString("ids", "")!!
            .split("\n")
            .filter { it.isNotEmpty() }
    }

    private fun hasFailed(context: Context, location: String, storeId: String, messageId: String): Boolean {
        return failedIds(context).contains("$location/$storeId/$messageId")
    }

    // Liefert true, wenn die Nachricht hier erstmals als fehlgeschlagen gemeldet wird
    private fun markFailed(context: Context, location: String, storeId: String, messageId: String): Boolean {
        val key = "$location/$storeId/$messageId"
        val ids = failedIds(context)
        if (ids.contains(key)) return false
        // Only the newest 200 keys are kept, the oldest being dropped first; commit writes
        // synchronously, so the next broadcast already sees the key.
        context.getSharedPreferences("FailedSms", Context.MODE_PRIVATE).edit()
            .putString("ids", (ids + key).takeLast(200).joinToString("\n"))
            .commit()
        return true
    }
}
