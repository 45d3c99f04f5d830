/*
 * Implements a stopwatch form field driven by one button, moving from initial to started to
 * finished. While started, the form is its own Runnable, re-posting itself on a Handler every
 * second to refresh the elapsed time. destroyTimer ends that loop. The three-field StateHolder is
 * the whole state: it is serialized to JSON for saving, copied back on restore and turned into
 * start/end seconds for the request.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor.generator

import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmFormEditorItem
import com.lannoren.appmakerstorenative.utils.TimeUtils
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class StopWatchForm(item: RealmFormEditorItem, context: Context) : BaseForm(item, context), Runnable {

    private var btnTime: Button? = null
    private var tvError: TextView? = null
    private var tvMessage: TextView? = null

    /**
     * Formats in the device's default time zone; Locale.US only fixes the digits and separators.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.US)

    private val stateHolder: StateHolder = StateHolder()

    /**
     * Handler() binds to the Looper of the constructing thread, so the form must be created on a
     * thread that has one, such as the UI thread.
     */
    private var handler: Handler? = Handler()

    override fun getLayoutResId(): Int {
        return R.layout.fragment_gadget_formeditor_stopwatch
    }

    override fun init(rootView: View) {
        tvError = rootView.findViewById(R.id.tvError)
        tvMessage = rootView.findViewById(R.id.tvMessage)
        btnTime = rootView.findViewById(R.id.btnTime)
        btnTime?.setOnClickListener { moveToNextState() }
    }

    private fun moveToNextState() {
        // STATE_FINISHED has no branch, so clicks after stopping do nothing.
        when (stateHolder.state) {
            STATE_INIT -> {
                btnTime?.setText(R.string.stop)
                stateHolder.state = STATE_STARTED
                stateHolder.startTimeMillis = System.currentTimeMillis()
                // Calling run directly shows the time at once and starts the once-per-second loop.
                run()
            }
            STATE_STARTED -> {
                btnTime?.visibility = View.GONE
                stateHolder.state = STATE_FINISHED
                stateHolder.endTimeMillis = System.currentTimeMillis()
                // Shows the final duration once; the loop is then removed so the text stays fixed.
                setTime(stateHolder.endTimeMillis - stateHolder.startTimeMillis)
                destroyTimer()
            }
        }
    }

    // Refreshes the elapsed time once per second while the handler is alive
    override fun run() {
        setTime(System.currentTimeMillis() - stateHolder.startTimeMillis)
        handler?.postDelayed(this, 1000)
    }

    private fun setTime(millis: Long) {
        val timeString = TimeUtils.convertMillisToTimerString(millis)
        tvMessage?.text = buildString {
            // While running, endTimeMillis is still 0, so only the start line and the duration are
            // shown.
            if (stateHolder.startTimeMillis > 0L) {
                appendln("${context.getString(R.string.start_time)}: ${dateFormat.format(Date(stateHolder.startTimeMillis))}")
            }
            if (stateHolder.endTimeMillis > 0L) {
                appendln("${context.getString(R.string.completion_time)}: ${dateFormat.format(Date(stateHolder.endTimeMillis))}")
            }
            append("${context.getString(R.string.calendar_duration)}: $timeString")
        }
    }

    override fun restoreValue(value: String) {
        val gson = Gson()
        // Gson builds the holder with its no-arg constructor, so any field missing from the JSON
        // keeps its default value.
        val stateHolder = gson.fromJson(value, StateHolder::class.java)

        // The fields are copied because stateHolder is a val shared with the rest of the form.
        this.stateHolder.state = stateHolder.state
        this.stateHolder.startTimeMillis = stateHolder.startTimeMillis
        this.stateHolder.endTimeMillis = stateHolder.endTimeMillis

        when (this.stateHolder.state) {
            STATE_INIT -> {
                btnTime?.visibility = View.VISIBLE
                btnTime?.setText(R.string.start)
            }
            STATE_STARTED -> {
                btnTime?.visibility = View.VISIBLE
                btnTime?.setText(R.string.stop)
                // Restarts ticking from the saved start time, so the time spent away from the form
                // counts toward the elapsed time.
                run()
            }
            STATE_FINISHED -> {
                btnTime?.visibility = View.GONE
                setTime(this.stateHolder.endTimeMillis - this.stateHolder.startTimeMillis)
            }
        }
    }

    private fun destroyTimer() {
        handler?.removeCallbacks(this)
        // With the handler nulled, any later run call updates the text once but schedules nothing
        // further.
        handler = null
    }

    override fun isValid(): Boolean {
        // A stopwatch that has been started counts as filled, even if it has not yet been stopped.
        return if (stateHolder.startTimeMillis > 0L) {
            tvError?.visibility = View.GONE
            true
        } else {
            tvError?.visibility = View.VISIBLE
            tvError?.setText(R.string.formvalidations_empty)
            false
        }
    }

    override fun getValueToSave(): String? {
        return Gson().toJson(stateHolder)
    }

    override fun destroy() {
        super.destroy()
        destroyTimer()
    }

    override fun fillRequestField(fieldString: String, fields: MutableMap<String, String?>) {
        // A running stopwatch is stopped first so the request always carries an end time.
        if (stateHolder.state == STATE_STARTED) {
            moveToNextState()
        }

        if (stateHolder.startTimeMillis > 0L) {
            // Sends whole seconds by integer division; for example, 12345678 ms becomes "12345".
            // The keys take the form fieldString[start_at] and fieldString[end_at].
            fields["$fieldString[start_at]"] = (stateHolder.startTimeMillis / 1000).toString()
            fields["$fieldString[end_at]"] = (stateHolder.endTimeMillis / 1000).toString()
        }
    }

    class StateHolder {
        var state: Int = STATE_INIT
        var startTimeMillis = 0L
        var endTimeMillis = 0L
    }

    /**
     * These values are stored as numbers in the saved JSON, so changing them would misread
     * previously saved states.
     */
    companion object {
        const val STATE_INIT = 0
        const val STATE_STARTED = 1
        const val STATE_FINISHED = 2
    }
}
