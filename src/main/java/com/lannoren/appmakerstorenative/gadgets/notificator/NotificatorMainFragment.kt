/*
 * Lists a gadget's notificator templates in a paged RecyclerView and lets the user send, delete or
 * add them. The adapter's callbacks route a row tap to sendTemplate and a removal to the view
 * model. Two LiveData streams drive the screen. processResults handles the template list, and
 * processRemovalResults clears the adapter and asks for a reload when a removal succeeds. The add
 * button opens NotificatorTemplateDialogFragment with this fragment as target, and
 * onActivityResult either sends a temporary template at once or reloads the list. The menu opens
 * the logs screen.
 */
package com.lannoren.appmakerstorenative.gadgets.notificator

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.arch.paging.PagedList
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.base.ViewModelResult
import com.lannoren.appmakerstorenative.base.ViewModelStatus
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.gadgets.notificator.model.NotificatorTemplate

class NotificatorMainFragment : BaseRealmGadgetFragment() {

    private lateinit var mViewModel: NotificatorViewModel
    private lateinit var mAdapter: NotificatorTemplateAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        initViewModel()
        initAdapter()
    }

    private fun initAdapter() {
        mAdapter = NotificatorTemplateAdapter(requireContext())

        // Deletion is passed to the view model by template id, and the list is refreshed only
        // after the removal LiveData reports success.
        mAdapter.removeUnit = {template ->
            mViewModel.removeTemplate(template.id)
        }

        // A tap sends the template's text, and sendTemplate does nothing when that text is null.
        mAdapter.itemClickUnit = {template ->

            sendTemplate(template.text)
        }
    }

    private fun initViewModel() {
        val application = requireActivity().application

        mViewModel = ViewModelProviders.of(this, NotificatorViewModel.Factory(application, gadgetId))
            .get(NotificatorViewModel::class.java)

        mViewModel.getTemplateListLiveData().observe(this, Observer {
            it?.let {
                processResults(it)
            }
        })

        // Removal outcomes come on a separate stream from the list, so a removal never replaces
        // the list directly.
        mViewModel.getRemoveTemplateLiveData().observe(this, Observer {
            it?.let {
                processRemovalResults(it)
            }
        })
    }

    private fun processRemovalResults(result: ViewModelResult<Boolean>) {

        // EMPTY_DATA and any other status are ignored here, because a removal brings no list to
        // show.
        when (result.status) {
            ViewModelStatus.SUCCESS -> {
                // The adapter is emptied before reloading, so the removed template's row is not
                // shown while the new paged list loads.
                mAdapter.submitList(null)

                mViewModel.reloadTemplates()
            }
            ViewModelStatus.PROGRESS ->
                startProgress()

            ViewModelStatus.FAIL -> {
                stopProgress(false)
                result.throwable?.let {
                    showError(it)
                }
            }
            else -> {
            }
        }
    }

    private fun processResults(result: ViewModelResult<PagedList<NotificatorTemplate>>) {

        when (result.status) {
            ViewModelStatus.SUCCESS -> {
                stopProgress(false)

                mAdapter.submitList(result.result)
            }
            ViewModelStatus.PROGRESS ->
                startProgress()
            ViewModelStatus.FAIL -> {
                stopProgress(false)
                result.throwable?.let {
                    showError(it)
                }
            }
            ViewModelStatus.EMPTY_DATA -> {
                mAdapter.submitList(null)

                stopProgress(true)
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_notificator_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val emptyTextView = view.findViewById<TextView>(android.R.id.empty)
        // The empty-state view is found by the framework id android.R.id.empty and given the text
        // shown when there are no templates.
        emptyTextView.text = getString(R.string.notificator_gadget_empty_templates_text)

        initRootSubgadgets()
        setDefaultTitle()

        view.findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mAdapter
        }

        view.findViewById<FloatingActionButton>(R.id.fabAdd)
            .setOnClickListener {
                openAddTemplateFragment()
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results that are not RESULT_OK are ignored, as are a missing intent or a missing
        // template extra.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // This request code is the one this fragment receives from
                // NotificatorTemplateDialogFragment, which is shown with this fragment as target
                // in openAddTemplateFragment.
                NotificatorTemplateDialogFragment.REQUEST_CODE -> {
                    // A template whose id equals TEMPORARY_ID is sent straight away instead of
                    // being listed. Any other id clears the adapter and reloads the list so that
                    // the dialog's change shows up.
                    data?.let {intent ->
                        intent.getParcelableExtra<NotificatorTemplate>(NotificatorTemplateDialogFragment.ARG_TEMPLATE)
                            ?.let {template ->

                                if (template.id == NotificatorTemplate.TEMPORARY_ID) {
                                    sendTemplate(template.text)

                                } else {
                                    mAdapter.submitList(null)
                                    mViewModel.reloadTemplates()
                                }
                            }
                    }
                }
            }
        }
    }

    private fun sendTemplate(text: String?) {
        text?.let {
            // Opens the send screen with the text and this gadget's id.
            NotificatorSendTemplateFragment.show(requireContext(), it, gadgetId)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.notificator_main_menu, menu)
    }

    /**
     * Only the logs item is handled here, and other items or a null item fall through to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item != null) {
            when (item.itemId) {
                R.id.menu_item_logs -> {
                    NotificatorLogsFragment.show(requireContext(), gadgetId)
                    return true
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Opens the template dialog for adding a template.
     */
    private fun openAddTemplateFragment() {
        // Passing this fragment to show is what lets the dialog's result reach onActivityResult
        // under NotificatorTemplateDialogFragment.REQUEST_CODE.
        NotificatorTemplateDialogFragment.show(this, fragmentManager!!, gadgetId = gadgetId)
    }
}
