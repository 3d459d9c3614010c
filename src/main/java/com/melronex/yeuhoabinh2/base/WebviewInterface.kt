package com.melronex.yeuhoabinh2.base

/**
 * The page bridge of a tab: doIt builds and shows the result once the form is submitted.
 */
interface WebviewInterface {
    fun doIt()
}
