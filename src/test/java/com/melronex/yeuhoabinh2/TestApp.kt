package com.melronex.yeuhoabinh2

import android.os.Looper
import android.webkit.WebView
import com.google.android.material.navigation.NavigationView
import com.yeuhoabinh.tronbotuvihangngaytuvigiosinh.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

// Shared steps of the tests: the app as a user drives it.

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun startMain(): MainActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle()
    return main
}

/** Picks a drawer item, as a tap on it does. */
fun MainActivity.pick(itemId: Int) {
    findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
    idle()
}

fun MainActivity.openTab(itemId: Int): WebView {
    pick(itemId)
    return webView()
}

fun MainActivity.webView(): WebView =
    supportFragmentManager.findFragmentById(R.id.container)!!.requireView().findViewById(R.id.webView)

/** The object the page reaches as "Android". */
fun WebView.bridge(): Any = shadowOf(this).getJavascriptInterface("Android")

/** The HTML last handed to the WebView. */
fun WebView.page(): String = shadowOf(this).lastLoadDataWithBaseURL.data
