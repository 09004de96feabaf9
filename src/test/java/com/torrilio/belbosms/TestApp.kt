package com.torrilio.belbosms

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.android.internal.telephony.ISms
import com.google.firebase.FirebaseApp
import com.torrilio.belbosms.data.SMSSetting
import java.nio.file.Files
import java.nio.file.Path
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import webservice.WebServiceStub

/** What the tests share: the host's part of the start, the web service and waiting. */
object TestApp {
    private val webServiceDir = Path.of(System.getProperty("webservice.dir"))

    // The trust store must be there before the app's HTTP client is first built.
    init {
        WebServiceStub.prepare(webServiceDir)
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The web-service stand-in with this data, reached through the JVM settings in the pom. */
    fun webService(data: String, vararg unknownAccounts: String): WebServiceStub {
        val file = Files.createTempFile("webservice", ".json")
        Files.writeString(file, data)
        return WebServiceStub.start(file, webServiceDir, *unknownAccounts)
    }

    /** On a device androidx.startup and FirebaseInitProvider do this; Robolectric starts no provider. */
    fun initHost(grant: Boolean = true) {
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(app)
        // A phone: it can send SMS.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true)
        ShadowServiceManager.addBinderService("isms", ISms::class.java, object : ISms.Default() {
            override fun asBinder() = Binder()
        })
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.POST_NOTIFICATIONS)
    }

    fun launch(grant: Boolean = true): SMSSetting {
        initHost(grant)
        return Robolectric.buildActivity(SMSSetting::class.java).setup().get()
    }

    fun waitUntil(what: String, condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** The texts of all shown views, in layout order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    val dialog: androidx.appcompat.app.AlertDialog
        get() = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog

    fun dialogMessage() = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    fun clickDialogButton(which: Int) {
        dialog.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun navController(activity: SMSSetting) =
        androidx.navigation.Navigation.findNavController(activity, R.id.nav_host_fragment_content_main)

    /** Taps the list's entry as a user would and waits for the detail screen. */
    fun openDetail(activity: SMSSetting, position: Int) {
        val list = activity.findViewById<android.widget.ListView>(R.id.listView)
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        waitUntil("the detail screen") { activity.findViewById<View>(R.id.checkSms) != null }
    }

    /** A location's queued messages as the web service's data file holds them. */
    fun data(account: String, vararg stores: String) =
        """{"accounts":{"$account":{"stores":[${stores.joinToString(",")}]}}}"""

    fun store(id: Int, name: String, servicers: String = "\"Anna\"", messages: String = "") =
        """{"id":$id,"name":"$name","servicers":[$servicers],"messages":[$messages]}"""

    fun message(id: String, recipient: String, text: String) =
        """{"id":"$id","recipient":"$recipient","text":"$text"}"""
}
