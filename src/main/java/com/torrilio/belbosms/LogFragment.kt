/*
 * Shows the text of the file that logFile returns in a scroll view and scrolls it to the end. The
 * view loads the file when it is created, when the refresh button is pressed, and after the
 * confirm dialog deletes the file. The view binding is valid only between onCreateView and
 * onDestroyView, and showLog depends on it being set.
 */
package com.torrilio.belbosms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torrilio.belbosms.databinding.LogFragmentBinding

/** Shows the app log that writeLog writes, newest lines at the bottom. */
class LogFragment : Fragment() {

    /**
     * Kept nullable so onDestroyView can drop the view; the binding getter's !! throws if it is
     * used after that.
     */
    private var _binding: LogFragmentBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = LogFragmentBinding.inflate(inflater, container, false)
        binding.refreshLogButton.setOnClickListener { showLog() }
        binding.deleteLogs.setOnClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(R.string.log_delete_confirm)
                .setPositiveButton(R.string.delete_confirm) { _, _ ->
                    logFile(requireContext()).delete()
                    showLog()
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
        showLog()
        return binding.root
    }

    private fun showLog() {
        val file = logFile(requireContext())
        // A missing file, for example right after delete, reads as empty text, and empty text
        // shows the log_empty string instead.
        val text = if (file.exists()) file.readText() else ""
        binding.textViewLogs.text = text.ifEmpty { getString(R.string.log_empty) }
        // The scroll is posted so that it runs after the new text has been laid out. The lambda
        // reads _binding again because the view may have been destroyed by then.
        binding.logScrollView.post { _binding?.logScrollView?.fullScroll(View.FOCUS_DOWN) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
