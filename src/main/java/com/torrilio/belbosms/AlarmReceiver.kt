package com.torrilio.belbosms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** The old alarm's receiver; schedulePeriodicCheck cancels that alarm, WorkManager took over. */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val pending = goAsync()
        val appContext = context.applicationContext
        // Netzwerkzugriffe nicht im Hauptthread
        Thread {
            try {
                executeAllChecks(appContext, "AlarmReceiver")
            } finally {
                pending.finish()
            }
        }.start()
    }
}
