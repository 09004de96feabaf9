/*
 * Drives the screen for one location's SMS sending: it lets the user switch automatic sending on
 * or off, run a check by hand, delete the entry, and see today's and yesterday's counts.
 * onCreateView parses the location from the "prefix" argument, and on failure navigates up,
 * leaving the lateinit field unset so the later lifecycle methods return early. Once the view
 * exists, it fetches and registers a push token and, on first creation, asks for permissions.
 * onResume refreshes the action bar, the three setup rows and the statistics. Background threads
 * report back through runOnUiThread and check _binding, so they do nothing once the view is gone.
 */
package com.torrilio.belbosms

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.torrilio.belbosms.databinding.FragmentLocationDetailBinding
import com.torrilio.belbosms.databinding.SetupRowBinding
import com.torrilio.belbosms.databinding.StatTileBinding
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.color.MaterialColors
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject

class LocationDetailFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. Background callbacks read this field
     * directly so they can skip work after the view is destroyed, whereas binding throws at that
     * point.
     */
    private var _binding: FragmentLocationDetailBinding? = null
    private val binding get() = _binding!!
    /**
     * Assigned only when the prefix parses; it is replaced by a new copy whenever the active flag
     * changes.
     */
    private lateinit var location: Location

    /**
     * The launcher must be registered while the fragment is constructed. The callback logs only an
     * explicit refusal of SEND_SMS, because a missing entry gives null, not false. It then
     * refreshes the setup rows whatever the outcome.
     */
    private val requestPermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            if (it[Manifest.permission.SEND_SMS] == false) {
                writeLog(requireContext(), "FEHLER: Berechtigung zum SMS-Versand wurde nicht erteilt")
            }
            updateSetup()
        }

    private fun getToken(context: Context): String =
        getPushToken(context)

    /**
     * The token is stored in the preference file "pushToken" under the same key; apply writes it
     * asynchronously.
     */
    private fun persistToken(context: Context, token: String) {
        context.getSharedPreferences("pushToken", Context.MODE_PRIVATE).edit()
            .putString("pushToken", token).apply()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentLocationDetailBinding.inflate(inflater, container, false)
        // toString turns a missing argument into the text "null", which goes to Location.parse
        // instead of throwing here.
        val parsedLocation = Location.parse(requireArguments().getString("prefix").toString())
        if (parsedLocation == null) {
            // onCreateView must still return a view, so the inflated root is returned even though
            // the screen is leaving.
            findNavController().navigateUp()
            return binding.root
        }
        // The stored entry is preferred, so its saved active flag overrides the parsed one.
        location = findLocation(requireContext(), parsedLocation) ?: parsedLocation
        // The switch state is set before the listener is attached, so restoring it does not
        // trigger a write to storage.
        binding.automaticSend.isChecked = location.active
        binding.automaticSend.setOnCheckedChangeListener { _, checked ->
            location = location.withActive(checked)
            updateLocation(requireContext(), location)
            if (!checked) clearAllFailures(requireContext(), location)
            updateCheckButton()
        }
        // This shows whatever getToken returns at creation; the token fetched later in
        // registerPushToken is persisted, but this text is not refreshed.
        binding.tokenView.text = getToken(requireContext())
        binding.checkSms.setOnClickListener { checkNow() }
        binding.deleteEntry.setOnClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.delete_confirm_title)
                .setMessage(getString(R.string.delete_confirm_text, location.name))
                .setPositiveButton(R.string.delete_confirm) { _, _ ->
                    removeLocation(requireContext(), location)
                    // Failures are cleared for the same location object that was just removed,
                    // before navigating away.
                    clearAllFailures(requireContext(), location)
                    findNavController().navigateUp()
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
        // Configure the inflated tile layouts in code.
        listOf(binding.todaySent, binding.yesterdaySent).forEach { it.statLabel.setText(R.string.stat_sent) }
        listOf(binding.todayFailed, binding.yesterdayFailed).forEach { it.statLabel.setText(R.string.stat_failed) }
        listOf(binding.todayChecks, binding.yesterdayChecks).forEach { it.statLabel.setText(R.string.stat_checks) }
        binding.setupSms.setupTitle.setText(R.string.setup_sms)
        binding.setupNotifications.setupTitle.setText(R.string.setup_notifications)
        binding.setupBattery.setupTitle.setText(R.string.setup_battery)
        updateCheckButton()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // navigateUp does not stop this callback, so a failed parse has to be caught here.
        if (!this::location.isInitialized) return
        registerPushToken()
        // A null savedInstanceState means the first creation, so recreating the view does not
        // prompt again.
        if (savedInstanceState == null && !hasSmsPermission()) requestPermissions()
    }

    override fun onResume() {
        super.onResume()
        if (!this::location.isInitialized) return
        (activity as AppCompatActivity).supportActionBar?.apply {
            title = location.name
            subtitle = getString(R.string.account_host, location.account)
        }
        updateSetup()
        updateStatistics()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (activity as? AppCompatActivity)?.apply {
            supportActionBar?.subtitle = null
        }
        _binding = null
    }

    private fun requestPermissions() {
        val permissions = mutableListOf(Manifest.permission.SEND_SMS)
        // POST_NOTIFICATIONS became a runtime permission in API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) permissions += Manifest.permission.POST_NOTIFICATIONS
        // The flag is recorded before launching, so updateSetup can tell "never asked" from "asked
        // and refused".
        requireContext().getSharedPreferences("setup", Context.MODE_PRIVATE).edit()
            .putBoolean("permissionsAsked", true).apply()
        requestPermissions.launch(permissions.toTypedArray())
    }

    private fun hasSmsPermission(): Boolean = ContextCompat.checkSelfPermission(
        requireContext(), Manifest.permission.SEND_SMS
    ) == PackageManager.PERMISSION_GRANTED

    private fun openAppSettings() {
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The package URI makes the settings page open for this app.
            data = Uri.fromParts("package", requireContext().packageName, null)
        })
    }

    private fun registerPushToken() {
        // Capturing the application context means the callbacks never call requireContext, which
        // throws once the fragment is detached.
        val applicationContext = requireContext().applicationContext
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                writeLog(
                    applicationContext,
                    "FEHLER: Push-Token konnte nicht abgerufen werden: ${task.exception?.message}"
                )
                // The snackbar is shown only while the view still exists.
                _binding?.let { binding ->
                    Snackbar.make(binding.root, R.string.push_unavailable, Snackbar.LENGTH_LONG)
                        .show()
                }
                return@OnCompleteListener
            }
            val token = task.result
            persistToken(applicationContext, token)
            // postJsonResult runs off the main thread; only an error travels back to the UI.
            Thread {
                val deviceName = Settings.Global.getString(
                    applicationContext.contentResolver,
                    Settings.Global.DEVICE_NAME
                ).orEmpty()
                val response = postJsonResult(
                    applicationContext,
                    "https://${location.account}.sms-host.example/office/externalSMS/newApp",
                    JSONObject().put("token", token).put("deviceName", deviceName).toString()
                )
                // If the fragment has been detached by now, activity is null and the error goes
                // unreported.
                if (response.error != null) activity?.runOnUiThread {
                    _binding?.let { binding ->
                        Snackbar.make(
                            binding.root,
                            getString(R.string.registration_failed, response.error),
                            Snackbar.LENGTH_LONG
                        ).show()
                    }
                }
            }.start()
        })
    }

    private fun checkNow() {
        val applicationContext = requireContext().applicationContext
        // Taking a snapshot means the thread checks the location as it was at the click, even if
        // the switch is toggled meanwhile.
        val currentLocation = location
        // The button is disabled and the progress shown before the thread starts;
        // updateCheckButton keeps the button disabled while progress is visible.
        binding.checkSms.isEnabled = false
        binding.checkProgress.visibility = View.VISIBLE
        Thread {
            val error = executeCheck(applicationContext, currentLocation)
            activity?.runOnUiThread {
                val binding = _binding ?: return@runOnUiThread
                // Progress must be hidden before updateCheckButton; otherwise the button would
                // stay disabled even though location.active is true.
                binding.checkProgress.visibility = View.INVISIBLE
                updateCheckButton()
                updateStatistics()
                // executeCheck signals success with an empty string; any other text is shown in a
                // dialog.
                if (error.isEmpty()) {
                    Snackbar.make(binding.root, R.string.check_done, Snackbar.LENGTH_SHORT).show()
                } else {
                    MaterialAlertDialogBuilder(requireContext())
                        .setTitle(R.string.check_failed)
                        .setMessage(error)
                        .setPositiveButton(R.string.ok, null)
                        .show()
                }
            }
        }.start()
    }

    private fun updateCheckButton() {
        val binding = _binding ?: return
        // For example, with active true but a check running, the button is disabled; with active
        // false, it is disabled regardless.
        binding.checkSms.isEnabled = location.active && binding.checkProgress.visibility != View.VISIBLE
        // The hint appears only when automatic sending is off.
        binding.checkHint.isGone = location.active
    }

    private fun updateStatistics() {
        val binding = _binding ?: return
        val context = requireContext()
        // The last argument is a day offset: 0 for today, -1 for yesterday.
        val today = loadStatistics(context, location.account, location.storeId, 0)
        val yesterday = loadStatistics(context, location.account, location.storeId, -1)
        showStat(binding.todaySent, today.sentMessages, warning = false)
        showStat(binding.todayFailed, today.failedMessages, warning = today.failedMessages > 0)
        showStat(binding.todayChecks, today.checks, warning = false)
        showStat(binding.yesterdaySent, yesterday.sentMessages, warning = false)
        showStat(binding.yesterdayFailed, yesterday.failedMessages, warning = yesterday.failedMessages > 0)
        showStat(binding.yesterdayChecks, yesterday.checks, warning = false)
        // Falls back to yesterday's time, for example before the first check of the day; if both
        // are empty it reads "never".
        val lastCheck = today.lastCheck.ifEmpty { yesterday.lastCheck }
        var lastCheckText = if (lastCheck.isEmpty()) getString(R.string.last_check_never)
            else getString(R.string.last_check_sms, lastCheck)
        // Only today's failed checks are appended.
        if (today.failedChecks > 0) {
            lastCheckText += " · " + getString(R.string.failed_checks, today.failedChecks)
        }
        binding.lastCheckInput.text = lastCheckText
        val error = today.lastError.ifEmpty { yesterday.lastError }
        // The error card is hidden only when neither day has an error.
        binding.errorCard.isGone = error.isEmpty()
        binding.errorText.text = error
    }

    /** Sets value and emphasises failures using the theme's error color. */
    private fun showStat(tile: StatTileBinding, value: Int, warning: Boolean) {
        tile.statValue.text = value.toString()
        // The color attribute is resolved from the tile's own theme.
        tile.statValue.setTextColor(MaterialColors.getColor(
            tile.root, if (warning) androidx.appcompat.R.attr.colorError
                else com.google.android.material.R.attr.colorOnSurface
        ))
    }

    /** Presents a three line setup semaphore. Shown questions regard SMS, push messages and battery. */
    private fun updateSetup() {
        // Called from onResume and the permission callback, so returning from a settings page
        // refreshes the rows.
        val binding = _binding ?: return
        val context = requireContext()
        val hasSmsPermission = hasSmsPermission()
        val permissionsAsked = context.getSharedPreferences("setup", Context.MODE_PRIVATE)
            .getBoolean("permissionsAsked", false)
        showSetup(binding.setupSms, hasSmsPermission, R.string.setup_sms_ok, R.string.setup_sms_missing,
            R.string.setup_allow) {
            // Once asked, a false rationale means the system dialog would not appear again, so the
            // user is sent to app settings. Before the first request the rationale is also false,
            // which permissionsAsked distinguishes.
            if (permissionsAsked && !shouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS)) openAppSettings()
            else requestPermissions()
        }
        val notificationsAllowed = NotificationManagerCompat.from(context).areNotificationsEnabled()
        showSetup(binding.setupNotifications, notificationsAllowed,
            R.string.setup_notifications_ok, R.string.setup_notifications_missing, R.string.setup_settings) {
            startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(
                Settings.EXTRA_APP_PACKAGE, context.packageName
            ))
        }
        // True when the app is exempt from battery optimization.
        val ignoringBatteryOptimizations = (
            context.getSystemService(Context.POWER_SERVICE) as PowerManager
        ).isIgnoringBatteryOptimizations(context.packageName)
        showSetup(binding.setupBattery, ignoringBatteryOptimizations,
            R.string.setup_battery_ok, R.string.setup_battery_missing, R.string.setup_settings) { openAppSettings() }
    }

    /** Applies a single entry in the setup semaphore. */
    private fun showSetup(
        row: SetupRowBinding,
        ok: Boolean,
        okText: Int,
        missingText: Int,
        actionText: Int,
        action: () -> Unit,
    ) {
        // Each row shows a check icon in the primary color when ok, and a warning icon in the
        // error color otherwise.
        row.setupDescription.setText(if (ok) okText else missingText)
        row.setupIcon.setImageResource(if (ok) R.drawable.ic_check_circle else R.drawable.ic_warning)
        row.setupIcon.imageTintList = ColorStateList.valueOf(MaterialColors.getColor(
            row.root,
            if (ok) androidx.appcompat.R.attr.colorPrimary else androidx.appcompat.R.attr.colorError,
        ))
        // The action button is hidden when the condition is met. The click listener is replaced on
        // every call, so repeated refreshes never stack handlers.
        row.setupAction.isGone = ok
        row.setupAction.setText(actionText)
        row.setupAction.setOnClickListener { action() }
    }
}
