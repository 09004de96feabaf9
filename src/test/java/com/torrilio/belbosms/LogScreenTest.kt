package com.torrilio.belbosms

import android.content.DialogInterface
import android.view.View
import com.torrilio.belbosms.TestApp.app
import com.torrilio.belbosms.databinding.LogFragmentBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LogScreenTest {

    @Test
    fun menuShowsTheLogWhichRefreshesAndDeletesAfterConfirming() {
        val activity = TestApp.launch()
        executeAllChecks(app, "Prüfung aus dem Test")

        shadowOf(activity).clickMenuItem(R.id.logs_action)
        TestApp.waitUntil("the log screen") { activity.findViewById<View>(R.id.textViewLogs) != null }
        val log = LogFragmentBinding.bind(activity.findViewById<View>(R.id.logScrollView).parent as View)
        assertEquals(R.id.LogFragment, TestApp.navController(activity).currentDestination!!.id)
        assertTrue(log.textViewLogs.text.contains("Prüfung aus dem Test finished"))

        writeLog(app, "Eine spätere Zeile")
        log.refreshLogButton.performClick()
        assertTrue(log.textViewLogs.text.endsWith("Eine spätere Zeile\n"))

        log.deleteLogs.performClick()
        assertEquals("Das ganze Protokoll löschen?", TestApp.dialogMessage())
        TestApp.clickDialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(log.textViewLogs.text.contains("Eine spätere Zeile"))

        log.deleteLogs.performClick()
        TestApp.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Das Protokoll ist leer.", log.textViewLogs.text.toString())
    }
}
