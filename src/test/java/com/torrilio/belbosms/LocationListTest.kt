package com.torrilio.belbosms

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import com.torrilio.belbosms.TestApp.app
import com.torrilio.belbosms.TestApp.data
import com.torrilio.belbosms.TestApp.store
import com.torrilio.belbosms.data.SMSSetting
import com.torrilio.belbosms.databinding.FragmentFirstBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import webservice.WebServiceStub

@RunWith(RobolectricTestRunner::class)
class LocationListTest {
    private var webService: WebServiceStub? = null

    @After
    fun stopWebService() {
        webService?.stop()
    }

    private fun addAccount(activity: SMSSetting, input: String) {
        val list = FragmentFirstBinding.bind(activity.findViewById<View>(R.id.listView).parent as View)
        list.fab.performClick()
        TestApp.dialog.findViewById<EditText>(R.id.accountInput)!!.setText(input)
        TestApp.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        TestApp.waitUntil("the stores request") { list.loadingIndicator.visibility == View.GONE }
    }

    @Test
    fun addingAnAccountSavesItsStoresWithServicersInactive() {
        webService = TestApp.webService(
            data("acme", store(7, "Mitte"), store(8, "Nord"), store(9, "Lager", servicers = "")), "nobody"
        )
        val activity = TestApp.launch()

        addAccount(activity, " https://ACME.service.example/login ")
        assertEquals(listOf("acme/inactive/Mitte/7", "acme/inactive/Nord/8"), loadLocations(app).map { it.serialize() })
        assertTrue(TestApp.texts(activity.window.decorView).contains("Neue Standorte hinzugefügt: 2"))

        addAccount(activity, "acme")
        assertEquals("Keine neuen Standorte mit Mitarbeitern für „acme“ gefunden.", TestApp.dialogMessage())
        TestApp.clickDialogButton(DialogInterface.BUTTON_POSITIVE)

        addAccount(activity, "nobody")
        assertEquals("Adresse nicht gefunden (HTTP 404) – Account-Name prüfen", TestApp.dialogMessage())
        TestApp.clickDialogButton(DialogInterface.BUTTON_POSITIVE)

        addAccount(activity, "acme corp")
        assertEquals("Ungültige Adresse: https://acme corp.service.example/mobile/rest/1.0/data/stores", TestApp.dialogMessage())
        TestApp.clickDialogButton(DialogInterface.BUTTON_POSITIVE)

        val dialogs = ShadowDialog.getShownDialogs().size
        addAccount(activity, "   ")
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size) // only the input dialog itself
        assertEquals(2, loadLocations(app).size)
    }

    @Test
    fun listShowsSavedLocationsWithStatusAndTodayAndOpensDetail() {
        saveLocations(app, listOf(Location("acme", "auto", "Mitte", "7"), Location("acme", "inactive", "Nord", "8")))
        updateStatistics(app, "acme", "7") { it.sentMessages = 3; it.failedMessages = 1 }
        val activity = TestApp.launch()

        val texts = TestApp.texts(activity.findViewById(R.id.listView))
        assertEquals(
            listOf("Mitte", "Account: acme", "Heute: 3 gesendet, 1 fehlgeschlagen", "Aktiv",
                "Nord", "Account: acme", "Heute: 0 gesendet", "Inaktiv"),
            texts
        )
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyView).visibility)

        TestApp.openDetail(activity, 1)
        assertEquals(R.id.SecondFragment, TestApp.navController(activity).currentDestination!!.id)
        assertEquals("Nord", activity.supportActionBar!!.title)
    }
}
