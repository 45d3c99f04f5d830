// Stand-in for Anko's dimension helpers (org.jetbrains.anko: Context.dip).
package org.jetbrains.anko

import android.content.Context

/** Converts density-independent pixels to pixels for this context's display. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
