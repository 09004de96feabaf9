/*
 * Stores one Statistics record per account, store and day as a single slash-separated line in
 * app-private files. loadStatistics reads any day relative to today and falls back to zero
 * counters when the file is absent or unparsable. updateStatistics reads, changes and writes
 * today's file while holding statisticsLock, a lock that callers share.
 */
package com.torrilio.belbosms

import android.content.Context
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

// pro Tag eine Statistik-Datei
val statisticsLock = Any()
private val dayFormat = DateTimeFormatter.ofPattern("yyyy_MM_dd")
private val timestampFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss")

fun timestamp(): String = LocalDateTime.now().format(timestampFormat)

private fun statisticsFile(context: Context, account: String, storeId: String, offsetDay: Long): File {
    // offsetDay shifts from today, so -1 selects yesterday's file; the yyyy_MM_dd prefix keeps the
    // files of different days apart.
    val date = LocalDate.now().plusDays(offsetDay).format(dayFormat)
    return File(context.filesDir, "${date}_stats_${account}_${storeId}_.txt")
}

fun loadStatistics(context: Context, account: String, storeId: String, offsetDay: Long = 0): Statistics {
    val file = statisticsFile(context, account, storeId, offsetDay)
    if (!file.exists()) {
        return Statistics(0, 0, 0, 0, "")
    }
    // limit 6 gives the sixth field the rest of the text, so an error containing "/" survives;
    // "5/1/12/2/<lastCheck>/a/b" yields lastError "a/b".
    val fields = file.readText().split("/", limit = 6)
    return try {
        Statistics(
            fields[0].toInt(),
            fields[1].toInt(),
            fields[2].toInt(),
            fields[3].toInt(),
            fields[4],
            // Fehlertext darf das /-Format nicht zerstoeren
            if (5 < fields.size) fields[5] else ""
        )
    } catch (e: Exception) {
        // Beschaedigte Statistikdatei im Log festhalten
        writeLog(context, "Statistikdatei ${file.name} ist beschädigt: ${e.message}")
        Statistics(0, 0, 0, 0, "")
    }
}

// Liest Statistik, veraendert sie und speichert - unter Sperre gegen verlorene
// Updates bei gleichzeitigen Zugriffen
fun updateStatistics(context: Context, account: String, storeId: String, change: (Statistics) -> Unit) {
    synchronized(statisticsLock) {
        val stats = loadStatistics(context, account, storeId, 0)
        change(stats)
        statisticsFile(context, account, storeId, 0).writeText(
            "${stats.sentMessages}/${stats.failedMessages}/${stats.checks}/${stats.failedChecks}/" +
            "${stats.lastCheck}/${stats.lastError.replace("\n", " ")}"
        )
    }
}
