/*
 * Reads an asset file into a single string, one line at a time. Each line is followed by the
 * platform line separator.
 */
package com.lannoren.appmakerstorenative.utils

import android.content.Context

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object AssetUtils {

    /**
     * Original line breaks are replaced by the platform separator, a final line without a break
     * gains one, and an empty file yields an empty string.
     */
    @Throws(IOException::class)
    fun readAssetToString(context: Context, file: String): String {
        val reader = BufferedReader(
                InputStreamReader(context.assets.open(file)))

        // read line by line until end of file
        var line = reader.readLine()
        val stringBuilder = StringBuilder()
        while (line != null) {
            stringBuilder.append(line).appendln()
            line = reader.readLine()
        }

        reader.close()
        return stringBuilder.toString()
    }
}
