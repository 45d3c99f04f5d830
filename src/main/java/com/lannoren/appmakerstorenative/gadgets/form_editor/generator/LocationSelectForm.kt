/*
 * Provides a form field where the user picks one of the item's predefined locations from a
 * spinner, or taps a button to look up their current location. init finds the views, hands this
 * form and a callback to onSetCurrentLocation for the button, and builds the spinner with a
 * placeholder entry ahead of the item's locations. Spinner selection keeps currentLocation and
 * selectedItemId in step. The saved value is the selected id as text. isValid and fillRequestField
 * both read currentLocation.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor.generator

import android.content.Context
import android.location.Address
import android.location.Location
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmFormEditorItem
import com.lannoren.appmakerstorenative.data.realm.FormEditorLocation
import com.lannoren.appmakerstorenative.managers.LocationChecker
import com.lannoren.appmakerstorenative.utils.CustomAppVerifier
import com.lannoren.appmakerstorenative.utils.setTextOrHide

class LocationSelectForm(
    item: RealmFormEditorItem,
    context: Context,
    private val onSetCurrentLocation: (LocationSelectForm, LocationChecker.LocationCheckerCallback) -> Unit
) : BaseForm(item, context) {

    /**
     * -1 means no choice and matches the placeholder's id, so saving with the placeholder selected
     * gives "-1".
     */
    private var selectedItemId: Long = -1
    /**
     * Stays null when the item has no locations. Otherwise index 0 is the placeholder, so list
     * indexes equal spinner positions.
     */
    private var adapterData: MutableList<FormEditorLocation>? = null
    private var tvError: TextView? = null
    var currentLocation: FormEditorLocation? = null
    private var tvCurrentLocation: TextView? = null
    private var spinner: Spinner? = null

    override fun init(rootView: View) {
        spinner = rootView.findViewById<Spinner>(R.id.spinner)
        tvCurrentLocation = rootView.findViewById<TextView>(R.id.tvCurrentLocation)
        tvError = rootView.findViewById<TextView>(R.id.tvError)

        // The button hands the lookup to onSetCurrentLocation. The callback only shows the
        // resolved address or the error text and never changes the spinner.
        rootView.findViewById<View>(R.id.btnUseMyLocation).setOnClickListener {
            onSetCurrentLocation(this, object : LocationChecker.LocationCheckerCallback {
                override fun onLocationChanged(location: Location) {
                    //do nothing
                }

                override fun onAddressReceived(address: Address?) {
                    tvCurrentLocation.setTextOrHide(LocationChecker.getAddressAsString(address))
                }

                override fun onError() {
                    setError(true)
                }
            })
        }

        val locations = item.locations
        // With no locations the spinner gets no adapter and its container is hidden, which leaves
        // adapterData null.
        if (locations.isNotEmpty()) {
            adapterData = arrayListOf()
            // first entry is the "choose place" placeholder
            adapterData?.add(FormEditorLocation(-1, context.getString(R.string.choose_place)))
            adapterData?.addAll(item.locations)

            val adapter = ArrayAdapter<FormEditorLocation>(
                    context,
                    if (CustomAppVerifier.isSushiPanda()) R.layout.simple_spinner_dropdown_item else android.R.layout.simple_spinner_dropdown_item,
                    adapterData
            )
            spinner?.let {
                it.adapter = adapter
                it.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>) {
                    }

                    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                        // Position 0 is the placeholder and clears the choice. With two locations,
                        // positions 1 and 2 map to them.
                        if (position > 0) {
                            currentLocation = adapter.getItem(position)
                            selectedItemId = currentLocation!!.id
                        } else {
                            currentLocation = null
                            selectedItemId = -1
                        }
                    }
                }
            }
        } else {
            rootView.findViewById<View>(R.id.llChoosePlaceContainer).visibility = View.GONE
        }
    }

    override fun getLayoutResId() = R.layout.fragment_gadget_formeditor_location

    override fun restoreValue(value: String) {
        // toLong throws on non-numeric text. A saved "-1" matches the placeholder at index 0 and
        // fails the > 0 check, so nothing is selected.
        val id = value.toLong()
        val selectedPosition = adapterData?.indexOfFirst { it.id == id } ?: -1
        if (selectedPosition > 0) {
            selectedItemId = id
            // Only the spinner position is set here. currentLocation follows when the
            // item-selected listener reports that position.
            spinner?.setSelection(selectedPosition)
        }
    }

    override fun getValueToSave() = selectedItemId.toString()

    override fun isValid(): Boolean {
        // Validity rests on currentLocation, not selectedItemId.
        val valid = currentLocation != null
        setError(!valid)
        return valid
    }

    internal fun setError(isError: Boolean) {
        tvError?.apply {
            if (isError) {
                error = null
                text = context.getString(R.string.form_editor_location_error)
                visibility = View.VISIBLE
            } else {
                error = ""
                visibility = View.GONE
            }
        }
    }

    override fun fillRequestField(fieldString: String, fields: MutableMap<String, String?>) {
        if (currentLocation != null) {
            currentLocation?.let {
                fields.put("$fieldString[title]", it.title)
                fields.put("$fieldString[latitude]", it.latitude)
                fields.put("$fieldString[longitude]", it.longitude)
                fields.put("$fieldString[address]", it.address)
                // The placeholder id -1 is left out. For fieldString "loc", the keys are
                // loc[title], loc[latitude], loc[longitude], loc[address] and, for real ids,
                // loc[id].
                if (it.id != -1L) {
                    fields.put("$fieldString[id]", it.id.toString())
                }
            }

        }
    }
}
