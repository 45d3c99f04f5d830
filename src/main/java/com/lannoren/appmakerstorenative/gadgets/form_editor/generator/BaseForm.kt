/*
 * Base for one generated form field. Subclasses supply a layout and bind widgets in init, then
 * implement restore, validation, saving and request filling. createView must run first, since
 * rootView is lateinit and only set there.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor.generator

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmFormEditorItem
import com.lannoren.appmakerstorenative.utils.setTextOrHide

abstract class BaseForm(val item: RealmFormEditorItem, val context: Context) {
    lateinit var rootView: View
    abstract fun getLayoutResId(): Int
    abstract fun init(rootView: View)
    abstract fun restoreValue(value: String)
    abstract fun isValid(): Boolean
    abstract fun getValueToSave(): String?
    abstract fun fillRequestField(fieldString: String, fields: MutableMap<String, String?>)
    /**
     * True by default; ConditionalLogicManager overwrites it for conditional items.
     */
    var isShow: Boolean = true

    fun createView(container: ViewGroup?) {
        rootView = LayoutInflater.from(context).inflate(getLayoutResId(), container, false)
        init(rootView)
        // Runs after init. Layouts without tvHeader or tvHelp are skipped through the safe call.
        rootView.findViewById<TextView?>(R.id.tvHeader)?.setTextOrHide(item.title)
        rootView.findViewById<TextView?>(R.id.tvHelp)?.setTextOrHide(item.titleHelp)
    }


    /**
     * No-op unless a subclass overrides it.
     */
    open fun destroy() {

    }
}
