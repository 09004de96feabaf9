/*
 * Launches the app through TestApp. With an account given, it presses the list's add button, types
 * the account into the dialog, confirms, and waits until the loading indicator is gone. It then
 * checks the toolbar title and the log action's text, and checks the empty-list text only when no
 * account was added. Finally it draws the whole window into a PNG.
 */
package com.torrilio.belbosms

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.torrilio.belbosms.databinding.FragmentFirstBinding
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric, also the README's start command: the host's part, then
 * SMSSetting; prints the visible texts and writes target/start.png. With -Daccount=NAME it first
 * adds that account through the list's dialog, against the running web-service stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class AppStartTest {

    @Test
    fun startShowsLocationListWithToolbarAndMenu() {
        val activity = TestApp.launch()
        // With no property set, the test covers the empty list that a fresh start shows.
        val account = System.getProperty("account").orEmpty()
        if (account.isNotEmpty()) {
            // bind needs the layout's root, which is reached here as the parent of the list view.
            val list = FragmentFirstBinding.bind(activity.findViewById<View>(R.id.listView).parent as View)
            list.fab.performClick()
            TestApp.dialog.findViewById<android.widget.EditText>(R.id.accountInput)!!.setText(account)
            TestApp.clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE)
            // waitUntil polls until the indicator is GONE, which is taken to mean that the stores'
            // request has finished.
            TestApp.waitUntil("the account's stores") { list.loadingIndicator.visibility == View.GONE }
        }
        val root = activity.window.decorView
        val texts = TestApp.texts(root)
        println("Visible texts: $texts")
        assertEquals("Standorte", activity.supportActionBar!!.title)
        assertTrue("the log action shows its word", texts.contains("Protokoll"))
        // Once an account has been added the list may hold entries, so the empty text is asserted
        // only without one.
        if (account.isEmpty()) assertTrue(texts.contains("Noch keine Standorte"))

        // The bitmap takes the decor view's laid-out size; at the configured w360dp-h640dp and
        // mdpi that is 360 by 640 pixels. Native graphics mode makes draw produce real pixels. The
        // target directory must already exist for outputStream to succeed.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
