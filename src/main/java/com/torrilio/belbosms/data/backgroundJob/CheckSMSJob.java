/*
 * Runs the SMS check periodically in the background through WorkManager and lets callers start,
 * stop and query that schedule. scheduleJob enqueues a periodic request that needs a network
 * connection, unscheduleJob cancels it, and isActive reports whether it is waiting to run. Each
 * run of doWork creates a CheckSMSTask with the application context and starts it.
 */
package com.torrilio.belbosms.data.backgroundJob;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.Operation;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.torrilio.belbosms.rest.CheckSMSTask;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Background worker run by WorkManager under the unique name "torrilio.CheckSMS"; that name must
 * match in isActive, scheduleJob and unscheduleJob.
 */
public class CheckSMSJob extends Worker {

    public static final String TAG = "torrilio_check_sms_job_tag";

    public CheckSMSJob(
        @NonNull Context context,
        @NonNull WorkerParameters params) {
        super(context, params);
        Log.i(TAG, "SMS Prüfjob instantiiert");
    }

    /**
     * Blocks the calling thread until the WorkManager query completes. Only the ENQUEUED state
     * counts, so a run that is currently RUNNING reports false; on an execution or interrupt error
     * the stack trace is printed and false is returned.
     */
    public static boolean isActive(Context context) {
        ListenableFuture<List<WorkInfo>> workInfos = WorkManager.getInstance(context).getWorkInfosForUniqueWork("torrilio.CheckSMS");
        boolean isActive = false;
        try {
            List<WorkInfo> listInfos = workInfos.get();
            Log.i("Torrilio", "workInfos: " + listInfos);
            if (listInfos != null) {

                for (WorkInfo info : listInfos) {
                    if (info.getState() == WorkInfo.State.ENQUEUED) {
                        isActive = true;
                    }
                }
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return isActive;
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.i(TAG, "SMS Prüfjob gestartet");
        Context context = this.getApplicationContext();
        CheckSMSTask task = new CheckSMSTask(context, true);
        task.execute("");
        // Indicate whether the work finished successfully with the Result
        return Result.success();
    }

    /**
     * The state of the cancel operation is fetched and discarded, so this call does not wait for
     * the cancellation to finish.
     */
    public static void unscheduleJob(Context context) {
        WorkManager
            .getInstance(context)
            .cancelUniqueWork("torrilio.CheckSMS")
            .getState();
    }
    public static void scheduleJob(Context context) {
        Constraints constraints = new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build();

        // Repeats every 15 minutes with a 5-minute flex window, so each run falls in the last 5
        // minutes of its period, and the first run waits at least 2 minutes. REPLACE cancels any
        // request already scheduled under the same name.
        PeriodicWorkRequest jobRequest = new PeriodicWorkRequest.Builder(CheckSMSJob.class, 15, TimeUnit.MINUTES, 5, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .setInitialDelay(2, TimeUnit.MINUTES)
                .build();

        Operation op = WorkManager
            .getInstance(context)
            .enqueueUniquePeriodicWork("torrilio.CheckSMS", ExistingPeriodicWorkPolicy.REPLACE, jobRequest);

        Log.i(TAG, "Job mit der ID: " + jobRequest.getId() + ", " + op.getState());
    }
}
