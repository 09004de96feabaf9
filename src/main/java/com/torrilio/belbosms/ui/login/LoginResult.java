package com.torrilio.belbosms.ui.login;

/**
 * The result of a login. This version has no login, so none is ever made.
 */
public class LoginResult {
    private final LoggedInUserView success;

    public LoginResult(LoggedInUserView success) {
        this.success = success;
    }

    public LoggedInUserView getSuccess() {
        return success;
    }
}
