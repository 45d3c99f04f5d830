/*
 * Lets the user pick a take-away category and then one of its subcategories, and returns the
 * chosen subcategory to the caller as an activity result. The companion start method launches it
 * from a fragment with an optional current item and a gadget id. onCreate finds two
 * CategoryListFragment instances in the layout, and adjustFragments wires them together. A click
 * on a category loads that category's subcategories into the second list. A click on a subcategory
 * finishes with RESULT_OK and the item stored under CATEGORY_ARG.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.chooser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.lannoren.appmakerstorenative.BaseAppActivity
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.view.ActionBarUtils

class ChooseCategoryActivity : BaseAppActivity() {

    private var mGadgetId: Long = 0
    private var mSubcategoryTakeAwayGadgetItem: RealmTakeAwayItem? = null

    private var categoryFragment: CategoryListFragment? = null
    private var subcategoryFragment: CategoryListFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        applyTheme()
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_choose_category)
        initToolbar()
        ActionBarUtils.setTitle(this, getString(R.string.choose_category))

        // Both fragments must be declared in activity_choose_category, because these casts throw
        // if findFragmentById returns null or another type.
        categoryFragment = supportFragmentManager.findFragmentById(R.id.categoryFragment) as CategoryListFragment
        subcategoryFragment = supportFragmentManager.findFragmentById(R.id.subcategoryFragment) as CategoryListFragment

        adjustFragments()
    }

    private fun adjustFragments() {
        // The gadget id falls back to 0 when the extra is missing, and is then passed to every
        // fetch below.
        mGadgetId = intent.getLongExtra("gadget_id", 0)
        mSubcategoryTakeAwayGadgetItem = intent.getParcelableExtra<RealmTakeAwayItem>(SUBCATEGORY_ITEM_ARG)

        categoryFragment?.setItemLayout(R.layout.fragment_take_away_category_item)
        subcategoryFragment?.setItemLayout(R.layout.fragment_take_away_subcategory_item)

        categoryFragment?.fetchCategories(mGadgetId)
        if (mSubcategoryTakeAwayGadgetItem == null) {
            subcategoryFragment?.setMessage(R.string.choose_category)
        } else {
            // A passed subcategory is resolved to its root, so its parent category is selected and
            // the parent's subcategories are listed. An item with no rootItem is treated as the
            // category itself.
            val rootItem = mSubcategoryTakeAwayGadgetItem?.rootItem ?: mSubcategoryTakeAwayGadgetItem
            rootItem?.let {
                subcategoryFragment?.fetchSubcategories(it, mGadgetId)
                categoryFragment?.setSelectionId(it.id)
            }
        }

        categoryFragment?.setOnItemClickListener { item: RealmTakeAwayItem ->
            subcategoryFragment?.fetchSubcategories(item, mGadgetId)
        }

        // Picking a subcategory is the only path that sets a result; leaving any other way sends
        // no result data.
        subcategoryFragment?.setOnItemClickListener { item: RealmTakeAwayItem ->
            val intent = Intent()
            intent.putExtra(CATEGORY_ARG, item)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    companion object {
        /**
         * The key's string value differs from its name, so both sides of the intent must use this
         * constant rather than a literal.
         */
        const val SUBCATEGORY_ITEM_ARG = "category_id_arg"
        const val CATEGORY_ARG = "category_arg"

        const val CATEGORY_CHOOSER_REQUEST_CODE = 22

        /**
         * Because startActivityForResult is called on the fragment, the fragment's
         * onActivityResult receives the result under CATEGORY_CHOOSER_REQUEST_CODE. The
         * "gadget_id" literal must match the key read in adjustFragments.
         */
        fun start(fragment: Fragment,
                  item: RealmTakeAwayItem?,
                  gadgetId: Long) {
            val intent = Intent(fragment.activity, ChooseCategoryActivity::class.java)
            intent.putExtra(SUBCATEGORY_ITEM_ARG, item)
            intent.putExtra("gadget_id", gadgetId)
            fragment.startActivityForResult(intent, CATEGORY_CHOOSER_REQUEST_CODE)
        }
    }
}
