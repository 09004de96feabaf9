package com.torrilio.belbosms.ui.login;

import org.json.JSONArray;

/**
 * What a login hands to the screens: the user's accounts (accountPrefix, accountName).
 */
public class LoggedInUserView {
    private final JSONArray accounts;

    public LoggedInUserView(JSONArray accounts) {
        this.accounts = accounts;
    }

    public JSONArray getAccounts() {
        return accounts;
    }
}
