package com.torrilio.belbosms

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Regelmäßiger Abruf über WorkManager. Echtzeit übernehmen Push-Nachrichten;
 * dieser Lauf fängt auf, was dabei durchfällt.
 *
 * Ein Fehlschlag wird von WorkManager bis zu dreimal nachgeholt,
 * bleibt er bestehen, wartet der Dienst bis zum nächsten Intervall.
 */
class BackgroundWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    /**
     * runAttemptCount starts at 0, so three retries are requested; from the fourth run a failure
     * still reports success and the next interval takes over.
     */
    override fun doWork(): Result =
        if (executeAllChecks(applicationContext, "BackgroundWorker") || runAttemptCount >= 3) {
            Result.success()
        } else {
            Result.retry()
        }
}
