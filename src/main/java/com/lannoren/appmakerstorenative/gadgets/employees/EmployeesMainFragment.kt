/*
 * Configures the employees list gadget for the shared base list fragment. It supplies the row
 * adapter, the Realm class to query and "name" as the search field. Any item opens an
 * EmployeesContentFragment, which looks up its own record.
 */
package com.lannoren.appmakerstorenative.gadgets.employees

import android.support.v4.app.Fragment

import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmEmployeesItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetListFragment
import com.lannoren.appmakerstorenative.gadgets.GadgetParentFragment

class EmployeesMainFragment : BaseRealmGadgetListFragment<RealmEmployeesItem>(), GadgetParentFragment {

    override fun getNewAdapter(): BaseRealmAdapter<RealmEmployeesItem> {
        return EmployeesMainFragmentAdapter(activity!!)
    }

    override fun getChildFragment(item: RealmEmployeesItem): Fragment? {
        return EmployeesContentFragment.newInstance()
    }

    override fun getRealmClass(): Class<RealmEmployeesItem> = RealmEmployeesItem::class.java

    /**
     * The same detail class is returned whether isItem is true or false.
     */
    override fun getChildFragmentClass(isItem: Boolean): Class<out Fragment> {
        return EmployeesContentFragment::class.java
    }

    override fun getSearchableField(): String? {
        return "name"
    }
}
