package com.lannoren.appmakerstorenative.gadgets.booking

/** A day of a booking gadget (getBooking). */
class BookingDayJson
