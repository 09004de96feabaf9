package com.torrilio.belbosms

import android.telephony.SmsManager
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.torrilio.belbosms.TestApp.app
import com.torrilio.belbosms.TestApp.data
import com.torrilio.belbosms.TestApp.message
import com.torrilio.belbosms.TestApp.store
import com.torrilio.belbosms.data.backgroundJob.CheckSMSJob
import com.torrilio.belbosms.data.model.ServicerGroupResult
import com.torrilio.belbosms.data.ui.home.HomeFragment
import com.torrilio.belbosms.rest.AccountObject
import com.torrilio.belbosms.rest.ServicerGroupTask
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import webservice.WebServiceStub

/** The older version's screens and job, joined to the program. */
@RunWith(RobolectricTestRunner::class)
class OlderVersionTest {
    private var webService: WebServiceStub? = null
    private val sms get() = shadowOf(app.getSystemService(SmsManager::class.java))
    private val todayKey = "totalStats-" + SimpleDateFormat("ddMMyyyy").format(Date())
    private val job get() = app.getSharedPreferences("TORRILIO_SMS_JOB", 0)

    @After
    fun stopWebService() {
        webService?.stop()
    }

    private fun chooseStores() {
        webService = TestApp.webService(data("acme",
            store(7, "Mitte", messages = message("1", "+49170111", "Eins")),
            store(8, "Nord", messages = message("2", "+49170222", "Zwei"))))
        app.getSharedPreferences("TORRILIO_LOGIN", 0).edit()
            .putString("selectedAccount", "acme").putString("selectedGroups", "7,8").commit()
    }

    /** HomeFragment inside the list screen, the fragment that SMSSetting shows first. */
    private fun showHome(): HomeFragment {
        val activity = TestApp.launch()
        val parent: Fragment = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments[0]
        val home = HomeFragment()
        parent.childFragmentManager.beginTransaction().add(R.id.emptyView, home).commitNow()
        return home
    }

    @Test
    fun homeButtonSendsTheChosenStoresQueuedSmsAndCountsThem() {
        chooseStores()
        val home = showHome()

        home.requireView().findViewById<android.view.View>(R.id.button_home).performClick()
        TestApp.waitUntil("both stores' checks") { job.getInt(todayKey, 0) == 2 }
        assertEquals(listOf(1, 1), listOf("7", "8").map { loadStatistics(app, "acme", it).sentMessages })

        home.requireView().findViewById<android.view.View>(R.id.button_home).performClick()
        assertTrue(home.requireView().findViewById<TextView>(R.id.totalStats).text.startsWith("Heute versendet: 2"))
        // The second click's task may stamp lastStart before or after the text is read.
        assertTrue(home.requireView().findViewById<TextView>(R.id.lastSending).text
            .matches(Regex("Zuletzt gestartet: [\\d.]{10} [\\d:]{8}")))
    }

    @Test
    fun homeSwitchSchedulesAndCancelsTheJobWhichRunsTheSameCheck() {
        chooseStores()
        val toggle = showHome().requireView().findViewById<Switch>(R.id.autoSendToggle)

        toggle.performClick()
        val infos = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("torrilio.CheckSMS").get() }
        assertEquals(WorkInfo.State.ENQUEUED, infos().single().state)
        assertTrue(toggle.isChecked)
        toggle.performClick()
        assertEquals(WorkInfo.State.CANCELLED, infos().single().state)
        assertFalse(toggle.isChecked)

        TestListenableWorkerBuilder<CheckSMSJob>(app).build().doWork()
        TestApp.waitUntil("the job's check") { job.getInt(todayKey, 0) == 2 }
        assertEquals("Zwei", sms.lastSentTextMessageParams.text)
    }

    @Test
    fun servicerGroupTaskPostsAnAccountsStoresOrTheError() {
        TestApp.initHost()
        webService = TestApp.webService(data("acme", store(7, "Mitte"), store(9, "Lager", servicers = "")), "nobody")
        val stores = MutableLiveData<ServicerGroupResult>()
        ServicerGroupTask(app, stores).execute(AccountObject().apply { prefix = "acme"; name = "Acme" })
        TestApp.waitUntil("the stores") { stores.value != null }
        assertEquals(listOf(7L to "Mitte", 9L to "Lager"), stores.value!!.servicerGroups.map { it.id to it.name })

        val unknown = MutableLiveData<ServicerGroupResult>()
        ServicerGroupTask(app, unknown).execute(AccountObject().apply { prefix = "nobody"; name = "Niemand" })
        TestApp.waitUntil("the error") { unknown.value != null }
        assertNull(unknown.value!!.servicerGroups)
    }
}
