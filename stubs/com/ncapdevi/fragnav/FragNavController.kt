// Stand-in for the FragNav library (not served): one fragment stack per tab in one container.
package com.ncapdevi.fragnav

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

class FragNavController(private val fragmentManager: FragmentManager, private val containerId: Int) {
    var rootFragments: List<Fragment>? = null
    var defaultTransactionOptions: FragNavTransactionOptions? = null
    private val stacks = ArrayList<ArrayList<Fragment>>()
    private var currentTab = TAB1

    /** True when the current tab shows its root fragment, with nothing pushed on it. */
    val isRootFragment: Boolean
        get() = stacks[currentTab].size <= 1

    fun initialize(index: Int, savedInstanceState: Bundle?) {
        stacks.clear()
        val sizes = savedInstanceState?.getIntArray(KEY_SIZES)
        if (sizes != null) {
            // The fragment manager has brought back every fragment that was added: find them by
            // tag. Only the root of a tab never shown is missing, and the new one stands in.
            rootFragments!!.forEachIndexed { tab, root ->
                stacks.add(ArrayList((0 until sizes[tab]).map { fragmentManager.findFragmentByTag(tag(tab, it)) ?: root }))
            }
            currentTab = savedInstanceState.getInt(KEY_TAB)
            return
        }
        rootFragments!!.forEach { stacks.add(arrayListOf(it)) }
        currentTab = index
        transaction().add(containerId, stacks[index].last(), tag(index, 0)).commitNow()
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_TAB, currentTab)
        outState.putIntArray(KEY_SIZES, stacks.map { it.size }.toIntArray())
    }

    /** Hides the shown tab and shows the top of [index]'s stack, keeping both stacks and views. */
    fun switchTab(index: Int) {
        if (index == currentTab) return
        val ft = transaction().hide(stacks[currentTab].last())
        currentTab = index
        show(ft, index).commitNow()
    }

    fun pushFragment(fragment: Fragment) {
        val ft = transaction().hide(stacks[currentTab].last())
        stacks[currentTab].add(fragment)
        show(ft, currentTab).commitNow()
    }

    fun popFragment() {
        val stack = stacks[currentTab]
        if (stack.size <= 1) return
        val ft = transaction().remove(stack.removeAt(stack.size - 1))
        show(ft, currentTab).commitNow()
    }

    // Re-adding an added fragment in a reordered transaction keeps its view and makes it the one
    // the fragment manager finds in the container.
    private fun show(ft: FragmentTransaction, tab: Int): FragmentTransaction {
        val fragment = stacks[tab].last()
        if (fragment.isAdded) ft.remove(fragment)
        return ft.add(containerId, fragment, tag(tab, stacks[tab].size - 1)).show(fragment)
    }

    private fun tag(tab: Int, depth: Int) = "fragnav:$tab:$depth"

    private fun transaction(): FragmentTransaction {
        val ft = fragmentManager.beginTransaction().setReorderingAllowed(true)
        defaultTransactionOptions?.let { ft.setCustomAnimations(it.enterAnimation, it.exitAnimation, it.popEnterAnimation, it.popExitAnimation) }
        return ft
    }

    companion object {
        private const val KEY_TAB = "fragnav:tab"
        private const val KEY_SIZES = "fragnav:sizes"
        const val TAB1 = 0
        const val TAB2 = 1
        const val TAB3 = 2
        const val TAB4 = 3
        const val TAB5 = 4
        const val TAB6 = 5
        const val TAB7 = 6
        const val TAB8 = 7
        const val TAB9 = 8
        const val TAB10 = 9
    }
}
