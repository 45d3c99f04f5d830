package com.lannoren.appmakerstorenative.gadgets.forecast.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * A place's forecast, one Day per day (forecast/ten_days.json).
 */
@Parcelize
class ForecastItem(val week: List<Day> = emptyList()) : Parcelable

/**
 * One day: its name and date, sun and moon times, moon phase (naming the drawable
 * ic_forecast_<moonPhase>), the forecast per time and the tides.
 */
@Parcelize
class Day(@SerializedName("day_name") val dayName: String? = null,
          val date: String? = null,
          val sunrise: Sunrise? = null,
          @SerializedName("moon_phase") val moonPhase: String? = null,
          val details: List<Details> = emptyList(),
          val tides: List<Tide>? = null) : Parcelable

/**
 * Every class here has defaults for all parameters, so Kotlin emits a no-argument constructor and
 * Gson leaves absent fields at these defaults.
 */
@Parcelize
class Sunrise(val sun: RiseSet? = null, val moon: RiseSet? = null) : Parcelable

/**
 * Rise and set times ("HH:mm"); a moon time may be missing.
 */
@Parcelize
class RiseSet(val rise: String? = null, val set: String? = null) : Parcelable

/**
 * The forecast at one time of the day; temperature in Celsius, pressure in hPa.
 */
@Parcelize
class Details(val time: String? = null,
              val symbol: Symbol? = null,
              val temperature: String? = null,
              val pressure: String? = null,
              val wind: Wind? = null) : Parcelable

/**
 * The weather symbol; its number names the drawable ic_forecast_<number>.
 */
@Parcelize
class Symbol(val number: Int = 0) : Parcelable

/**
 * Both values stay text as the server sends them; speed is in metres per second.
 */
@Parcelize
class Wind(val direction: String? = null, @SerializedName("speed_mps") val speedMps: String? = null) : Parcelable

/**
 * A high or low tide ("yyyy-MM-dd HH:mm"); its type names the drawable ic_forecast_<type>.
 */
@Parcelize
class Tide(val datetime: String? = null, val type: String? = null, val title: String? = null, val height: String? = null) : Parcelable
