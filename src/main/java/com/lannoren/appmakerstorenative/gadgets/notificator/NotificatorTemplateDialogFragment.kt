/*
 * Shows a dialog where the user types notification template text, checked to be non-empty, and
 * passes a NotificatorTemplate back to the fragment that opened it. show puts the gadget id in the
 * arguments and sets the caller as target. onCreate reads that id before it builds the view model,
 * which needs it. Submit returns a template with TEMPORARY_ID at once, while Save asks the view
 * model to create one and waits for the observed result. Both paths end in submitResult, which
 * sends the template to the target's onActivityResult and closes the dialog.
 */
package com.lannoren.appmakerstorenative.gadgets.notificator

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannoren.appmakerstorenative.BaseDialogFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.base.ViewModelResult
import com.lannoren.appmakerstorenative.base.ViewModelStatus
import com.lannoren.appmakerstorenative.gadgets.notificator.model.NotificatorTemplate
import com.lannoren.appmakerstorenative.utils.KeyboardUtil
import com.lannoren.appmakerstorenative.utils.METMassValidator
import kotlinx.android.synthetic.main.fragment_gadget_notificator_template_dialog.view.*

class NotificatorTemplateDialogFragment : BaseDialogFragment() {

    private var mGadgetId:Long = 0
    private lateinit var mViewModel: NotificatorViewModel

    companion object {
        const val ARG_TEMPLATE = "arg_template"
        const val REQUEST_CODE = 1
        /**
         * The caller gets the template in its own onActivityResult under REQUEST_CODE, stored as
         * the ARG_TEMPLATE extra; the dialog is shown with an empty tag.
         */
        fun show(target: Fragment, fm: FragmentManager, gadgetId: Long) {
            val fragment = NotificatorTemplateDialogFragment()
            val bundle = Bundle()
            bundle.putLong("gadget_id", gadgetId)
            fragment.arguments = bundle
            fragment.setTargetFragment(target, REQUEST_CODE)
            fragment.show(fm, "")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // extractArgs must run first, because the view model factory below reads mGadgetId.
        extractArgs()
        initViewModel()
    }

    private fun extractArgs() {
        // Throws if the dialog was created without show, because arguments is then null; a missing
        // key yields 0.
        mGadgetId = arguments!!.getLong("gadget_id")
    }

    private fun initViewModel() {
        this.mViewModel = ViewModelProviders.of(
                this,
                NotificatorViewModel.Factory(requireActivity().application, mGadgetId)
        ).get(NotificatorViewModel::class.java)

        // Observed with the fragment as lifecycle owner, so results arrive only while it is
        // active; null values are ignored.
        this.mViewModel.getCreateTemplateLiveData().observe(this, Observer {
            if (it != null) processResults(it)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_notificator_template_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        KeyboardUtil.show(view.etText)
        view.etText.addValidator(METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty)))

        view.btnSubmit.setOnClickListener {
            if (view.etText.validate()) {
                submitResult(NotificatorTemplate(NotificatorTemplate.TEMPORARY_ID, view.etText.text.toString(), 0))
            }
        }

        view.btnSave.setOnClickListener {
            if (view.etText.validate()) {
                mViewModel.createTemplate(view.etText.text.toString())
            }
        }

        view.btnCancel.setOnClickListener {
            KeyboardUtil.hide(view.etText)
            dismiss()
        }
    }

    private fun processResults(viewModelResult: ViewModelResult<NotificatorTemplate>) {
        // Only SUCCESS closes the dialog; FAIL and EMPTY_DATA just re-enable Submit so the user
        // can try again.
        when (viewModelResult.status) {
            ViewModelStatus.SUCCESS -> {
                stopProgress()
                submitResult(viewModelResult.result!!)
            }
            ViewModelStatus.PROGRESS -> {
                startProgress()
            }
            ViewModelStatus.FAIL -> {
                stopProgress()
                viewModelResult.throwable?.let { showError(it) }
            }
            ViewModelStatus.EMPTY_DATA -> {
                stopProgress()
            }
        }
    }

    override fun startProgress() {
        super.startProgress()
        // Only Submit is disabled while saving; Save stays clickable.
        view?.btnSubmit?.isEnabled = false
    }

    override fun stopProgress() {
        super.stopProgress()
        view?.btnSubmit?.isEnabled = true
    }

    private fun submitResult(template: NotificatorTemplate) {
        KeyboardUtil.hide(view?.etText)
        val intent = Intent().apply { putExtra(ARG_TEMPLATE, template) }
        // With no target fragment the template is not delivered, but the dialog still closes.
        targetFragment?.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, intent)
        dismiss()
    }
}
