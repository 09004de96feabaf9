package com.torrilio.belbosms.rest;

/**
 * An account: the prefix of its web service's host names, shown by name.
 */
public class AccountObject {
    public String prefix;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
