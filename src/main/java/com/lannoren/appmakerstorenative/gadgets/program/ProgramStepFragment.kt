/*
 * Fetches one calendar entry from the server and writes it into three text views. onCreateView
 * inflates the layout, sets the default title and starts the request at once. It passes the
 * inflated view so the success callback can fill it. The request runs on spiceManager, with
 * BaseRetrofitRequest's service making the call and a BaseErrorRequestListener taking the result.
 * Progress shows from the start until onRequestFinished.
 */
package com.lannoren.appmakerstorenative.gadgets.program

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.CalendarDataModel
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.utils.setTextOrHide

/**
 * The calendar entry a push names (args "gadget_id" and "calendar_data_arg"), loaded from the
 * server: its title, its time and its description.
 */
class ProgramStepFragment : BaseRealmGadgetFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_program_step, container, false)
        setDefaultTitle()
        // A missing argument gives calendar id 0, which is still sent to the server.
        loadCalendarData(view, gadgetId, arguments?.getLong(ARG_CALENDAR_DATA) ?: 0L)
        return view
    }

    private fun loadCalendarData(view: View, gadgetId: Long, calendarDataId: Long) {
        startProgress()
        spiceManager.execute(object : BaseRetrofitRequest<CalendarDataModel.CalendarData>() {
            // When service is null, the safe call returns null instead of calling the server.
            override fun loadDataFromNetwork() = service?.calendarGetData(gadgetId, calendarDataId)
        }, object : BaseErrorRequestListener<CalendarDataModel.CalendarData>(activity) {
            override fun onRequestSuccess(result: CalendarDataModel.CalendarData?) {
                result?.let {
                    view.findViewById<TextView>(R.id.tvProgramStepTitle).setTextOrHide(it.title)
                    view.findViewById<TextView>(R.id.tvProgramStepTime).setTextOrHide(
                            listOfNotNull(it.startAt, it.endAt).joinToString(" - "))
                    view.findViewById<TextView>(R.id.tvProgramStepDescription).setTextOrHide(it.description)
                }
                // The base listener's success handling runs after the views are filled, and also
                // when the result is null.
                super.onRequestSuccess(result)
            }

            override fun onRequestFinished(success: Boolean) {
                // The inverse of success is passed, so stopProgress learns whether the request
                // failed.
                stopProgress(!success)
            }
        })
    }

    companion object {
        const val ARG_CALENDAR_DATA = "calendar_data_arg"
    }
}
