/*
 * Covers the background paths: scheduling on launch, the worker's retry rule, checks started by a
 * push message, and the handling of SMS sent results. Tests that need queued messages start a
 * WebServiceStub that serves store 7 of account acme, and @After stops it. SMS and notification
 * state are read through Robolectric shadows, and statistics and the log through the app's own
 * functions.
 */
package com.torrilio.belbosms

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.telephony.SmsManager
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.google.firebase.messaging.RemoteMessage
import com.torrilio.belbosms.TestApp.app
import com.torrilio.belbosms.TestApp.data
import com.torrilio.belbosms.TestApp.message
import com.torrilio.belbosms.TestApp.store
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import webservice.WebServiceStub

@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
    /**
     * Null in tests that start no service, which is why stopWebService uses a safe call.
     */
    private var webService: WebServiceStub? = null
    /**
     * Account "acme", mode "auto", name "Mitte", store id "7". Its notifications carry the tag
     * "acme/7".
     */
    private val mitte = Location("acme", "auto", "Mitte", "7")
    /**
     * Getters, so each read gets the shadow of the current system service.
     */
    private val sms get() = shadowOf(app.getSystemService(SmsManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @After
    fun stopWebService() {
        webService?.stop()
    }

    /**
     * Serves a single store 7, named Mitte, whose queue is the given messages joined by commas.
     */
    private fun queued(vararg messages: String) =
        TestApp.webService(data("acme", store(7, "Mitte", messages = messages.joinToString(","))))

    @Test
    fun startSchedulesThePeriodicCheckAndCancelsTheOldAlarm() {
        TestApp.initHost()
        // An alarm aimed at AlarmReceiver is set before launch, so the test can show that starting
        // the app cancels it.
        val alarm = PendingIntent.getBroadcast(app, 0, Intent(app, AlarmReceiver::class.java), PendingIntent.FLAG_IMMUTABLE)
        app.getSystemService(AlarmManager::class.java).set(AlarmManager.RTC_WAKEUP, 60_000, alarm)

        TestApp.launch()

        // single() fails unless exactly one work item exists under this unique name.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("torrilio-sms-periodic-check").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertEquals(NetworkType.CONNECTED, work.constraints.requiredNetworkType)
        // 15 minutes is 15 × 60,000 = 900,000 ms.
        assertEquals(15 * 60_000L, work.periodicityInfo!!.repeatIntervalMillis)
        // No alarm is left scheduled, so launching cancelled the one set above.
        assertNull(shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm)
    }

    @Test
    fun workerSendsWhatItCanRetriesAFailedFetchAndGivesUpFromTheFourthAttempt() {
        TestApp.initHost()
        webService = queued(message("1", "+49170111", "Hallo"))
        // Store 99 ("Weg") is not served, so its fetch fails, while Mitte's queued message is
        // still sent.
        saveLocations(app, listOf(Location("acme", "auto", "Weg", "99"), mitte))

        val first = TestListenableWorkerBuilder<BackgroundWorker>(app).build().doWork()
        // The failed fetch makes the first attempt ask for a retry, yet the asserts show that
        // Mitte's SMS was already sent.
        assertEquals(ListenableWorker.Result.retry(), first)
        assertEquals("+49170111", sms.lastSentTextMessageParams.destinationAddress)

        // The attempt count is zero-based, so 3 means the fourth run. With the same failed fetch
        // it reports success instead of another retry.
        val fourth = TestListenableWorkerBuilder<BackgroundWorker>(app).setRunAttemptCount(3).build().doWork()
        assertEquals(ListenableWorker.Result.success(), fourth)
    }

    @Test
    fun pushMessageRunsAllChecksWithTheNewToken() {
        webService = queued(message("1", "+49170111", "Per Push"))
        saveLocations(app, listOf(mitte))
        val activity = TestApp.launch()
        val service = Robolectric.buildService(TorrilioFirebaseMessagingService::class.java).create().get()

        // The new token is shown on the detail screen and, as the final assert shows, is sent with
        // the check for acme store 7.
        service.onNewToken("push-token-9")
        TestApp.openDetail(activity, 0)
        assertEquals("push-token-9", activity.findViewById<android.widget.TextView>(R.id.tokenView).text.toString())

        // An empty RemoteMessage is enough, since the asserts show the checks run without any
        // payload.
        service.onMessageReceived(RemoteMessage(Bundle()))
        assertEquals("Per Push", sms.lastSentTextMessageParams.text)
        assertEquals("push-token-9", webService!!.pushToken("acme", 7))
    }

    @Test
    fun smsResultsLogSuccessAndCountAFailedMessageOnce() {
        TestApp.initHost()
        // "Lang " repeated 50 times is 250 characters, more than one SMS holds, so it goes out as
        // a multipart message while "Kurz" goes out as a single one.
        webService = queued(message("1", "+49170111", "Kurz"), message("2", "+49170222", "Lang ".repeat(50)))
        saveLocations(app, listOf(mitte))
        executeCheck(app, mitte)
        // A SEND notification is posted before the results arrive, so the test can see the
        // successful result remove it.
        notifyFailure(app, mitte, FailureKind.SEND, "alt")

        sms.lastSentTextMessageParams.sentIntent.send(app, Activity.RESULT_OK, null)
        // Idling the main looper lets the receiver of the sent intent run before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(logFile(app).readText().contains("SMS 1 an +49170111 erfolgreich versendet\n"))
        assertNull(notifications.getNotification("acme/7", FailureKind.SEND.offset))

        // Every part reports RESULT_ERROR_NO_SERVICE. The counts below show the message counted as
        // failed once, not once per part.
        for (part in sms.lastSentMultipartTextMessageParams.sentIntents) {
            part.send(app, SmsManager.RESULT_ERROR_NO_SERVICE, null)
        }
        shadowOf(Looper.getMainLooper()).idle()
        val stats = loadStatistics(app, "acme", "7")
        assertEquals(1, stats.sentMessages)
        assertEquals(1, stats.failedMessages)
        // 4 is the value of SmsManager.RESULT_ERROR_NO_SERVICE, which the error text reports with
        // the code.
        assertTrue(stats.lastError.endsWith("Kein Mobilfunknetz (Code 4)"))
        val notification = notifications.getNotification("acme/7", FailureKind.SEND.offset)
        // The failed send posts a new SEND notification whose title names the location.
        assertEquals("SMS-Versand für Mitte fehlgeschlagen", shadowOf(notification).contentTitle)
    }
}
