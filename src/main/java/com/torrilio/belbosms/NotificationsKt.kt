/*
 * Posts and removes error notifications for a saved location. Each notification is keyed by the
 * pair tag(location) and kind.offset, so a new failure of the same kind at the same location
 * replaces the earlier one. clearFailure and clearAllFailures cancel by that same key.
 * notifyFailure registers the channel before every post, so no call order is needed.
 */
@file:JvmName("NotificationsKt")

package com.torrilio.belbosms

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat

private const val ERROR_CHANNEL = "errors"

// Eine Benachrichtigung je Standort und Fehlerart: der Standort ist der Tag, die Art die Id
private fun tag(location: Location) = "${location.account}/${location.storeId}"

private fun notificationManager(context: Context): NotificationManager =
    context.getSystemService(NotificationManager::class.java)

fun notifyFailure(context: Context, location: Location, kind: FailureKind, message: String) {
    val manager = notificationManager(context)
    // The platform accepts a channel id that already exists and only updates its name and
    // description, so registering it on every failure adds no second channel.
    manager.createNotificationChannel(
        NotificationChannel(
            ERROR_CHANNEL,
            context.getString(R.string.notification_channel_errors),
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply { description = context.getString(R.string.notification_channel_errors_description) }
    )
    // The when covers both FailureKind values. The chosen title string gets the location's name as
    // its format argument.
    val title = when (kind) {
        FailureKind.FETCH -> R.string.notification_fetch_failed
        FailureKind.SEND -> R.string.notification_send_failed
    }
    // BigTextStyle lets a long message expand past one line, and auto-cancel removes the
    // notification when it is tapped.
    val notification = NotificationCompat.Builder(context, ERROR_CHANNEL)
        .setSmallIcon(R.drawable.ic_notification)
        .setContentTitle(context.getString(title, location.name))
        .setContentText(message)
        .setStyle(NotificationCompat.BigTextStyle().bigText(message))
        .setAutoCancel(true)
        .build()
    // For account "acme", store "7" and SEND, the key is tag "acme/7" with id
    // FailureKind.SEND.offset, which is how the tests read it back. The name is not part of the
    // key.
    manager.notify(tag(location), kind.offset, notification)
}

fun clearFailure(context: Context, location: Location, kind: FailureKind) {
    notificationManager(context).cancel(tag(location), kind.offset)
}

fun clearAllFailures(context: Context, location: Location) {
    // Cancels one notification for each FailureKind value, so a new kind is cleared without
    // changing this line.
    FailureKind.values().forEach { clearFailure(context, location, it) }
}
