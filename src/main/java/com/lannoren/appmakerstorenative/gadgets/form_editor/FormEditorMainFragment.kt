/*
 * Builds a form from this gadget's RealmFormEditorItem rows. createForm turns each item's type
 * into a BaseForm, whose view is added to the container in query order. conditionalLogicManager
 * holds the gadget's rules keyed by field id and, through validateConditions, sets each form's
 * isShow. isShow controls both visibility and what send includes. Select and multiselect changes
 * rerun validateConditions, while image and location forms call back into the fragment for the
 * image picker and the device location. Values are saved per item id in onSaveInstanceState and
 * restored when the view is rebuilt, and onDestroyView releases the forms and the location lookup.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmFormEditorItem
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.FormEditorSendRequest
import com.lannoren.appmakerstorenative.data.realm.FormEditorLocation
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.gadgets.form_editor.generator.BaseForm
import com.lannoren.appmakerstorenative.gadgets.form_editor.generator.DateSelectForm
import com.lannoren.appmakerstorenative.gadgets.form_editor.generator.ImageSelectForm
import com.lannoren.appmakerstorenative.gadgets.form_editor.generator.InputForm
import com.lannoren.appmakerstorenative.gadgets.form_editor.generator.LocationSelectForm
import com.lannoren.appmakerstorenative.gadgets.form_editor.generator.MultiselectForm
import com.lannoren.appmakerstorenative.gadgets.form_editor.generator.SelectForm
import com.lannoren.appmakerstorenative.gadgets.form_editor.generator.StopWatchForm
import com.lannoren.appmakerstorenative.managers.LocationChecker
import com.lannoren.appmakerstorenative.utils.ChooseImageHelper
import com.lannoren.appmakerstorenative.utils.Toaster

/**
 * The form editor gadget: one field per item, shown or hidden by the gadget's conditional logic,
 * sent as one form.
 */
class FormEditorMainFragment : BaseRealmGadgetFragment() {

    /**
     * Forms in on-screen order. They are added in onCreateView and cleared in onDestroyView, so
     * the list holds only the current view's forms.
     */
    private val forms = arrayListOf<BaseForm>()
    private val conditionalLogicManager = ConditionalLogicManager()
    private var chooseImageHelper: ChooseImageHelper? = null
    /**
     * The image form that last asked for a picture; onActivityResult delivers the chosen image to
     * it.
     */
    private var imageForm: ImageSelectForm? = null
    /**
     * Only one location lookup runs at a time, because useMyLocation disconnects the previous one
     * first.
     */
    private var locationChecker: LocationChecker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        chooseImageHelper = ChooseImageHelper(this)
        if (isRootLevel) initRootSubgadgets()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_gadget_form_editor_main, container, false)
        setDefaultTitle()
        val formContainer = view.findViewById<LinearLayout>(R.id.llFormContainer)

        // Rules keyed by fieldId; if two rules share an id, associateBy keeps the later one. With
        // no settings or no rules, the map is null.
        conditionalLogicManager.conditionalLogicMap =
                gadgetSettings?.conditionalLogic?.conditionalLogics?.associateBy { it.fieldId }

        realm.where(RealmFormEditorItem::class.java).equalTo("gadgetId", gadgetId).findAll().forEach { item ->
            createForm(item)?.let { form ->
                form.createView(formContainer)
                formContainer.addView(form.rootView)
                // The value is restored from the key saved in onSaveInstanceState, which is the
                // item id as text, for example "42" for item 42.
                savedInstanceState?.getString(item.id.toString())?.let { form.restoreValue(it) }
                forms.add(form)
            }
        }
        // Runs only after every form exists, because a rule on one field can depend on another
        // field's choice.
        validateConditions()

        view.findViewById<View>(R.id.btnSend).setOnClickListener { send() }
        return view
    }

    /**
     * Unknown types return null and are skipped, so such items are neither shown nor sent.
     */
    private fun createForm(item: RealmFormEditorItem): BaseForm? = when (item.type) {
        "input" -> InputForm(item, activity!!)
        "date" -> DateSelectForm(item, activity!!)
        "stopwatch" -> StopWatchForm(item, activity!!)
        "image" -> ImageSelectForm(item, activity!!) { form ->
            imageForm = form
            // The picked image comes back through onActivityResult, which passes it to imageForm.
            chooseImageHelper?.selectImage()
        }
        "multiselect" -> MultiselectForm(item, activity!!) { validateConditions() }
        "select" -> SelectForm(item, activity!!) { validateConditions() }
        "location" -> LocationSelectForm(item, activity!!) { form, callback -> useMyLocation(form, callback) }
        else -> null
    }

    private fun validateConditions() {
        conditionalLogicManager.validateFormItems(forms)
        // Visibility is recomputed for every form on each call, not just for the form that
        // changed.
        forms.forEach { it.rootView.visibility = if (it.isShow) View.VISIBLE else View.GONE }
    }

    /**
     * The form's place becomes the device's, named by its address once that is known.
     */
    private fun useMyLocation(form: LocationSelectForm, callback: LocationChecker.LocationCheckerCallback) {
        locationChecker?.disconnect()
        locationChecker = LocationChecker(activity!!).apply {
            setCallback(object : LocationChecker.LocationCheckerCallback {
                override fun onLocationChanged(location: Location) {
                    // Coordinates are stored as strings. The title and address are added only when
                    // onAddressReceived arrives.
                    form.currentLocation = FormEditorLocation(-1, "").apply {
                        latitude = location.latitude.toString()
                        longitude = location.longitude.toString()
                    }
                    callback.onLocationChanged(location)
                }

                override fun onAddressReceived(address: Address?) {
                    // If the address cannot be turned into text, the location keeps only its
                    // coordinates.
                    LocationChecker.getAddressAsString(address)?.let {
                        form.currentLocation?.title = it
                        form.currentLocation?.address = it
                    }
                    callback.onAddressReceived(address)
                }

                override fun onError() {
                    callback.onError()
                }
            })
            connect(false, true)
        }
    }

    private fun send() {
        // Hidden fields are neither validated nor sent.
        val shownForms = forms.filter { it.isShow }
        // Every field is validated, so all errors show at once.
        if (!shownForms.map { it.isValid() }.all { it }) return
        val fields = HashMap<String, String?>()
        // Each shown form writes under a key like "fields[42]", and a form may write null.
        shownForms.forEach { it.fillRequestField("fields[${it.item.id}]", fields) }
        startProgress()
        // Null values are dropped here, so the request gets only non-null strings.
        val request = FormEditorSendRequest(gadgetId, fields.filterValues { it != null }.mapValues { it.value!! })
        spiceManager.execute(request, object : BaseErrorRequestListener<Void>(activity) {
            override fun onRequestSuccess(result: Void?) {
                super.onRequestSuccess(result)
                Toaster.showShort(activity, R.string.form_editor_sent)
            }

            override fun onRequestFinished(success: Boolean) {
                stopProgress(false)
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A form whose getValueToSave returns null saves nothing, so it keeps its initial value
        // when the view is rebuilt.
        forms.forEach { form -> form.getValueToSave()?.let { outState.putString(form.item.id.toString(), it) } }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored. ChooseImageHelper checks the request code, and
        // a null result loads nothing.
        if (resultCode == Activity.RESULT_OK) {
            chooseImageHelper?.onActivityResult(requestCode, data)?.let { imageForm?.loadImage(it) }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        chooseImageHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroyView() {
        locationChecker?.disconnect()
        // Each form is destroyed before the list is cleared, so a rebuilt view starts with fresh
        // forms and no duplicates.
        forms.forEach { it.destroy() }
        forms.clear()
        super.onDestroyView()
    }
}
