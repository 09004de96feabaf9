/*
 * Fetches pending SMS for each location from the torrilio server, sends them, and keeps
 * per-location statistics and failure notifications up to date. executeAllChecks runs executeCheck
 * for every stored location and reports whether any fetch failed, by comparing each location's
 * failedChecks before and after the check. schedulePeriodicCheck makes BackgroundWorker do this
 * every 15 minutes and removes the older alarm-based trigger.
 */
@file:JvmName("BackgroundWorkerKt")

package com.torrilio.belbosms

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * Returns an empty string when no token has been stored yet; the !! cannot fail because a non-null
 * default is passed.
 */
fun getPushToken(context: Context): String {
    val preferences: SharedPreferences = context.getSharedPreferences("pushToken", Context.MODE_PRIVATE)

    return preferences.getString("pushToken", "")!!
}

fun executeCheck(context: Context, location: Location): String {
    // Returning before the statistics update leaves failedChecks unchanged for inactive locations,
    // so executeAllChecks never counts them as failed.
    if (!location.active) return "" // Location deaktiviert, nicht prüfen

    writeLog(context, "Executing check for ${location.account}-${location.name}: ${location.storeId}")

    // 1. Offene SMS abrufen
    val url = "https://${location.account}.torrilio.com/office/externalSMS/fetchSelfSendSMS"
    val json = JSONObject()
        .put("servicerGroupId", location.storeId)
        .put("pushToken", getPushToken(context))

    val result = postJsonResult(context, url, json.toString())
    var error = result.error
    // A reply that is valid JSON but has no messages array is handled like a failed request: it
    // counts as a failed check and raises a FETCH notification.
    val messages = if (result.json != null) {
        try {
            result.json.getJSONArray("messages")
        } catch (e: JSONException) {
            error = "Ungültige Antwort vom Server: keine Nachrichtenliste"
            writeLog(context, "FEHLER: $error")
            null
        }
    } else {
        null
    }

    // Statistik: Anzahl der Abrufe und letzter Abruf
    updateStatistics(context, location.account, location.storeId) { stats ->
        stats.checks++
        stats.lastCheck = timestamp()
        // Only a failed fetch raises failedChecks. Send errors below go to failedMessages, which
        // executeAllChecks does not read.
        if (messages == null) {
            stats.failedChecks++
            stats.lastError = "${timestamp()} $error"
        }
    }
    if (messages == null) {
        notifyFailure(context, location, FailureKind.FETCH, error ?: "Unbekannter Fehler")
    } else {
        clearFailure(context, location, FailureKind.FETCH) // Alles wieder in Ordnung
    }

    // 2. Nachrichten versenden
    if (messages != null) {
        writeLog(context, "Found ${messages.length()} messages to send")

        // Each message is handled on its own: a malformed entry or a failed send is recorded, and
        // the loop goes on with the next one.
        for (i in 0 until messages.length()) {
            // Ergebnis dieser Nachricht: null = gesendet, sonst Fehlertext
            val sendError = try {
                val sms = messages.getJSONObject(i)
                val text = sms.getString("text")
                val recipient = sms.getString("recipient")
                val id = sms.getString("id")

                writeLog(context, "Sending message $id to $recipient (${text.length} Zeichen): $text")
                sendSms(
                    context, location.account, location.storeId,
                    id, recipient, text
                )?.let { "SMS $id an $recipient: $it" }
            } catch (e: JSONException) {
                "Ungültige Nachricht vom Server: ${e.message}"
            }

            updateStatistics(context, location.account, location.storeId) { stats ->
                if (sendError == null) {
                    stats.sentMessages++
                } else {
                    stats.failedMessages++
                    stats.lastError = "${timestamp()} $sendError"
                }
            }

            if (sendError != null) {
                // error is overwritten here, so if two sends fail the return value carries only
                // the second one's text.
                error = sendError
                writeLog(context, "FEHLER: $sendError")
                notifyFailure(context, location, FailureKind.SEND, sendError)
            }
        }
    }

    writeLog(context, "Finished check")

    return error ?: ""
}

fun executeAllChecks(context: Context, trigger: String): Boolean {
    writeLog(context, "$trigger started")
    var noNewFailure = true
    for (location in loadLocations(context)) {
        // Example: failedChecks is 2 before and 3 after, so the whole run reports a failure even
        // if every other location succeeded.
        val before = loadStatistics(context, location.account, location.storeId).failedChecks
        executeCheck(context, location)
        // Neuer Fehlschlag = die Statistik dieses Standorts ist gewachsen
        val failed = loadStatistics(context, location.account, location.storeId).failedChecks
        if (failed > before) noNewFailure = false
    }
    writeLog(context, "$trigger finished")
    return noNewFailure
}

private const val PERIODIC_WORK = "torrilio-sms-periodic-check"

fun schedulePeriodicCheck(context: Context) {
    // UPDATE under a fixed unique name means repeated calls never stack duplicate jobs. The
    // exponential backoff starting at one minute applies to the retries that BackgroundWorker
    // requests.
    val work = PeriodicWorkRequestBuilder<BackgroundWorker>(15, TimeUnit.MINUTES)
        .setConstraints(
            Constraints.Builder()
                // Erst bei bestehender Netzverbindung starten
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
        )
        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
        .build()

    WorkManager.getInstance(context)
        .enqueueUniquePeriodicWork(PERIODIC_WORK, ExistingPeriodicWorkPolicy.UPDATE, work)

    // Alten Wecker entfernen, falls er vorher gesetzt war.
    cancelLegacyAlarm(context)
}

private fun cancelLegacyAlarm(context: Context) {
    // FLAG_NO_CREATE returns null instead of creating a PendingIntent when none exists for this
    // Intent and request code 0, so nothing happens if the old alarm was never set.
    val pending = PendingIntent.getBroadcast(
        context, 0, Intent(context, AlarmReceiver::class.java),
        PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
    ) ?: return
    context.getSystemService(AlarmManager::class.java)?.cancel(pending)
    // Cancelling the PendingIntent too means a later FLAG_NO_CREATE lookup finds nothing, so
    // repeated calls stop here early.
    pending.cancel()
    writeLog(context, "Alter Wecker entfernt, Abruf läuft jetzt über WorkManager")
}
