/*
 * Fills one list row for each Location the adapter holds. A recycled row is bound again rather
 * than inflated anew. Today's counts are read from loadStatistics each time a row is drawn, so a
 * redraw of the list shows current numbers.
 */
package com.torrilio.belbosms

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.torrilio.belbosms.databinding.PrefixItemLayoutBinding

/** One card per saved location: name, account, status and today's counts. */
class PrefixAdapter(context: Context, locations: List<Location>) :
    ArrayAdapter<Location>(context, R.layout.prefix_item_layout, locations) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Bind reuses the views of a recycled row. Inflating with attachToRoot false leaves it to
        // the ListView to add the row.
        val binding = convertView?.let { PrefixItemLayoutBinding.bind(it) }
            ?: PrefixItemLayoutBinding.inflate(LayoutInflater.from(context), parent, false)
        val location = getItem(position)!!
        binding.locationName.text = location.name
        binding.locationAccount.text = context.getString(R.string.account_host, location.account)
        binding.locationStatus.setText(if (location.active) R.string.status_active else R.string.status_inactive)
        val today = loadStatistics(context, location.account, location.storeId)
        // The failed-count text is used only when failedMessages is above 0. For example, 3 sent
        // and 0 failed shows location_today with 3, while 3 sent and 1 failed shows
        // location_today_failed with 3 and 1.
        binding.locationToday.text = if (today.failedMessages > 0) {
            context.getString(R.string.location_today_failed, today.sentMessages, today.failedMessages)
        } else {
            context.getString(R.string.location_today, today.sentMessages)
        }
        return binding.root
    }
}
