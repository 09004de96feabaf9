/*
 * Runs all location checks when a push message arrives, and stores each refreshed push token where
 * getPushToken reads it for the next fetch.
 */
package com.torrilio.belbosms

import android.content.Context
import androidx.core.content.edit
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class TorrilioFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        writeLog(applicationContext, "++Notification received++")
        // The message content and the returned success flag are not used; the push only triggers
        // the check.
        executeAllChecks(applicationContext, "Notification based check")
    }

    @Deprecated("Deprecated in Firebase, still called for token refreshes")
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        writeLog(applicationContext, "Registered with $token")

        applicationContext.getSharedPreferences("pushToken", Context.MODE_PRIVATE).edit { putString("pushToken", token) }
    }
}
