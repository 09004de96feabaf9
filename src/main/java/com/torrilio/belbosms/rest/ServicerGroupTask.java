/*
 * In the background it posts an empty JSON object to the stores endpoint of the given account. It
 * reads the "stores" array into ServicerGroupObjects that hold id and name, and wraps them in a
 * ServicerGroupResult. onPostExecute then sets that result on the LiveData that the caller passed
 * in, on the main thread.
 */
package com.torrilio.belbosms.rest;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import com.torrilio.belbosms.HelperKt;
import com.torrilio.belbosms.JsonResult;
import com.torrilio.belbosms.data.model.ServicerGroupResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads an account's stores from its web service and posts them, or the error result when they
 * can't be had.
 */
public class ServicerGroupTask extends AsyncTask<AccountObject, Void, ServicerGroupResult> {

    private final Context context;
    private final MutableLiveData<ServicerGroupResult> result;

    public ServicerGroupTask(Context context, MutableLiveData<ServicerGroupResult> result) {
        // Holding the application context keeps the caller's activity from being referenced while
        // the request runs.
        this.context = context.getApplicationContext();
        this.result = result;
    }

    @Override
    protected ServicerGroupResult doInBackground(AccountObject... accounts) {
        // Only the first argument is read, so execute must be given at least one account.
        AccountObject account = accounts[0];
        // The host name begins with the account's prefix, so each account's stores come from its
        // own service.
        JsonResult response = HelperKt.postJsonResult(context,
                "https://" + account.prefix + ".service.example/mobile/rest/1.0/data/stores", "{}");
        // When there is no JSON body, the error result is returned without any parsing.
        if (response.getJson() == null) {
            return new ServicerGroupResult(true);
        }
        // A missing key or a value of the wrong type throws a JSONException. The exception is
        // logged and turned into the error result, so a partly read list is never posted.
        try {
            JSONArray stores = response.getJson().getJSONArray("stores");
            List<ServicerGroupObject> groups = new ArrayList<>();
            for (int i = 0; i < stores.length(); i++) {
                JSONObject store = stores.getJSONObject(i);
                ServicerGroupObject group = new ServicerGroupObject();
                group.id = store.getLong("id");
                group.name = store.getString("name");
                groups.add(group);
            }
            // An empty "stores" array still gives a success result, with no stores in it.
            return new ServicerGroupResult(account, groups);
        } catch (JSONException e) {
            HelperKt.writeLog(context, "FEHLER: Standorte für " + account.prefix + ": " + e.getMessage());
            return new ServicerGroupResult(true);
        }
    }

    @Override
    protected void onPostExecute(ServicerGroupResult servicerGroupResult) {
        // onPostExecute runs on the main thread, so setValue can be used here.
        result.setValue(servicerGroupResult);
    }
}
