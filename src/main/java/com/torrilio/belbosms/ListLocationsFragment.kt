/*
 * Shows the saved locations in a list, opens the detail screen for a tapped entry, and adds
 * locations for an account typed into a dialog. Adding first reduces the input to an account
 * prefix. It then requests that account's stores on a background thread and keeps the stores that
 * have servicers and are not already saved. It saves the merged list and updates the view on the
 * UI thread. The view binding exists only between onCreateView and onDestroyView, so every later
 * view access checks for null first.
 */
package com.torrilio.belbosms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.torrilio.belbosms.databinding.DialogAddAccountBinding
import com.torrilio.belbosms.databinding.FragmentFirstBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import org.json.JSONException

class ListLocationsFragment : Fragment() {

    private var _binding: FragmentFirstBinding? = null
    /**
     * Snapshot of the list shown in the adapter. The click handler indexes it by position, so
     * refreshList always replaces the list and the adapter together.
     */
    private var locations: List<Location> = emptyList()

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentFirstBinding.inflate(inflater, container, false)
        binding.listView.emptyView = binding.emptyView
        // The tapped location is passed to the next screen as its serialized string under the key
        // "prefix".
        binding.listView.setOnItemClickListener { _, _, position, _ ->
            findNavController().navigate(
                R.id.action_FirstFragment_to_SecondFragment,
                Bundle().apply { putString("prefix", locations[position].serialize()) }
            )
        }
        binding.fab.setOnClickListener { showAddAccountDialog() }
        // canScrollVertically(-1) is true once content lies above the visible part, so the button
        // shrinks while scrolled and extends again at the top.
        binding.listView.setOnScrollChangeListener { _, _, _, _, _ ->
            if (binding.listView.canScrollVertically(-1)) binding.fab.shrink() else binding.fab.extend()
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up changes saved elsewhere, for example after returning
        // from the detail screen.
        refreshList()
    }

    private fun refreshList() {
        // Returns without doing anything when the view is already destroyed.
        val binding = _binding ?: return
        locations = loadLocations(requireContext())
        binding.listView.adapter = PrefixAdapter(requireContext(), locations)
    }

    private fun showAddAccountDialog() {
        val dialogBinding = DialogAddAccountBinding.inflate(layoutInflater)
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.enter_prefix_title)
            .setView(dialogBinding.root)
            .setPositiveButton(R.string.save) { _, _ ->
                addAccount(dialogBinding.accountInput.text.toString())
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
        // Pressing Done on the keyboard saves like the positive button, but the dialog must be
        // dismissed by hand here.
        dialogBinding.accountInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                addAccount(dialogBinding.accountInput.text.toString())
                dialog.dismiss()
                true
            } else {
                false
            }
        }
        dialog.show()
        dialogBinding.accountInput.requestFocus()
    }

    private fun addAccount(rawInput: String) {
        // Reduce a pasted URL or host name to the bare account prefix
        val account = rawInput.trim()
            .lowercase()
            .removePrefix("https://")
            .removePrefix("http://")
            .substringBefore("/")
            .removeSuffix(".service.example")
        // Blank input, or input that reduces to nothing, closes the dialog with no message.
        if (account.isEmpty()) return
        // The application context is captured up front because requireContext throws once the
        // fragment is detached, which can happen before the thread finishes.
        val appContext = requireContext().applicationContext
        binding.loadingIndicator.visibility = View.VISIBLE
        binding.fab.isEnabled = false
        // Disabling the button stops a second add from being started through it while this one
        // runs.
        Thread {
            val result = postJsonResult(
                appContext,
                "https://$account.service.example/mobile/rest/1.0/data/stores", "{}"
            )
            // Saved locations are read after the request, so the duplicate check uses the list as
            // it is at that moment.
            val existing = loadLocations(appContext)
            val added = mutableListOf<Location>()
            var error: String? = result.error
            result.json?.let { json ->
                try {
                    val stores = json.getJSONArray("stores")
                    for (i in 0 until stores.length()) {
                        val store = stores.getJSONObject(i)
                        // Stores with an empty "servicers" array are skipped.
                        if (store.getJSONArray("servicers").length() == 0) continue
                        // New locations always start inactive, and their integer id is stored as a
                        // string.
                        val location = Location(
                            account, "inactive",
                            store.getString("name"), store.getInt("id").toString()
                        )
                        // Matching uses only account and store id, so a store that is already
                        // saved is not added again even if its name changed.
                        if (existing.none { it.isSame(location) }) added.add(location)
                    }
                    // When nothing was added, the message tells apart an account with no stores
                    // from one whose stores were all skipped or already saved.
                    if (added.isEmpty()) {
                        error = if (stores.length() == 0)
                            "Für den Account „$account“ wurden keine Standorte gefunden."
                        else
                            "Keine neuen Standorte mit Mitarbeitern für „$account“ gefunden."
                    }
                } catch (e: JSONException) {
                    error = "Ungültige Antwort vom Server: ${e.message}"
                    writeLog(appContext, "FEHLER: Standorte für $account: $error")
                }
            }
            // New entries are appended after the existing ones.
            if (added.isNotEmpty()) saveLocations(appContext, existing + added)
            // activity is null once the fragment is detached, and in that case the UI update is
            // dropped.
            activity?.runOnUiThread {
                val b = _binding ?: return@runOnUiThread
                b.loadingIndicator.visibility = View.GONE
                b.fab.isEnabled = true
                refreshList()
                // Either an error dialog or a snackbar with the number of added locations is
                // shown, never both.
                if (error != null) {
                    MaterialAlertDialogBuilder(requireContext())
                        .setTitle(R.string.add_account_failed)
                        .setMessage(error)
                        .setPositiveButton(R.string.ok, null)
                        .show()
                } else {
                    Snackbar.make(
                        b.root,
                        getString(R.string.locations_added, added.size),
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
            }
        }.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
