package com.melronex.yeuhoabinh2.base

/**
 * A screen that handles the back press itself; MainActivity calls it on a result screen.
 */
interface IOnBackPressed {
    fun callBackPress()
}
