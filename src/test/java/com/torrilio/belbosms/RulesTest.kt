package com.torrilio.belbosms

import android.Manifest
import android.app.NotificationManager
import android.telephony.SmsManager
import com.sun.net.httpserver.HttpServer
import com.torrilio.belbosms.TestApp.app
import com.torrilio.belbosms.TestApp.data
import com.torrilio.belbosms.TestApp.store
import java.io.File
import java.net.InetSocketAddress
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val log get() = logFile(app)
    private val statsFile get() = File(app.filesDir, LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy_MM_dd")) + "_stats_acme_7_.txt")

    @Test
    fun postJsonResultTurnsEachOutcomeIntoJsonOrAnErrorText() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val (status, body) = when (exchange.requestURI.path) {
                "/empty" -> 200 to ""
                "/text" -> 200 to "<html>Wartung</html>"
                else -> 500 to "{}"
            }
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        try {
            val empty = postJsonResult(app, "$base/empty", "{}")
            assertEquals(0, empty.json!!.length())
            assertNull(empty.error)
            assertEquals("Serverfehler bei torrilio (HTTP 500)", postJsonResult(app, "$base/fail", "{}").error)
            assertTrue(postJsonResult(app, "$base/text", "{}").error!!.startsWith("Ungültige Antwort vom Server: "))
            assertEquals("Server nicht erreichbar – Internetverbindung oder Account-Name prüfen",
                postJsonResult(app, "https://not-listed.torrilio.com/x", "{}").error)
        } finally {
            server.stop(0)
        }
        assertEquals(3, log.readLines().count { it.contains("FEHLER: Anfrage an") })
    }

    @Test
    fun locationsKeepSlashesInNamesAndRejectTooFewFields() {
        val location = Location.parse("acme/auto/Mitte/Süd/7")!!
        assertEquals(Location("acme", "auto", "Mitte/Süd", "7"), location)
        assertEquals("acme/auto/Mitte/Süd/7", location.serialize())
        assertNull(Location.parse("acme/auto/7"))
    }

    @Test
    fun statisticsKeepSlashesInTheErrorAndReadADamagedFileAsZeros() {
        updateStatistics(app, "acme", "7") { it.sentMessages = 3; it.lastError = "Fehler a/b\nzweite Zeile" }
        val stats = loadStatistics(app, "acme", "7")
        assertEquals(3, stats.sentMessages)
        assertEquals("Fehler a/b zweite Zeile", stats.lastError)

        statsFile.writeText("3/x/5")
        assertEquals(0, loadStatistics(app, "acme", "7").sentMessages)
        assertTrue(log.readText().contains("ist beschädigt"))
    }

    @Test
    fun logKeepsTheNewerHalfPastHalfAMegabyte() {
        log.writeText((1..20_000).joinToString("") { "Zeile %05d ................\n".format(it) })
        writeLog(app, "neu")
        val lines = log.readLines()
        assertTrue(log.length() in 260_000..300_000)
        assertTrue(lines.first().matches(Regex("Zeile \\d{5} \\.+")))
        assertTrue(lines.last().endsWith(": neu"))
    }

    @Test
    fun smsResultsAreDescribedWithAndWithoutErrorCode() {
        assertEquals("Kein Mobilfunknetz (Code 4/7)", describeSmsResult(SmsManager.RESULT_ERROR_NO_SERVICE, 7))
        assertEquals("Keine SIM-Karte eingelegt (Code 120)", describeSmsResult(120, -1))
        assertEquals("Unbekannter Fehler (Code 999)", describeSmsResult(999, -1))
    }

    @Test
    fun executeCheckSkipsAnInactiveLocationAndFailsOnAnAnswerWithoutMessages() {
        TestApp.initHost()
        val webService = TestApp.webService(data("acme", store(8, "Nord")))
        try {
            assertEquals("", executeCheck(app, Location("acme", "inactive", "Mitte", "7")))
            assertTrue(!statsFile.exists())

            // The web service knows no store 7: it answers without a messages list.
            assertEquals("Ungültige Antwort vom Server: keine Nachrichtenliste", executeCheck(app, Location("acme", "auto", "Mitte", "7")))
            assertEquals(1, loadStatistics(app, "acme", "7").failedChecks)
            assertNotNull(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification("acme/7", FailureKind.FETCH.offset))
        } finally {
            webService.stop()
        }
    }

    @Test
    fun sendSmsChecksPermissionThenRecipientThenText() {
        TestApp.initHost(grant = false)
        assertEquals("Berechtigung zum SMS-Versand fehlt. Bitte in den App-Einstellungen erlauben.", sendSms(app, "acme", "7", "1", " ", ""))
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS)
        assertEquals("Keine Empfängernummer angegeben.", sendSms(app, "acme", "7", "1", " ", ""))
        assertEquals("Leerer SMS-Text.", sendSms(app, "acme", "7", "1", "+49170111", ""))
        assertNull(sendSms(app, "acme", "7", "1", "+49170111", "Hallo"))
    }
}
