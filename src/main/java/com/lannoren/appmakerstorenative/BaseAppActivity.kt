package com.lannoren.appmakerstorenative

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem

import com.lannoren.appmakerstorenative.utils.AppContentSettings
import com.lannoren.appmakerstorenative.view.ActionBarUtils

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * Activity with the app's theme, font and toolbar.
 */
open class BaseAppActivity : AppCompatActivity() {

    /**
     * Calligraphy applies its fonts only to views inflated through the wrapped context, so this
     * must happen before any layout is inflated.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    /**
     * Must be called before super.onCreate.
     */
    fun applyTheme() {
        setTheme(AppContentSettings.instance.currentTheme)
    }

    /**
     * Makes the layout's toolbar (R.id.toolbar, if any) the action bar, with an Up arrow that goes back.
     */
    fun initToolbar() {
        // A layout without R.id.toolbar is left as it is.
        val toolbar = findViewById<Toolbar?>(R.id.toolbar) ?: return
        ActionBarUtils.setColor(toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up behaves as Back, so subclasses that override onBackPressed, such as
        // BaseGadgetActivity, handle both the same way.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
