// Stand-in for Anko's selector dialog (org.jetbrains.anko: Context.selector).
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/** Shows a list dialog of the items; a tap hands the dialog and the tapped index to onClick. */
fun Context.selector(title: CharSequence?, items: List<CharSequence>,
                     onClick: (DialogInterface, Int) -> Unit) {
    val builder = AlertDialog.Builder(this)
    if (title != null) {
        builder.setTitle(title)
    }
    builder.setItems(items.toTypedArray()) { dialog, which -> onClick(dialog, which) }
    builder.show()
}
