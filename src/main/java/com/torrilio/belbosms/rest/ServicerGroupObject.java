package com.torrilio.belbosms.rest;

/**
 * A store of an account; its id is the servicerGroupId that the check sends.
 */
public class ServicerGroupObject {
    public Long id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
