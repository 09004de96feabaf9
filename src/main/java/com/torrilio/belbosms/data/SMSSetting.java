/*
 * Builds the activity's layout, makes the toolbar the action bar and links it to the navigation
 * graph so titles and the up arrow follow the current screen. Each creation of the activity, a
 * recreation included, calls schedulePeriodicCheck. navController looks up the host fragment
 * afresh on every call, and onCreate, the options menu and up navigation all use it.
 */
package com.torrilio.belbosms.data;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.torrilio.belbosms.BackgroundWorkerKt;
import com.torrilio.belbosms.R;
import com.torrilio.belbosms.databinding.ActivityMainBinding;

/**
 * The app's one activity: toolbar, the navigation graph's screens and the log menu. Starting it
 * schedules the periodic check.
 */
public class SMSSetting extends AppCompatActivity {

    private AppBarConfiguration appBarConfiguration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMainBinding binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The toolbar must be the support action bar before setupActionBarWithNavController, which
        // writes titles and the up arrow into it.
        setSupportActionBar(binding.toolbar);

        NavController navController = navController();
        // Built from the whole graph, so only the graph's start destination counts as top level
        // and shows no up arrow.
        appBarConfiguration = new AppBarConfiguration.Builder(navController.getGraph()).build();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);

        BackgroundWorkerKt.schedulePeriodicCheck(this);
    }

    private NavController navController() {
        // The cast assumes the layout holds a NavHostFragment with this id. After setContentView
        // in onCreate, the layout has been inflated.
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_content_main);
        return host.getNavController();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the log action is handled here. Any other item goes to the superclass.
        if (item.getItemId() == R.id.logs_action) {
            // A global action, so the log screen opens the same way from any destination.
            navController().navigate(R.id.action_global_logFragment);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // navigateUp returns false when there is nothing to go back to, and only then does the
        // superclass handle it.
        return NavigationUI.navigateUp(navController(), appBarConfiguration) || super.onSupportNavigateUp();
    }
}
