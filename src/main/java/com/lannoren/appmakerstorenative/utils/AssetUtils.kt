package com.lannoren.appmakerstorenative.utils

import android.content.Context

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object AssetUtils {

    /**
     * Throws IOException if the asset is missing. If reading fails partway through, the reader is
     * not closed.
     */
    @Throws(IOException::class)
    fun readAssetToString(c: Context, file: String): String {
        val reader = BufferedReader(
                InputStreamReader(c.assets.open(file)))

        // read line by line until end of file
        var mLine = reader.readLine()
        val stringBuilder = StringBuilder()
        // readLine drops line endings, so a newline is added after every line, including the last
        // one. An empty asset gives an empty string.
        while (mLine != null) {
            stringBuilder.append(mLine).appendln()
            mLine = reader.readLine()
        }

        reader.close()
        return stringBuilder.toString()
    }
}
