/*
 * Shows the saved alarm settings in two spinners, two switches and a volume seek bar, and writes
 * each change straight into the shared ContextSessionData singleton before persisting it with
 * overwritePrefData. onViewCreated reads the current values and hands each control to bindSpinner
 * or bindSwitch, which set the starting state before attaching a listener. Every lookup goes
 * through this.view, so binding must wait until onCreateView has returned the inflated layout.
 * MainService later reads these same fields, so the stored positions must stay valid for the
 * arrays it indexes.
 */
package com.evvavel.mobiletracker.thiefanti.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Switch
import com.evvavel.mobiletracker.thiefanti.ContextSessionData
import com.evvavel.mobiletracker.thiefanti.R

/**
 * The alarm settings. Each control shows its ContextSessionData field and saves every change at
 * once with overwritePrefData(); MainService reads the same fields when the alarm goes off.
 */
class SettingFragment : BaseFragment() {
    companion object {
        fun newInstance(): SettingFragment {
            return SettingFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater?.inflate(R.layout.womvesolczn, container, false)
        return rootView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val session = ContextSessionData.instance
        // Each entry of the delay array is a number of seconds; a value of 10 becomes the label
        // "10 seconds".
        val delays = resources.getIntArray(R.array.nubvggwvh).map { "$it seconds" }
        // The spinner position is stored, not the seconds; MainService.onTrigger looks the seconds
        // up again from the same array.
        bindSpinner(R.id.hrhuhfkcnppdv, delays, session.alarmDelayIndex) { session.alarmDelayIndex = it }
        // The tone position also indexes MainService.ALARM_TONES, so the names array and that list
        // must keep the same length and order.
        bindSpinner(R.id.vwcevliwbicp, resources.getStringArray(R.array.sfmkzxowdcme).toList(), session.alarmToneIndex) { session.alarmToneIndex = it }

        bindSwitch(R.id.obynebzntuq, session.vibrationEnable) { session.vibrationEnable = it }
        bindSwitch(R.id.ifojlgjctob, session.policeLightsEnable) { session.policeLightsEnable = it }

        // fromUser is never checked, so programmatic changes are saved too; MainService passes
        // this progress to ToneGenerator as its volume, which takes 0 to 100.
        val volume = this.view.findViewById<SeekBar>(R.id.wjevqonlxrdfmt)
        volume.progress = session.lock_unlock_volumeProgress
        volume.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                session.lock_unlock_volumeProgress = progress
                session.overwritePrefData()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }

    /**
     * Sets the saved state before attaching the listener, so that state is not saved back. Each
     * later toggle updates one field through save and then persists the whole session.
     */
    private fun bindSwitch(id: Int, checked: Boolean, save: (Boolean) -> Unit) {
        val switch = this.view.findViewById<Switch>(id)
        switch.isChecked = checked
        switch.setOnCheckedChangeListener { _, isChecked ->
            save(isChecked)
            ContextSessionData.instance.overwritePrefData()
        }
    }

    /**
     * Fills the spinner with entries, selects the saved position and saves each later selection by
     * position. selected must be a valid index into entries.
     */
    private fun bindSpinner(id: Int, entries: List<String>, selected: Int, save: (Int) -> Unit) {
        val spinner = this.view.findViewById<Spinner>(id)
        spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, entries)
        spinner.setSelection(selected)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                save(position)
                ContextSessionData.instance.overwritePrefData()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }
}
