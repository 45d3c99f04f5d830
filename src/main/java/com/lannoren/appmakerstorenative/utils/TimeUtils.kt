/*
 * Formats a millisecond duration as zero-padded hours, minutes and seconds; for example, 3,725,000
 * ms is 3725 s, which is 1 hour, 1 minute and 5 seconds, giving "01:01:05". Hours above 99 print
 * with more digits.
 */
package com.lannoren.appmakerstorenative.utils

object TimeUtils {

	/**
	 * @param time in millis
	 * @return formatted string: hh:mm:ss
	 */
	fun convertMillisToTimerString(time: Long): String {
		// millis to seconds
		val seconds = (time / 1000).toInt()
		val hours = seconds / 3600
		val minutes = (seconds - 3600 * hours) / 60
		return StringBuilder()
				.append(getNumberWithLeadingZero(hours))
				.append(':')
				.append(getNumberWithLeadingZero(minutes))
				.append(':')
				.append(getNumberWithLeadingZero(seconds - 3600 * hours - 60 * minutes))
				.toString()
	}

	fun getNumberWithLeadingZero(number: Int): String {
		return if (number < 10) {
			"0$number"
		} else {
			"$number"
		}
	}

}
