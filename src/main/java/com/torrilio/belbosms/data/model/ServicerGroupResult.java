/*
 * Carries the outcome of a servicer group lookup: an account with its groups, or an error flag.
 * The error constructor leaves accountObject and servicerGroups null.
 */
package com.torrilio.belbosms.data.model;

import com.torrilio.belbosms.rest.AccountObject;
import com.torrilio.belbosms.rest.ServicerGroupObject;

import java.util.List;

public class ServicerGroupResult {
    public AccountObject accountObject;
    public List<ServicerGroupObject> servicerGroups;

    boolean error;

    public ServicerGroupResult(AccountObject accountObject, List<ServicerGroupObject> servicerGroups) {
        this.accountObject = accountObject;
        this.servicerGroups = servicerGroups;
    }

    public ServicerGroupResult(boolean error) {
        this.error = error;
    }
}
