package com.lannoren.appmakerstorenative.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.DatePicker

/**
 * A date picker that keeps its touches inside a scrolling form: the scrolling parent does not take
 * over the picker's own spinning.
 */
class CustomDatePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : DatePicker(context, attrs) {

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // On every down the parents are told to stop intercepting for the rest of the gesture.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        // False leaves every event to the picker's own children.
        return false
    }
}
