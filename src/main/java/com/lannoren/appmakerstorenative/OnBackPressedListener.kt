package com.lannoren.appmakerstorenative

/**
 * A fragment that wants Back before its activity: returns true when it handled the press.
 */
interface OnBackPressedListener {
    /**
     * Returning false lets the activity's usual Back run.
     */
    fun onBackPressed(): Boolean
}
