@file:JvmName("HelperKt")

package com.torrilio.belbosms

import android.content.Context
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * 512 × 1024 = 524288 bytes; checked before appending, so the file may exceed it by one line.
 */
private const val MAX_LOG_SIZE = 512 * 1024

/** The app log that writeLog appends to and the log screen shows. */
fun logFile(context: Context) = File(context.filesDir, "app_logs.txt")

/**
 * Serializes trimming and appending between the worker and the push service within this process.
 */
@Synchronized
fun writeLog(context: Context, logMessage: String) {
    val file = logFile(context)
    // Log begrenzen: Alte Zeilen verwerfen, bevor der Speicher voll läuft
    if (file.length() > MAX_LOG_SIZE) {
        val content = file.readText()
        // Cuts at the first line break after the midpoint, keeping roughly the newer half, e.g.
        // 600 KB leaves about 300 KB; without a later break the whole log is dropped.
        val firstKeptLine = content.indexOf('\n', content.length / 2)
        file.writeText(if (firstKeptLine >= 0) content.substring(firstKeptLine + 1) else "")
    }
    file.appendText("${LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss"))}: $logMessage\n")
}

/** Verständliche Erklärung für die wichtigsten HTTP-Fehler. */
private fun describeHttpError(code: Int) = when (code) {
    401, 403 -> "Zugriff verweigert (HTTP $code) – Account oder Token prüfen"
    404 -> "Adresse nicht gefunden (HTTP 404) – Account-Name prüfen"
    408, 504 -> "Zeitüberschreitung beim Server (HTTP $code)"
    429 -> "Zu viele Anfragen (HTTP 429)"
    in 500..599 -> "Serverfehler bei torrilio (HTTP $code)"
    else -> "Unerwartete Antwort vom Server (HTTP $code)"
}

/**
 * One shared client so connections are reused across checks.
 */
private val httpClient by lazy {
    OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
}

/** POST-Request, liefert die JSON-Antwort oder eine verständliche Fehlermeldung statt eines Absturzes. */
fun postJsonResult(context: Context, url: String, json: String): JsonResult {
    // The subclass catches must stay ahead of IOException, which would otherwise take them;
    // JSONException covers a body that is not a JSON object.
    val result = try {
        val request = Request.Builder()
            .url(url)
            .post(json.toRequestBody(contentType = "application/json; charset=utf-8".toMediaType()))
            .build()
        httpClient.newCall(request).execute().use { response ->
            if (response.isSuccessful) {
                // Ein leerer Erfolg (OK ohne Body) gilt als leere Antwort, nicht als Fehler
                JsonResult(JSONObject(response.body.string().ifBlank { "{}" }), null)
            } else {
                JsonResult(null, describeHttpError(response.code))
            }
        }
    } catch (e: UnknownHostException) {
        JsonResult(null, "Server nicht erreichbar – Internetverbindung oder Account-Name prüfen")
    } catch (e: SocketTimeoutException) {
        JsonResult(null, "Zeitüberschreitung – Internetverbindung prüfen")
    } catch (e: SSLException) {
        JsonResult(null, "Sichere Verbindung fehlgeschlagen: ${e.message}")
    } catch (e: IOException) {
        JsonResult(null, "Netzwerkfehler: ${e.message}")
    } catch (e: JSONException) {
        JsonResult(null, "Ungültige Antwort vom Server: ${e.message}")
    } catch (e: IllegalArgumentException) {
        // Thrown by Request.Builder.url for a malformed address, e.g. an account name with invalid
        // characters.
        JsonResult(null, "Ungültige Adresse: $url")
    }

    // Fehler dieser Anfrage immer protokollieren
    if (result.error != null) writeLog(context, "FEHLER: Anfrage an $url fehlgeschlagen: ${result.error}")

    // Exactly one of json and error is set.
    return result
}

/** Nur das JSON der Antwort, ohne Fehlertext – für Aufrufer, die keine eigene Fehlermeldung bauen. */
fun postJson(context: Context, url: String, json: String): JSONObject? = postJsonResult(context, url, json).json
