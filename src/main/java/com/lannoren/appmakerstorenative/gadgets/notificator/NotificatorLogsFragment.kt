/*
 * Shows a paged list of notificator log entries for one gadget, hosted in a ThemedActivity. The
 * companion show builds the start intent that carries the gadget id. onCreate then creates the
 * view model and the adapter, and onViewCreated attaches that adapter to the RecyclerView. Results
 * arrive from the view model's LiveData as ViewModelResult values, and processResults maps each
 * status onto the progress state and the adapter's list.
 */
package com.lannoren.appmakerstorenative.gadgets.notificator

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.arch.paging.PagedList
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.ThemedActivity
import com.lannoren.appmakerstorenative.base.ViewModelResult
import com.lannoren.appmakerstorenative.base.ViewModelStatus
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.gadgets.notificator.model.NotificatorLog
import com.lannoren.appmakerstorenative.view.ActionBarUtils

class NotificatorLogsFragment : BaseRealmGadgetFragment() {

    private lateinit var mViewModel: NotificatorLogViewModel
    private lateinit var mAdapter: NotificatorLogAdapter

    companion object {
        /**
         * Starts a ThemedActivity that hosts this fragment by its class name, passing the gadget
         * id in a Bundle under the "gadget_id" key.
         */
        fun show(context: Context, gadgetId: Long) {
            val bundle = Bundle()
            bundle.putLong("gadget_id", gadgetId)

            val name = NotificatorLogsFragment::class.java.name
            val startIntent = ThemedActivity.getStartIntent(context, name, bundle)

            context.startActivity(startIntent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // Observing starts inside initViewModel, but LiveData only delivers values once the
        // fragment is started, and by then initAdapter has assigned mAdapter.
        initViewModel()
        initAdapter()
    }

    private fun initAdapter() {
        mAdapter = NotificatorLogAdapter(requireContext())
    }


    private fun initViewModel() {
        val application = requireActivity().application

        // The factory receives the gadget id so the view model serves logs for this gadget, and
        // ViewModelProviders returns the same instance to this fragment across configuration
        // changes.
        mViewModel = ViewModelProviders.of(this, NotificatorLogViewModel.Factory(application, gadgetId))
                .get(NotificatorLogViewModel::class.java)

        mViewModel.getLogListLiveData().observe(this, Observer {
            // Null emissions are ignored.
            it?.let {
                processResults(it)
            }
        })
    }

    private fun processResults(result: ViewModelResult<PagedList<NotificatorLog>>) {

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
                // Passing null drops any rows left from an earlier load before the empty state is
                // applied, and this is the only branch that calls stopProgress with true.
                mAdapter.submitList(null)

                stopProgress(true)
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_notificator_logs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ActionBarUtils.setTitle(requireActivity(), getString(R.string.notificator_logs_title))

        view.findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mAdapter
        }
    }
}
