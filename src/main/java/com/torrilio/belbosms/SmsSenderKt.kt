/*
 * Starts outgoing SMS sends and turns the platform's send results into readable German text.
 * sendSms checks the permission and its inputs, gets a SmsManager from smsManager, splits the text
 * into parts and builds one broadcast PendingIntent per part with sentIntent. Only problems found
 * while starting the send are returned directly. Each part's outcome later reaches SmsSentReceiver
 * through those intents, whose extras use the constants declared here, and that receiver calls
 * describeSmsResult to word a failure.
 */
package com.torrilio.belbosms

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.SmsManager
import androidx.core.content.ContextCompat

// SMS senden: Uebertragungen laufen ueber das Geraete-Mobilfunknetz.
// Die Bestaetigung der Uebertragung wird ueber ein PendingIntent an SmsSentReceiver gemeldet.
const val ACTION_SMS_SENT = "com.torrilio.belbosms.SMS_SENT"
/** The extras that SmsSentReceiver reads back. */
const val EXTRA_MESSAGE_ID = "messageId"
const val EXTRA_RECIPIENT = "recipient"
const val EXTRA_PART = "part"
const val EXTRA_PART_COUNT = "partCount"
/**
 * SmsSentReceiver ignores an intent outright when EXTRA_LOCATION or EXTRA_STORE_ID is missing,
 * while the other extras fall back to defaults there.
 */
const val EXTRA_LOCATION = "location"
const val EXTRA_STORE_ID = "storeId"

// SmsManager auf API 31+ ueber getSystemService, davor ueber getDefault()
@Suppress("DEPRECATION")
private fun smsManager(context: Context): SmsManager? {
    // On API 31 (S) and above the service lookup is nullable, and sendSms reports null as an
    // unavailable SMS service.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        context.getSystemService(SmsManager::class.java)
    } else {
        SmsManager.getDefault()
    }
}

// Versendet eine SMS ueber das Geraete-Mobilfunknetz.
// Rueckgabe: null = Versand wurde angestossen, String = Grund des Fehlers (z.B.
// fehlende Berechtigung, keine SIM, Nummer ungueltig).
fun sendSms(
    context: Context,
    location: String,
    storeId: String,
    messageId: String,
    phoneNumber: String,
    message: String
): String? {
    // Checks run before SmsManager is touched, and the first failing one wins: permission, then a
    // blank number (whitespace only counts as blank), then an empty text.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS)
        != PackageManager.PERMISSION_GRANTED) {
        return "Berechtigung zum SMS-Versand fehlt. Bitte in den App-Einstellungen erlauben."
    }
    if (phoneNumber.isBlank()) {
        return "Keine Empfängernummer angegeben."
    }
    // Unlike the number, the text is tested with isEmpty, so a message of only spaces passes this
    // check.
    if (message.isEmpty()) {
        return "Leerer SMS-Text."
    }
    val smsManager = smsManager(context) ?: return "SMS-Dienst auf diesem Gerät nicht verfügbar (keine SIM-Karte?)."
    return try {
        // Lange Texte werden in mehrere SMS-Teile aufgeteilt
        val parts = smsManager.divideMessage(message)
        // Intents are added in part order, so sentIntents[i] reports the outcome of parts[i].
        val sentIntents = ArrayList<PendingIntent>(parts.size)
        for (part in parts.indices) {
            // part is the zero-based index and parts.size the total; for example, a text split
            // into 3 parts yields intents carrying part 0, 1 and 2, each with partCount 3.
            sentIntents.add(sentIntent(context, location, storeId, messageId, phoneNumber, part, parts.size))
        }
        // A single part goes through sendTextMessage with the original text and the first intent,
        // and only split texts are logged with their part count and length. Delivery-report
        // intents are null in both branches.
        if (parts.size > 1) {
            writeLog(context, "SMS $messageId wird in ${parts.size} Teilen versendet (${message.length} Zeichen)")
            smsManager.sendMultipartTextMessage(phoneNumber, null, parts, sentIntents, null)
        } else {
            smsManager.sendTextMessage(phoneNumber, null, message, sentIntents[0], null)
        }
        // Reaching here means the platform accepted the request, not that the network delivered
        // it. The catch clauses below run from most specific to least, and the generic text is
        // trimmed so that a missing exception message leaves no trailing space.
        null
    } catch (e: SecurityException) {
        "Berechtigung zum SMS-Versand fehlt: ${e.message}"
    } catch (e: IllegalArgumentException) {
        "Ungültige Empfängernummer oder Text: ${e.message}"
    } catch (e: Exception) {
        "Unerwarteter Fehler beim SMS-Versand: ${e.javaClass.simpleName} ${e.message ?: ""}".trim()
    }
}

/**
 * Builds the intent the platform broadcasts when one part has been handed off, addressed
 * explicitly to SmsSentReceiver. The request code for hash h and part 2 is h*31+2. With
 * FLAG_UPDATE_CURRENT, a later call that yields the same request code replaces the extras of the
 * existing PendingIntent instead of creating a new one.
 */
private fun sentIntent(
    context: Context,
    location: String,
    storeId: String,
    messageId: String,
    phoneNumber: String,
    part: Int,
    partCount: Int
): PendingIntent {
    val intent = Intent(context, SmsSentReceiver::class.java).apply {
        action = ACTION_SMS_SENT
        putExtra(EXTRA_MESSAGE_ID, messageId)
        putExtra(EXTRA_RECIPIENT, phoneNumber)
        putExtra(EXTRA_PART, part)
        putExtra(EXTRA_PART_COUNT, partCount)
        putExtra(EXTRA_LOCATION, location)
        putExtra(EXTRA_STORE_ID, storeId)
    }
    // Request-Code muss pro SMS-Teil eindeutig sein, sonst werden die Intents vermischt
    val requestCode = ("$location$storeId$messageId").hashCode() * 31 + part
    // FLAG_MUTABLE states mutability explicitly, which is mandatory from API 31 on, and lets the
    // SMS system fill in the "errorCode" extra that the receiver reads.
    return PendingIntent.getBroadcast(
        context,
        requestCode,
        intent,
        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
}

// Uebersetzt Result-Codes der Android-SMS-API in lesbare Texte
fun describeSmsResult(resultCode: Int, errorCode: Int): String {
    // Anything unlisted falls through to the generic text.
    val text = when (resultCode) {
        // Each branch compares against a SmsManager constant and covers both the RESULT_ERROR_*
        // codes and the RESULT_RIL_* codes from the radio interface layer. SmsSentReceiver calls
        // this function only on its non-OK branch.
        SmsManager.RESULT_ERROR_GENERIC_FAILURE -> "Allgemeiner Fehler beim Versand"
        SmsManager.RESULT_ERROR_RADIO_OFF -> "Mobilfunk ist ausgeschaltet (Flugmodus?)"
        SmsManager.RESULT_ERROR_NULL_PDU -> "SMS konnte nicht erzeugt werden (leere PDU)"
        SmsManager.RESULT_ERROR_NO_SERVICE -> "Kein Mobilfunknetz"
        SmsManager.RESULT_ERROR_LIMIT_EXCEEDED -> "Versandlimit des Geräts überschritten"
        SmsManager.RESULT_ERROR_FDN_CHECK_FAILURE -> "Nummer durch Rufnummernbeschränkung (FDN) gesperrt"
        SmsManager.RESULT_ERROR_SHORT_CODE_NOT_ALLOWED -> "Versand an Kurzwahlnummer nicht erlaubt"
        SmsManager.RESULT_ERROR_SHORT_CODE_NEVER_ALLOWED -> "Versand an Kurzwahlnummer dauerhaft gesperrt"
        SmsManager.RESULT_RADIO_NOT_AVAILABLE -> "Mobilfunkmodul nicht verfügbar"
        SmsManager.RESULT_NETWORK_REJECT -> "Vom Mobilfunknetz abgelehnt"
        SmsManager.RESULT_INVALID_ARGUMENTS -> "Ungültige Parameter"
        SmsManager.RESULT_INVALID_STATE -> "Ungültiger Zustand des SMS-Dienstes"
        SmsManager.RESULT_NO_MEMORY -> "Kein Speicher verfügbar"
        SmsManager.RESULT_INVALID_SMS_FORMAT -> "Ungültiges SMS-Format"
        SmsManager.RESULT_SYSTEM_ERROR -> "Systemfehler"
        SmsManager.RESULT_MODEM_ERROR -> "Modemfehler"
        SmsManager.RESULT_NETWORK_ERROR -> "Netzwerkfehler"
        SmsManager.RESULT_ENCODING_ERROR -> "Kodierungsfehler im SMS-Text"
        SmsManager.RESULT_INVALID_SMSC_ADDRESS -> "Ungültige SMS-Zentrale (SMSC) – SIM/Provider prüfen"
        SmsManager.RESULT_OPERATION_NOT_ALLOWED -> "Vorgang nicht erlaubt"
        SmsManager.RESULT_INTERNAL_ERROR -> "Interner Fehler"
        SmsManager.RESULT_NO_RESOURCES -> "Keine Ressourcen verfügbar"
        SmsManager.RESULT_CANCELLED -> "Versand abgebrochen"
        SmsManager.RESULT_REQUEST_NOT_SUPPORTED -> "Anfrage nicht unterstützt"
        SmsManager.RESULT_NO_BLUETOOTH_SERVICE -> "Kein Bluetooth-Dienst"
        SmsManager.RESULT_INVALID_BLUETOOTH_ADDRESS -> "Ungültige Bluetooth-Adresse"
        SmsManager.RESULT_BLUETOOTH_DISCONNECTED -> "Bluetooth getrennt"
        SmsManager.RESULT_UNEXPECTED_EVENT_STOP_SENDING -> "Versand wegen unerwartetem Ereignis gestoppt"
        SmsManager.RESULT_SMS_BLOCKED_DURING_EMERGENCY -> "SMS während Notruf blockiert"
        SmsManager.RESULT_SMS_SEND_RETRY_FAILED -> "Erneuter Versandversuch fehlgeschlagen"
        SmsManager.RESULT_REMOTE_EXCEPTION -> "Interner Kommunikationsfehler (RemoteException)"
        SmsManager.RESULT_NO_DEFAULT_SMS_APP -> "Keine Standard-SMS-App eingerichtet"
        SmsManager.RESULT_RIL_RADIO_NOT_AVAILABLE -> "Mobilfunkmodul nicht verfügbar (RIL)"
        SmsManager.RESULT_RIL_SMS_SEND_FAIL_RETRY -> "Versand fehlgeschlagen, Netz verlangt neuen Versuch"
        SmsManager.RESULT_RIL_NETWORK_REJECT -> "Vom Mobilfunknetz abgelehnt (RIL)"
        SmsManager.RESULT_RIL_INVALID_STATE -> "Ungültiger Zustand des Mobilfunkmoduls"
        SmsManager.RESULT_RIL_INVALID_ARGUMENTS -> "Ungültige Parameter (RIL)"
        SmsManager.RESULT_RIL_NO_MEMORY -> "Kein Speicher im Mobilfunkmodul"
        SmsManager.RESULT_RIL_REQUEST_RATE_LIMITED -> "Zu viele SMS in kurzer Zeit (Rate Limit)"
        SmsManager.RESULT_RIL_INVALID_SMS_FORMAT -> "Ungültiges SMS-Format (RIL)"
        SmsManager.RESULT_RIL_SYSTEM_ERR -> "Systemfehler im Mobilfunkmodul"
        SmsManager.RESULT_RIL_ENCODING_ERR -> "Kodierungsfehler (RIL)"
        SmsManager.RESULT_RIL_INVALID_SMSC_ADDRESS -> "Ungültige SMS-Zentrale (RIL)"
        SmsManager.RESULT_RIL_MODEM_ERR -> "Modemfehler (RIL)"
        SmsManager.RESULT_RIL_NETWORK_ERR -> "Netzwerkfehler (RIL)"
        SmsManager.RESULT_RIL_INTERNAL_ERR -> "Interner Fehler im Mobilfunkmodul"
        SmsManager.RESULT_RIL_REQUEST_NOT_SUPPORTED -> "Anfrage vom Mobilfunkmodul nicht unterstützt"
        SmsManager.RESULT_RIL_INVALID_MODEM_STATE -> "Ungültiger Modemzustand"
        SmsManager.RESULT_RIL_NETWORK_NOT_READY -> "Mobilfunknetz nicht bereit"
        SmsManager.RESULT_RIL_OPERATION_NOT_ALLOWED -> "Vorgang vom Mobilfunkmodul nicht erlaubt"
        SmsManager.RESULT_RIL_NO_RESOURCES -> "Keine Ressourcen im Mobilfunkmodul"
        SmsManager.RESULT_RIL_CANCELLED -> "Vom Mobilfunkmodul abgebrochen"
        SmsManager.RESULT_RIL_SIM_ABSENT -> "Keine SIM-Karte eingelegt"
        else -> "Unbekannter Fehler"
    }
    // -1 is the default SmsSentReceiver uses when there is no errorCode extra, so it is left out;
    // result r with error e gives "text (Code r/e)", otherwise "text (Code r)".
    val details = if (errorCode != -1) " (Code $resultCode/$errorCode)" else " (Code $resultCode)"
    return "$text$details"
}
