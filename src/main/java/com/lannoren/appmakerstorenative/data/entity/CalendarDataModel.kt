package com.lannoren.appmakerstorenative.data.entity

import com.google.gson.annotations.SerializedName

/**
 * The body that creates or edits an entry of a calendar gadget; the API answers with the entry.
 */
class CalendarDataModel(
        @SerializedName("calendar_data")
        var calendarData: CalendarData? = null
) {
    /** One calendar entry; start and end are the API's date-time strings, shown as given. */
    class CalendarData(
            var id: Long = 0,
            var title: String? = null,
            var description: String? = null,
            @SerializedName("start_at")
            var startAt: String? = null,
            @SerializedName("end_at")
            var endAt: String? = null
    )

    /**
     * A named subclass keeps the element type at runtime, so Gson can parse a JSON array straight
     * into it.
     */
    class CalendarDataList : ArrayList<CalendarData>()
}
