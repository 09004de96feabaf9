package com.torrilio.belbosms.ui.login;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.torrilio.belbosms.data.model.ServicerGroupResult;

/**
 * Holds the login result and the loaded stores for the home screen. This version has no login:
 * nothing fills them, so the home screen shows no account choice.
 */
public class LoginViewModel extends ViewModel {

    private static final LoginViewModel INSTANCE = new LoginViewModel();

    private final MutableLiveData<LoginResult> loginResult = new MutableLiveData<>();
    private ServicerGroupResult servicerGroupResult;

    public static LoginViewModel getInstance() {
        return INSTANCE;
    }

    public LiveData<LoginResult> getLoginResult() {
        return loginResult;
    }

    public ServicerGroupResult getServicerGroupResult() {
        return servicerGroupResult;
    }
}
