/*
 * Shows the Realm items of one class that belong to the current gadget as a RecyclerView list,
 * with an optional live search. onViewCreated builds the adapter and starts an asynchronous query.
 * onChange receives each result set, passes it to the adapter and, when an unfiltered result holds
 * a single item, replaces the list with that item's child fragment. Each keystroke in the search
 * view stores the text in mSearchQuery and reruns the query; every rerun moves the change listener
 * from the old results to the new ones. Subclasses supply the Realm class and the child fragment,
 * and may override the query, adapter, layout and decoration hooks.
 */
package com.lannoren.appmakerstorenative.gadgets

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter

import io.realm.Case
import io.realm.RealmChangeListener
import io.realm.RealmModel
import io.realm.RealmQuery
import io.realm.RealmResults

/**
 * A gadget's list of items of one Realm class: search on getSearchableField, a click opens the
 * item's child fragment, a single item is replaced by its child.
 */
abstract class BaseRealmGadgetListFragment<T : RealmModel> : BaseRealmGadgetFragment(),
        RealmChangeListener<RealmResults<T>>, BaseRealmAdapter.OnItemClickListener<T> {

    /**
     * Set in onViewCreated and cleared in onDestroyView, so it is null whenever no view exists.
     * This is why onChange reaches it through ?.
     */
    var listAdapter: BaseRealmAdapter<T>? = null
        private set

    /**
     * The results this fragment listens to. They are replaced on every rerun of the query and
     * released in onDestroyView.
     */
    private var mResults: RealmResults<T>? = null
    /**
     * Latest search text. Null or empty means no filter, and it also allows the one-item shortcut
     * in onChange.
     */
    private var mSearchQuery: String? = null

    abstract fun getRealmClass(): Class<T>

    val realmClass: Class<T>
        @JvmName("realmClassValue") get() = getRealmClass()

    /**
     * The gadget's items, filtered by the search text.
     */
    open fun getRealmQuery(): RealmQuery<T> {
        // Items are always scoped to this gadget, so every Realm class listed here must declare a
        // gadgetId field that accepts the Long gadgetId.
        val query = realm.where(getRealmClass()).equalTo(GADGET_ID_FIELD, gadgetId)
        val field = getSearchableField()
        // Filters only when a subclass names a field and some text has been typed. The match is a
        // case-insensitive substring, e.g. field "title" with "ab" matches both "Lab" and "ABBA".
        if (field != null && !mSearchQuery.isNullOrEmpty()) {
            query.contains(field, mSearchQuery, Case.INSENSITIVE)
        }
        return query
    }

    val realmQuery: RealmQuery<T>
        @JvmName("realmQueryValue") get() = getRealmQuery()

    /**
     * Returns at once with results that are not loaded yet. onChange runs once the background load
     * is delivered.
     */
    open fun findAllAsync(): RealmResults<T> = getRealmQuery().findAllAsync()

    /**
     * activity!! means the default adapter can only be built while the fragment is attached, which
     * holds in onViewCreated.
     */
    open fun getNewAdapter(): BaseRealmAdapter<T> = TitleAdapter(activity!!)

    /**
     * The fragment an item opens, or null for none.
     */
    abstract fun getChildFragment(item: T): Fragment?

    open fun isReplaceOneItem(): Boolean = true

    /**
     * Shows the item's child in place of the list, with no way back to the list.
     */
    open fun replaceOneItem(item: T) {
        // When getChildFragment returns null, nothing opens and the list stays on screen.
        getChildFragment(item)?.let { openChildFragment(withItemArgs(it, item), false) }
    }

    open fun getSearchableField(): String? = null

    open fun getLayoutManager(): RecyclerView.LayoutManager? = LinearLayoutManager(activity)

    open fun getItemDecoration(): RecyclerView.ItemDecoration? =
            DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The options menu, and so the search item, is requested only for lists that have a
        // searchable field.
        if (getSearchableField() != null) setHasOptionsMenu(true)
        if (isRootLevel) initRootSubgadgets()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_gadget_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDefaultTitle()
        // The adapter reports clicks back to this fragment, and listAdapter keeps it so that
        // onChange can hand it data.
        val adapter = getNewAdapter()
        adapter.onItemClickListener = this
        listAdapter = adapter
        view.findViewById<RecyclerView>(R.id.recyclerView).run {
            // The this@ label is needed because inside run, getLayoutManager() would resolve to
            // the RecyclerView's own getter.
            layoutManager = this@BaseRealmGadgetListFragment.getLayoutManager()
            getItemDecoration()?.let { addItemDecoration(it) }
            this.adapter = adapter
        }
        // The progress started here ends in the first onChange, which also passes whether the
        // result is empty.
        startProgress()
        updateAdapterQuery()
    }

    override fun onDestroyView() {
        // Detach before dropping the results, so that no callback reaches the fragment after its
        // view and adapter are gone.
        mResults?.removeChangeListener(this)
        mResults = null
        listAdapter = null
        super.onDestroyView()
    }

    /**
     * Runs the query again and shows its results when they arrive.
     */
    fun updateAdapterQuery() {
        // Removing the listener first keeps a single query live. Otherwise changes to an older
        // search's results could still call onChange and overwrite the newer list.
        mResults?.removeChangeListener(this)
        mResults = findAllAsync().apply { addChangeListener(this@BaseRealmGadgetListFragment) }
    }

    /**
     * Runs for the initial load and again on every later change to the matching objects.
     */
    override fun onChange(results: RealmResults<T>) {
        listAdapter?.setData(results)
        stopProgress(results.isEmpty())
        // The shortcut needs all three conditions: exactly one result, the subclass allowing it,
        // and no search text. Narrowing a search down to one item therefore never navigates away.
        if (results.size == 1 && isReplaceOneItem() && mSearchQuery.isNullOrEmpty()) {
            replaceOneItem(results[0]!!)
        }
    }

    override fun onItemClick(position: Int, item: T) {
        // Unlike replaceOneItem, this passes true. A null child fragment makes the click do
        // nothing.
        getChildFragment(item)?.let { openChildFragment(withItemArgs(it, item), true) }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // Without a menu or a searchable field, no search item is added.
        if (menu == null || getSearchableField() == null) return
        val searchView = SearchView(activity!!)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to the SearchView's default handling; the filtering
            // already happens on every change below.
            override fun onQueryTextSubmit(query: String?): Boolean = false

            override fun onQueryTextChange(newText: String?): Boolean {
                // Clearing the box yields empty or null text, and the rerun query then drops the
                // filter.
                mSearchQuery = newText
                updateAdapterQuery()
                return true
            }
        })
        menu.add(R.string.search)
                .setIcon(android.R.drawable.ic_menu_search)
                .setActionView(searchView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
    }

    /**
     * Gives the child the gadget id and the item id, as a gadget opened on that item gets them.
     */
    private fun withItemArgs(fragment: Fragment, item: T): Fragment {
        // Keeps any arguments the child fragment already has and adds the two ids to them.
        val args = fragment.arguments ?: Bundle()
        args.putLong(ARG_GADGET_ID, gadgetId)
        // Reflection: the item's class must have a public no-argument getId returning long or
        // Long. Otherwise getMethod or the cast throws.
        args.putLong(ARG_PARAM_ID, item.javaClass.getMethod("getId").invoke(item) as Long)
        fragment.arguments = args
        return fragment
    }

    /**
     * The row of lists without their own adapter: the item's title, name or channel.
     */
    private class TitleAdapter<T : RealmModel>(context: Context) : BaseRealmAdapter<T>(context) {

        /**
         * Each row uses the platform's one-line text layout. The holder is anonymous because it
         * keeps no fields of its own.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = getItem(position)
            // The first name in the list that the item's class has as a no-argument method wins.
            // For example, an item with both getName and getChannel shows its name.
            val getter = listOf("getTitle", "getName", "getChannel")
                    .mapNotNull { name -> item.javaClass.methods.firstOrNull { it.name == name && it.parameterTypes.isEmpty() } }
                    .firstOrNull()
            // With none of the getters present the text is set to null, and a getter returning a
            // non-String makes the cast throw.
            holder.itemView.findViewById<TextView>(android.R.id.text1).text = getter?.invoke(item) as String?
            holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(holder.adapterPosition, item) }
        }
    }

    companion object {
        /**
         * Realm field name that getRealmQuery uses to scope the items to the gadget.
         */
        private const val GADGET_ID_FIELD = "gadgetId"
    }
}
