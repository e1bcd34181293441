/*
 * Lets the user switch a map overlay on or off and pick one overlay type from a list of rows
 * passed in as fragment arguments. The switch writes the on/off flag straight into AppPreferences.
 * Tapping a row makes it the only selected row and saves its id and text as the overlay type and
 * its name. Both controls then refresh the shared TickCellAdapter so the list redraws. When the
 * fragment pauses, it tells the host activity through PausedListener.
 */
package uk.co.obsania.solacelivetracking

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

import app.prefs.AppPreferences
import app.ticks.TableRow
import app.ticks.TickCellAdapter

class MapOverlayFragment2 : Fragment() {

    /**
     * Set in onAttach from the host context and called in onPause.
     */
    private var listener: PausedListener? = null
    private lateinit var listView: ListView
    private lateinit var adapter: TickCellAdapter
    private lateinit var rowData: MutableList<TableRow>
    private lateinit var enableSwitch: SwitchCompat
    private lateinit var titleTextView: TextView
    private lateinit var descriptionTextView: TextView
    private var settings: AppPreferences? = null
    /**
     * Builds the preferences object on the first call and reuses it after that; the lock stops two
     * racing first calls from each building one. It needs the fragment to be attached, because
     * requireContext throws otherwise.
     */
    @Synchronized
    private fun getSettings(): AppPreferences {
        // Creates the settings on first use
        if (settings == null) {
            settings = AppPreferences(requireContext())
        }
        return settings as AppPreferences
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement PausedListener, or this cast throws ClassCastException.
        listener = context as PausedListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val settings = getSettings()
        val view = inflater.inflate(R.layout.fragment_toggle_single_selection, container, false)
        enableSwitch = view.findViewById(R.id.cellSwitch)
        titleTextView = view.findViewById(R.id.titleTextView)
        descriptionTextView = view.findViewById(R.id.descriptionTextView)
        enableSwitch.isChecked = settings.isOverlayEnabled
        enableSwitch.setOnCheckedChangeListener { _, isChecked ->
            settings.isOverlayEnabled = isChecked
            // Rows may draw differently depending on the overlay flag, so the list is redrawn
            // after each toggle.
            adapter.notifyDataSetChanged()
        }
        titleTextView.setText("Show map overlay")
        descriptionTextView.setText("Show for the selected detail type")

        listView = view.findViewById(R.id.listView)

        // Unpack the list of items passed to the fragment and mark the current map overlay
        val items: ArrayList<TableRow?>? = getArguments()?.getParcelableArrayList<TableRow>("items")
        // Expects the "items" list that newInstance stores; the cast needs that argument to be
        // present.
        this.rowData = items as MutableList<TableRow>
        for (row in this.rowData) {
            val thisRowId = row.id
            // A row starts selected only if its id equals the saved overlay type, so at most the
            // matching rows show as selected when the list opens.
            row.isSelected = thisRowId == settings?.getMapOverlayType()
        }

        adapter = TickCellAdapter(requireContext(), this.rowData)
        listView.adapter = adapter

        listView.setOnItemClickListener { _, _, position, _ ->
            for (row: TableRow in rowData) row.isSelected = false
            // All rows were cleared on the line above, so after this step only the tapped row is
            // selected.
            val clickedRow = rowData[position]
            clickedRow.isSelected = true
            settings?.setMapOverlayType(clickedRow.id)
            settings?.setMapOverlayTypeName(clickedRow.text)
            adapter.notifyDataSetChanged()  // Update the UI
        }

        return view
    }

    override fun onPause() {
        super.onPause()
        // Lets the host react once the user leaves this screen, for example to pick up the
        // settings changed here.
        listener?.onFragmentPaused()
    }

    interface PausedListener {
        fun onFragmentPaused()
    }

    companion object {
        /**
         * Wraps the rows in a Bundle under "items", which onCreateView reads back; the list must
         * hold Parcelable TableRow values.
         */
        fun newInstance(items: ArrayList<TableRow>): MapOverlayFragment2 {
            val fragment = MapOverlayFragment2()
            val args = Bundle()
            args.putParcelableArrayList("items", items)
            fragment.setArguments(args)
            return fragment
        }
    }
}
