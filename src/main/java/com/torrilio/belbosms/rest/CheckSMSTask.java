/*
 * Logs the start of the check and writes the start time. It then splits the chosen store ids on
 * commas. For each id it resolves the saved location, marks the passed location active, runs
 * executeCheck, and adds the rise in that store's sent count to a total kept per day. The start
 * time and the log line are written even when no account is chosen.
 */
package com.torrilio.belbosms.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.torrilio.belbosms.BackgroundWorkerKt;
import com.torrilio.belbosms.HelperKt;
import com.torrilio.belbosms.Location;
import com.torrilio.belbosms.LocationsKt;
import com.torrilio.belbosms.StatisticsKtKt;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Runs the program's check for the account and stores chosen on the home screen
 * (TORRILIO_LOGIN: selectedAccount, selectedGroups) and records the start time and today's sent
 * count in TORRILIO_SMS_JOB.
 */
public class CheckSMSTask extends AsyncTask<String, Void, Void> {

    private final Context context;
    private final boolean background;

    public CheckSMSTask(Context context, boolean background) {
        // Holding the application context keeps any activity that is passed in from being
        // referenced by the task.
        this.context = context.getApplicationContext();
        this.background = background;
    }

    @Override
    protected Void doInBackground(String... strings) {
        SharedPreferences login = context.getSharedPreferences("TORRILIO_LOGIN", Context.MODE_PRIVATE);
        SharedPreferences job = context.getSharedPreferences("TORRILIO_SMS_JOB", Context.MODE_PRIVATE);
        String account = login.getString("selectedAccount", "");
        // Written before the empty-account return, so even a run that checks nothing updates
        // lastStart.
        job.edit().putString("lastStart", StatisticsKtKt.timestamp()).apply();
        HelperKt.writeLog(context, (background ? "CheckSMSJob" : "Manuelle Prüfung") + " für " + account);
        if (account.isEmpty()) {
            return null;
        }
        // The key ends in the day, month and four-digit year with no separators, so each day's
        // total starts at 0 under a new key.
        String totalKey = "totalStats-" + new SimpleDateFormat("ddMMyyyy").format(new Date());
        // Empty entries, from an empty setting or from doubled commas, are skipped. For example,
        // "7,,9" runs stores 7 and 9 only.
        for (String group : login.getString("selectedGroups", "").split(",")) {
            if (group.isEmpty()) {
                continue;
            }
            // The location passed to executeCheck is marked active, so the check runs for a store
            // whose saved entry is inactive.
            Location location = LocationsKt.resolveLocation(context, account, group).withActive(true);
            int before = StatisticsKtKt.loadStatistics(context, account, group, 0).getSentMessages();
            BackgroundWorkerKt.executeCheck(context, location);
            // The difference of the sent counts read before and after the check. For example, 4
            // before and 6 after adds 2 to the day's total.
            int sent = StatisticsKtKt.loadStatistics(context, account, group, 0).getSentMessages() - before;
            job.edit().putInt(totalKey, job.getInt(totalKey, 0) + sent).apply();
        }
        return null;
    }
}
