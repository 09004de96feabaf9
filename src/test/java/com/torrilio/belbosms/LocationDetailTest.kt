/*
 * Drives the location detail screen through the real activity. The tests cover the statistics
 * display and the automatic-send switch, a manual check that sends and counts messages, a failed
 * fetch and its clearing, delete with confirmation, the permission setup rows, and push
 * registration failing. openMitte saves one location, launches the app, opens list entry 0 and
 * binds the detail layout. checkNow presses the check button and waits for the progress indicator
 * to go invisible.
 */
package com.torrilio.belbosms

import android.Manifest
import android.app.NotificationManager
import android.content.DialogInterface
import android.telephony.SmsManager
import android.view.View
import android.widget.TextView
import com.torrilio.belbosms.TestApp.app
import com.torrilio.belbosms.TestApp.data
import com.torrilio.belbosms.TestApp.message
import com.torrilio.belbosms.TestApp.store
import com.torrilio.belbosms.data.SMSSetting
import com.torrilio.belbosms.databinding.FragmentLocationDetailBinding
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import webservice.WebServiceStub

@RunWith(RobolectricTestRunner::class)
class LocationDetailTest {
    /**
     * Null when a test starts no service; the failed-fetch test relies on the fetch finding
     * nothing listening.
     */
    private var webService: WebServiceStub? = null
    private val mitte = Location("acme", "auto", "Mitte", "7")
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @After
    fun stopWebService() {
        webService?.stop()
    }

    /**
     * Saving exactly one location makes it list entry 0. grant is passed to TestApp.launch, and
     * only the setup test sets it to false.
     */
    private fun openMitte(location: Location = mitte, grant: Boolean = true): Pair<SMSSetting, FragmentLocationDetailBinding> {
        saveLocations(app, listOf(location))
        val activity = TestApp.launch(grant)
        TestApp.openDetail(activity, 0)
        // The grandparent of automaticSendCard is the root of the detail layout, which bind needs.
        return activity to FragmentLocationDetailBinding.bind(activity.findViewById<View>(R.id.automaticSendCard).parent.parent as View)
    }

    private fun checkNow(activity: SMSSetting, detail: FragmentLocationDetailBinding) {
        detail.checkSms.performClick()
        // The progress indicator turns INVISIBLE when the check ends, and waitUntil polls until it
        // does.
        TestApp.waitUntil("the check") { detail.checkProgress.visibility == View.INVISIBLE }
    }

    private fun shown(activity: SMSSetting) = TestApp.texts(activity.window.decorView)

    @Test
    fun detailShowsLocationStatisticsAndSavesAutomaticSending() {
        // The detail screen shows the token saved under the key "pushToken" in the preferences
        // file of the same name.
        app.getSharedPreferences("pushToken", 0).edit().putString("pushToken", "device-token-1").commit()
        // The file name is yesterday's date in yyyy_MM_dd, then "_stats_acme_7_.txt". The asserts
        // below show the first three slash-separated fields as sent, failed and checks, the fifth
        // as the last check time and the sixth as the error text.
        val yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyyy_MM_dd"))
        File(app.filesDir, "${yesterday}_stats_acme_7_.txt").writeText("5/1/9/2/16.12.2026 18:00:00/16.12.2026 17:00:00 Kein Netz")
        // Opened as inactive, so the check button starts disabled and the hint is visible.
        val (activity, detail) = openMitte(mitte.withActive(false))

        assertEquals("Mitte", activity.supportActionBar!!.title)
        assertEquals("Account: acme", activity.supportActionBar!!.subtitle)
        assertEquals("device-token-1", detail.tokenView.text.toString())
        // There is no file for today, so today's three values are 0; yesterday's 5, 1 and 9 come
        // from the file above.
        assertEquals(listOf("0", "0", "0", "5", "1", "9"),
            listOf(detail.todaySent, detail.todayFailed, detail.todayChecks, detail.yesterdaySent, detail.yesterdayFailed,
                detail.yesterdayChecks).map { it.statValue.text.toString() })
        assertEquals("Letzte Prüfung: 16.12.2026 18:00:00", detail.lastCheckInput.text.toString())
        assertEquals("16.12.2026 17:00:00 Kein Netz", detail.errorText.text.toString())
        assertFalse(detail.checkSms.isEnabled)
        assertEquals(View.VISIBLE, detail.checkHint.visibility)

        // Each click flips active and saves it at once, as loadLocations shows, and the check
        // button and the hint follow the new state.
        detail.automaticSend.performClick()
        assertTrue(loadLocations(app).single().active)
        assertTrue(detail.checkSms.isEnabled)
        assertEquals(View.GONE, detail.checkHint.visibility)

        detail.automaticSend.performClick()
        assertFalse(loadLocations(app).single().active)
        assertFalse(detail.checkSms.isEnabled)
    }

    @Test
    fun checkNowSendsQueuedMessagesAndCountsThem() {
        // The sentence is 28 characters long, so eight of them make 224 characters, more than one
        // SMS holds, which forces a multipart send.
        val long = "Erinnerung an Ihren Termin. ".repeat(8)
        webService = TestApp.webService(data("acme", store(7, "Mitte",
            messages = message("1", "+49170111", "Kurz") + "," + message("2", "+49170222", long))))
        val (activity, detail) = openMitte()

        checkNow(activity, detail)

        val sms = shadowOf(app.getSystemService(SmsManager::class.java))
        assertEquals("+49170111", sms.lastSentTextMessageParams.destinationAddress)
        assertEquals("Kurz", sms.lastSentTextMessageParams.text)
        assertEquals("+49170222", sms.lastSentMultipartTextMessageParams.destinationAddress)
        // The joined parts equal the text, so splitting it lost nothing.
        assertEquals(long, sms.lastSentMultipartTextMessageParams.parts.joinToString(""))
        assertTrue(sms.lastSentMultipartTextMessageParams.parts.size > 1)
        // The multipart message counts as one sent message like the short one, which gives 2, and
        // one check counts as 1.
        assertEquals("2", detail.todaySent.statValue.text.toString())
        assertEquals("1", detail.todayChecks.statValue.text.toString())
        assertTrue(shown(activity).contains("Prüfung abgeschlossen"))
    }

    @Test
    fun failedFetchIsReportedAndTheNextGoodCheckClearsItsNotification() {
        val (activity, detail) = openMitte() // no web service: the connection is refused

        checkNow(activity, detail)
        // alertTitle is the AppCompat id of the dialog's title view.
        assertEquals("Prüfung fehlgeschlagen", TestApp.dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertTrue(TestApp.dialogMessage().startsWith("Netzwerkfehler"))
        TestApp.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(View.VISIBLE, detail.errorCard.visibility)
        // The failed fetch count of the day is appended to the last-check line.
        assertTrue(detail.lastCheckInput.text.endsWith("Fehlgeschlagene Abrufe heute: 1"))
        val notification = notifications.getNotification("acme/7", FailureKind.FETCH.offset)
        assertEquals("Abruf für Mitte fehlgeschlagen", shadowOf(notification).contentTitle)

        // A blank recipient number lets the fetch succeed, which clears the FETCH notification,
        // while the send fails and posts a SEND notification.
        webService = TestApp.webService(data("acme", store(7, "Mitte", messages = message("3", " ", "Ohne Nummer"))))
        checkNow(activity, detail)
        assertNull(notifications.getNotification("acme/7", FailureKind.FETCH.offset))
        // "SMS 3 an " followed by the blank number " " gives the two spaces before the colon.
        assertEquals("SMS 3 an  : Keine Empfängernummer angegeben.", TestApp.dialogMessage())
        assertEquals("1", detail.todayFailed.statValue.text.toString())
        // Everything up to the first ": " is dropped, so only the reason is compared.
        assertEquals("Keine Empfängernummer angegeben.", shadowOf(notifications.getNotification("acme/7", FailureKind.SEND.offset)).contentText.toString().substringAfter(": "))
    }

    @Test
    fun deleteAsksThenRemovesTheLocationAndItsNotifications() {
        val (activity, detail) = openMitte()
        // Posted so the test can show that delete also removes the location's notifications.
        notifyFailure(app, mitte, FailureKind.SEND, "Kein Netz")

        detail.deleteEntry.performClick()
        assertEquals("„Mitte“ wird von diesem Gerät entfernt.", TestApp.dialogMessage())
        // Cancelling the dialog keeps the location saved.
        TestApp.clickDialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(1, loadLocations(app).size)

        detail.deleteEntry.performClick()
        TestApp.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(loadLocations(app).isEmpty())
        // Zero notifications remain, so delete cleared the one posted above for this location.
        assertEquals(0, notifications.size())
        // After a delete, navigation returns to the list screen.
        assertEquals(R.id.FirstFragment, TestApp.navController(activity).currentDestination!!.id)
    }

    @Test
    fun setupRowsShowWhatIsMissingWithItsAction() {
        // Launching without permissions makes the detail screen request them on its first opening.
        val (activity, detail) = openMitte(grant = false)
        // The first opening asks for the permissions; the user declines.
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.SEND_SMS))
        shadowOf(activity).denyPermissions(Manifest.permission.SEND_SMS)
        // -1 is PackageManager.PERMISSION_DENIED, passed for each requested permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { -1 })
        // Idling the main looper lets the denial be handled and the setup rows update before they
        // are read.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertEquals("Die Berechtigung zum SMS-Versand fehlt.", detail.setupSms.setupDescription.text.toString())
        assertEquals(View.VISIBLE, detail.setupSms.setupAction.visibility)
        assertEquals("Fehler werden als Benachrichtigung gemeldet.", detail.setupNotifications.setupDescription.text.toString())
        // Here the notification row shows only its description, with no action button, while the
        // SMS row offers one.
        assertEquals(View.GONE, detail.setupNotifications.setupAction.visibility)
        assertEquals("Die Akku-Optimierung kann Abrufe verzögern.", detail.setupBattery.setupDescription.text.toString())

        // Asked before and no rationale: only the app's settings can grant it now.
        detail.setupSms.setupAction.performClick()
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun pushRegistrationFailsHereAndTheDetailSaysSo() {
        val (activity, _) = openMitte()
        // The token request fails in the test environment, and waitUntil polls the visible texts
        // until the unavailable message appears.
        TestApp.waitUntil("the token request") { shown(activity).any { it.startsWith("Push-Nachrichten sind nicht verfügbar") } }
        // The same failure is also written to the log file.
        assertNotNull(logFile(app).readLines().find { it.contains("Push-Token konnte nicht abgerufen werden") })
    }
}
