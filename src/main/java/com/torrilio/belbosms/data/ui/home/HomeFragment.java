/*
 * Drives the home settings screen, where the user picks an account, switches servicer groups on or
 * off, sends SMS by hand and toggles the periodic background job. The account spinner is filled
 * from the shared LoginViewModel. Picking an account stores its prefix under "selectedAccount" and
 * starts a ServicerGroupTask, which fills a LiveData whose observer rebuilds one switch per group.
 * Switch clicks keep a comma-separated id list under "selectedGroups" in the "TORRILIO_LOGIN"
 * preferences. The parent fragment's activity must be an SMSSetting, because several methods cast
 * it.
 */
package com.torrilio.belbosms.data.ui.home;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.torrilio.belbosms.R;
import com.torrilio.belbosms.data.SMSSetting;
import com.torrilio.belbosms.data.backgroundJob.CheckSMSJob;
import com.torrilio.belbosms.data.model.ServicerGroupResult;
import com.torrilio.belbosms.rest.AccountObject;
import com.torrilio.belbosms.rest.CheckSMSTask;
import com.torrilio.belbosms.rest.ServicerGroupObject;
import com.torrilio.belbosms.rest.ServicerGroupTask;
import com.torrilio.belbosms.ui.login.LoginResult;
import com.torrilio.belbosms.ui.login.LoginViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    private HomeViewModel homeViewModel;
    /**
     * Expects the LoginViewModel to hold a result with a non-null group list. A placeholder with
     * id 0 is put at index 0, ahead of the fetched groups.
     */
    ArrayAdapter<ServicerGroupObject> prepareServicerGroupModel() {
        ServicerGroupResult result = LoginViewModel.getInstance().getServicerGroupResult();
        ServicerGroupObject noSelection = new ServicerGroupObject();
        noSelection.id = 0L;
        noSelection.name = "Bitte wählen";
        List<ServicerGroupObject> vals = new ArrayList<>();
        vals.add(noSelection);

        vals.addAll(result.servicerGroups);
        ArrayAdapter<ServicerGroupObject> adapter = new ArrayAdapter<ServicerGroupObject>(this.getParentFragment().getActivity(), android.R.layout.simple_spinner_dropdown_item, vals);
        return adapter;
    }

    /**
     * Each call builds a new list from the current login result. Accounts whose JSON lacks
     * "accountPrefix" or "accountName" are skipped after the stack trace is printed.
     */
    ArrayAdapter<AccountObject> prepareAccountModel() {
        List<AccountObject> accountList = new ArrayList<>();
        AccountObject noSelection = new AccountObject();
        noSelection.prefix = "";
        noSelection.name = "Bitte wählen";
        accountList.add(noSelection);

        LoginResult loginResult = LoginViewModel.getInstance().getLoginResult().getValue();
        JSONArray accounts = loginResult.getSuccess().getAccounts();
        for (int i =0; i< accounts.length(); i++) {
            try {
                JSONObject obj = accounts.getJSONObject(i);
                AccountObject acc = new AccountObject();
                acc.prefix = obj.getString("accountPrefix");
                acc.name = obj.getString("accountName");
                accountList.add(acc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The placeholder's empty prefix compares lowest, and Collections.sort is stable, so it
        // stays at index 0; prefixes "B", "A" give the order "", "A", "B". Callers depend on this
        // fixed order to map spinner positions back to accounts.
        Collections.sort(accountList, new Comparator<AccountObject>() {
            @Override
            public int compare(AccountObject accountObject, AccountObject t1) {
                return accountObject.prefix.compareTo(t1.prefix);
            }
        });
        ArrayAdapter<AccountObject> adapter = new ArrayAdapter<AccountObject>(this.getParentFragment().getActivity(), android.R.layout.simple_spinner_dropdown_item, accountList);

        return adapter;
    }

    /**
     * Parses the stored list into a new mutable list that callers may change. An empty setting
     * splits to a single empty string, which the length check skips, so the result is empty; "3,7"
     * gives 3 and 7. A non-numeric entry makes Long.valueOf throw NumberFormatException.
     */
    List<Long> getActiveGroups() {
        SMSSetting activity = (SMSSetting) this.getParentFragment().getActivity();
        SharedPreferences settings = activity.getSharedPreferences("TORRILIO_LOGIN", Context.MODE_PRIVATE);

        List<Long> longs = new LinkedList<>();
        String[] activeGroups = settings.getString("selectedGroups", "").split(",");

        for (String s: activeGroups) {
            if (s.length() > 0) {
                longs.add(Long.valueOf(s));
            }
        }
        return longs;
    }
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        Spinner spinner = root.findViewById(R.id.spinner1);

        // Local to this view; each ServicerGroupTask below gets it to deliver its result, and the
        // observer registered further down reacts to it.
        MutableLiveData<ServicerGroupResult> servicerGroupResult = new MutableLiveData<ServicerGroupResult>();

        LoginResult loginResult = LoginViewModel.getInstance().getLoginResult().getValue();

        final SMSSetting smsSettingActivity = (SMSSetting) this.getParentFragment().getActivity();
        final SharedPreferences settings = smsSettingActivity.getSharedPreferences("TORRILIO_LOGIN", Context.MODE_PRIVATE);

        // Without a login result the spinner stays empty and no groups are fetched, but the
        // observer is still registered.
        if (loginResult != null) {

            ArrayAdapter<AccountObject> adapter = prepareAccountModel();
            // Apply the adapter to the spinner
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A fresh adapter is built and indexed by position; this gives the right
                    // account only while the login data matches the one used to fill the spinner.
                    ArrayAdapter<AccountObject> adapter = prepareAccountModel();
                    AccountObject selectedItem = adapter.getItem(position);
                    SharedPreferences.Editor editor = settings.edit();

                    // Choosing the placeholder stores an empty prefix, which the restore step
                    // below treats as no saved account.
                    editor.putString("selectedAccount", selectedItem.prefix);
                    editor.apply();
                    new ServicerGroupTask(smsSettingActivity, servicerGroupResult).execute(selectedItem);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Restores the saved account. If several accounts share the prefix, the last match
            // wins; if none matches, pos stays -1 and nothing is selected or fetched.
            if (!settings.getString("selectedAccount", "").isEmpty()) {
                String accountToSelect = settings.getString("selectedAccount", "");
                ArrayAdapter<AccountObject> adapt = prepareAccountModel();
                int pos = -1;
                for (int i = 0 ; i < adapt.getCount(); i++) {
                    if (accountToSelect.equals(adapt.getItem(i).prefix)) {
                        pos = i;
                    }
                }
                if (pos > -1) {
                    spinner.setSelection(pos);
                    new ServicerGroupTask(smsSettingActivity, servicerGroupResult).execute(adapt.getItem(pos));
                }
            }
        }

        // Each result clears and rebuilds the switches, so stale groups from an earlier account
        // disappear. A null result or null group list shows a toast and leaves the layout empty.
        servicerGroupResult.observe(this, new Observer<ServicerGroupResult>() {
            @Override
            public void onChanged(ServicerGroupResult springerResult) {
                LinearLayout linearLayout= root.findViewById(R.id.locationLayout);

                linearLayout.removeAllViews();

                if (springerResult != null && springerResult.servicerGroups != null) {
                    for (final ServicerGroupObject servicerGroupObject : springerResult.servicerGroups) {
                        Switch sw = new Switch(HomeFragment.this.getContext());

                        sw.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        sw.setText(servicerGroupObject.name);
                        // The "location-" plus id tag lets the restore loop below find this switch
                        // by group id.
                        sw.setTag("location-" + servicerGroupObject.id);

                        linearLayout.addView(sw);
                        sw.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The stored list is reread on every click, not cached, so toggles
                                // on different switches add up; with "3" stored, checking group 7
                                // stores "3,7".
                                if (sw.isChecked()) {
                                    SharedPreferences.Editor editor = settings.edit();
                                    List<Long> groupsActive = getActiveGroups();

                                    groupsActive.add(servicerGroupObject.id);
                                    editor.putString("selectedGroups", join(groupsActive));

                                    editor.apply();
                                } else {
                                    SharedPreferences.Editor editor = settings.edit();
                                    List<Long> groupsActive = getActiveGroups();

                                    groupsActive.remove(servicerGroupObject.id);
                                    editor.putString("selectedGroups", join(groupsActive));

                                    editor.apply();
                                }
                            }
                        });
                    }
                } else {
                    Toast toast = Toast.makeText(smsSettingActivity.getApplicationContext(), "Standorte konnten nicht abgerufen werden.", Toast.LENGTH_LONG);
                    toast.show();
                }
                // setChecked does not fire the click listeners, so restoring the switches does not
                // rewrite the preferences. Stored ids with no matching switch are ignored.
                List<Long> activeIds = getActiveGroups();

                for (Long s: activeIds) {
                    Switch sw = linearLayout.findViewWithTag("location-" + s);

                    if (sw != null) {
                        sw.setChecked(true);
                    }
                }
            }
        });

        return root;
    }

    /**
     * Reverses the parsing in getActiveGroups: [3, 7] becomes "3,7" and an empty list becomes "".
     */
    private String join(List<Long> groupsActive) {
        String result = "";

        for (int i = 0; i< groupsActive.size(); i++) {
            if (i > 0) {
                result += ",";
            }
            result += String.valueOf(groupsActive.get(i));
        }
        return result;
    }

    /**
     * Must run after the view exists, because it reads views through getView(). It also syncs the
     * auto-send switch with CheckSMSJob.isActive, which blocks until WorkManager answers.
     */
    private void updateLastSendingText() {
        final Context context = this.getActivity().getApplicationContext();
        final View view = this.getView();
        final SharedPreferences settings = context.getSharedPreferences("TORRILIO_SMS_JOB", Context.MODE_PRIVATE);
        TextView totalV = view.findViewById(R.id.totalStats);
        // Daily counters are keyed by "totalStats-" plus day, month and four-digit year without
        // separators. Yesterday's key uses the current time minus DAY_IN_MILLIS, and a missing
        // counter shows 0.
        final SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
        totalV.setText("Heute versendet: " + settings.getInt("totalStats-" + format.format(new Date()), 0)
                + " \nGestern versendet: " + settings.getInt("totalStats-" + format.format(new Date(new Date().getTime() - DateUtils.DAY_IN_MILLIS)), 0));
        TextView lastSending = view.findViewById(R.id.lastSending);
        lastSending.setText("Zuletzt gestartet: " + settings.getString("lastStart", "-"));

        Switch s = view.findViewById(R.id.autoSendToggle);

        if (CheckSMSJob.isActive(context) ) {
            s.setChecked(true);
        } else {
            s.setChecked(false);
        }
    }
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final HomeFragment homeFragment = this;

        view.findViewById(R.id.button_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = homeFragment.getParentFragment().getActivity();

                // Without SEND_SMS permission, only the permission is requested, with request code
                // 1; nothing is sent, so the user must press again after granting it.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    Log.d("Constraints", "Berechtigung SMS zu senden fehlt");
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.SEND_SMS},
                            1);
                } else {
                    CheckSMSTask task = new CheckSMSTask(activity, false);
                    task.execute("");
                    updateLastSendingText();
                }
            }
        });


        final Switch autoSendingToggle = view.findViewById(R.id.autoSendToggle);

        autoSendingToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch state after the click decides whether the job is scheduled or
                // cancelled; the status text is refreshed in both cases.
                if (autoSendingToggle.isChecked()) {
                    CheckSMSJob.scheduleJob(homeFragment.getParentFragment().getActivity());
                } else {
                    CheckSMSJob.unscheduleJob(homeFragment.getParentFragment().getActivity());
                }
                updateLastSendingText();
            }
        });

        updateLastSendingText();
    }



}
