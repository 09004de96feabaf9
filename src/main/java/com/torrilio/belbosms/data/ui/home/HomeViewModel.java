package com.torrilio.belbosms.data.ui.home;

import androidx.lifecycle.ViewModel;

/**
 * The home screen's view model; the screen keeps its state in preferences.
 */
public class HomeViewModel extends ViewModel {
}
